/*
 * Checks the trophy screen reached from the settings header list. A stored goal count decides
 * which trophies are unlocked, and the title shows unlocked over total. Tapping an unlocked trophy
 * opens a dialog naming its requirement.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com500.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The trophy grid from the settings header, unlocked by goals reached. */
@RunWith(RobolectricTestRunner.class)
public class TrophyTest {

    private static void goalsReached(int count) {
        // Committed, so the count is stored before the settings screen is built.
        PreferenceManager.getDefaultSharedPreferences(Robo.app()).edit().putInt("pref_num_goal_reached", count).commit();
    }

    @Test
    public void gridShowsUnlockedTrophiesAndATapShowsOne() {
        // With 12 goals reached, 3 of the 23 trophies are unlocked. The third needs 10, so it
        // shows no lock while the fourth still does.
        goalsReached(12);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Position 5 of the header list is the trophy header, so reordering the headers breaks
        // this test.
        shadowOf(settings.getListView()).performItemClick(5);
        TrophyActivity trophies = Robo.next(TrophyActivity.class);
        assertEquals("3/23", trophies.getSupportActionBar().getTitle());
        RecyclerView grid = trophies.findViewById(R.id.recyclerView);
        assertEquals(23, grid.getAdapter().getItemCount());
        View third = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.GONE, third.findViewById(R.id.lockIV).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lockIV).getVisibility());

        third.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("10 x Goal reached", message.getText().toString());
    }
}
