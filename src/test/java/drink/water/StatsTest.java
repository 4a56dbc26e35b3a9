/*
 * Tests the water page of the stats screen, HistoryActivity. Drink events go straight into the
 * greenDAO table, then the chart's points and the day rows are read back. Loads run in AsyncTasks:
 * setUp runs them on the calling thread, and page, row and select drain the main looper with
 * Robo.idle() so the results have arrived. WeightStatsTest shares page, row and points. points
 * reads the chart's data by the reflected field names data and entries.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Before
    public void setUp() {
        Robo.onboarded(2000);
        // The fragments load in an AsyncTask: run it in place, its result then comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The stats button opens the water page: chart per timeframe and unit, list of days, a day opens its history. */
    @Test
    public void statsButtonShowsChartAndDays() {
        drink(Calendar.getInstance(), 500f);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        drink(yesterday, 1000f);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.stats).performClick();
        View page = page(Robo.next(HistoryActivity.class), StatsFragment.class);

        // Seven daily points, oldest first, against a 2000 ml goal: yesterday's 1000 ml gives 50,
        // today's 500 ml gives 25.
        assertEquals("[0, 0, 0, 0, 0, 50, 25]", points(page));
        select(page, R.id.stats_unit, 1);
        assertEquals("[0, 0, 0, 0, 0, 1000, 500]", points(page));
        select(page, R.id.stats_timeframe, 1);
        // Timeframe 1 spans 30 days, and only the tail of its points is checked.
        assertEquals(30, ((LineChart) page.findViewById(R.id.chart)).getXAxis().labelCount);
        assertTrue(points(page).endsWith(" 0, 1000, 500]"));

        // Position 1 holds today and position 2 yesterday, so days run newest first from position
        // 1.
        assertEquals("500 / 2000 ml", ((TextView) row(page, 1).findViewById(R.id.consumedTV)).getText());
        assertEquals("1000 / 2000 ml", ((TextView) row(page, 2).findViewById(R.id.consumedTV)).getText());
        row(page, 2).performClick();
        DailyHistoryActivity daily = Robo.next(DailyHistoryActivity.class);
        assertEquals("Yesterday", ((TextView) daily.getSupportActionBar().getCustomView().findViewById(R.id.dateET)).getText().toString());
    }

    /** 12 months: a month shows the average of its days against the goal, capped at 100 % and at the goal. */
    @Test
    public void monthBucketsAverageTheirDays() {
        // Two months back, days of 3000 and 600 ml average 1800, which is 90 % of 2000. Three
        // months back, 5000 and 5000 average 5000, capped at 100 % and 2000 ml. The cap applies to
        // the average: capping each day would give (2000 + 600) / 2 = 1300, i.e. 65.
        drink(monthDay(-2, 1), 3000f);
        drink(monthDay(-2, 2), 600f);
        drink(monthDay(-3, 1), 5000f);
        drink(monthDay(-3, 2), 5000f);
        View page = page(Robolectric.buildActivity(HistoryActivity.class).setup().get(), StatsFragment.class);

        select(page, R.id.stats_timeframe, 2);
        // Twelve months, oldest first: index 11 is this month, 9 is two months back and 8 is three
        // back.
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 100, 90, 0, 0]", points(page));
        select(page, R.id.stats_unit, 1);
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 2000, 1800, 0, 0]", points(page));
    }

    /** Leaving the stats screen while both pages still load: their results come to no screen and are dropped. */
    @Test
    public void leavingWhileThePagesLoadDropsTheirResults() {
        drink(Calendar.getInstance(), 500f);
        List<Runnable> loads = new ArrayList<>();
        // Loads are held instead of run, so both pages' tasks are still pending after setup.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        assertEquals(2, loads.size());
        for (Runnable load : loads) {
            load.run();
        }
        // The activity is destroyed before the looper runs, so the results of the loads run above
        // arrive after the screen is gone. The test passes if that throws nothing.
        history.pause().stop().destroy();
        Robo.idle();
    }

    private static void drink(Calendar day, float ml) {
        // Noon keeps each event well inside its calendar day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        ((MainApplication) Robo.app()).getDrinkEventDao()
                .insert(new DrinkEvent(null, day.getTime(), 10002L, ml, "glass1.png", ml, 1f, 2000f, 70f));
    }

    private static Calendar monthDay(int months, int day) {
        Calendar c = Calendar.getInstance();
        // Counts from the first of this month: monthDay(-2, 2) run in May gives 2 March.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /** The view of the stats screen's page of that type. */
    static View page(HistoryActivity history, Class<? extends Fragment> type) {
        // Posted load results run first, so the fragment's view shows loaded data.
        Robo.idle();
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list row at that position, scrolled into view. */
    static View row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Scrolling makes the RecyclerView bind a holder at that position. An unbound position
        // gives no holder, and the last line would throw.
        list.scrollToPosition(position);
        Robo.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void select(View page, int spinnerId, int position) {
        ((Spinner) page.findViewById(spinnerId)).setSelection(position);
        // Runs the selection listener and whatever it posts.
        Robo.idle();
    }

    /** The y values the fragment handed to the chart, oldest first. */
    static String points(View page) {
        LineChart chart = page.findViewById(R.id.chart);
        com.github.mikephil.charting.d.j data = ReflectionHelpers.getField(chart, "data");
        List<com.github.mikephil.charting.d.i> entries = ReflectionHelpers.getField(data.sets.get(0), "entries");
        List<Integer> ys = new ArrayList<>();
        for (com.github.mikephil.charting.d.i e : entries) {
            // The cast truncates: 72.0 becomes 72, and 89.9 would become 89.
            ys.add((int) e.y);
        }
        return ys.toString();
    }
}
