/*
 * Lets the user log a drink for a chosen day by picking one of the stored drink sizes shown in a
 * horizontal list, and lets them add, edit or delete those sizes through a separate editor screen.
 * On first use it seeds eight default sizes for each of two units. It then loads the sizes that
 * match the current goal unit into the adapter. Picking a size stores a drink event for the
 * selected date and returns the amounts to the caller as result extras before closing. Editor
 * results arrive in onActivityResult, which writes the change, then reloads the list.
 */
package drink.water;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkType;
import drink.water.data_greendao.DrinkTypeDao;
import drink.water.notifications.Ticker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddWaterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The adapter is built over the first list, but reloadDrinks later gives it a fresh list
     * through setItems, so this field and the adapter's data are not the same object for long.
     */
    private WaterEntryAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView editSizesButton;
    private List<DrinkType> drinkSizes;
    /**
     * The day a recorded drink is filed under; it is today unless the launching intent carries a
     * positive date_millis.
     */
    private Calendar selectedDate;

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_water);

        findViewById(R.id.emptySpace).setOnClickListener(this);
        selectedDate = Calendar.getInstance();
        // A missing extra reads as 0, and any value of 0 or less keeps the current time.
        long dateMillis = getIntent().getLongExtra("date_millis", 0l);
        if (dateMillis > 0) {
            selectedDate.setTimeInMillis(dateMillis);
        }
        analytics = FirebaseAnalytics.getInstance(this);

        recyclerView = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        editSizesButton = (ImageView) findViewById(R.id.editDrinkSizesBtn);
        editSizesButton.setOnClickListener(this);

        drinkSizes = new ArrayList<>();
        adapter = new WaterEntryAdapter(drinkSizes);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(AddWaterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        recyclerView.setAdapter(adapter);

        // Seeding must come before the first reload, or a first launch would show an empty list.
        insertDefaultDrinks();
        reloadDrinks();
    }

    // Stores the default drink sizes once, for unit 1 and unit 2.
    private void insertDefaultDrinks() {
        // The stored flag is set before the inserts, so the defaults are written at most once even
        // if this screen is opened many times.
        if (!WaterUtils.hasStoredWaterTypes(AddWaterActivity.this)) {
            WaterUtils.setStoredWaterTypes(AddWaterActivity.this, true);

            // Each later pair is dated further back than the one before, with cumulative offsets
            // of -10000, -19999, -29997 and so on down to -79972 days. The fifth argument is 1 for
            // the first entry of a pair and 2 for the second, and the ids fall in 1000x and 2000x
            // blocks.
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DATE, -10000);

            DrinkTypeDao drinkTypeDao = ((MainApplication) getApplication()).getDrinkTypeDao();

            drinkTypeDao.insert(DrinkType.create(10000l, today.getTime(), 100f, "cup1.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20000l, today.getTime(), OnboardingActivity.mlPerOunce *7f, "cup1.png", 2, 1f, false));

            today.add(Calendar.DATE, -9999);
            drinkTypeDao.insert(DrinkType.create(10001l, today.getTime(), 150f, "cup2.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20001l, today.getTime(), OnboardingActivity.mlPerOunce *8f, "cup2.png", 2, 1f, false));

            today.add(Calendar.DATE, -9998);
            drinkTypeDao.insert(DrinkType.create(10002l, today.getTime(), 300f, "glass1.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20002l, today.getTime(), OnboardingActivity.mlPerOunce *9f, "glass1.png", 2, 1f, false));

            today.add(Calendar.DATE, -9997);
            drinkTypeDao.insert(DrinkType.create(10003l, today.getTime(), 400f, "bottle1.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20003l, today.getTime(), OnboardingActivity.mlPerOunce *12f, "bottle1.png", 2, 1f, false));

            today.add(Calendar.DATE, -9996);
            drinkTypeDao.insert(DrinkType.create(10007l, today.getTime(), 500f, "bottle2.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20007l, today.getTime(), OnboardingActivity.mlPerOunce *17f, "bottle2.png", 2, 1f, false));

            today.add(Calendar.DATE, -9995);
            drinkTypeDao.insert(DrinkType.create(10004l, today.getTime(), 600f, "bottle3.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20004l, today.getTime(), OnboardingActivity.mlPerOunce *20f, "bottle3.png", 2, 1f, false));

            today.add(Calendar.DATE, -9994);
            drinkTypeDao.insert(DrinkType.create(10005l, today.getTime(), 700f, "bottle4.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20005l, today.getTime(), OnboardingActivity.mlPerOunce *22f, "bottle4.png", 2, 1f, false));

            today.add(Calendar.DATE, -9993);
            drinkTypeDao.insert(DrinkType.create(10006l, today.getTime(), 800f, "bottle5.png", 1, 1f, false));
            drinkTypeDao.insert(DrinkType.create(20006l, today.getTime(), OnboardingActivity.mlPerOunce *24f, "bottle5.png", 2, 1f, false));
        }
    }

    public void reloadDrinks() {
        // A new list is built on each call rather than cleared, then handed to the adapter at the
        // end.
        drinkSizes = new ArrayList<>();
        DrinkTypeDao drinkTypeDao = ((MainApplication) getApplication()).getDrinkTypeDao();

        org.greenrobot.greendao.query.Query<DrinkType> results = drinkTypeDao.queryBuilder()
                .orderDesc(DrinkTypeDao.Properties.created)
                .build();
        int currentGoalUnit = WaterUtils.getGoalUnit(AddWaterActivity.this);
        for (DrinkType drinkType : results.list()) {
            // Only sizes whose icon index equals the current goal unit are kept. With goal unit 2,
            // the seeded entries with ids 20000 to 20007 survive and the 1000x ones are skipped.
            if (currentGoalUnit != drinkType.getIconIndex()) continue;
            // Each row is copied into a new DrinkType, so the adapter works on objects separate
            // from the ones the query returned.
            drinkSizes.add(
                    new DrinkType(
                            drinkType.getId(),
                            drinkType.getDate(),
                            drinkType.getVolume(),
                            drinkType.getName(),
                            drinkType.getIconIndex(),
                            drinkType.getVolumeOz(),
                            drinkType.getFactor(),
                            drinkType.isActive()
                    )
            );
        }

        adapter.setItems(drinkSizes);
    }

    public void recordDrink(DrinkType drinkType) {

        // This is read before the new event is inserted, so it is the amount drunk on the selected
        // day before this drink.
        float drankValue = ((MainApplication) getApplication()).computeDrankInGoalUnit(AddWaterActivity.this, selectedDate);

        ((MainApplication) getApplication()).getDrinkEventDao().insert(new DrinkEvent(
                null,
                selectedDate.getTime(),
                drinkType.getId(),
                drinkType.getVolume(),
                drinkType.getName(),
                drinkType.getVolumeOz(),
                drinkType.getFactor(),
                Float.valueOf(WaterUtils.getGoal(this)),
                Float.valueOf(WaterUtils.getWeight(this))
        ));

        WaterUtils.saveLastDrinkTime(AddWaterActivity.this);
        Ticker.update(this);

        // The caller reads these keys: drank_already_in_goal_unit holds the earlier total, and
        // quantity_ml holds the drink's stored volume.
        Intent returnIntent = new Intent();
        float quantityValue = drinkType.getVolume();
        returnIntent.putExtra("drank_already_in_goal_unit", drankValue);
        returnIntent.putExtra("quantity_ml", quantityValue);
        returnIntent.putExtra("perc_water", drinkType.getFactor());
        returnIntent.putExtra("image", drinkType.getName());
        Log.d("OOO", drinkType.getVolume() + "");
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Request code under which the size editor is launched; onActivityResult reacts only to this
     * code.
     */
    public static int editTypeRequestCode = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == editTypeRequestCode) {
            if (resultCode == RESULT_OK) {
                long id = data.getLongExtra("id", -1);
                boolean delete = data.getBooleanExtra("delete", false);
                // Deletion needs both the flag and a real id. Edit mode is switched off again
                // before the list is reloaded.
                if (delete && id != -1) {
                    deleteDrink(id);
                    adapter.toggleEditMode();
                    reloadDrinks();
                    return;
                }

                String image = data.getStringExtra("image");
                float quantityMl = data.getFloatExtra("quantity_ml", 0f);
                float percWater = data.getFloatExtra("perc_water", 1f);
                Calendar today = Calendar.getInstance();
                DrinkTypeDao drinkTypeDao = ((MainApplication) getApplication()).getDrinkTypeDao();
                // An id of -1 means a new size. It is stored for the current goal unit, marked
                // active and dated now, and the analytics event gets the quantity cut to an int,
                // so 250.7 is logged as 250.
                if (id == -1) {
                    drinkTypeDao.insert(DrinkType.create(null, today.getTime(), quantityMl, image, WaterUtils.getGoalUnit(AddWaterActivity.this), percWater, true));
                    MainApplication.logDrinkAdded(analytics, (int) quantityMl, image, WaterUtils.getVolumeUnitLabel(AddWaterActivity.this), percWater);
                } else {
                    org.greenrobot.greendao.query.Query<DrinkType> result = drinkTypeDao.queryBuilder()
                            .where(DrinkTypeDao.Properties.id.eq(id))
                            .build();
                    // An unknown id changes nothing, but the list is still reloaded below.
                    if (result.list().size() > 0) {
                        DrinkType drinkType = result.list().get(0);
                        drinkType.setName(image);
                        // The entered quantity goes to volumeOz, and volume is that quantity times
                        // the water share. For example, 500 at 0.8 gives a volume of 400. The date
                        // is reset to now.
                        drinkType.setVolumeOz(quantityMl);
                        drinkType.setVolume(quantityMl * percWater);
                        drinkType.setFactor(percWater);
                        drinkType.setDate(today.getTime());
                        drinkTypeDao.update(drinkType);
                        adapter.toggleEditMode();
                    }
                }

                reloadDrinks();
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editDrinkSizesBtn:
                adapter.toggleEditMode();
                break;
            // Tapping the area outside the panel closes the screen without a result.
            case R.id.emptySpace:
                closeActivity();
                break;
        }
    }

    private void closeActivity() {
        AddWaterActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void finish() {
        // Every close path goes through here, including recordDrink, so each one plays the zoom
        // exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    public static boolean start(AppCompatActivity activity, int requestCode, Calendar selectedDate) {
        // A null date falls back to now. Its millis are always positive, so onCreate always adopts
        // the value. The method returns true in every case.
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        Intent intent = new Intent(activity, AddWaterActivity.class);
        intent.putExtra("date_millis", selectedDate.getTime().getTime());
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public void deleteDrink(Long id) {
        DrinkTypeDao drinkTypeDao = ((MainApplication) getApplication()).getDrinkTypeDao();
        // This is a bulk delete by id. The toast is shown whether or not a row matched.
        drinkTypeDao.queryBuilder()
                .where(DrinkTypeDao.Properties.id.eq(id))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        Toast.makeText(this, R.string.drink_msg_deleted, Toast.LENGTH_SHORT).show();
    }
}
