/*
 * Form for choosing a drink picture, an amount and a water percentage, plus date and time when it
 * edits a stored event, and handing them back to the caller as an activity result. onCreate fills
 * the form from the caller's intent extras, and the shared field calendar holds the event moment,
 * which the pickers change and the save handler writes as "created". Saving checks the input,
 * converts the amount from the display unit to ml and returns it with the picture, percentage and
 * the caller's id; deleting returns only the id with a delete flag. Every exit goes through
 * finish, which adds the closing animation.
 */
package drink.water;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com500.app.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditWaterTypeActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private WaterTypeAdapter imageAdapter;

    private List<String> images;
    private EditText quantityEdit;
    private EditText percEdit;

    private TextView goalUnitView;
    private View eventDateTimeLayout;
    private TextView eventDateView;
    private TextView eventTimeView;
    private TimePickerDialog timePicker;
    private DatePickerDialog datePicker;

    /**
     * True when the caller opens an existing event; only then are the date and time fields shown
     * and filled.
     */
    private boolean isEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_water_type);

        findViewById(R.id.emptySpace).setOnClickListener(this);
        findViewById(R.id.saveWaterType).setOnClickListener(this);
        goalUnitView = (TextView) findViewById(R.id.goalUnitTV);
        findViewById(R.id.deleteWaterType).setOnClickListener(this);
        quantityEdit = ((EditText) findViewById(R.id.customQuantityET));
        quantityEdit.requestFocus();
        // Goal unit 2 gets a decimal keyboard and default text "9"; all other units take whole
        // numbers with default "300".
        if (WaterUtils.getGoalUnit(EditWaterTypeActivity.this) == 2) {
            quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantityEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantityEdit.setText("9");
        } else {
            quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            quantityEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            quantityEdit.setText("300");
        }
        percEdit = ((EditText) findViewById(R.id.customWaterPercET));
        eventDateTimeLayout = findViewById(R.id.eventDateTimeLyt);
        eventDateView = (EditText) findViewById(R.id.eventDateET);
        eventTimeView = (EditText) findViewById(R.id.eventTimeET);
        goalUnitView.setText(WaterUtils.getVolumeUnitLabel(this));

        recyclerView = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        // The list order is the adapter order, so the index found below for the caller's image is
        // also its adapter position.
        images = new ArrayList<>();
        images.add("cup1.png");
        images.add("cup2.png");
        images.add("glass1.png");
        images.add("bottle1.png");
        images.add("bottle2.png");
        images.add("bottle3.png");
        images.add("bottle4.png");
        images.add("bottle5.png");
        images.add("coffee_to_go.png");
        images.add("coffee.png");
        images.add("tea.png");
        images.add("juice_glass.png");
        images.add("milk_bottle.png");
        images.add("milk_glass.png");
        images.add("soup.png");
        imageAdapter = new WaterTypeAdapter(images);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);

        Intent intent = getIntent();
        String image = intent.getStringExtra("image");
        // A missing or unknown image leaves no selection, which the save handler rejects with a
        // toast.
        if (!TextUtils.isEmpty(image)) {
            int index = 0;
            for (String someImage : images) {
                if (someImage.equals(image)) {
                    imageAdapter.setSelectedPosition(index);
                    recyclerView.scrollToPosition(index);
                    break;
                }
                index++;
            }
        }
        float rawQuantityMl = intent.getFloatExtra("raw_quantity_ml", 0);
        // A stored amount in ml replaces the default text, converted to the display unit first.
        if (rawQuantityMl > 0) {
            quantityEdit.setText(WaterUtils.formatNumber(WaterUtils.convertVolumeForDisplay(this, rawQuantityMl)));
        }
        float percWater = intent.getFloatExtra("perc_water", 1f);
        // The fraction is shown as a whole percentage and truncated; 0.755 becomes "75".
        percEdit.setText("" + ((int) (percWater * 100f)));

        isEvent = intent.getBooleanExtra("is_event", false);
        if (isEvent) {
            eventDateTimeLayout.setVisibility(View.VISIBLE);
            Date created = new Date();
            created.setTime(intent.getLongExtra("created", -1));
            // Replaces the calendar set at construction with the event's stored moment; for new
            // entries calendar stays at the current time.
            calendar = Calendar.getInstance();
            calendar.setTime(created);
            updateTimeText();

            eventTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timePicker = new TimePickerDialog(EditWaterTypeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            // Both labels are refreshed after either picker, because the date text
                            // is relative and the time text comes from the same calendar.
                            updateTimeText();
                            updateDateText();
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(EditWaterTypeActivity.this));
                    timePicker.show();
                }
            });
            updateDateText();
            eventDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePicker = new DatePickerDialog(EditWaterTypeActivity.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            updateDateText();
                            updateTimeText();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePicker.show();
                }
            });
        } else {
            eventDateTimeLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Initialized when the activity is constructed, before onCreate runs, so calendar is never
     * null in the click handlers.
     */
    private Calendar calendar = Calendar.getInstance();

    private void updateTimeText() {
        String time = WaterUtils.formatTime(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        eventTimeView.setText(time);
    }

    private void updateDateText() {
        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // Example result: a relative day label followed by the local weekday name, such as the
        // label, a comma and "Monday".
        eventDateView.setText(WaterUtils.formatRelativeDate(this, calendar) + ", " + dayOfWeek);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping outside the form closes it without calling setResult, so the caller receives
            // a cancel result.
            case R.id.emptySpace:
                closeActivity();
                break;
            case R.id.deleteWaterType:
                Intent deleteIntent = new Intent();
                // The caller's id is passed back unchanged; DailyHistoryActivity deletes only when
                // it is not -1.
                deleteIntent.putExtra("id", getIntent().getLongExtra("id", -1));
                deleteIntent.putExtra("delete", true);

                EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
                setResult(Activity.RESULT_OK, deleteIntent);
                closeActivity();
                break;
            case R.id.saveWaterType:
                String image = imageAdapter.getSelectedType();
                if (TextUtils.isEmpty(image)) {
                    Toast.makeText(EditWaterTypeActivity.this, R.string.drink_choose_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                String quantityStr = quantityEdit.getText().toString();
                if (!TextUtils.isEmpty(quantityStr)) {
                    // Accepts a decimal comma, so "0,5" is read as 0.5.
                    quantityStr = quantityStr.replace(",", ".");
                }

                float quantity = 0;
                boolean quantityAbsent = false;
                try {
                    // Rejects an empty amount, an amount of 0, an empty percentage, or an amount
                    // that fails to parse, since Float.valueOf throws and the catch marks it
                    // absent.
                    quantityAbsent = TextUtils.isEmpty(quantityEdit.getText()) || Float.valueOf(quantityStr) == 0 || TextUtils.isEmpty(percEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    quantityAbsent = true;
                }
                if (quantityAbsent) {
                    Toast.makeText(EditWaterTypeActivity.this, R.string.drink_choose_quantity, Toast.LENGTH_SHORT).show();
                    return;
                }

                quantity = Float.valueOf(quantityStr);
                float perc = 1;
                try {
                    perc = Integer.parseInt(percEdit.getText().toString());
                } catch (Exception e) {
                }
                // Caps the percentage at 100 and turns it into a fraction; "80" gives 0.8 and
                // "150" gives 1.0.
                perc = Math.min(perc, 100) / 100f;

                Intent intent = new Intent();
                intent.putExtra("image", image);
                // The caller receives ml, whatever unit was typed; DailyHistoryActivity stores
                // this value as the volume.
                intent.putExtra("quantity_ml", WaterUtils.convertVolumeFromDisplay(this, quantity));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("id", getIntent().getLongExtra("id", -1));
                intent.putExtra("perc_water", perc);
                intent.putExtra("is_custom", true);
                // For new entries this is the time the form was opened, since calendar only
                // changes through the pickers.
                intent.putExtra("created", calendar.getTime().getTime());

                EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
                setResult(Activity.RESULT_OK, intent);
                closeActivity();
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every way out, as all of them call finish: no enter animation and the zoom-out
        // exit.
        overridePendingTransition(0, R.anim.zoom_exit);
    }
}
