/*
 * Tests the weight page of the stats screen. Weight events go straight into the greenDAO table,
 * and the page's header, chart and rows are read with StatsTest's helpers. Edits, deletes and
 * additions go through OnboardingActivity; backTo then pauses and resumes HistoryActivity so the
 * page reloads. setUp runs AsyncTasks on the calling thread, as StatsTest does.
 */
package drink.water;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.WeightEvent;
import drink.water.data_greendao.WeightEventDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeightStatsTest {

    private WeightEventDao dao;

    @Before
    public void setUp() {
        Robo.onboarded(2000);
        WaterUtils.setWeightUnit(Robo.app(), 1);
        dao = ((MainApplication) Robo.app()).getWeightEventDao();
        // The fragment loads in an AsyncTask: run it in place, its result then comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Current, heaviest, lowest, chart and list; an entry is edited, then deleted; the add button adds one. */
    @Test
    public void weightPageEditsDeletesAndAdds() {
        dao.insert(new WeightEvent(null, day(-2, 12), 70f, 2100f));
        dao.insert(new WeightEvent(null, day(-5, 12), 72f, 2160f));
        dao.insert(new WeightEvent(null, day(-10, 12), 68f, 2040f));
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        View page = StatsTest.page(history.get(), WeightStatsFragment.class);
        // Current is the latest entry, 70 from two days ago. Heaviest and lowest cover all
        // entries, including the one from ten days back that the week chart leaves out.
        assertEquals("70.0 kg, 72.0 kg, 68.0 kg", header(page));
        // Seven days oldest first, today last: five days ago lands at index 1 and two days ago at
        // index 4.
        assertEquals("[0, 72, 0, 0, 70, 0, 0]", StatsTest.points(page));
        // Rows run newest first from position 1, so position 2 is the 72 kg entry.
        assertEquals("72.0 kg", ((TextView) StatsTest.row(page, 2).findViewById(R.id.weightTV)).getText());

        StatsTest.row(page, 2).performClick();
        OnboardingActivity edit = Robo.next(OnboardingActivity.class);
        assertEquals("72.0", ((EditText) edit.findViewById(R.id.weightET)).getText().toString());
        ((EditText) edit.findViewById(R.id.weightET)).setText("75");
        edit.findViewById(R.id.startBtn).performClick();
        backTo(history);
        // The edited entry makes 75 the heaviest.
        assertEquals("70.0 kg, 75.0 kg, 68.0 kg", header(page));

        StatsTest.row(page, 2).performClick();
        Robo.next(OnboardingActivity.class).findViewById(R.id.deleteBtn).performClick();
        backTo(history);
        // With 75 deleted, the heaviest left is 70.
        assertEquals("70.0 kg, 70.0 kg, 68.0 kg", header(page));

        page.findViewById(R.id.addWeightBtn).performClick();
        OnboardingActivity add = Robo.next(OnboardingActivity.class);
        ((EditText) add.findViewById(R.id.weightET)).setText("80");
        add.findViewById(R.id.startBtn).performClick();
        backTo(history);
        // The new 80 kg entry is today's, so it is both current and heaviest. Three entries
        // remain: 70, 68 and 80.
        assertEquals("80.0 kg, 80.0 kg, 68.0 kg", header(page));
        assertEquals(3, dao.count());

        // A weight for an earlier day, picked in the date field, leaves today's weight and goal alone.
        int goal = WaterUtils.getGoal(Robo.app());
        page.findViewById(R.id.addWeightBtn).performClick();
        OnboardingActivity earlier = Robo.next(OnboardingActivity.class);
        earlier.findViewById(R.id.dateET).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.setTime(day(-2, 12));
        picker.updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        // In pounds, picked in the unit spinner for that day only: stored in kg.
        ((Spinner) earlier.findViewById(R.id.weightUnitSP)).setSelection(1);
        Robo.idle();
        ((EditText) earlier.findViewById(R.id.weightET)).setText("200");
        earlier.findViewById(R.id.startBtn).performClick();
        backTo(history);
        // The converted weight is the heaviest, yet current stays 80 because today's entry is
        // newer.
        assertEquals("80.0 kg, " + 200 * OnboardingActivity.kgPerPound + " kg, 68.0 kg", header(page));
        assertEquals(goal, WaterUtils.getGoal(Robo.app()));
        assertEquals(80f, WaterUtils.getWeight(Robo.app()), 0f);
    }

    private static java.util.Date day(int offset, int hour) {
        Calendar c = Calendar.getInstance();
        // A date offset days from now at that hour: day(-2, 12) is noon two days ago.
        c.add(Calendar.DATE, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    /** The user comes back to the stats screen, which reloads. */
    private static void backTo(ActivityController<HistoryActivity> history) {
        history.pause().resume();
        // Runs the posted load result before the header is read.
        Robo.idle();
    }

    /** Current, heaviest and lowest weight as shown. */
    private static String header(View page) {
        return ((TextView) page.findViewById(R.id.weightCurrentTV)).getText() + ", "
                + ((TextView) page.findViewById(R.id.weightHeaviestTV)).getText() + ", "
                + ((TextView) page.findViewById(R.id.weightLowestTV)).getText();
    }
}
