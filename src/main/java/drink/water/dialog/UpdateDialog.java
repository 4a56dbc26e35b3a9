/*
 * Shows a non-cancelable notice that an update is available, with the app name in the message and
 * a single Update button. The button opens the store through `WaterUtils.rateApp` and swallows any
 * exception. `open` only builds and shows a new instance.
 */
package drink.water.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com500.app.R;

import drink.water.WaterUtils;

public class UpdateDialog extends DialogFragment {
	
	public static void open(final AppCompatActivity activity) {
		try {
	        WaterUtils.showDialogFragment(activity, new UpdateDialog());
		} catch (final Exception exception) {
        	exception.printStackTrace();
        }
	}

	public UpdateDialog() {
	}

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// With cancel disabled and only a positive button, pressing Update is the only way to
		// close the dialog. The AlertDialog closes itself when that button is pressed.
		setCancelable(false);
        return new AlertDialog.Builder(getActivity())
    		.setTitle(null)
    		.setMessage(getString(R.string.app_name) + " - " + getString(R.string.update_available))
        	.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
        		public void onClick(final DialogInterface dialog, final int which) {
        			try {
        				WaterUtils.rateApp(getActivity());
        			} catch (final Exception exception) {
        			}
        		}
        	}) 
	        .create();
    }
    
}
