/*
 * Drives the main activity under Robolectric with a stored goal, one logged drink and a chosen
 * fish and background, then checks the figures and images it renders and how the fish reacts to a
 * tap. Preferences and the drink table are filled before the activity is built, because the screen
 * reads them during setup. After that the main looper is advanced by hand, so layout and
 * animations run in simulated time.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Goal, intake, percent, wave, chosen fish and background; a fish tap animates it and plays the drink sound. */
    @Test
    public void mainScreenShowsTodayAndTheFishReactsToATap() {
        Robo.onboarded(2000);
        PresentTest.own(5, 1);
        // fish5 and ocean3 are selected directly, and the drawable checks below expect the
        // resources with those same names.
        WaterUtils.setSelectedCharacter(Robo.app(), "fish5");
        WaterUtils.setSelectedBackground(Robo.app(), "ocean3");
        ((MainApplication) Robo.app()).getDrinkEventDao().insert(
                new DrinkEvent(null, new Date(), 10002L, 500f, "glass1.png", 500f, 1f, 2000f, 0f));
        // Every shadow player created from here on is collected, so the sound started by the tap
        // is the last one in the list. The info provider gives each data source a 1000 ms length
        // so the shadow player can prepare and start it.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the fish swim

        // Ads are on (en-US): the banner takes its own height and the aquarium the rest.
        assertTrue(main.findViewById(R.id.adView).getHeight() < 100);
        assertTrue(main.findViewById(R.id.oceanIV).getHeight() > 300);
        assertEquals("Goal: 2000 ml", text(main, R.id.goalTV));
        assertEquals("Already drunk: 500 ml", text(main, R.id.doneTV));
        // 500 ml drunk of a 2000 ml goal is 500 / 2000 = 25 %, shown both as text and as the
        // wave's progress.
        assertEquals("25 %", text(main, R.id.percTV));
        assertEquals(25, ((WaveLoadingView) main.findViewById(R.id.waveLoadingView)).getProgressValue());
        ImageView fish = main.findViewById(R.id.fish);
        assertEquals(R.drawable.fish5, shadowOf(fish.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ocean3,
                shadowOf(((ImageView) main.findViewById(R.id.oceanIV)).getDrawable()).getCreatedFromResId());

        // Rotation is 0 before the tap and nonzero 300 ms after it, which shows that the tap
        // started a spin animation.
        assertEquals(0f, fish.getRotation(), 0f);
        fish.performClick();
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        assertEquals(R.raw.sound6, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(0f, fish.getRotation(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the spin, the fish swim again
    }

    /**
     * Reads a TextView's current text as a String; the id must belong to a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
