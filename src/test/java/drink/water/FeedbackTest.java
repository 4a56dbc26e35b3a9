/*
 * Covers the feedback-mail and widget-info settings headers and MainActivity's outbound links. The
 * rate dialog's positive button opens the store page. tapPromo keeps redelivering an intent until
 * the randomly chosen promo row shows the wanted text, then taps it. Each link is read as the next
 * activity the shadow recorded, so every check consumes its intent before the next tap.
 */
package drink.water;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com500.app.R;

import drink.water.dialog.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Feedback e-mail and widgets info from the settings headers; rate, share and store links. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackMailAndWidgetsInfo() {
        // The activity returned here is the one whose recorded mail intent is read and whose back
        // arrow is tested below.
        SettingsActivity settings = SettingsRobo.tapHeader(R.id.pref_contact_feedback, null);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback - com500.app", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The activity from this second tap is not kept; the widget text is read from the latest
        // dialog Robolectric recorded.
        SettingsRobo.tapHeader(R.id.pref_widgets, null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Add a Drink Water widget from your home screen's widget list.",
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());

        assertEquals("Settings", settings.getActionBar().getTitle()); // its bar's back arrow closes it
        // Simulates the action bar's home item, which is expected to finish the activity.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateShareAndStoreLinks() {
        Robo.onboarded(2000);
        Locale.setDefault(Locale.GERMANY); // in the EEA and German: the promo row offers sharing and the store
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // The dialog is shown through WaterUtils.showDialogFragment and then found by its class
        // name as fragment tag. Idling first lets the transaction commit.
        WaterUtils.showDialogFragment(main.get(), new RateDialog());
        Robo.idle();
        RateDialog rate = (RateDialog) main.get().getSupportFragmentManager().findFragmentByTag(RateDialog.class.getName());
        ((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        assertEquals("market://details?id=com500.app", shadowOf(main.get()).getNextStartedActivity().getDataString());

        Intent share = tapPromo(main, main.get().getString(R.string.share_with_friends));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is checked only for containing this package's store page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com500.app"));
        assertEquals("market://details?id=rezepte.kochen.free&referrer=utm_source%3Dwaterapp%26utm_medium%3Ddevice%26utm_campaign%3Dwaterapp",
                tapPromo(main, "Die beste Koch App").getDataString());
    }

    /** Reopens the main screen until its promo row (the last row, drawn at random) shows that text, taps it. */
    private static Intent tapPromo(ActivityController<MainActivity> main, String text) {
        // Capped at 200 attempts, so a missing promo fails with an AssertionError instead of
        // looping forever.
        for (int i = 0; i < 200; i++) {
            // Delivers a new intent to the same activity, which redraws its promo row.
            main.newIntent(new Intent(main.get(), MainActivity.class));
            ViewGroup root = main.get().findViewById(R.id.rootView);
            // The promo row is the root's last child, and its text is the row's second child.
            ViewGroup row = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
            if (text.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                row.performClick();
                return shadowOf(main.get()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no promo " + text);
    }
}
