/*
 * Shows the app's settings as a header list loaded from XML, sends header clicks on to other
 * screens, dialogs or the feedback email, and runs the one-time remove_ads in-app purchase. The
 * purchase can also start right at creation when the launching intent asks for it.
 * startRemoveAdsPurchase creates a BillingProcessor whose callbacks either confirm an existing
 * purchase or start the purchase flow. onActivityResult hands results to that processor, and
 * onDestroy releases it.
 */
package drink.water;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import com500.app.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

	private static final String TAG = "drink.water.SettingsActivity";

	/**
	 * Created on each purchase attempt and null before the first one, which onActivityResult and
	 * onDestroy both check.
	 */
	private com.anjlab.android.iab.v3.BillingProcessor billing;

	private FirebaseAnalytics analytics;

    boolean isBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle(R.string.settings);
		}

		analytics = FirebaseAnalytics.getInstance(this);

		// This extra opens the purchase flow as soon as the screen is created, without a header
		// click.
		if (getIntent() != null){
			boolean removeAds = getIntent().getBooleanExtra("water.activities.EXTRA_INIT_REMOVE_ADS", false);
			if (removeAds){
				startRemoveAdsPurchase();
			}
		}
	}

	public void logSettingsOpened() {
		MainApplication.logSettingsOpened(analytics);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.settings_headers, target);
	}

	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onHeaderClick(Header header, int position) {
		// super runs first so headers backed by fragments open as usual; the ids below add their
		// own actions on top.
		super.onHeaderClick(header, position);

        if (header.id == R.id.pref_change_starts_where_you_logged_up){
            // Opens the onboarding screen in edit mode for today, with no existing entry id and
            // with the date field hidden and disabled.
            OnboardingActivity.launchWithOptions(this, true, null, null, true, true);
        }else if (header.id == R.id.pref_header_choose_fish) {
            MainApplication.logChooseFishOpened(analytics);
            ChooseFishActivity.start(this);
        } else if (header.id == R.id.pref_header_choose_background) {
            MainApplication.logChooseBackgroundOpened(analytics);
            ChooseBgActivity.start(this);
        }else if (header.id == R.id.pref_header_trophies){
            MainApplication.logTrophiesOpened(analytics);
            TrophyActivity.start(this);
        } else if (header.id == R.id.pref_contact_feedback) {
            WaterUtils.sendFeedbackEmail(this);
        } else if (header.id == R.id.pref_remove_ads) {
			startRemoveAdsPurchase();
        }else if (header.id == R.id.pref_widgets){
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.dialog_settings_widgets, null);

			String appName = getString(R.string.app_name);

			String text = getString(R.string.settings_widgets_description, appName);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.settings_widgets))
                    .setMessage(text)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

            MainApplication.logWidgetsInfoShown(analytics);
        }
	}

    private void startRemoveAdsPurchase(){
		String license = "YOUR_LICENSE_KEY";
		String merchantId = "YOUR_MERCHANT_ID";

		// Without the billing service no processor is created and the user only sees the failure
		// toast.
		if (!com.anjlab.android.iab.v3.BillingProcessor.isIabServiceAvailable(this)){
			showToast(getString(R.string.settings_remove_ads_failed));
			return;
		}

		MainApplication.logRemoveAdsStarted(analytics);

		billing = new com.anjlab.android.iab.v3.BillingProcessor(this, license, merchantId, new com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler() {
			@Override
			public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {
				onAdsRemoved();
				showToast(getString(R.string.settings_remove_ads_long));
	            MainApplication.logRemoveAdsPurchased(analytics);
			}

			@Override
			public void onBillingError(int errorCode, Throwable error) {
				// Error code 1 ends silently with no toast and no analytics event; any other code
				// is shown with the message and logged.
				if (errorCode == 1) {
					return;
				}
				showToast(getString(R.string.settings_remove_ads_failed)+" "+errorCode);
				MainApplication.logRemoveAdsFailed(analytics, errorCode);
			}

			@Override
			public void onPurchaseHistoryRestored() {

			}

			@Override
			public void onBillingInitialized() {
				// The ownership check runs only once billing is initialized, so an item already
				// bought is unlocked again without a new purchase; otherwise the purchase flow
				// starts.
				if (billing.isPurchased("remove_ads")) {
					onAdsRemoved();
					showToast(getString(R.string.settings_remove_ads_long));
				}
				else {
					billing.purchase(SettingsActivity.this,"remove_ads");
				}
			}
		});
	}

    /**
     * Turns ads off in preferences, and for users in the EEA also switches off three tracking
     * services; the sticky AdLayoutEvent reaches MainActivity even if it subscribes later.
     */
    private void onAdsRemoved(){
        WaterUtils.setAdsEnabled(this, false);

        if (WaterUtils.isInEuropeanEea(this)){
			MainApplication.getInstance().setFirebaseAnalyticsEnabled(false);
			MainApplication.getInstance().setCrashlyticsEnabled(false);
			MainApplication.getInstance().setFacebookAnalyticsEnabled(false);
		}

        EventBus.getDefault().postSticky(new MainActivity.AdLayoutEvent());
    }

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only fragment class names listed in the headers XML may be created; null and any other
		// name are refused.
		if (fragmentName == null) {
			return false;
		}
		List<Header> headers = new ArrayList<>();
		loadHeadersFromResource(R.xml.settings_headers, headers);
		for (Header header : headers) {
			if (fragmentName.equals(header.fragment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
			// Reached when no purchase was started yet or the billing helper did not consume the
			// result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (billing != null) {
			billing.release();
		}
		super.onDestroy();
	}
}
