/*
 * Tests the sound preferences and the looping ocean sound of the main screen in Robolectric. The
 * first test records every MediaPlayer the app creates and checks which sounds were played. The
 * second reaches the main screen's player and its SoundPool by reflection on private field names,
 * so renaming oceanSound, soundPool or mState breaks it.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.net.Uri;

import com500.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sound settings and the ocean sound of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

    @Test
    public void eachToggleSwitchedOnPlaysItsSoundOnce() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 200 ms duration and no preparation delay, so the players the
        // app creates can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SettingsSoundFragment screen = SettingsRobo.open(SettingsSoundFragment.class);

        // Ocean and present are each tapped twice: on, which plays, then off. The expected list
        // holds each sound once, so a player created on switching off would fail the test.
        SettingsRobo.tap(screen, R.string.settings_sound_ocean_key);
        SettingsRobo.tap(screen, R.string.settings_sound_ocean_key);
        SettingsRobo.tap(screen, R.string.settings_sound_drink_key);
        SettingsRobo.tap(screen, R.string.settings_sound_goalreached_key);
        SettingsRobo.tap(screen, R.string.settings_sound_present_key);
        SettingsRobo.tap(screen, R.string.settings_sound_present_key);

        List<DataSource> played = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            played.add(player.getDataSource());
        }
        assertEquals(Arrays.asList(sound(R.raw.ocean), sound(R.raw.sound6), sound(R.raw.goalreached), sound(R.raw.present)), played);
    }

    @Test
    public void theOceanSoundLoopsOnTheMainScreenWhenOn() {
        Robo.onboarded(2000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Object player = ReflectionHelpers.getField(main.get(), "oceanSound");
        SoundPool soundPool = ReflectionHelpers.getField(player, "soundPool");
        ShadowSoundPool pool = shadowOf(soundPool);
        // ShadowSoundPool plays nothing until a load is reported. This runs the app's load
        // listener, whose play call is recorded with loop -1, which SoundPool treats as repeat
        // forever.
        pool.notifyResourceLoaded(R.raw.ocean, true);
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.ocean).get(0).loop);
        main.pause();

        SettingsSoundFragment screen = SettingsRobo.open(SettingsSoundFragment.class);
        // The ocean was on, so this tap switches it off. On resume, the main screen must drop its
        // player and release the pool.
        SettingsRobo.tap(screen, R.string.settings_sound_ocean_key);
        main.resume();
        assertNull(ReflectionHelpers.getField(main.get(), "oceanSound"));
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(soundPool, "mState"));
    }

    private static DataSource sound(int raw) {
        return DataSource.toDataSource(Robo.app(), Uri.parse("android.resource://com500.app/" + raw));
    }
}
