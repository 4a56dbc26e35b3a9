/*
 * Logs drinks end to end from MainActivity. drink taps +, builds AddWaterActivity from the intent
 * started for a result, records the first three size labels into labels, taps one size and passes
 * the result back by hand. The two screen tests then check totals, the goal counter and the
 * SuccessDialog found by its class-name tag; the first also checks the widget update broadcast.
 * drinkRecordPercentages calls DrinkRecord directly under each goal unit. JUnit creates a new
 * instance per test, so labels starts empty each time.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.dialog.SuccessDialog;
import drink.water.intake.DrinkRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DrinkTest {

    /** + opens the ml sizes; a tap past 100 % stores the drink, updates main and widget, opens SuccessDialog. */
    @Test
    public void loggingADrinkUpdatesTotalsAndCelebratesTheGoal() {
        Robo.onboarded(500);
        ((MainApplication) Robo.app()).getDrinkEventDao().insert(
                new DrinkEvent(null, new Date(), 10002L, 300f, "glass1.png", 300f, 1f, 500f, 0f));
        // Marks a widget as enabled, which is expected to make a logged drink broadcast an update
        // to SmallWidgetProvider.
        WaterUtils.setWidgetEnabled(Robo.app(), "small", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf((Application) Robo.app());
        // Drops broadcasts sent during startup, so index 0 below is the one the drink caused.
        app.clearBroadcastIntents();

        // Position 2 is the 300 ml size. With the 300 ml already stored, the day reaches 600 of
        // 500 ml, past 100 %.
        drink(main, 2);

        assertEquals(Arrays.asList("100 ml", "150 ml", "300 ml"), labels);
        assertEquals(2, ((MainApplication) Robo.app()).getDrinkEventDao().count());
        assertEquals("Goal reached", text(main.findViewById(R.id.goalTV)));
        assertEquals("Drunk 600 of 500 ml", text(main.findViewById(R.id.doneTV)));
        assertEquals(1, WaterUtils.getGoalReachedCount(Robo.app()));
        SuccessDialog success = (SuccessDialog) main.getSupportFragmentManager()
                .findFragmentByTag(SuccessDialog.class.getName());
        assertEquals("1 x Goal reached", text(success.getView().findViewById(R.id.achievementTV)));
        // The widgets get an update broadcast (the shadow AppWidgetManager can't show the result).
        Intent update = app.getBroadcastIntents().get(0);
        assertEquals(SmallWidgetProvider.class.getName(), update.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
    }

    /** Crossing 50 % opens the halfway SuccessDialog and counts no goal. */
    @Test
    public void crossingHalfTheGoalShowsTheHalfwayDialog() {
        Robo.onboarded(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With nothing stored, 300 of 500 ml is 60 %, which crosses half the goal but not the
        // whole of it.
        drink(main, 2);

        assertEquals("Already drunk: 300 ml", text(main.findViewById(R.id.doneTV)));
        assertEquals(0, WaterUtils.getGoalReachedCount(Robo.app()));
        SuccessDialog success = (SuccessDialog) main.getSupportFragmentManager()
                .findFragmentByTag(SuccessDialog.class.getName());
        assertEquals("1/2", text(success.getView().findViewById(R.id.percTV)));
    }

    /** DrinkRecord: ml amounts truncate, fl oz amounts round; the percent rounds and stops at 100. */
    @Test
    public void drinkRecordPercentages() {
        Context c = Robo.app();
        Date day = new Date();
        WaterUtils.setGoalUnit(c, 1);
        // The ml amount 49.9 truncates to 49 before the percent is taken, so 49 / 100 gives 49,
        // not 50.
        assertEquals(49, new DrinkRecord(day, 49.9f, 100f).getPercent(c));
        // 375 of 1000 is 37.5 %, which rounds up to 38.
        assertEquals(38, new DrinkRecord(day, 375f, 1000f).getPercent(c));
        // 2600 of 2000 would be 130 %, so the percent stops at 100.
        assertEquals(100, new DrinkRecord(day, 2600f, 2000f).getPercent(c));
        WaterUtils.setGoalUnit(c, 2);
        // The amount is given in ml, while the goal 68 is compared as fl oz.
        DrinkRecord ounces = new DrinkRecord(day, 500f, 68f); // 16.9 fl oz
        assertEquals(17, ounces.getDisplayAmount(c));
        // 17 / 68 = 0.25, so the percent is 25.
        assertEquals(25, ounces.getPercent(c));
    }

    /** Opens the drink sizes from main's + button, taps one and hands the result back to main. */
    private void drink(MainActivity main, int position) {
        main.findViewById(R.id.addWater).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AddWaterActivity add = Robolectric.buildActivity(AddWaterActivity.class, request.intent).setup().get();
        RecyclerView sizes = add.findViewById(R.id.horizontal_recycler_view);
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // shows its start.
        for (int i = 0; i < 3; i++) {
            labels.add(text(sizes.getChildAt(i).findViewById(R.id.txtView)));
        }
        sizes.getChildAt(position).findViewById(R.id.txtView).performClick();
        // The tap must finish AddWaterActivity with a result; otherwise MainActivity receives
        // nothing.
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Runs the work posted by the result handler before the caller's assertions read the
        // screen.
        Robo.idle();
    }

    private final List<String> labels = new ArrayList<>();

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
