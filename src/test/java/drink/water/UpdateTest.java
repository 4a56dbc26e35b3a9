/*
 * Checks the update prompt. A minimum version is stored in the default SharedPreferences and
 * MainActivity is started. Its support fragment manager is then asked for the UpdateDialog by its
 * class-name tag. An equal version shows nothing; a higher one opens the prompt, whose positive
 * button starts the store page for com500.app.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import drink.water.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A remote minimum version above the app's opens the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static DialogFragment prompt(int minVersion) {
        PreferenceManager.getDefaultSharedPreferences(Robo.app()).edit().putInt("pref_min_app_version_on_market", minVersion).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idle();
        // Null when MainActivity added no update dialog.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(UpdateDialog.class.getName());
    }

    @Test
    public void newerVersionOnTheMarketOpensTheUpdatePrompt() {
        Robo.onboarded(2000);
        int version = WaterUtils.getAppVersionCode(Robo.app());
        // Only a minimum above the installed version code prompts; an equal one is not enough.
        assertNull(prompt(version));

        AlertDialog update = (AlertDialog) prompt(version + 1).getDialog();
        assertEquals("Drink Water - A new version is available", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.idle();
        // The store link comes from the next activity the application started.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com500.app", store.getDataString());
    }
}
