/*
 * Static helpers that read the on/off preference for each sound through Prefs and play one-shot
 * raw sounds. The ocean sound defaults to on and the drink, goal-reached and present sounds
 * default to off. Each play call creates its own MediaPlayer, so overlapping calls play at the
 * same time.
 */
package drink.water;

import android.content.Context;
import android.media.MediaPlayer;

import com500.app.R;

import com.pixplicity.easyprefs.library.Prefs;

public class SoundManager {
    public static boolean isOceanSoundEnabled(Context ctx) {
        return Prefs.getBoolean(ctx.getString(R.string.settings_sound_ocean_key), true);
    }

    public static boolean isDrinkSoundEnabled(Context ctx) {
        return Prefs.getBoolean(ctx.getString(R.string.settings_sound_drink_key), false);
    }

    public static boolean isGoalReachedSoundEnabled(Context ctx) {
        return Prefs.getBoolean(ctx.getString(R.string.settings_sound_goalreached_key), false);
    }

    public static boolean isPresentSoundEnabled(Context ctx) {
        return Prefs.getBoolean(ctx.getString(R.string.settings_sound_present_key), false);
    }

    private static void playSound(Context context, int rawResId) {
        // Built on the application context, so the player does not hold on to the caller's
        // context.
        final MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), rawResId);
        player.start();
        // Each player stops and releases itself when its sound finishes.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.stop();
                player.release();
            }
        });
    }

    public static void playDrinkSound(Context context) {
        playSound(context, R.raw.sound6);
    }

    public static void playGoalReachedSound(Context context) {
        playSound(context, R.raw.goalreached);
    }

    public static void playPresentSound(Context context) {
        playSound(context, R.raw.present);
    }

    public static void playOceanSound(Context context) {
        playSound(context, R.raw.ocean);
    }
}
