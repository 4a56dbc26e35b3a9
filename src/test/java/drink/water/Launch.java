/*
 * Walks a fresh install from the launcher MainActivity into onboarding and back to the main
 * screen, printing every visible non-empty text after each step. Robo.next picks up the activity
 * that each step started. print idles first so pending work has run before texts walks the views.
 */
package drink.water;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com500.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app's launcher activity under Robolectric on a fresh install and prints
 * each screen it opens. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Launcher", main);
        Activity onboarding = Robo.next(OnboardingActivity.class);
        print("First screen", onboarding);

        ((EditText) onboarding.findViewById(R.id.weightET)).setText("70");
        onboarding.findViewById(R.id.startBtn).performClick();
        print("After onboarding", Robo.next(MainActivity.class));
    }

    private static void print(String title, Activity activity) {
        Robo.idle();
        StringBuilder out = new StringBuilder("== " + title + ": " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view cuts off its whole subtree, so the children of a hidden parent are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews as well, so their labels and typed input are printed
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
