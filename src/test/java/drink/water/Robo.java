/*
 * Helpers shared by the Robolectric tests. They write preferences, drain the main looper, and turn
 * the activity intents the app queued into built, resumed activities. All the state they touch
 * belongs to the single test application.
 */
package drink.water;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the app's context, an onboarded user, the activities the app starts. */
final class Robo {

    private Robo() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every main-looper task that is already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user past onboarding: goal in ml, awake 0:00 to 23:59. */
    static void onboarded(int goalMl) {
        Context c = app();
        WaterUtils.setGoal(c, goalMl);
        WaterUtils.setGoalUnit(c, 1);
        WaterUtils.setWakeupHour(c, 0);
        WaterUtils.setWakeupMinute(c, 0);
        WaterUtils.setSleepHour(c, 23);
        WaterUtils.setSleepMinute(c, 59);
        WaterUtils.setFlag(c, WaterUtils.onboardedKey, true);
    }

    /** The next activity of that type the app started, created and resumed; null if none. */
    static <T extends Activity> T next(Class<T> type) {
        idle();
        Intent intent;
        // Started intents are consumed in order, and those for other activity types are dropped
        // along the way.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The bus outlives a test, and main screens left started by earlier tests would take the sticky
     * events first: a test that waits for one starts with a new default bus.
     */
    static void freshBus() throws Exception {
        // Clearing the static default instance makes the next EventBus.getDefault() call create a
        // new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
