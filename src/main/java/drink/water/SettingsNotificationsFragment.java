/*
 * Builds the notification settings screen and wires each entry to a time picker, another activity,
 * a system settings page or a help dialog. Wake and sleep times live in fields and are edited
 * through two reusable TimePickerDialogs; each edit is written through WaterUtils and followed by
 * Ticker.reschedule, so reminders follow the new window. On systems with notification channels,
 * syncCheckBoxes copies the channel's vibration, sound and light state into shared preferences and
 * the check boxes, so the screen shows the system's values. The preference listener is registered
 * only between onResume and onPause. The troubleshooting entry picks a manufacturer-specific help
 * dialog by probing for installed system activities and reading Build.MANUFACTURER.
 */
package drink.water;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com500.app.R;

import drink.water.dialog.WeekdaysDialog;
import drink.water.notifications.Ticker;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class SettingsNotificationsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Returns false and does nothing when channels are unsupported, which lets the sound entry
	 * fall back to NotificationSoundActivity; otherwise opens the system page for the one channel
	 * id below and returns true. The preference listener ignores the result.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public boolean openChannelSettings(Context context)
	{
		if (WaterUtils.supportsNotificationChannels() == false)
		{
			return false;
		}

		Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, WaterUtils.getAppPackageName(context));
		intent.putExtra(Settings.EXTRA_CHANNEL_ID, "my_water_channel_id_01");
		startActivity(intent);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// lightCheckBox is looked up only in the older layout, so on channel-capable systems it
		// stays null; syncCheckBoxes checks it for null before use.
		if (WaterUtils.supportsNotificationChannels())
		{
			addPreferencesFromResource(R.xml.settings_notifications_oreo);
		}
		else
		{
			addPreferencesFromResource(R.xml.settings_notifications);
			lightCheckBox = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_light_key));
		}

		// Any of these lookups returns null if the loaded layout lacks the key;
		// updateSoundSummary, the sound click wiring and syncCheckBoxes all check for that.
		soundPreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_sound_customize_key));
		vibrationCheckBox = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_vibration_key));
		soundCheckBox = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_sound_key));
		notificationsCheckBox = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_key));

		// Runs after the lookups above so the boxes exist, and before the listener is registered,
		// so its preference writes do not reach onSharedPreferenceChanged.
		syncCheckBoxes();

		// starting time
		{
			startHour = WaterUtils.getWakeupHour(getActivity());
			startMinute = WaterUtils.getWakeupMinute(getActivity());

			final PreferenceScreen startTimePreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_starting_time));

			startTimePreference.setSummary(WaterUtils.formatTime(getActivity(), startHour, startMinute));

			// Built once with the values read above and reused on every click; onTimeSet stores
			// both parts before rescheduling, so Ticker sees a complete new start time.
			startTimeDialog = new TimePickerDialog(getActivity(), new OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hour, int minute)
					{
						startHour = hour;
						startMinute = minute;

						WaterUtils.setWakeupHour(getActivity(), startHour);
						WaterUtils.setWakeupMinute(getActivity(), startMinute);

						startTimePreference.setSummary(WaterUtils.formatTime(getActivity(), startHour, startMinute));

						Ticker.reschedule(getActivity());
					}
				}, startHour, startMinute, android.text.format.DateFormat
					.is24HourFormat(getActivity()));

			startTimePreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						// Reloads the stored time before showing, because the dialog otherwise
						// keeps the time it was built with or last showed.
						startTimeDialog.updateTime(WaterUtils.getWakeupHour(getActivity()), WaterUtils.getWakeupMinute(getActivity()));
						startTimeDialog.show();

						return true;
					}
				});
		}

		// ending time
		{
			endHour = WaterUtils.getSleepHour(getActivity());
			endMinute = WaterUtils.getSleepMinute(getActivity());

			final PreferenceScreen endTimePreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_ending_time));

			endTimePreference.setSummary(WaterUtils.formatTime(getActivity(), endHour, endMinute));

			endTimeDialog = new TimePickerDialog(getActivity(), new OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view, int hour, int minute)
					{
						endHour = hour;
						endMinute = minute;

						WaterUtils.setSleepHour(getActivity(), endHour);
						WaterUtils.setSleepMinute(getActivity(), endMinute);

						endTimePreference.setSummary(WaterUtils.formatTime(getActivity(), endHour, endMinute));

						Ticker.reschedule(getActivity());
					}
				}, endHour, endMinute, android.text.format.DateFormat
					.is24HourFormat(getActivity()));

			endTimePreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						// Same reload as for the start dialog, here with the stored sleep time.
						endTimeDialog.updateTime(WaterUtils.getSleepHour(getActivity()), WaterUtils.getSleepMinute(getActivity()));
						endTimeDialog.show();
						return true;
					}
				});
		}

		// frequency
		{  
			frequencyPreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_frequency));

			// Set again in onResume, because FrequencyActivity changes the value in a separate
			// activity and returning from it resumes this fragment.
			frequencyPreference.setSummary(WaterUtils.formatFrequency(getActivity(), WaterUtils.getFrequencyInMinutes(getActivity())));

			frequencyPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						FrequencyActivity.start(getActivity());
						return true;
					}
				});
		}

		// weekdays
		{
			weekdaysPreference = (PreferenceScreen) findPreference(getString(R.string.settings_notifications_weekdays));

			updateWeekdaysSummary();

			weekdaysPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						WeekdaysActivity.start(getActivity());
						return true;
					}
				});
		}

		// sound
		{
			updateSoundSummary();

			if (soundPreference != null)
			{
				soundPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
					{
						@Override
						public boolean onPreferenceClick(Preference preference)
						{
							// Falls back to the in-app sound screen only when no channel page was
							// opened.
							boolean openedChannel = openChannelSettings(getActivity());
							
							if (!openedChannel)
							{
								NotificationSoundActivity.start(getActivity());
							}
							
							return true;
						}
					});
			}
		}

		// "notifications not working fix"
		{ 
			// Checks run in a fixed order. First, a vendor's protected-apps activity is looked
			// for. Then the manufacturer string is matched. Then showAutoStartDialog gets a
			// chance, which shows its own dialog and returns true. Then a battery activity is
			// probed. The rest are plain string matches. For example, a device whose manufacturer
			// contains the first vendor's name but lacks its activity gets that vendor's text-only
			// help.
			findPreference(getActivity().getString(R.string.settings_notifications_not_working)).setOnPreferenceClickListener(new OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						((SettingsActivity) getActivity()).logSettingsOpened();

						// Lower-cased so contains() matches any capitalisation.
						// showAutoStartDialog instead needs an exact, case-insensitive match of
						// the whole string.
						String manufacturer = Build.MANUFACTURER.toLowerCase();

						if (hasHuaweiProtectActivity())
						{
							showHuaweiDialog();
						}
						else if (manufacturer.contains("huawei"))
						{
							showFixDialog(getString(R.string.settings_notifications_fix_huawei, getString(R.string.app_name)));
						}
						else if (showAutoStartDialog())
						{
							// the auto-start dialog has already been shown
						}
						else
						{
							if (hasSamsungBatteryActivity())
							{
								showFixDialog(getString(R.string.settings_notifications_fix_samsung1, getString(R.string.app_name)));
							}
							else if (manufacturer.contains("samsung"))
							{
								showFixDialog(getString(R.string.settings_notifications_fix_samsung2, getString(R.string.app_name)));
							}
							else if (manufacturer.contains("asus"))
							{
								showFixDialog(getString(R.string.settings_notifications_fix_asus, getString(R.string.app_name)));
							}
							else if (manufacturer.contains("zte"))
							{
								showFixDialog(getString(R.string.settings_notifications_fix_zte, getString(R.string.app_name), getString(R.string.app_name)));
							}
							else if (manufacturer.contains("lenovo"))
							{
								showFixDialog(getString(R.string.settings_notifications_fix_lenovo, getString(R.string.app_name)));
							}
							else
							{
								// With an empty vendor text, the dialog shows only the newline and
								// the general fix text that showFixDialog appends.
								showFixDialog("");
							}
						}

						return true;
					}
				});
		}
	}

	/**
	 * Shows the stored sound name, or the literal "default" when none is stored; does nothing if
	 * the layout has no sound entry.
	 */
	private void updateSoundSummary()
	{
		if (soundPreference == null)
		{
			return;
		}
		
		String sound = WaterUtils.getNotificationSound(getActivity());

		if (sound == null)
		{
			sound = "default";
		}

		soundPreference.setSummary(sound);
	}

	private void updateWeekdaysSummary()
	{
		// Uses the application context for building the summary text.
		weekdaysPreference.setSummary(WeekdaysDialog.getWeekdaysSummary(getActivity().getApplicationContext()));
	}

	/**
	 * Refreshes everything that other screens can change while this one is paused: channel state,
	 * frequency, sound and weekdays. It then reschedules reminders on every resume. The listener
	 * registered here is removed in onPause, so changes made while away are not handled.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		syncCheckBoxes();

		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

		frequencyPreference.setSummary(WaterUtils.formatFrequency(getActivity(), WaterUtils.getFrequencyInMinutes(getActivity())));

		updateSoundSummary();
		updateWeekdaysSummary();

		Ticker.reschedule(getActivity());
	}

	/**
	 * Only on channel-capable systems. Each channel setting is written to shared preferences with
	 * commit(), which saves synchronously before the box is updated. The notifications-enabled
	 * state is shown on its box but not written.
	 */
	@SuppressLint("NewApi")
	private void syncCheckBoxes()
	{
		if (WaterUtils.supportsNotificationChannels() == false)
		{
			return;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		{
			boolean vibration = WaterUtils.notificationShouldVibrate(getActivity());

			preferences.edit().putBoolean(getActivity().getString(R.string.settings_notifications_vibration_key), vibration).commit();

			if (vibrationCheckBox != null)
			{
				vibrationCheckBox.setChecked(vibration);
			}
		}

		{
			// Sound counts as on whenever the channel returns any sound URI.
			boolean sound = WaterUtils.getNotificationSoundUri(getActivity()) != null;

			preferences.edit().putBoolean(getActivity().getString(R.string.settings_notifications_sound_key), sound).commit();

			if (soundCheckBox != null)
			{
				soundCheckBox.setChecked(sound);
			}
		}

		{
			boolean light = WaterUtils.notificationShowsLights(getActivity());

			preferences.edit().putBoolean(getActivity().getString(R.string.settings_notifications_light_key), light).commit();

			if (lightCheckBox != null)
			{
				lightCheckBox.setChecked(light);
			}
		}

		if (notificationsCheckBox != null)
		{
			boolean notifications = WaterUtils.areNotificationsEnabled(getActivity());
			
			notificationsCheckBox.setChecked(notifications);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Each of the four notification keys opens the channel page, which does nothing on older
	 * systems, and then reschedules. For the master key, the listener is removed while this runs
	 * and added back afterwards, and any exception is printed rather than thrown.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (key.equals(getString(R.string.settings_notifications_key)))
		{
			try
			{
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

				openChannelSettings(getActivity());

				Ticker.reschedule(getActivity());

				sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (key.equals(getString(R.string.settings_notifications_vibration_key)))
		{
			openChannelSettings(getActivity());

			Ticker.reschedule(getActivity());
		}
		else if (key.equals(getString(R.string.settings_notifications_light_key)))
		{
			openChannelSettings(getActivity());

			Ticker.reschedule(getActivity());
		}
		else if (key.equals(getString(R.string.settings_notifications_sound_key)))
		{
			openChannelSettings(getActivity());

			Ticker.reschedule(getActivity());
		}
	}

	/**
	 * Created once in onCreate and reused for every click.
	 */
	private TimePickerDialog startTimeDialog;
	private TimePickerDialog endTimeDialog;
	private PreferenceScreen frequencyPreference;
	private PreferenceScreen weekdaysPreference;
	private PreferenceScreen soundPreference;
	
	/**
	 * Mirror the stored wake and sleep times; updated only in onTimeSet.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	
	/**
	 * Any of these may be null, depending on which layout was loaded.
	 */
	private CheckBoxPreference	vibrationCheckBox;
	private CheckBoxPreference  lightCheckBox;
	private CheckBoxPreference	soundCheckBox;
	private CheckBoxPreference	notificationsCheckBox;

	/**
	 * True only if the vendor's protected-apps activity is installed and resolvable.
	 */
	private boolean hasHuaweiProtectActivity()
	{
		Intent intent = new Intent();
		intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
		return isIntentResolvable(intent);
	}

	/**
	 * Picks a vendor auto-start component by exact, case-insensitive manufacturer match. Returns
	 * true only if that intent resolves and the dialog was shown. Any exception is printed and
	 * yields false, so the caller falls through to the remaining checks.
	 */
	private boolean showAutoStartDialog()
	{
		try
		{
			Intent intent = new Intent();
			String manufacturer = android.os.Build.MANUFACTURER;

			if ("xiaomi".equalsIgnoreCase(manufacturer))
			{
				intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
			}
			else if ("oppo".equalsIgnoreCase(manufacturer))
			{
				intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
			}
			else if ("vivo".equalsIgnoreCase(manufacturer))
			{
				intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
			}

			if (isIntentResolvable(intent))
			{
				new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_launcher)
					.setTitle(getString(R.string.settings_notifications_not_working))
					.setMessage(getString(R.string.settings_notification_fix_xiaomi_oppo_vivo, getString(R.string.app_name)))
					.setPositiveButton(R.string.settings, new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Opens the vendor's auto-start screen with the intent resolved above.
							getActivity().startActivity(intent);
						}
					})
					.setNeutralButton(getString(R.string.settings_notifications_email_support), new OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							WaterUtils.sendFeedbackEmail(getActivity());
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();

				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Combines the protected-apps description with the general fix text. The positive button
	 * starts the vendor activity through a shell command rather than an intent.
	 */
	private void showHuaweiDialog()
	{
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notifications_tip_huawei, null);

		String appName = getString(R.string.app_name);
		String description = getString(R.string.settings_notifications_not_working_huawai_protected_apps_description, appName) + "\n" + getString(R.string.settings_notifications_fix_general, appName);

		new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.ic_launcher)
			.setTitle(getString(R.string.settings_notifications_not_working_huawai_protected_apps))
			.setMessage(description)
			.setView(v)
			.setPositiveButton(R.string.settings_notifications_not_working_huawai_protected_apps, new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					startHuaweiProtectActivity();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/**
	 * Appends the general fix text after a newline, so every variant ends with the same advice.
	 * The positive button opens a support email.
	 */
	private void showFixDialog(String message)
	{
		message += "\n" + getString(R.string.settings_notifications_fix_general, getString(R.string.app_name));
		
		new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.ic_launcher)
			.setTitle(getString(R.string.settings_notifications_not_working))
			.setMessage(message)
			.setPositiveButton(getString(R.string.settings_notifications_email_support), new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					WaterUtils.sendFeedbackEmail(getActivity());
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	private boolean hasSamsungBatteryActivity()
	{
		Intent intent = new Intent();

		intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));

		return isIntentResolvable(intent);
	}

	/**
	 * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT. A size above zero
	 * means at least one activity can be started with this intent.
	 */
	private boolean isIntentResolvable(Intent intent)
	{
		return getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Runs an "am start" command. From JELLY_BEAN_MR1 on, it adds --user with the serial from
	 * getUserSerialNumber. An IOException from exec is ignored, so a failed launch does nothing.
	 */
	private void startHuaweiProtectActivity()
	{
		try
		{
			String cmd;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerialNumber();
			}
			else
			{
				cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
			}

			Runtime.getRuntime().exec(cmd);
		}
		catch (IOException ignored)
		{
		}
	}

	/**
	 * Finds the current user's serial through reflection on Process.myUserHandle and the user
	 * service's getSerialNumberForUser. Returns an empty string when the service is missing, the
	 * serial is null or any reflective call fails.
	 */
	@SuppressLint("NewApi")
	private String getUserSerialNumber()
	{
		Object userManager = getActivity().getSystemService(Context.USER_SERVICE);

		if (userManager == null)
		{
			return "";
		}

		try
		{
			Object myUserHandle = android.os.Process.class.getMethod("myUserHandle").invoke(android.os.Process.class);
			Long userSerial = (Long) userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass()).invoke(userManager, myUserHandle);

			if (userSerial != null)
			{
				return String.valueOf(userSerial);
			}
			else
			{
				return "";
			}
		}
		catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored)
		{
		}

		return "";
	}
}
