/*
 * Tests the background chooser opened from settings header 4, using ChooseFishTest's helpers to
 * open it and tap grid cells, plus the next-locked-background rule. The action bar title counts
 * unlocked backgrounds out of 40, so unlock all gives 40/40 and lock all 1/40. The main screen is
 * restarted after each change to read the ocean image it now shows.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com500.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Choosing the background from the settings header; the next locked background. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBgTest {

    @Before
    public void freshBus() throws Exception {
        Robo.freshBus();
    }

    /**
     * Restarts and resumes the stopped main screen so it draws the current choice, then returns
     * the ocean view's drawable id.
     */
    private static int ocean(ActivityController<MainActivity> main) {
        main.restart().resume();
        return PresentTest.image(main.get().findViewById(R.id.oceanIV));
    }

    @Test
    public void chosenBackgroundShowsOnReturn() {
        Robo.onboarded(2000);
        PresentTest.own(1, 2);
        WaterUtils.setSelectedBackground(Robo.app(), "ocean1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChooseBgActivity choose = ChooseFishTest.fromSettings(main, 4, ChooseBgActivity.class);
        // Two of the 40 backgrounds are unlocked after PresentTest.own(1, 2).
        assertEquals("2/40", choose.getSupportActionBar().getTitle());
        ChooseFishTest.tap(choose, 2); // ocean3 is locked
        // A tap on a locked cell leaves the chooser open.
        assertFalse(choose.isFinishing());
        ChooseFishTest.tap(choose, 1);
        // Grid position 1 is ocean2; choosing it closes the chooser.
        assertTrue(choose.isFinishing());
        assertEquals(R.drawable.ocean2, ocean(main));
    }

    @Test
    public void menuUnlocksAndLocksAllWithAdsOff() {
        Robo.onboarded(2000);
        WaterUtils.setAdsEnabled(Robo.app(), false);
        PresentTest.own(1, 2);
        WaterUtils.setSelectedBackground(Robo.app(), "ocean2");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        ChooseBgActivity choose = Robolectric.buildActivity(ChooseBgActivity.class).setup().get();
        // With ads off, only unlockAll appears until everything is unlocked.
        assertNull(shadowOf(choose).getOptionsMenu().findItem(R.id.lockAll));
        shadowOf(choose).clickMenuItem(R.id.unlockAll);
        assertEquals("40/40", choose.getSupportActionBar().getTitle());
        // Idle lets the menu be rebuilt, after which lockAll is offered.
        Robo.idle();
        assertNotNull(shadowOf(choose).getOptionsMenu().findItem(R.id.lockAll));
        shadowOf(choose).clickMenuItem(R.id.lockAll);
        assertEquals("1/40", choose.getSupportActionBar().getTitle());
        // Lock all leaves only ocean1, so the selected ocean2 falls back to ocean1 on the main
        // screen.
        assertEquals(R.drawable.ocean1, ocean(main));
    }

    /** A background present fills the first gap in the unlocked backgrounds. */
    @Test
    public void nextLockedBackgroundFillsTheFirstGap() {
        Context c = Robo.app();
        // Nothing is unlocked yet, so the first background is next; after ocean1 and ocean3 the
        // first gap is ocean2.
        assertEquals("ocean1", WaterUtils.getNextLockedBackground(c));
        WaterUtils.unlockBackground(c, "ocean1");
        WaterUtils.unlockBackground(c, "ocean3");
        assertEquals("ocean2", WaterUtils.getNextLockedBackground(c));
    }
}
