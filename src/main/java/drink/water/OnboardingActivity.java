/*
 * Collects body weight, a daily water goal and wake and sleep times, either as first-run
 * onboarding or, in edit mode, as an editor for the goal and weight of one day. onCreate reads the
 * extras built by launchWithOptions and fills the fields from stored preferences or from an
 * existing WeightEvent. It also wires listeners so that changing the weight or either unit spinner
 * recomputes the goal through updateGoalFromWeight. onClick checks and saves the form: it writes
 * preferences only when the chosen day is today, stores a WeightEvent in kilograms and
 * millilitres, schedules reminders and then hands control back to MainActivity. The onboarded flag
 * decides which analytics event is logged and whether back leaves the whole app.
 */
package drink.water;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.WeightEvent;
import drink.water.data_greendao.WeightEventDao;
import drink.water.notifications.Ticker;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OnboardingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Conversion factors shared by the form and the static helpers; mlPerKg turns a weight into a
     * suggested goal, so 70 kg suggests 70 * 30 = 2100 ml.
     */
    public static float kgPerPound = 0.453592f;
    public static float mlPerOunce = 29.5735f;
    public static float mlPerKg = 30.0f;

    /**
     * These initial values are replaced in onCreate by the intent extras, whose own defaults there
     * are all false.
     */
    private boolean editMode = false;
    private boolean hideDate = true;
    private boolean disableDate = true;
    /**
     * True when calendar falls on the current day; it decides whether saving also overwrites the
     * stored weight, goal and units, and whether edit mode shows the delete button.
     */
    private boolean isToday;

    private FirebaseAnalytics analytics;

    /**
     * Weight and goal hold display-unit values used only to fill the text fields at start; saving
     * parses the text fields again instead of reading these.
     */
    private float weight;
    private EditText weightEditText;
    private Spinner weightUnitSpinner;

    private DatePickerDialog datePickerDialog;
    private EditText dateEditText;
    /**
     * The day the entry belongs to: it starts at now or at date_millis, is moved by the date
     * picker, and its time becomes the timestamp of the saved WeightEvent.
     */
    private Calendar calendar;

    /**
     * Kept in step with the time pickers so that a non-edit save can write them to preferences
     * again.
     */
    private int sleepHour, sleepMinute;
    private EditText sleepEditText;
    private TimePickerDialog sleepTimePicker;

    private int wakeupHour, wakeupMinute;
    private EditText wakeupEditText;
    private TimePickerDialog wakeupTimePicker;

    private float goal;
    private EditText goalEditText;
    private Spinner goalUnitSpinner;

    private Button startButton;
    private View deleteButton;

    /**
     * Entry loaded for the passed id; the delete button acts only when this is non-null.
     */
    private WeightEvent weightEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        Intent intent = getIntent();
        editMode = intent.getBooleanExtra("edit_mode", false);
        hideDate = intent.getBooleanExtra("hide_date", false);
        disableDate = intent.getBooleanExtra("disable_date", false);

        // An absent extra yields -1, which is what launchWithOptions produces when it is given no
        // id.
        Long weightEventId = intent.getLongExtra("weight_event_id", -1);
        calendar = Calendar.getInstance();

        // Zero means no date was passed, so the calendar stays at the current moment.
        long dateMillis = getIntent().getLongExtra("date_millis", 0);
        if (dateMillis > 0) {
            calendar.setTimeInMillis(dateMillis);
        }

        isToday = WaterUtils.isSameDay(calendar.getTime(), new Date());

        weightEvent = WeightEvent.loadById(((MainApplication) getApplication()).getWeightEventDao(), weightEventId);

        // Stored preferences give the defaults; an existing entry overrides both, converted to
        // display units by the entry itself.
        weight = WaterUtils.getWeight(this);
        goal = WaterUtils.getGoal(this);

        if (weightEvent != null) {
            weight = weightEvent.getWeightForDisplay(this);
            goal = weightEvent.getGoalForDisplay(this);
        }

        analytics = FirebaseAnalytics.getInstance(this);
        startButton = (Button) findViewById(R.id.startBtn);
        deleteButton = findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        if (editMode) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_goal_and_weight);
            startButton.setText(getString(R.string.save));
            // In edit mode deleting is offered only for a day other than today.
            deleteButton.setVisibility(isToday ? View.GONE : View.VISIBLE);
        } else {
            actionBar.setTitle(R.string.onboarding_welcome_title);
            startButton.setText(getString(R.string.onboarding_continue));
            deleteButton.setVisibility(View.GONE);
        }

        weightEditText = (EditText) findViewById(R.id.weightET);
        // The watcher is added after this setText, so filling in the stored weight does not
        // overwrite the goal field on start.
        weightEditText.setText("" + weight);
        weightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field would fail to parse, so clearing the text leaves the goal as it
                // is; other non-numbers are caught inside updateGoalFromWeight.
                if (s.length() == 0) return;
                updateGoalFromWeight();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // set weight units
        weightUnitSpinner = (Spinner) findViewById(R.id.weightUnitSP);
        // Stored weight unit 1 maps to spinner position 0, which updateGoalFromWeight treats as
        // kilograms, and any other value maps to position 1, treated as pounds.
        if (WaterUtils.getWeightUnit(this) == 1) {
            weightUnitSpinner.setSelection(0, false);
        } else {
            weightUnitSpinner.setSelection(1, false);
        }
        weightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching the unit does not convert the typed number; it reinterprets it and
                // recomputes the goal, e.g. 70 read as pounds is about 31.75 kg, giving 952 ml.
                updateGoalFromWeight();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // hide some views if we employ edit mode here
        findViewById(R.id.wakeupLabel).setVisibility(editMode ? View.GONE : View.VISIBLE);
        // In edit mode the wake-up and notification views are hidden; the date field shows only in
        // edit mode when hiding was not requested, and disable_date keeps it from opening the
        // picker.
        findViewById(R.id.notificationsLyt).setVisibility(editMode ? View.GONE : View.VISIBLE);

        dateEditText = (EditText) findViewById(R.id.dateET);
        dateEditText.setVisibility(editMode && !hideDate ? View.VISIBLE : View.GONE);
        dateEditText.setEnabled(!disableDate);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on each click so it opens at the calendar's current day;
                // picking a date keeps the time of day and recomputes isToday, which changes what
                // saving writes.
                datePickerDialog = new DatePickerDialog(OnboardingActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        isToday = WaterUtils.isSameDay(calendar.getTime(), new Date());
                        updateDateText();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        updateDateText();

        wakeupEditText = (EditText) findViewById(R.id.wakeupET);
        wakeupEditText.setOnClickListener(this);
        sleepEditText = (EditText) findViewById(R.id.sleepET);
        sleepEditText.setOnClickListener(this);

        wakeupHour = WaterUtils.getWakeupHour(this);
        wakeupMinute = WaterUtils.getWakeupMinute(this);

        // Choosing a time stores it in preferences right away, in both modes, before the form is
        // saved.
        wakeupTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                wakeupHour = hourOfDay;
                wakeupMinute = minute;

                WaterUtils.setWakeupHour(OnboardingActivity.this, wakeupHour);
                WaterUtils.setWakeupMinute(OnboardingActivity.this, wakeupMinute);

                wakeupEditText.setText(WaterUtils.formatTime(OnboardingActivity.this, hourOfDay, minute));
            }
        }, wakeupHour, wakeupMinute, DateFormat.is24HourFormat(this));

        wakeupEditText.setText(WaterUtils.formatTime(this, wakeupHour, wakeupMinute));

        sleepHour = WaterUtils.getSleepHour(this);
        sleepMinute = WaterUtils.getSleepMinute(this);

        sleepTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                sleepHour = hourOfDay;
                sleepMinute = minute;

                WaterUtils.setSleepHour(OnboardingActivity.this, sleepHour);
                WaterUtils.setSleepMinute(OnboardingActivity.this, sleepMinute);

                sleepEditText.setText(WaterUtils.formatTime(OnboardingActivity.this, hourOfDay, minute));
            }
        }, sleepHour, sleepMinute, DateFormat.is24HourFormat(this));

        sleepEditText.setText(WaterUtils.formatTime(this, sleepHour, sleepMinute));

        goalEditText = (EditText) findViewById(R.id.goalET);
        // The goal is shown rounded to a whole number because the save path parses it with
        // Integer.parseInt, which rejects decimals.
        goalEditText.setText("" + Math.round(goal));

        // set goal units
        goalUnitSpinner = (Spinner) findViewById(R.id.goalUnitSP);
        // Goal unit 1 maps to position 0 (millilitres) and any other value to position 1 (ounces);
        // changing it recomputes the goal from the weight rather than converting the typed goal.
        if (WaterUtils.getGoalUnit(this) == 1) {
            goalUnitSpinner.setSelection(0, false);
        } else {
            goalUnitSpinner.setSelection(1, false);
        }
        goalUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateGoalFromWeight();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startButton.setOnClickListener(this);

        // Logged only while the onboarded flag is unset, so later edits do not count as new
        // onboarding starts.
        if (!WaterUtils.getFlag(this, WaterUtils.onboardedKey)) {
            MainApplication.logOnboardingStarted(analytics);
        }
    }

    /**
     * Shows the relative date from WaterUtils, a comma and the full weekday name in the device
     * locale.
     */
    private void updateDateText() {
        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        dateEditText.setText(WaterUtils.formatRelativeDate(this, calendar) + ", " + dayOfWeek);
    }

    /**
     * Example: 2100 ml / 29.5735 ≈ 71.01 oz; ouncesToMl below is the inverse.
     */
    public static float mlToOunces(float ml) {
        return ml / mlPerOunce;
    }

    public static float ouncesToMl(float oz) {
        return oz * mlPerOunce;
    }

    /**
     * Reads the typed weight, converts it to kilograms by the weight spinner, multiplies by 30 ml
     * per kg and writes the truncated result in the goal spinner's unit, e.g. 154 lb → 69.85 kg →
     * 2095 ml, or 2095.6 / 29.5735 → 70 oz.
     */
    private void updateGoalFromWeight() {
        try {
            Float weight = Float.parseFloat(weightEditText.getText().toString());
            float weightInKg;
            if (weightUnitSpinner.getSelectedItemPosition() == 0) {
                weightInKg = weight;
            } else {
                weightInKg = weight * kgPerPound;
            }

            if (goalUnitSpinner.getSelectedItemPosition() == 0) {
                goalEditText.setText("" + (int) (weightInKg * mlPerKg));
            } else {
                goalEditText.setText("" + (int) (mlToOunces(weightInKg * mlPerKg)));
            }
        } catch (Exception e) {
            // A malformed number leaves the goal field unchanged; only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        WeightEventDao weightDao = ((MainApplication) getApplication()).getWeightEventDao();
        switch (v.getId()) {
            case R.id.wakeupET:
                // Each picker reopens at the stored time, which its listener keeps equal to the
                // last chosen time.
                wakeupTimePicker.updateTime(WaterUtils.getWakeupHour(this),
                        WaterUtils.getWakeupMinute(this));
                wakeupTimePicker.show();
                break;
            case R.id.sleepET:
                sleepTimePicker.updateTime(WaterUtils.getSleepHour(this),
                        WaterUtils.getSleepMinute(this));
                sleepTimePicker.show();
                break;
            case R.id.deleteBtn:
                if (weightEvent != null) {
                    // The sticky LayoutEvent stays with EventBus, so MainActivity can redraw even
                    // if it subscribes after this activity has finished.
                    weightEvent.delete(weightDao);
                    EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
                    finish();
                }
                break;
            case R.id.startBtn:
                // Empty fields stay 0; a non-numeric one throws and is reported by the catch below
                // as an invalid goal.
                Float weight = 0.0f;
                Integer goal = 0;
                float goalMl;
                try {
                    if (!TextUtils.isEmpty(weightEditText.getText().toString())) {
                        weight = Float.parseFloat(weightEditText.getText().toString());
                    }
                    if (!TextUtils.isEmpty(goalEditText.getText().toString())) {
                        goal = Integer.parseInt(goalEditText.getText().toString());
                    }

                    // require a weight or a goal
                    if (weight == 0.0f && goal == 0) {
                        // Reached only when both fields are empty or zero; either one alone is
                        // enough, e.g. weight 0 with goal 2000 passes.
                        Toast.makeText(this, R.string.onboarding_add_your_weight, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // For any other day only the WeightEvent is saved and the current preferences
                    // are left alone.
                    if (isToday) {
                        WaterUtils.setWeight(this, weight);
                    }
                    if (weightUnitSpinner.getSelectedItemPosition() == 0) {
                        if (isToday) {
                            WaterUtils.setWeightUnit(this, 1);
                        }
                    } else {
                        if (isToday) {
                            WaterUtils.setWeightUnit(this, 2);
                        }
                    }

                    // Edit mode hides the time fields, so only onboarding writes them here; the
                    // pickers have already stored any change.
                    if (!editMode) {
                        WaterUtils.setWakeupHour(OnboardingActivity.this, wakeupHour);
                        WaterUtils.setWakeupMinute(OnboardingActivity.this, wakeupMinute);
                        WaterUtils.setSleepHour(OnboardingActivity.this, sleepHour);
                        WaterUtils.setSleepMinute(OnboardingActivity.this, sleepMinute);
                    }

                    if (isToday) {
                        WaterUtils.setGoal(this, goal);
                    }
                    if (goalUnitSpinner.getSelectedItemPosition() == 0) {
                        if (isToday) {
                            WaterUtils.setGoalUnit(this, 1);
                        }
                        // goalMl is always in millilitres: a goal of 71 oz becomes 71 * 29.5735 ≈
                        // 2099.7 ml.
                        goalMl = goal;
                    } else {
                        if (isToday) {
                            WaterUtils.setGoalUnit(this, 2);
                        }
                        goalMl = goal * mlPerOunce;
                    }

                    // The flag still holds its value from before this save, so the first completed
                    // onboarding logs completion with the goal in its typed unit and any later
                    // save logs an update.
                    if (!WaterUtils.getFlag(this, WaterUtils.onboardedKey)){
                        MainApplication.logOnboardingCompleted(analytics, goal, WaterUtils.getVolumeUnitLabel(this));
                    }else{
                        MainApplication.logGoalAndWeightUpdated(analytics);
                    }

                } catch (Exception e) {
                    // Any parse or storage failure returns here before the onboarded flag is set
                    // or an entry is saved.
                    e.printStackTrace();
                    Toast.makeText(this, R.string.onboarding_provide_valid_goal_number, Toast.LENGTH_LONG).show();
                    return;
                }

                // Checked before setFlag below, so daily totals are recomputed only when an
                // already onboarded user saves today's values, not on the first onboarding.
                if (WaterUtils.getFlag(this, WaterUtils.onboardedKey) && isToday) {
                    DrinkEvent.updateDailyTotals(this, ((MainApplication) getApplication()).getDrinkEventDao());
                }
                WaterUtils.setFlag(this, WaterUtils.onboardedKey, true);

                // Position 0 keeps the typed number as kilograms; position 1 converts it, e.g. 154
                // lb → 69.85 kg.
                float weightInKg = weight.floatValue();
                // The conversion follows the spinner's unit, the one the weight was typed in.
                if (weightUnitSpinner.getSelectedItemPosition() == 1) {
                    weightInKg = weight * kgPerPound;
                }

                // Stored in kilograms and millilitres regardless of the displayed units and dated
                // with calendar, so an edit for a past day is attached to that day.
                WeightEvent weightEvent = new WeightEvent(null, calendar.getTime(), weightInKg, goalMl);
                weightEvent.saveForDay(weightDao);

                // Reminders are rescheduled after the new times and goal have been written.
                Ticker.schedule(this);

                // Edit mode returns to the caller and signals MainActivity with a sticky event;
                // onboarding starts MainActivity in a new task and clears the activities above it.
                if (editMode) {
                    EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
                } else {
                    Intent i = new Intent(this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Backing out before the first successful save closes every activity in the task rather
        // than showing the app without onboarding.
        if (!WaterUtils.getFlag(this, WaterUtils.onboardedKey)) {
            finishAffinity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First-run entry point: today's date, no existing entry, and the date field hidden and
     * disabled.
     */
    public static void launch(Context context){
        OnboardingActivity.launchWithOptions(context, false, Calendar.getInstance(), null, true, true);
    }

    public static void launchWithOptions(Context context, boolean editMode, Calendar date, Long weightEventId, boolean hideDate, boolean disableDate){
        // A null date means now; the date travels as epoch milliseconds, which onCreate uses only
        // when positive.
        if (date == null) {
            date = Calendar.getInstance();
        }

        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra("edit_mode", editMode);
        intent.putExtra("hide_date", hideDate);
        intent.putExtra("disable_date", disableDate);
        intent.putExtra("date_millis", date.getTime().getTime());

        // Without an id no extra is put, so onCreate falls back to -1.
        if (weightEventId != null){
            intent.putExtra("weight_event_id", weightEventId);
        }

        context.startActivity(intent);
    }
}
