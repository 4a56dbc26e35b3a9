/*
 * Lets the user pick the weekdays for notifications and stores them in the default shared
 * preferences as a string set of Calendar day-of-week numbers. The view shows seven check boxes
 * labelled with locale weekday names and checks them from getSelectedWeekdays. The done button
 * saves the checked set, or removes the preference when nothing is checked, then calls
 * Ticker.reschedule and finishes the hosting WeekdaysActivity. The static helpers read the same
 * preference: a missing preference counts as all seven days, and getWeekdaysSummary renders the
 * set as a Monday-first list of names.
 */
package drink.water.dialog;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com500.app.R;

import drink.water.WaterUtils;
import drink.water.WeekdaysActivity;
import drink.water.notifications.Ticker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class WeekdaysDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Holds values such as "2" for Monday, which is the Calendar constant as a string. Readers
     * compare against Calendar.X + "", so that format must not change.
     */
    private static String PREF_KEY_WEEKDAYS = "pref_weekdays_string_set";

    private CheckBox mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox, thursdayCheckBox, fridayCheckBox, saturdayCheckBox, sundayCheckBox;

    /**
     * Any exception while showing is printed and swallowed, so the caller carries on without the
     * dialog.
     */
    public static void showDialog(AppCompatActivity activity) {
        try {
            WaterUtils.showDialogFragment(activity, new WeekdaysDialog());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-cancelable, so the done button is the way out of the dialog.
        this.setCancelable(false);
        // Retaining the instance keeps this fragment and its state across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Without clearing the dismiss message, a retained dialog would be dismissed when its view
        // is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the inflated content is attached, because window features cannot be
        // requested after content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_weekdays, container);
        view.findViewById(R.id.doneBtn).setOnClickListener(this);

        mondayCheckBox = (CheckBox) view.findViewById(R.id.cbMonday);
        tuesdayCheckBox = (CheckBox) view.findViewById(R.id.cbTuesday);
        wednesdayCheckBox = (CheckBox) view.findViewById(R.id.cbWednesday);
        thursdayCheckBox = (CheckBox) view.findViewById(R.id.cbThursday);
        fridayCheckBox = (CheckBox) view.findViewById(R.id.cbFriday);
        saturdayCheckBox = (CheckBox) view.findViewById(R.id.cbSaturday);
        sundayCheckBox = (CheckBox) view.findViewById(R.id.cbSunday);

        // Labels come from the default locale through Calendar rather than from string resources.
        Map<Integer, String> weekdays = getWeekdayNames(Calendar.LONG);
        mondayCheckBox.setText(weekdays.get(Calendar.MONDAY));
        tuesdayCheckBox.setText(weekdays.get(Calendar.TUESDAY));
        wednesdayCheckBox.setText(weekdays.get(Calendar.WEDNESDAY));
        thursdayCheckBox.setText(weekdays.get(Calendar.THURSDAY));
        fridayCheckBox.setText(weekdays.get(Calendar.FRIDAY));
        saturdayCheckBox.setText(weekdays.get(Calendar.SATURDAY));
        sundayCheckBox.setText(weekdays.get(Calendar.SUNDAY));

        Set<String> strWeekdays = getSelectedWeekdays(getActivity().getApplicationContext());
        // When the stored set is empty, the boxes keep their layout state. getSelectedWeekdays
        // itself already returns all seven days when nothing is stored.
        if(!strWeekdays.isEmpty()) {
            mondayCheckBox.setChecked(strWeekdays.contains(Calendar.MONDAY + ""));
            tuesdayCheckBox.setChecked(strWeekdays.contains(Calendar.TUESDAY + ""));
            wednesdayCheckBox.setChecked(strWeekdays.contains(Calendar.WEDNESDAY + ""));
            thursdayCheckBox.setChecked(strWeekdays.contains(Calendar.THURSDAY + ""));
            fridayCheckBox.setChecked(strWeekdays.contains(Calendar.FRIDAY + ""));
            saturdayCheckBox.setChecked(strWeekdays.contains(Calendar.SATURDAY + ""));
            sundayCheckBox.setChecked(strWeekdays.contains(Calendar.SUNDAY + ""));
        }

        return view;
    }

    public static Map<Integer, String> getWeekdayNames(int style) {
        // getDisplayNames maps each name to its day number, and this loop inverts that map. If a
        // locale yields two names for one day, the TreeMap's alphabetical order makes the later
        // name win.
        Map<String, Integer> map = Calendar.getInstance().getDisplayNames(Calendar.DAY_OF_WEEK, style, Locale.getDefault());
        NavigableMap<String, Integer> treeMap = new TreeMap<String, Integer>(map);
        Map<Integer, String> retMap = new HashMap<Integer, String>();
        for(Map.Entry<String, Integer> entry : treeMap.entrySet()) {
            retMap.put(entry.getValue(), entry.getKey());
        }
        return retMap;
    }

    /**
     * Performs the same inversion as getWeekdayNames, but for Calendar.MONTH, so the keys are
     * 0-based month numbers.
     */
    public static Map<Integer, String> getMonthNames(int style) {
        Map<String, Integer> map = Calendar.getInstance().getDisplayNames(Calendar.MONTH, style, Locale.getDefault());
        NavigableMap<String, Integer> treeMap = new TreeMap<String, Integer>(map);
        Map<Integer, String> retMap = new HashMap<Integer, String>();
        for(Map.Entry<String, Integer> entry : treeMap.entrySet()) {
            retMap.put(entry.getValue(), entry.getKey());
        }
        return retMap;
    }

    public static String getWeekdaysSummary(Context context) {
        Map<Integer, String> weekdays = getWeekdayNames(Calendar.LONG);
        Set<String> strWeekdays = getSelectedWeekdays(context);

        String summary = context.getString(R.string.settings_notifications_weekdays_all);

        // An empty set and a set of all seven days both produce the single "all" string.
        if(!strWeekdays.isEmpty() && strWeekdays.size() != 7) {
            // TreeSet sorts the strings lexically. With single-digit day numbers 1 to 7 that
            // equals numeric order, which puts Sunday ("1") first.
            ArrayList<String> listIndex = new ArrayList<String>( new TreeSet<String>(strWeekdays) );

            // for sorting we have right order SUN-SAT and this requires new order
            if(listIndex.size() > 0 && listIndex.get(0).equals("1")) {
                // Moves Sunday to the end: {"1","2","4"} becomes ["2","4","1"], which reads as
                // Monday, Wednesday, Sunday.
                listIndex.remove(0);
                listIndex.add("1");
            }

            ArrayList<String> listSorted = new ArrayList<String>();
            for(String str : listIndex) {
                // Each stored string is parsed back to its Calendar constant to look up its
                // localized name.
                listSorted.add(weekdays.get(Integer.parseInt(str)));
            }
            summary = TextUtils.join(", ", listSorted);
        }
        return summary;
    }

    public static Set<String> getSelectedWeekdays(Context context) {
        // The null default tells a never-saved preference apart from a saved set.
        Set<String> strWeekdays = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(PREF_KEY_WEEKDAYS, null);
        // all weekdays enabled by default
        if(strWeekdays == null) {
            strWeekdays = new HashSet<String>();
            strWeekdays.add(Calendar.MONDAY + "");
            strWeekdays.add(Calendar.TUESDAY + "");
            strWeekdays.add(Calendar.WEDNESDAY + "");
            strWeekdays.add(Calendar.THURSDAY + "");
            strWeekdays.add(Calendar.FRIDAY + "");
            strWeekdays.add(Calendar.SATURDAY + "");
            strWeekdays.add(Calendar.SUNDAY + "");
        }
        return strWeekdays;
    }

    public static void saveSelectedWeekdays(Context context, Set<String> strWeekdays) {
        // commit writes synchronously, so the calling thread (the UI thread when called from
        // onClick) waits for the write.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(PREF_KEY_WEEKDAYS, strWeekdays).commit();
    }

    public static void clearSelectedWeekdays(Context context) {
        // Removing the key, rather than storing an empty set, makes getSelectedWeekdays fall back
        // to all seven days.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_KEY_WEEKDAYS).commit();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.doneBtn) {
            Set<String> strWeekdays = new HashSet<String>();
            if(mondayCheckBox.isChecked()) strWeekdays.add(Calendar.MONDAY + "");
            if(tuesdayCheckBox.isChecked()) strWeekdays.add(Calendar.TUESDAY + "");
            if(wednesdayCheckBox.isChecked()) strWeekdays.add(Calendar.WEDNESDAY + "");
            if(thursdayCheckBox.isChecked()) strWeekdays.add(Calendar.THURSDAY + "");
            if(fridayCheckBox.isChecked()) strWeekdays.add(Calendar.FRIDAY + "");
            if(saturdayCheckBox.isChecked()) strWeekdays.add(Calendar.SATURDAY + "");
            if(sundayCheckBox.isChecked()) strWeekdays.add(Calendar.SUNDAY + "");

            // Unchecking every box therefore means all days, not none.
            if(!strWeekdays.isEmpty()) {
                saveSelectedWeekdays(getActivity().getApplicationContext(), strWeekdays);
            } else {
                clearSelectedWeekdays(getActivity().getApplicationContext());
            }

            // Called only after the save or clear has committed. The hosting activity is then cast
            // to WeekdaysActivity and finished, so hosting this dialog elsewhere makes the cast
            // throw.
            Ticker.reschedule(getActivity().getApplicationContext());
            ((WeekdaysActivity)getActivity()).finish();
        }
    }
}
