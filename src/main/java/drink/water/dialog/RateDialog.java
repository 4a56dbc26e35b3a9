/*
 * Asks the user to rate the app, with three choices. Rate now sets both `rateKey` and `ratedKey`
 * and opens the store through `WaterUtils.rateApp`. No sets only `rateKey`, and Later sets
 * neither. Every button reports a tracking call and ends by refreshing the present hint on
 * `MainActivity`, which must be the host.
 */
package drink.water.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com500.app.R;

import drink.water.MainActivity;
import drink.water.WaterUtils;

public class RateDialog extends DialogFragment {
	
    public RateDialog() {
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
    	// This runs each time the dialog is built, including rebuilds after a configuration
    	// change, since the fragment isn't retained.
    	WaterUtils.markRateAction( getActivity() );
    	return new AlertDialog.Builder(getActivity())
        	.setTitle(R.string.dialog_rate_title)
        	.setMessage(R.string.dialog_rate_message)
        	.setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
        		public void onClick(final DialogInterface dialog, final int which) {
        			try {
        				// `rateKey` is set by both Rate now and No, while `ratedKey` is set only
        				// here. Any exception is swallowed and skips the toast and the hint
        				// refresh.
        				WaterUtils.setFlag(getActivity(), WaterUtils.rateKey, true);
        				WaterUtils.setFlag(getActivity(), WaterUtils.ratedKey, true);
        				((MainActivity) getActivity()).trackDrinkStart();
        				WaterUtils.rateApp(getActivity());
        				Toast.makeText(getActivity(), R.string.dialog_rate_thank_you, Toast.LENGTH_SHORT).show();
                        ((MainActivity) getActivity()).updatePresentHint();
        			} catch (final Exception exception) {
        			}
        		}
        	})
			.setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				((MainActivity) getActivity()).trackDrinkEnd();
				// AlertDialog buttons already close the dialog, so this explicit `dismiss()`
				// repeats it. The hint refresh runs after it.
				dismiss();
                ((MainActivity) getActivity()).updatePresentHint();
			}
		})
        	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            	public void onClick(final DialogInterface dialog, final int which) {
            		WaterUtils.setFlag(getActivity(), WaterUtils.rateKey, true);
            		((MainActivity) getActivity()).trackDrinkCancel();
            		dismiss();
                    ((MainActivity) getActivity()).updatePresentHint();
            	}
        	})
        	.create();
    }
    
}
