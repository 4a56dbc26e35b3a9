/*
 * Plays a preview when one of four sound check boxes is switched on. Preference changes are heard
 * only between onResume and onPause, and each opening of the screen is logged through Firebase
 * Analytics in onCreate.
 */
package drink.water;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import com500.app.R;

public class SettingsSoundFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings_sound);

		analytics = FirebaseAnalytics.getInstance(getActivity());
		MainApplication.logSoundSettingsOpened(analytics);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Each branch needs both a matching key and a new value of true, so turning a sound off
		// plays nothing, and keys other than these four are ignored.
		if (key.equals(getString(R.string.settings_sound_ocean_key)) && sharedPreferences.getBoolean(getString(R.string.settings_sound_ocean_key), false))
		{
			SoundManager.playOceanSound(getActivity().getApplicationContext());
		}
		else if (key.equals(getString(R.string.settings_sound_drink_key)) && sharedPreferences.getBoolean(getString(R.string.settings_sound_drink_key), false))
		{
			SoundManager.playDrinkSound(getActivity().getApplicationContext());
		}
		else if (key.equals(getString(R.string.settings_sound_goalreached_key)) && sharedPreferences.getBoolean(getString(R.string.settings_sound_goalreached_key), false))
		{
			SoundManager.playGoalReachedSound(getActivity().getApplicationContext());
		}
		else if (key.equals(getString(R.string.settings_sound_present_key)) && sharedPreferences.getBoolean(getString(R.string.settings_sound_present_key), false))
		{
			SoundManager.playPresentSound(getActivity().getApplicationContext());
		}
	}
	
	/**
	 * Created in onCreate; used only for the opening log there.
	 */
	private FirebaseAnalytics analytics;
}
