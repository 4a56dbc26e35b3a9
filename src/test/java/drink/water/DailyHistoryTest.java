package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Checks the daily history screen against drink events put straight into the DAO. It is opened
 * from the main screen's done label or with a millis extra, moves between days with the date
 * picker, adds a drink through AddWaterActivity, and edits or deletes one through
 * EditWaterTypeActivity. forResult and returnResult carry each started activity and its result by
 * hand, and rows reads the visible list as a string such as "[250 ml, 400 ml 50%]".
 */
@RunWith(RobolectricTestRunner.class)
public class DailyHistoryTest {

    /**
     * Taken from the application in setUp and used both to seed events and to check what the
     * screens stored.
     */
    private DrinkEventDao dao;

    @Before
    public void setUp() {
        Robo.onboarded(2000);
        dao = ((MainApplication) Robo.app()).getDrinkEventDao();
    }

    /** The "already drunk" label opens today; the date field shows another day; the button adds a drink there. */
    @Test
    public void opensTodayPicksADayAndAddsThere() {
        // Today at 12:00, 250 ml fully water, and yesterday at 00:00, 400 ml at half water, which
        // drink stores with an amount of 200.
        drink(0, 12, 250f, 1f);
        drink(-1, 0, 400f, 0.5f);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.doneTV).performClick();
        DailyHistoryActivity daily = Robo.next(DailyHistoryActivity.class);
        assertEquals("Today", dateField(daily).getText().toString());
        // Only today's drink is listed, with no percentage since its factor is 1.
        assertEquals("[250 ml]", rows(daily));

        dateField(daily).performClick();
        Calendar yesterday = pickDay(-1);
        assertEquals("Yesterday", dateField(daily).getText().toString());
        // After picking yesterday, the 0.5 factor shows as "50%".
        assertEquals("[400 ml 50%]", rows(daily));

        daily.findViewById(R.id.addWaterBtn).performClick();
        AddWaterActivity add = forResult(daily, AddWaterActivity.class);
        RecyclerView sizes = add.findViewById(R.id.horizontal_recycler_view);
        // The first size in the horizontal list; the rows check below shows it as 100 ml.
        sizes.getChildAt(0).findViewById(R.id.txtView).performClick();
        returnResult(daily, add);
        assertEquals("[100 ml, 400 ml 50%]", rows(daily)); // the new one is later in that day
        // The added drink was stored on the picked day, next to the seeded one.
        assertEquals(2, eventsOn(yesterday).size());
    }

    /** A tapped drink is edited (amount, %, date, time) or deleted. */
    @Test
    public void editsAndDeletesADrink() {
        drink(0, 12, 300f, 1f);
        drink(0, 9, 200f, 1f);
        // Opened straight with a millis extra for the current time, so it shows today.
        DailyHistoryActivity daily = Robolectric.buildActivity(DailyHistoryActivity.class,
                new android.content.Intent().putExtra("millis", System.currentTimeMillis())).setup().get();

        // Row 0 is the 12:00 drink of 300 ml, since later drinks are listed first.
        tapRow(daily, 0);
        EditWaterTypeActivity edit = forResult(daily, EditWaterTypeActivity.class);
        assertEquals("300", ((EditText) edit.findViewById(R.id.customQuantityET)).getText().toString());
        ((EditText) edit.findViewById(R.id.customQuantityET)).setText("500");
        ((EditText) edit.findViewById(R.id.customWaterPercET)).setText("80");
        edit.findViewById(R.id.eventTimeET).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        edit.findViewById(R.id.eventDateET).performClick();
        Calendar yesterday = pickDay(-1);
        edit.findViewById(R.id.saveWaterType).performClick();
        returnResult(daily, edit);

        // The edited drink moved to yesterday, so only the 200 ml one is left today.
        assertEquals("[200 ml]", rows(daily));
        DrinkEvent moved = eventsOn(yesterday).get(0);
        Calendar at = Calendar.getInstance();
        at.setTime(moved.getDate());
        // Trace: volume 500 at factor 0.8 gives an amount of 400, with the picked time 15:30.
        assertEquals("400.0 500.0 0.8 15:30", moved.getAmount() + " " + moved.getVolume() + " " + moved.getFactor()
                + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

        tapRow(daily, 0);
        edit = forResult(daily, EditWaterTypeActivity.class);
        edit.findViewById(R.id.deleteWaterType).performClick();
        returnResult(daily, edit);
        assertEquals("[]", rows(daily));
        // The deleted drink is gone from the table; only the moved one remains.
        assertEquals(1, dao.count());
    }

    private void drink(int dayOffset, int hour, float volume, float factor) {
        // day() is noon of the offset day; the hour then moves it within that day, so hour 0 is
        // that day's midnight.
        Calendar at = day(dayOffset);
        at.set(Calendar.HOUR_OF_DAY, hour);
        // The id is null so the DAO assigns one on insert; the amount argument is volume times
        // factor.
        dao.insert(new DrinkEvent(null, at.getTime(), 10002L, volume * factor, "glass1.png", volume, factor, 2000f, 70f));
    }

    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        // Noon keeps the date shift safely inside the target day even when a clock change makes a
        // day shorter or longer.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DATE, offset);
        return c;
    }

    /** Sets the open date picker to that day and confirms. */
    private static Calendar pickDay(int offset) {
        Calendar day = day(offset);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        return day;
    }

    private List<DrinkEvent> eventsOn(Calendar day) {
        List<DrinkEvent> found = new ArrayList<>();
        for (DrinkEvent e : dao.loadAll()) {
            // Only the date is compared, so any time on that day matches.
            if (WaterUtils.isSameDay(e.getDate(), day.getTime())) {
                found.add(e);
            }
        }
        return found;
    }

    private static EditText dateField(DailyHistoryActivity daily) {
        // The date field lives in the action bar's custom view, not in the content layout.
        return daily.getSupportActionBar().getCustomView().findViewById(R.id.dateET);
    }

    private static void tapRow(Activity daily, int position) {
        ((RecyclerView) daily.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
    }

    /** The activity the screen started for a result, built from that intent. */
    private static <T extends Activity> T forResult(Activity from, Class<T> type) {
        // Idle first so the click's start-for-result has been recorded before it is read.
        Robo.idle();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails early when the screen started some other activity.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished activity's result back to the screen that started it. */
    private static void returnResult(Activity to, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        // The original intent lets the screen match the result to its request in onActivityResult.
        shadowOf(to).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Robo.idle();
    }

    /** The drink rows shown: amount and, when not 100 %, the water share. */
    private static String rows(Activity daily) {
        Robo.idle();
        RecyclerView list = daily.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.categoryTitleTxt);
            // List children without a title view are skipped.
            if (title != null) {
                TextView perc = row.findViewById(R.id.waterPerc);
                // The percentage is added only when its view is visible, which shows that the
                // drink is not 100 % water.
                rows.add(title.getText() + (perc.getVisibility() == View.VISIBLE ? " " + perc.getText() : ""));
            }
        }
        return rows.toString();
    }
}
