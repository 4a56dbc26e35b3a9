/*
 * Supplies a two-page ViewPager with StatsFragment at position 0 and WeightStatsFragment at
 * position 1, titled by the strings passed in. getItem builds a new fragment each time it is
 * called.
 */
package drink.water;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class HistoryPagerAdapter extends FragmentStatePagerAdapter {

    private String firstTitle;
    private String secondTitle;

    public HistoryPagerAdapter(FragmentManager fm, String firstTitle, String secondTitle) {
        super(fm);
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StatsFragment();
            case 1:
                return new WeightStatsFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return firstTitle;
            case 1:
                return secondTitle;
        }
        return null;
    }

    @Override
    public int getCount() {
        // getCount fixes the page count at 2, so getItem and getPageTitle are asked only for
        // positions 0 and 1.
        return 2;
    }

}
