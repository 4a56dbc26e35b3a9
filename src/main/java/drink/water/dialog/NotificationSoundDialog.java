/*
 * Lets the user pick a notification sound from a fixed list inside a `NotificationSoundActivity`
 * that hosts only this dialog. Choosing an entry stores its text as the sound name, previews the
 * matching sound once and finishes the host. Cancel and the back key finish the host without
 * changing anything. The preview resolves the stored name back to a raw resource id through
 * `WaterUtils`. An id of 0 falls back to the system notification ringtone, and if that is missing,
 * to the alarm ringtone. `onCreate` makes the fragment non-cancelable and retained, and `onResume`
 * adds the back-key handling. The host must be a `NotificationSoundActivity`, because every exit
 * casts to it.
 */
package drink.water.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com500.app.R;

import drink.water.NotificationSoundActivity;
import drink.water.WaterUtils;

public class NotificationSoundDialog extends DialogFragment {
	
	public static void open(final AppCompatActivity activity, final String soundName) {
		try {
			NotificationSoundDialog dialogFragment = new NotificationSoundDialog();
	        dialogFragment.setSoundName(soundName);
	        dialogFragment.setArguments(new Bundle());
	        WaterUtils.showDialogFragment(activity, dialogFragment);
		} catch (final Exception exception) {
        	exception.printStackTrace();
        }
	}

    private String soundName;

    public NotificationSoundDialog() {
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Being non-cancelable stops back and outside touches from closing the dialog. `onResume`
		// installs the back handling that finishes the host instead.
		setCancelable(false);
		setRetainInstance(true);
    }
    
    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("default");

        arrayAdapter.add("sound1");
        arrayAdapter.add("sound2");
        arrayAdapter.add("sound3");
        arrayAdapter.add("sound4");
        arrayAdapter.add("sound5");
        arrayAdapter.add("sound6");
        arrayAdapter.add("sound7");
        builder.setTitle(R.string.settings_notifications_sound_customize_title)
                .setCancelable(true)
                .setAdapter(arrayAdapter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int index) {
                                    try {
                                        // The name is saved first, and the resource id is then
                                        // read back from the stored setting. The preview therefore
                                        // plays exactly what the notifications will use.
                                        WaterUtils.setNotificationSound(getActivity(), arrayAdapter.getItem(index));
                                        int soundId = WaterUtils.getNotificationSoundResId(getActivity());
                                        // Each player is released once its sound has played.
                                        MediaPlayer.OnCompletionListener release = new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer player) {
                                                player.release();
                                            }
                                        };
                                        // An id of 0 means the stored name has no bundled
                                        // resource. The "default" entry is expected to take this
                                        // path to the system sound.
                                        if (0 != soundId) {
                                            // The player is built on the application context
                                            // because the activity is finished right after
                                            // `start()`. The preview keeps playing after the host
                                            // closes.
                                            final MediaPlayer sound = MediaPlayer.create(getActivity().getApplicationContext(), soundId);
                                            sound.setOnCompletionListener(release);
                                            sound.start();
                                        }
                                        else {
                                            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            // `getDefaultUri` can return null when no default
                                            // notification sound is available. The alarm ringtone
                                            // is used in its place.
                                            if (soundUri == null) {
                                                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                                            }
                                            final MediaPlayer sound = MediaPlayer.create(getActivity().getApplicationContext(), soundUri);
                                            sound.setOnCompletionListener(release);
                                            sound.start();
                                        }

                                        ((NotificationSoundActivity) getActivity()).finish();

                                    } catch (final Exception exception) {
                                    }
                                }
                            })
                .setNeutralButton(android.R.string.cancel,
                                  new DialogInterface.OnClickListener() {
                                      // The AlertDialog button closes the dialog itself, so only
                                      // the host is finished.
                                      public void onClick(final DialogInterface dialog, final int which) {
                                          ((NotificationSoundActivity) getActivity()).finish();
                                      }
                                  });
        return builder.create();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// The listener is attached in `onResume`, once the dialog exists. Back dismisses the
		// dialog, finishes the host and consumes the key. Other keys return false.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {    
			    if (keyCode == KeyEvent.KEYCODE_BACK) {
			        dismiss();
	                ((NotificationSoundActivity) getActivity()).finish();
			        return true;
			    } else {
			    	return false;
			    }
			}
		});
	}

	public void setSoundName(final String soundName) {
		this.soundName = soundName;
	}

}
