/*
 * Lists the drink events of one day, newest first, in a grid, and lets the user change the day,
 * add a drink or edit and delete an entry. The day comes in through the "millis" extra of start;
 * onCreate closes the screen when it is missing and otherwise keeps it in selectedDate, which the
 * date picker changes and loadEvents reads. onResume and reload show the loading state and then
 * call loadEvents, which queries the greenDAO store for that day and hands the rows to
 * DailyHistoryAdapter. startEditEvent opens EditWaterTypeActivity, and onActivityResult writes
 * back its result, either a delete or an update, or counts a reached goal after an add, then
 * reloads and notifies other screens through EventBus.
 */
package drink.water;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyHistoryActivity extends AppCompatActivity {
    /**
     * View-state codes for showState: loading is 0 (the int default), retry is 1, content is 2.
     */
    private static int stateLoading;
    private static int stateRetry = 1;
    private static int stateContent = 2;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private LinearLayout loadingLyt;
    private LinearLayout retryLyt;

    /**
     * Day being shown; only its date fields matter to loadEvents, which sets the time to the day's
     * bounds on copies.
     */
    private Calendar selectedDate;
    private DatePickerDialog datePicker;

    /**
     * millis is any moment inside the wanted day; onCreate treats 0 as absent.
     */
    public static void start(Context context, long millis) {
        Intent intent = new Intent(context, DailyHistoryActivity.class);
        intent.putExtra("millis", millis);

        context.startActivity(intent);
    }

    /**
     * Same smallest-side rule as in the fish screen, but with one more column: landscape with the
     * smaller side above 500 dp gives 4, everything else 3.
     */
    public int getColumnCount() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidthPx = displaymetrics.widthPixels;
        int screenHeightPx = displaymetrics.heightPixels;
        float density  = displaymetrics.density;
        float screenWidthDp = screenWidthPx /density;
        float screenHeightDp = screenHeightPx /density;
        float smallestScreenWidthDp = Math.min(screenWidthDp, screenHeightDp);
        int orientation = this.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if ((isLandscape && smallestScreenWidthDp > 720.0f) || (isLandscape && smallestScreenWidthDp > 500f)) {
            return 4;
        } else if (smallestScreenWidthDp > 720.0f) {
            return 3;
        }
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_history);

        long millis = getIntent().getLongExtra("millis", 0L);
        // getLongExtra returns the default 0 when the extra is missing, so a launch without a day
        // closes the screen at once.
        if (millis == 0) {
            finish();
            return;
        }

        selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(millis);

        String title = WaterUtils.formatRelativeDate(this, selectedDate);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The standard title is hidden and replaced by a custom view whose date field opens
            // the picker.
            actionBar.setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowCustomEnabled(true);

            View customView = getLayoutInflater().inflate(R.layout.action_bar_with_date_chooser, null);
            final EditText dateEdit = (EditText) customView.findViewById(R.id.dateET);
            dateEdit.setText(title);

            dateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePicker = new DatePickerDialog(DailyHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            selectedDate.set(Calendar.YEAR, year);
                            selectedDate.set(Calendar.MONTH, month);
                            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            dateEdit.setText(WaterUtils.formatRelativeDate(DailyHistoryActivity.this, selectedDate));

                            loadEvents();
                        }
                    }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                    datePicker.show();
                }
            });
            actionBar.setCustomView(customView);
        }

        int columns = getColumnCount();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);

        loadingLyt = (LinearLayout) findViewById(R.id.loadingLyt);
        retryLyt = (LinearLayout) findViewById(R.id.retryLyt);
        retryLyt.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishing()) {
                    return;
                }
                reload();
            }
        });
        View header = new View(this);
        header.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        View footer = new View(this);
        View topBar = new View(this);
        View bottomBar = new View(this);
        adapter = new DailyHistoryAdapter(
                header, footer,
                topBar, bottomBar,
                new ArrayList<DrinkEvent>()
        );
        recyclerView.setAdapter(adapter);

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Positions the adapter marks as selectable take 3 columns, which fills a
                        // row in the 3-column layout; all others take one.
                        return ((DailyHistoryAdapter) adapter).isSelectable(position) ? 3 : 1;
                    }
                }
        );

        FloatingActionButton addWaterBtn = (FloatingActionButton) findViewById(R.id.addWaterBtn);
        addWaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a drink for the shown day; the result returns to onActivityResult under
                // request code 1.
                AddWaterActivity.start(DailyHistoryActivity.this, 1, selectedDate);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    public void reload() {
        if (isFinishing()) {
            return;
        }

        // show loading state
        showState(stateLoading);
        // loadEvents also runs on its own from the date picker, so only this path shows the
        // loading view first.
        loadEvents();
    }

    private void loadEvents() {
        // update span count
        ((GridLayoutManager) layoutManager).setSpanCount(getColumnCount());

        // load data
        List<DrinkEvent> entries = new ArrayList<DrinkEvent>();

        // Clones keep selectedDate unchanged while the bounds are set to 00:00:00.000 and
        // 23:59:59.000 of the same day.
        Calendar startOfDay = (Calendar) selectedDate.clone();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);

        Calendar endOfDay = (Calendar) selectedDate.clone();
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        endOfDay.set(Calendar.MILLISECOND, 0);
        Date startDate = startOfDay.getTime();
        Date endDate = endOfDay.getTime();

        MainApplication app = (MainApplication) getApplication();

        // between compares the created column, stored in milliseconds, against both bounds
        // inclusively; orderDesc puts the latest drink first.
        Query<DrinkEvent> query = app.getDrinkEventDao().queryBuilder()
                .where(DrinkEventDao.Properties.created.between(startDate.getTime(), endDate.getTime()))
                .orderDesc(DrinkEventDao.Properties.created)
                .build();
        for (DrinkEvent event : query.list()) {
            entries.add(event);
        }

        ((DailyHistoryAdapter) adapter).setEntries(entries);
        // show content state
        showState(stateContent);
    }

    private void showState(int state) {
        if (state == stateLoading) {
            loadingLyt.setVisibility(View.VISIBLE);
            retryLyt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == stateRetry) {
            loadingLyt.setVisibility(View.GONE);
            retryLyt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == stateContent) {
            loadingLyt.setVisibility(View.GONE);
            retryLyt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * context must be an AppCompatActivity or the cast below throws, and date must be non-null.
     * The result comes back to onActivityResult under AddWaterActivity.editTypeRequestCode.
     */
    public void startEditEvent(Context context, Long id, String image, float quantityMl, float rawQuantityMl, float percWater, Date date) {
        Intent intent = new Intent(context, EditWaterTypeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("image", image);
        intent.putExtra("quantity_ml", quantityMl);
        intent.putExtra("type", "DrinkEvent");
        intent.putExtra("perc_water", percWater);
        intent.putExtra("raw_quantity_ml", rawQuantityMl);
        intent.putExtra("is_event", true);
        intent.putExtra("created", date.getTime());

        ((AppCompatActivity) context).startActivityForResult(intent, AddWaterActivity.editTypeRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the add-drink screen started from the button.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                float alreadyDrankInGoalUnit = data.getFloatExtra("drank_already_in_goal_unit", 0);
                float quantityToAdd = data.getFloatExtra("quantity_ml", 0);
                // The added quantity is converted into display units so it compares with goal and
                // with alreadyDrankInGoalUnit, which is already in the goal unit.
                float addedQuantityInGoalUnit = WaterUtils.convertVolumeForDisplay(this, quantityToAdd);

                WaterUtils.updateWidgets(this);

                // update stats
                float goal = WaterUtils.getGoal(this);
                // Counts a reached goal only when this drink crosses it; example: goal 2000,
                // already 1800, add 300 gives 2100, so the counter rises once, while starting at
                // 2100 leaves it unchanged.
                if (alreadyDrankInGoalUnit < goal && (alreadyDrankInGoalUnit + addedQuantityInGoalUnit) >= goal) {
                    WaterUtils.incrementGoalReached(this);
                }

                reload();
                // History screens get a plain event, and MainActivity a sticky one that it
                // receives even if it registers later.
                EventBus.getDefault().post(new HistoryActivity.HistoryChangedEvent());
                EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
            }
        } else if (requestCode == AddWaterActivity.editTypeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // -1 marks a missing id; a delete then does nothing, and an update matches no row.
                long editID = data.getLongExtra("id", -1);

                if (data.getBooleanExtra("delete", false) && editID != -1) {
                    MainApplication app = (MainApplication) getApplication();
                    // A bulk delete by id that runs as a query instead of loading the entity
                    // first.
                    app.getDrinkEventDao().queryBuilder()
                            .where(DrinkEventDao.Properties.id.eq(editID))
                            .buildDelete().executeDeleteWithoutDetachingEntities();

                    Toast.makeText(this, "Gelöscht", Toast.LENGTH_SHORT).show();
                    WaterUtils.updateWidgets(this);
                } else {

                    String image = data.getStringExtra("image");
                    float quantityMl = data.getFloatExtra("quantity_ml", 0);
                    float percWater = data.getFloatExtra("perc_water", 1f);
                    Date date = new Date();
                    date.setTime(data.getLongExtra("created", -1));

                    MainApplication application = (MainApplication) getApplication();
                    DrinkEventDao drinkEventDao = application.getDrinkEventDao();

                    Query<DrinkEvent> query = drinkEventDao.queryBuilder()
                            .where(DrinkEventDao.Properties.id.eq(editID)).build();
                    // If no row has this id nothing is written, but widgets and lists are still
                    // refreshed below.
                    if (query.list().size() > 0) {
                        DrinkEvent drinkEvent = query.list().get(0);
                        drinkEvent.setTypeName(image);
                        // amount is the water share of the volume; example: 500 ml at 0.8 water
                        // stores 400 as amount and 500 as volume.
                        drinkEvent.setAmount(quantityMl * percWater);
                        drinkEvent.setFactor(percWater);
                        drinkEvent.setVolume(quantityMl);
                        drinkEvent.setDate(date);

                        drinkEventDao.update(drinkEvent);
                    }

                    WaterUtils.updateWidgets(this);
                }

                // Both result branches end the same way: refill the list and tell the other
                // screens that history changed.
                reload();
                EventBus.getDefault().post(new HistoryActivity.HistoryChangedEvent());
                EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
