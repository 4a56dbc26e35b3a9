/*
 * Covers onboarding from start to finish. A first start is routed from the main screen to
 * onboarding, the answers are saved to preferences and the weight table, an alarm is scheduled and
 * the main screen opens. The second test covers the start button's refusals, which leave nothing
 * saved and the activity open.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.WeightEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** A fresh install opens onboarding; its answers are saved and the main screen follows. */
    @Test
    public void firstRunOnboardsAndOpensMainScreen() {
        // No onboarded flag is set, so setting up the main activity starts OnboardingActivity,
        // which Robo.next then builds from the started intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        OnboardingActivity onboarding = Robo.next(OnboardingActivity.class);
        assertNotNull(onboarding);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Robo.app().getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm removes the alarm it returns. Clearing this one lets the final
        // alarm check prove that finishing onboarding scheduled its own.
        alarms.getNextScheduledAlarm(); // the one MainActivity set on start

        ((Spinner) onboarding.findViewById(R.id.weightUnitSP)).setSelection(0); // kg
        ((Spinner) onboarding.findViewById(R.id.goalUnitSP)).setSelection(0); // ml
        // Spinner selections are delivered through the main looper, so the looper is drained
        // before the text fields are filled.
        Robo.idle();
        ((EditText) onboarding.findViewById(R.id.weightET)).setText("70");
        onboarding.findViewById(R.id.wakeupET).performClick();
        TimePickerDialog wakeup = (TimePickerDialog) ShadowDialog.getLatestDialog();
        wakeup.updateTime(6, 30);
        wakeup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The goal field is filled from the answers: 70 kg gives 2100 ml.
        assertEquals("2100", ((EditText) onboarding.findViewById(R.id.goalET)).getText().toString());
        onboarding.findViewById(R.id.startBtn).performClick();

        Context c = Robo.app();
        assertTrue(WaterUtils.getFlag(c, WaterUtils.onboardedKey));
        assertEquals(2100, WaterUtils.getGoal(c));
        // Spinner position 0 (kg for weight, ml for goal) is stored as unit 1 in both cases.
        assertEquals(1, WaterUtils.getGoalUnit(c));
        assertEquals(1, WaterUtils.getWeightUnit(c));
        assertEquals(6, WaterUtils.getWakeupHour(c));
        assertEquals(30, WaterUtils.getWakeupMinute(c));
        // No sleep time was picked, so 22 is the hour kept when no choice is made.
        assertEquals(22, WaterUtils.getSleepHour(c));
        List<WeightEvent> weights = ((MainApplication) c).getWeightEventDao().loadAll();
        assertEquals(1, weights.size());
        assertEquals(70f, weights.get(0).getWeight(), 0.01f);
        assertEquals(2100f, weights.get(0).getWeightConverted(), 0.01f);
        assertNotNull(alarms.getNextScheduledAlarm());

        // The start button also queued the main screen, which shows the goal just saved.
        MainActivity main = Robo.next(MainActivity.class);
        assertEquals("Goal: 2100 ml", ((TextView) main.findViewById(R.id.goalTV)).getText().toString());
    }

    /** OnboardingActivity's checks: no weight and no goal, then a goal that is no whole number. */
    @Test
    public void onboardingRejectsMissingOrBadNumbers() {
        // Built directly, without the main screen, and with no onboarded flag set.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        EditText weight = onboarding.findViewById(R.id.weightET);
        EditText goal = onboarding.findViewById(R.id.goalET);

        weight.setText("");
        goal.setText("");
        onboarding.findViewById(R.id.startBtn).performClick();
        assertEquals("Please add your weight", ShadowToast.getTextOfLatestToast());

        weight.setText("70");
        // The weight 70 is accepted but a comma decimal is refused as a goal, so only the goal
        // message appears.
        goal.setText("2,5");
        onboarding.findViewById(R.id.startBtn).performClick();
        assertEquals("Please provide a valid goal number", ShadowToast.getTextOfLatestToast());

        // After both refusals nothing is stored: no onboarded flag, no weight row, and the
        // activity is not finishing.
        assertFalse(WaterUtils.getFlag(Robo.app(), WaterUtils.onboardedKey));
        assertFalse(onboarding.isFinishing());
        assertEquals(0, ((MainApplication) Robo.app()).getWeightEventDao().count());
    }
}
