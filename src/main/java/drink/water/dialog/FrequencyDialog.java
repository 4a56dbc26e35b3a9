/*
 * Lets the user pick a notification interval from 48 choices, 5 to 240 minutes in 5-minute steps,
 * inside a `FrequencyActivity` that exists only to host it. Choosing an entry stores the new
 * interval, reschedules `Ticker` and finishes the host. Cancel and the back key also finish the
 * host, so every exit closes both the dialog and the activity. `open` passes the current frequency
 * and an empty arguments bundle. `onCreate` makes the fragment non-cancelable and retained, and
 * `onResume` installs the back-key handling that replaces normal cancellation.
 */
package drink.water.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com500.app.R;

import drink.water.FrequencyActivity;
import drink.water.WaterUtils;
import drink.water.notifications.Ticker;

public class FrequencyDialog extends DialogFragment {
	
	public static void open(final AppCompatActivity activity, final int frequency) {
		try {
			FrequencyDialog dialogFragment = new FrequencyDialog();
	        dialogFragment.setFrequency(frequency);
	        dialogFragment.setArguments(new Bundle());
	        WaterUtils.showDialogFragment(activity, dialogFragment);
		} catch (final Exception exception) {
        	exception.printStackTrace();
        }
	}

    private int     frequency;
    
    public FrequencyDialog() {
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Because the fragment is non-cancelable, back and outside touches don't close the dialog
		// by themselves. The key listener in `onResume` handles back explicitly.
		setCancelable(false);
		setRetainInstance(true);
    }
    
    @Override
    public void onDestroyView() {
        // This clears the dismiss message so that the retained dialog is not dismissed when its
        // view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
		// The steps run from 1 to 48, giving labels for 5, 10, …, 240 minutes. The adapter
		// position i therefore holds (i + 1) * 5 minutes.
		for (int step = 1; step < 49; step += 1) {
			arrayAdapter.add(WaterUtils.formatFrequency(getActivity(), step * 5));
		}
        builder.setTitle(R.string.settings_notifications_frequency)
		    .setCancelable(true)
		    .setAdapter(arrayAdapter,
		                new DialogInterface.OnClickListener() {
		                	@Override
		                    public void onClick(final DialogInterface dialog, final int index) {
		                    	// This reverses the label loop. Index 0 gives 5 minutes and index
		                    	// 47 gives 240.
		                    	final int frequencyInMinutes = (index + 1) * 5;
		                    	try {
		                    		// The value is saved before `Ticker.reschedule` runs. Any
		                    		// exception in these steps is swallowed and skips `finish()`,
		                    		// which leaves the host activity open.
		                    		WaterUtils.setFrequencyInMinutes(getActivity(), frequencyInMinutes);
		                    		Ticker.reschedule(getActivity());
		                    		((FrequencyActivity) getActivity()).finish();
		                    	} catch (final Exception exception) {
		                    	}
		                    }
		                })
		    .setNeutralButton(android.R.string.cancel,
		                      new DialogInterface.OnClickListener() {
		        				// The AlertDialog button dismisses the dialog itself, so only the
		        				// host needs finishing here.
		        				public void onClick(final DialogInterface dialog, final int which) {
		        					((FrequencyActivity) getActivity()).finish();
		        		        }
		        			  });
        return builder.create();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		// The listener is attached in `onResume` because `getDialog()` exists by then. Back
		// dismisses the dialog and finishes the host, and returning true consumes the key. Every
		// other key returns false and keeps its default handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {    
			    if (keyCode == KeyEvent.KEYCODE_BACK) {
			        dismiss();
	                ((FrequencyActivity) getActivity()).finish();
			        return true;
			    } else {
			    	return false;
			    }
			}
		});
    }

	public void setFrequency(final int frequency) {
		this.frequency = frequency;
	}

}
