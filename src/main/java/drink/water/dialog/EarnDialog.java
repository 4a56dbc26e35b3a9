/*
 * Shows a titleless, non-cancelable dialog that offers a reward video in exchange for a present.
 * `open` records that the reward video and the present were offered, sets the source on a new
 * instance and shows it through `WaterUtils.showDialogFragment`. The source is the only state.
 * `onCreateView` uses it to choose between the fish and the background title and image, and the
 * watch button passes it to `MainActivity.showRewardOrFallback`. Both buttons dismiss the dialog,
 * and cancel first asks `MainActivity` to refresh its present hint. The hosting activity must be a
 * `MainActivity`, because both click paths cast `getActivity()` to it.
 */
package drink.water.dialog;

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
import drink.water.WaterUtils;

public class EarnDialog extends DialogFragment implements View.OnClickListener {

    public static void open(final AppCompatActivity activity, final int source) {
        try {
            // The two marks are written before the fragment is shown. If showing throws, the
            // exception is only printed, and the marks stay recorded.
            WaterUtils.markRewardVideoShown(activity);
            WaterUtils.markPresentShown(activity);
            EarnDialog dialogFragment = new EarnDialog();
            // The source lives only in a field and is never put in arguments or saved state. It
            // survives rotation only because the instance is retained in `onCreate`.
            dialogFragment.setSource(source);
            WaterUtils.showDialogFragment(activity, dialogFragment);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    private TextView   titleTV;
    private ImageView  presentIV;
    private int        source;

    public EarnDialog() {
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
        final View fragmentView = inflater.inflate(R.layout.dialog_earn, container);
        fragmentView.findViewById(R.id.cancelBtn).setOnClickListener(this);
        fragmentView.findViewById(R.id.watchBtn).setOnClickListener(this);

		titleTV = (TextView) fragmentView.findViewById(R.id.titleTV);
        presentIV = (ImageView) fragmentView.findViewById(R.id.presentIV);

        // Any source other than PRESENT_KIND_FISH gets the background title and image.
        if (source == MainActivity.PRESENT_KIND_FISH) {
            titleTV.setText(getString(R.string.earn_fish_dialog_title));
            presentIV.setImageResource(R.drawable.present);
        } else {
            titleTV.setText(getString(R.string.earn_background_dialog_title));
            presentIV.setImageResource(R.drawable.present_bg);
        }
        return fragmentView;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// A retained instance keeps the `source` field across configuration changes, so the
		// recreated view still picks the right title and image.
		setRetainInstance(true);
    }
    
    @Override
    public void onDestroyView() {
        // With a retained instance, the dismiss message would fire when the view is destroyed on
        // rotation and close the dialog. Clearing it keeps the dialog open.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
    
    @Override
    public void onClick(final View clickedView) {
    	// Each button dismisses only after the activity callback returns. If the callback throws,
    	// the dialog stays on screen.
    	switch (clickedView.getId()) {
        	case R.id.cancelBtn:
                ((MainActivity) getActivity()).updatePresentHint();
                dismiss();
        		break;
        	case R.id.watchBtn:
                ((MainActivity) getActivity()).showRewardOrFallback(source);
                dismiss();
        		break;
        }
    }

}
