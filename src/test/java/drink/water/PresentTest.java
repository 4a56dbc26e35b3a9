/*
 * Exercises the main screen's hint box, which offers one thing at a time: a free present after a
 * logged drink, a rating prompt, or nothing. It also covers the dialogs each choice leads to. The
 * static helpers own, image and main are shared with other tests. hint calls updatePresentHint
 * itself, so preference changes made after the activity was built are seen without rebuilding it.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com500.app.R;

import drink.water.dialog.EarnDialog;
import drink.water.dialog.PresentDialog;
import drink.water.dialog.RateDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The hint box's free present, rating prompt and reward-video offer; the present choice. */
@RunWith(RobolectricTestRunner.class)
public class PresentTest {

    /**
     * Returns the resource id the view's drawable was inflated from; the view must be an
     * ImageView.
     */
    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Unlocks fish1..fish{fish} and ocean1..ocean{bgs}; each new one counts as a present. */
    static void own(int fish, int bgs) {
        for (int i = 1; i <= fish; i++) {
            WaterUtils.unlockFish(Robo.app(), "fish" + i);
        }
        for (int i = 1; i <= bgs; i++) {
            WaterUtils.unlockBackground(Robo.app(), "ocean" + i);
        }
    }

    /**
     * Drains the main looper after setup, so work the activity posts, such as the hint update, has
     * already run.
     */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idle();
        return main;
    }

    /** The hint box's image after an update, 0 when hidden. */
    private static int hint(MainActivity main) {
        main.updatePresentHint();
        View box = main.findViewById(R.id.hintBox);
        return box.getVisibility() == View.VISIBLE ? image(box) : 0;
    }

    private static DialogFragment dialog(MainActivity main, Class<?> type) {
        // Idling lets the pending fragment transaction commit before the lookup, which uses the
        // dialog's class name as its tag.
        Robo.idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void freePresentUnlocksAndSelectsTheNextFish() {
        Robo.onboarded(2000);
        // Owning fish1..fish2 and ocean1..ocean2, plus one logged drink, makes the free present a
        // fish.
        own(2, 2);
        WaterUtils.setSelectedCharacter(Robo.app(), "fish1");
        WaterUtils.incrementNumWaterAdded(Robo.app());
        MainActivity main = main();
        View box = main.findViewById(R.id.hintBox);
        assertEquals(R.drawable.present, image(box));

        box.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the fish swim behind the dialog
        View present = dialog(main, PresentDialog.class).getView();
        // The present is fish3, the first fish not yet owned.
        assertEquals(R.drawable.fish3, image(present.findViewById(R.id.presentIV)));
        present.findViewById(R.id.doneBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the new fish's entrance
        // Closing the present selects the new fish on the main screen and hides the box.
        assertEquals(R.drawable.fish3, image(main.findViewById(R.id.fish)));
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void ratingPromptAsksOnceAndNoHidesIt() {
        Robo.onboarded(2000);
        // Six presents are already owned and no drink is logged, so the box asks for a rating
        // instead.
        own(5, 1);
        MainActivity main = main();
        View box = main.findViewById(R.id.hintBox);
        assertEquals(R.drawable.rateme, image(box));

        box.performClick();
        AlertDialog rate = (AlertDialog) dialog(main, RateDialog.class).getDialog();
        assertEquals(main.getString(R.string.dialog_rate_message), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        // The negative answer stores the rate flag and hides the box.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.idle();
        assertTrue(WaterUtils.getFlag(main, WaterUtils.rateKey));
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void rewardOfferFindsNoVideo() {
        Robo.onboarded(2000);
        MainActivity main = main();
        // Opened directly for a fish. No reward video is loaded here, so the watch button only
        // shows a toast.
        EarnDialog.open(main, MainActivity.PRESENT_KIND_FISH);
        View earn = dialog(main, EarnDialog.class).getView();
        assertEquals(main.getString(R.string.earn_fish_dialog_title), ((TextView) earn.findViewById(R.id.titleTV)).getText().toString());
        earn.findViewById(R.id.watchBtn).performClick();
        assertEquals(main.getString(R.string.earn_fish_dialog_msg_no_ad_videos_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presentChoice() {
        Context c = Robo.app();
        Robo.onboarded(2000);
        own(1, 1);
        MainActivity main = main();
        assertEquals(0, hint(main)); // no drink logged yet
        WaterUtils.incrementNumWaterAdded(c);
        assertEquals(R.drawable.present, hint(main)); // first free present: a fish
        // Owning fish2 makes two presents, so the next free present is a background.
        own(2, 1);
        WaterUtils.incrementNumWaterAdded(c);
        assertEquals(R.drawable.present_bg, hint(main)); // second free present: a background

        own(8, 2); // 10 presents: the free quota is used
        WaterUtils.incrementNumWaterAdded(c);
        assertEquals(0, hint(main)); // ads on: a reward video only, and none is loaded
        WaterUtils.setAdsEnabled(c, false);
        assertEquals(R.drawable.present_bg, hint(main)); // every 5th present is a background
        // fish9 brings the count to eleven presents, and the next one is a fish again.
        own(9, 2);
        assertEquals(R.drawable.present, hint(main));
        WaterUtils.markPresentShown(c);
        assertEquals(0, hint(main)); // one free present per cooldown

        // Setting the shown time to zero clears the cooldown, so a present can be offered again.
        WaterUtils.setPresentShownTime(c, 0);
        own(9, 3);
        WaterUtils.unlockAllFish(c);
        assertEquals(R.drawable.present_bg, hint(main)); // no fish left
        WaterUtils.unlockAllBackgrounds(c);
        assertEquals(0, hint(main)); // nothing left
    }
}
