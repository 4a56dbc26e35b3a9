/*
 * Tests the fish chooser opened from settings header 3, and holds the fromSettings and tap helpers
 * that ChooseBgTest reuses. The tests cover choosing a fish and seeing it on the restarted main
 * screen, the unlock-all and lock-all menu with ads off, and the unlock counters with their reset.
 * The title counts unlocked fish out of 183.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com500.app.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Choosing the main fish from the settings header; the unlock counters. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFishTest {

    @Before
    public void freshBus() throws Exception {
        Robo.freshBus();
    }

    /** Opens the settings header at that position with the main screen stopped behind. */
    static <T extends android.app.Activity> T fromSettings(ActivityController<MainActivity> main, int header, Class<T> type) {
        main.get().findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robo.next(SettingsActivity.class);
        main.pause().stop();
        shadowOf(settings.getListView()).performItemClick(header);
        // Robo.next is asked for the activity of the given type that the header click started.
        return Robo.next(type);
    }

    static void tap(android.app.Activity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so only
        // positions visible in the grid can be tapped.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void chosenFishBecomesTheMainFish() {
        Robo.onboarded(2000);
        PresentTest.own(2, 1);
        WaterUtils.setSelectedCharacter(Robo.app(), "fish1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChooseFishActivity choose = fromSettings(main, 3, ChooseFishActivity.class);
        // Two of the 183 fish are unlocked after PresentTest.own(2, 1).
        assertEquals("2/183", choose.getSupportActionBar().getTitle());
        assertEquals(0, shadowOf(choose).getOptionsMenu().size()); // ads on: no lock or unlock
        tap(choose, 2); // fish3 is locked
        assertFalse(choose.isFinishing());
        // Position 1 is fish2, which is unlocked, so the chooser closes and shows a toast.
        tap(choose, 1);
        assertTrue(choose.isFinishing());
        assertEquals(choose.getString(R.string.settings_choose_fish_msg), ShadowToast.getTextOfLatestToast());

        main.restart().resume(); // the sticky event arrives as the main screen starts
        // The restarted main screen shows fish2 in place of the earlier fish1.
        assertEquals(R.drawable.fish2, PresentTest.image(main.get().findViewById(R.id.fish)));
    }

    @Test
    public void menuUnlocksAndLocksAllWithAdsOff() {
        WaterUtils.setAdsEnabled(Robo.app(), false);
        PresentTest.own(2, 0);
        WaterUtils.setSelectedCharacter(Robo.app(), "fish2");
        ChooseFishActivity choose = Robolectric.buildActivity(ChooseFishActivity.class).setup().get();
        assertNull(shadowOf(choose).getOptionsMenu().findItem(R.id.lockAll));
        // Unlock all takes the title to 183/183, and after idle the menu offers lockAll.
        shadowOf(choose).clickMenuItem(R.id.unlockAll);
        assertEquals("183/183", choose.getSupportActionBar().getTitle());
        Robo.idle();
        assertNotNull(shadowOf(choose).getOptionsMenu().findItem(R.id.lockAll));
        shadowOf(choose).clickMenuItem(R.id.lockAll);
        assertEquals("1/183", choose.getSupportActionBar().getTitle());
        // Lock all keeps only fish1, so the selected fish2 falls back to fish1.
        assertEquals("fish1", WaterUtils.getSelectedCharacter(choose));
    }

    @Test
    public void unlockCountersAndNextLockedFish() {
        Context c = Robo.app();
        // Nothing is unlocked yet, so fish1 is next.
        assertEquals("fish1", WaterUtils.getNextLockedFish(c));
        WaterUtils.unlockFish(c, "fish1");
        WaterUtils.unlockFish(c, "fish3");
        WaterUtils.unlockFish(c, "fish3"); // already there: not counted
        assertEquals(2, WaterUtils.getReceivedFishCount(c));
        assertEquals(2, WaterUtils.getReceivedPresentsCount(c));
        // fish1 and fish3 are unlocked, so the first gap is fish2; once it is filled, the next is
        // fish4.
        assertEquals("fish2", WaterUtils.getNextLockedFish(c));
        WaterUtils.unlockFish(c, "fish2");
        assertEquals("fish4", WaterUtils.getNextLockedFish(c));

        WaterUtils.resetFish(c);
        assertEquals(Collections.singletonList("fish1"), WaterUtils.getUnlockedFish(c));
        assertEquals(1, WaterUtils.getReceivedFishCount(c));
        // Trace: fish1, fish3 and fish2 gave 3 presents; reset keeps them and fish1 adds one,
        // giving 4.
        assertEquals(4, WaterUtils.getReceivedPresentsCount(c)); // presents are kept, fish1 counts again
        assertEquals("fish2", WaterUtils.getNextLockedFish(c));
        WaterUtils.unlockAllFish(c);
        // With every fish unlocked there is no next one, so null.
        assertNull(WaterUtils.getNextLockedFish(c));
    }
}
