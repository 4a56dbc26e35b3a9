/*
 * Awards and announces a present. `open` takes the next locked fish or background, unlocks it and
 * selects it, then shows this dialog configured with that item's name and the source kind. The
 * dialog shows the item's drawable, which is looked up by the same name, with a 3-second zoom
 * animation. It plays the present sound once per instance. The done button sets the "present"
 * flag, posts an EventBus event and a tracking call that depend on the kind, and then dismisses.
 * The unlock happens in `open`, before the dialog appears, so it persists even if showing fails.
 */
package drink.water.dialog;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com500.app.R;

import drink.water.MainActivity;
import drink.water.SoundManager;
import drink.water.WaterUtils;

import org.greenrobot.eventbus.EventBus;

public class PresentDialog extends DialogFragment implements View.OnClickListener {

    public static void open(final AppCompatActivity activity, final int source) {
        try {
            // The present is marked as shown and the item is unlocked before the fragment is
            // displayed. An exception from `showDialogFragment` is only printed, so the user keeps
            // the item without having seen the dialog.
            WaterUtils.markPresentShown(activity);
            PresentDialog dialogFragment = new PresentDialog();
            String presentName;
            // PRESENT_KIND_FISH unlocks a fish. Any other source unlocks a background.
            if (source == MainActivity.PRESENT_KIND_FISH) {
                presentName = WaterUtils.getNextLockedFish(activity);
                WaterUtils.unlockFish(activity, presentName);
                WaterUtils.setSelectedCharacter(activity, presentName);
            } else {
                presentName = WaterUtils.getNextLockedBackground(activity);
                WaterUtils.unlockBackground(activity, presentName);
                WaterUtils.setSelectedBackground(activity, presentName);
            }
            // `configure` must run before the view is created, because `onCreateView` reads both
            // `presentName` and `source`.
            dialogFragment.configure(presentName, source);
            WaterUtils.showDialogFragment(activity, dialogFragment);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    private String  presentName;
    private Button  doneButton;
    private int     source;

    public PresentDialog() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
        final View fragmentView = inflater.inflate(R.layout.dialog_present, container);
        doneButton = (Button) fragmentView.findViewById(R.id.doneBtn);
        doneButton.setOnClickListener(this);
        // The fish kind gets its own button text. Every other source falls back to the platform OK
        // label.
        final boolean fishPresent = (source == MainActivity.PRESENT_KIND_FISH);
        if (fishPresent) {
            doneButton.setText(getString(R.string.present_dialog_let_the_fish_swim));
        } else {
            doneButton.setText(getString(android.R.string.ok));
        }
        // The present name doubles as the drawable name. getIdentifier returns 0 when no
        // drawable has that name.
        final int resId = getResources().getIdentifier(presentName, "drawable", WaterUtils.getAppPackageName(getActivity()));
        ImageView presentIV = (ImageView) fragmentView.findViewById(R.id.presentIV);
        // When `resId` is 0, `setImageResource` leaves the view without an image rather than
        // failing.
        presentIV.setImageResource(resId);
        WaterUtils.fixCameraDistance(getActivity(), presentIV);
        AnimatorSet zoomAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.present_zoom_anim);
        zoomAnimation.setTarget(presentIV);
        // `setDuration` on an AnimatorSet applies to every child animation and overrides the
        // durations in the animator XML.
        zoomAnimation.setDuration(3000);
        zoomAnimation.start();

        return fragmentView;
    }

    @Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        // Only the present name goes into saved state. The source survives only through the retained
        // instance.
        if (presentName != null) {
            savedInstanceState.putString("character", presentName);
        }
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setRetainInstance(true);
        // The name is read from saved state only when the field is still null. That happens when
        // the instance was recreated rather than retained. The key "character" must match the one
        // written in `onSaveInstanceState`.
        if (savedInstanceState != null) {
            if (presentName == null) {
                presentName = savedInstanceState.getString("character", null);
            }
        }
        // Sound plays in `onCreate`, which a retained fragment doesn't rerun on rotation, so the
        // sound isn't repeated.
        if (SoundManager.isPresentSoundEnabled(getActivity())) {
    		SoundManager.playPresentSound(getActivity());
    	}
    }
    
    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from closing when its view is
        // destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
    
    @Override
    public void onClick(final View clickedView) {
    	switch (clickedView.getId()) {
    		case R.id.doneBtn:
                // The "present" flag is set before the events are posted, so subscribers reacting
                // to them see it already stored.
                WaterUtils.setFlag(getActivity(), "present", true);

                // The fish kind refreshes the fish through `FishUpdateEvent`, and other kinds
                // refresh the hint through `HintEvent`. Each kind reports its own tracking kind
                // together with the awarded name.
                if (source == MainActivity.PRESENT_KIND_FISH) {
                    EventBus.getDefault().post(new MainActivity.FishUpdateEvent());
                    ((MainActivity) getActivity()).trackEvent(MainActivity.PRESENT_KIND_FISH, presentName);
                } else {
                    EventBus.getDefault().post(new MainActivity.HintEvent());
                    ((MainActivity) getActivity()).trackEvent(MainActivity.PRESENT_KIND_BACKGROUND, presentName);
                }
                dismiss();
	        	break;
        }
    }
    
    public void configure(String presentName, int source) {
        this.presentName = presentName;
        this.source = source;
    }

}
