/*
 * Celebrates drinking progress in a titleless, non-cancelable dialog with a flipping image. At 50
 * to 99 percent it shows a "1/2" label and the half image. Any other progress looks up the current
 * goal-reached count in the achievement map from `WaterUtils`. A matching entry gives its drawable
 * and a visible achievement text, and no match gives the standard full image. `onCreate` plays the
 * goal sound once per retained instance. The done button tracks a reward click at 100 percent or
 * more, asks `MainActivity` whether to show an interstitial and dismisses.
 */
package drink.water.dialog;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com500.app.R;

import drink.water.MainActivity;
import drink.water.SoundManager;
import drink.water.WaterUtils;

import java.util.HashMap;

public class SuccessDialog extends DialogFragment implements View.OnClickListener {

    public static void open(final AppCompatActivity activity, final int progress) {
        try {
            SuccessDialog dialogFragment = new SuccessDialog();
            dialogFragment.setProgress(progress);
            WaterUtils.showDialogFragment(activity, dialogFragment);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }


    
    private int progress;
    private HashMap<Integer, String> achievementLabels;

    public SuccessDialog() {
        // The map is loaded when the instance is constructed. Its keys are goal-reached counts and
        // its values are drawable names.
        achievementLabels = WaterUtils.getAchievementMap();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
        final View fragmentView = inflater.inflate(R.layout.dialog_success, container);
        fragmentView.findViewById(R.id.doneBtn).setOnClickListener(this);
        // For example, progress 75 is halfway. Both 100 and 30 take the achievement branch,
        // because progress below 50 is not treated separately.
        final boolean halfway = ((progress >= 50) && (progress < 100));
        TextView achievementTV = (TextView) fragmentView.findViewById(R.id.achievementTV);
        
        ImageView image = (ImageView) fragmentView.findViewById(R.id.image);
        achievementTV.setVisibility(View.INVISIBLE);
        String percentLabel = "";
        if (halfway) {
            percentLabel = "1/2";
            image.setImageResource(R.drawable.achievement_standard_50);
        } else {
            int goals = WaterUtils.getGoalReachedCount(getActivity());
            // Suppose the map has an entry for the current count. Its drawable name is resolved,
            // and the text is formatted with the count and the "goal reached" string. Without an
            // entry the text stays invisible.
            if (achievementLabels.containsKey(goals)) {
                String resourceName = achievementLabels.get(goals);
                int resourceId = getDrawableId(getActivity(), resourceName);
                // If the name resolves to 0, the image keeps whatever the layout set.
                if (resourceId != 0) {
                    image.setImageResource(resourceId);
                }
                achievementTV.setText(getActivity().getString(R.string.x_goal_reached_achievement, goals, getString(R.string.goal_reached)));
                achievementTV.setVisibility(View.VISIBLE);
            } else {
                image.setImageResource(R.drawable.achievement_standard_100);
            }
        }

        WaterUtils.fixCameraDistance(getActivity(), image);
        ObjectAnimator anim =
          (ObjectAnimator)AnimatorInflater.loadAnimator(getActivity(), R.animator.flipping);
        anim.setTarget(image);
        anim.setDuration(3000);
        anim.start();
        TextView percTV = (TextView) fragmentView.findViewById(R.id.percTV);
        // `percentLabel` is empty unless the progress is halfway, so the percent text is blank in
        // every other case.
        percTV.setText(percentLabel);

        return fragmentView;
    }

    public static int getDrawableId(Context context, String name) {
        if (name != null) {
            // A null name returns 0, the same value `getIdentifier` gives for an unknown name.
            return context.getResources().getIdentifier(name, "drawable", WaterUtils.getAppPackageName(context));
        }
        return 0;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// The sound plays in `onCreate`, which a retained fragment doesn't repeat on rotation.
		if (SoundManager.isGoalReachedSoundEnabled(getActivity())) {
    		SoundManager.playGoalReachedSound(getActivity());
    	}
    }
    
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(final View clickedView) {
    	switch (clickedView.getId()) {
    		case R.id.doneBtn:
                // Only progress of 100 or more counts as a reward click.
                // `showInterstitialIfNeeded` is called for every progress value before dismissing.
                if (progress >= 100) {
                    ((MainActivity) getActivity()).trackRewardClick();
                }
				((MainActivity) getActivity()).showInterstitialIfNeeded(progress);
	        	dismiss();
	        	break;
        }
    }

	public void setProgress(final int progress) {
		this.progress = progress;
	}

}
