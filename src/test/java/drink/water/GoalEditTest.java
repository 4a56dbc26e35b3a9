/*
 * Checks that goal and weight are edited in OnboardingActivity's save mode, reached from
 * MainActivity's goal label or from the first settings header. setUp stores weight unit 1 and 70
 * so the editor starts from known values. Saving writes the goal and weight settings and logs a
 * WeightEvent. It also restamps only today's DrinkEvent rows with the new goal and weight.
 */
package drink.water;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.data_greendao.WeightEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GoalEditTest {

    @Before
    public void setUp() {
        Robo.onboarded(2000);
        WaterUtils.setWeightUnit(Robo.app(), 1);
        WaterUtils.setWeight(Robo.app(), 70f);
    }

    /** The goal label opens goal and weight editing; saving stores both and restamps today's drinks only. */
    @Test
    public void goalLabelEditsGoalAndWeight() {
        DrinkEventDao dao = ((MainApplication) Robo.app()).getDrinkEventDao();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday's row shows that restamping stops at today.
        dao.insert(new DrinkEvent(null, yesterday.getTime(), 10002L, 300f, "glass1.png", 300f, 1f, 2000f, 70f));
        DrinkEvent today = new DrinkEvent(null, Calendar.getInstance().getTime(), 10002L, 500f, "glass1.png", 500f, 1f, 2000f, 70f);
        dao.insert(today);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idle();
        TextView goal = main.findViewById(R.id.goalTV);
        assertEquals("Goal: 2000 ml", goal.getText().toString());

        goal.performClick();
        OnboardingActivity edit = Robo.next(OnboardingActivity.class);
        assertEquals("Save", ((Button) edit.findViewById(R.id.startBtn)).getText().toString());
        // In edit mode, the button reads "Save" and the notification options are hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.notificationsLyt).getVisibility());
        ((EditText) edit.findViewById(R.id.weightET)).setText("80");
        // Typing 80 replaces the suggested goal with 2400, which is then overwritten with 2500.
        assertEquals("2400", ((EditText) edit.findViewById(R.id.goalET)).getText().toString());
        ((EditText) edit.findViewById(R.id.goalET)).setText("2500");
        edit.findViewById(R.id.startBtn).performClick();
        Robo.idle();

        assertEquals("Goal: 2500 ml", goal.getText().toString());
        assertEquals("2500 80.0", WaterUtils.getGoal(Robo.app()) + " " + WaterUtils.getWeight(Robo.app()));
        // Clears greenDAO's identity cache so the loads below read rows from the database instead
        // of returning the in-memory today object.
        dao.detachAll();
        DrinkEvent restamped = dao.load(today.getId());
        assertEquals("2500.0 80.0", restamped.getDailyTotal() + " " + restamped.getDailyTotalOz());
        DrinkEvent older = dao.queryBuilder().where(DrinkEventDao.Properties.id.notEq(today.getId())).unique();
        // The only other row is yesterday's, which keeps 2000 and 70.
        assertEquals("2000.0 70.0", older.getDailyTotal() + " " + older.getDailyTotalOz());
        WeightEvent weight = ((MainApplication) Robo.app()).getWeightEventDao().loadAll().get(0);
        // getWeightConverted returns the goal saved with the weight, 2500.
        assertEquals("80.0 2500.0", weight.getWeight() + " " + weight.getWeightConverted());
    }

    /** The settings header "Goal and weight" opens the same editing. */
    @Test
    public void settingsHeaderOpensEditing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Position 0 is the goal-and-weight header, and the editor it opens shows the 2000 goal
        // set in setUp.
        settings.getListView().performItemClick(null, 0, 0);
        OnboardingActivity edit = Robo.next(OnboardingActivity.class);
        assertEquals("Save", ((Button) edit.findViewById(R.id.startBtn)).getText().toString());
        assertEquals("2000", ((EditText) edit.findViewById(R.id.goalET)).getText().toString());
    }
}
