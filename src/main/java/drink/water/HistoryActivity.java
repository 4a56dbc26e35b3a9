/*
 * Shows the water and weight statistics as two swipeable tabs. onCreate builds a pager whose
 * adapter receives the two localised tab titles, then links the tab strip to that pager so tabs
 * and pages stay in step. The up arrow enabled here ends the screen in onOptionsItemSelected.
 */
package drink.water;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com500.app.R;

/**
 * The stats screen: water and weight statistics as two tabs.
 */
public class HistoryActivity extends AppCompatActivity implements StatsFragment.OnStatsInteractionListener,
        WeightStatsFragment.OnFragmentInteractionListener {

    /**
     * Posted when the drink history changes; both pages reload on it.
     */
    public static class HistoryChangedEvent {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // getSupportActionBar() returns null when the theme has no action bar, so these calls
        // depend on a theme that provides one.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is given the support fragment manager, so the two pages are support
        // fragments owned by this activity.
        viewPager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager(),
                getString(R.string.stats_water), getString(R.string.stats_weight)));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The super call still runs after finish(), so the default handling also sees the event.
        return super.onOptionsItemSelected(item);
    }
}
