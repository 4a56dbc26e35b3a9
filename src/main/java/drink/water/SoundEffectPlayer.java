/*
 * Loads one raw sound into a SoundPool and starts looping it as soon as the load succeeds, at a
 * volume matching the music stream's current level. The constructor only starts the asynchronous
 * load; the load-complete listener calls play, which records the streamId that pause, resume and
 * stop act on. Until playback has started, streamId is zero and those three calls return without
 * doing anything. unload frees the sample and releases the pool.
 */
package drink.water;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

@SuppressWarnings("deprecation")
public class SoundEffectPlayer {
    private SoundPool soundPool;
    private int soundId;
    private int streamId;
    private float volume;

    public SoundEffectPlayer(Context context, int rawResId) {
        // API 21 and later use the builder; older versions fall back to the deprecated
        // constructor, which the class-level warning suppression covers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(4)
                    .setAudioAttributes(audioAttrib)
                    .build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 1);
        }

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A stream at level 5 of 15 gives 0.33, which play applies to both left and right
        // channels.
        volume = actualVolume / maxVolume;

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded; any other status leaves nothing playing.
                if (status == 0) {
                    play();
                }
            }
        });

        this.soundId = soundPool.load(context.getApplicationContext(), rawResId, 1);
    }

    // Plays the loaded sound in an endless loop.
    public void play() {
        // Priority 0, loop -1 and rate 1 mean normal speed; SoundPool returns 0 when playback
        // fails, which the other controls treat as no stream.
        this.streamId = soundPool.play(this.soundId, volume, volume, 0, -1, 1f);
    }

    public void pause() {
        if(this.streamId == 0) return;
        this.soundPool.pause(this.streamId);
    }

    public void resume() {
        if(this.streamId == 0) return;
        this.soundPool.resume(this.streamId);
    }

    public void stop() {
        if(this.streamId == 0) return;
        this.soundPool.stop(this.streamId);
    }

    public void unload() {
        this.soundPool.unload(this.soundId);
        this.soundPool.release();
    }
}
