/*
 * Shows the achievements screen: the action bar title reads unlocked over total, so 3 unlocked of
 * 10 gives "3/10", and a TrophyAdapter in a GridLayoutManager lists every achievement. onResume
 * calls refreshData each time the screen comes back. refreshData recomputes the column count and
 * passes the full achievement list and the unlocked set to the adapter. showState switches between
 * the loading, retry and content panels. showTrophy, given an achievement label, opens a dialog
 * describing it.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com500.app.R;

import drink.water.dialog.SuccessDialog;
import drink.water.intake.Choice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TrophyActivity extends AppCompatActivity {

    /**
     * These are state codes for showState, and each code shows exactly one of the three panels.
     */
    private static int STATE_RETRY = 1;
    private static int STATE_LOADING = 0;
    private static int STATE_CONTENT = 2;

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private HashSet<String> selectedItems = new HashSet<String>();
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;

    public static void start(Context context) {

        Intent starter = new Intent(context, TrophyActivity.class);
        context.startActivity(starter);
    }

    // Get recyclerView span count based on display size
    public int computeSpanCount() {
        // Smallest width is min(width, height) / density in dp. For example, 1080x1920 pixels at
        // density 3 gives 360 dp.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        float smallestWidth = Math.min(width / density, height / density);

        int spanCount = 2;
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE);
        // The first condition implies the second, so three columns appear only in landscape with a
        // smallest width above 500 dp. For example, 1200x1920 at density 2 gives 600 dp, which is
        // 3 columns in landscape and 2 in portrait.
        if ((isLandscape && smallestWidth > 720) || (isLandscape && smallestWidth > 500)) {
            spanCount = 3;
        } else if (smallestWidth > 720) {
            // span count stays 2
        }

        return spanCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_trophy);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup show Title in actionbar: 2/10
        HashSet<String> achievementSet = WaterUtils.getUnlockedAchievements(this);
        List<Choice> items = WaterUtils.getAchievements();
        int unlockedCount = achievementSet.size();
        // The title uses the unlocked count from onCreate. refreshData changes only the grid, so
        // the title is not recomputed when the activity resumes.
        getSupportActionBar().setTitle(unlockedCount + "/" + items.size());

        // Init RecyclerView
        int spanCount = computeSpanCount();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLyt);
        retryLayout = (LinearLayout) findViewById(R.id.retryLyt);
        // The retry button reruns the same refresh, and the isFinishing check skips it while the
        // activity is closing.
        retryLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishing()) {
                    return;
                }
                refreshData();
            }
        });

        // Create Adapter
        View headerView = new View(this);
        // The header is a zero-height, full-width view.
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, 0));
        View footerView = new View(this);
        View emptyView = new View(this);
        View progressView = new View(this);
        // The adapter starts with no achievements and is filled by refreshData from onResume,
        // which runs after onCreate.
        adapter = new TrophyAdapter(headerView, footerView, emptyView, progressView, new
                ArrayList<Choice>());
        recyclerView.setAdapter(adapter);

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Every cell takes a single span, so the row width is set only by the span count.
                return 1;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume shows achievements unlocked elsewhere as soon as the user
        // returns.
        refreshData();
    }

    private void refreshData() {
        if (TrophyActivity.this.isFinishing()) {
            return;
        }
        showState(STATE_LOADING);
        ((GridLayoutManager) layoutManager).setSpanCount(computeSpanCount());
        HashSet<String> achievementSet = WaterUtils.getUnlockedAchievements(this);
        List<Choice> items = WaterUtils.getAchievements();

        ((TrophyAdapter) adapter).updateData(items, achievementSet);

        // Loading and content are set within one synchronous call, so the loading panel is
        // replaced before the next frame is drawn.
        showState(STATE_CONTENT);
    }

    private void showState(int state) {
        if (state == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == STATE_RETRY) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen. The call then still goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setSubtitle(String subtitle) {
    }

    /**
     * Shows the tapped trophy in a dialog: its image once unlocked, and the goal count that
     * unlocks it.
     */
    public void showTrophy(String trophyId) {
        for (Choice trophy : WaterUtils.getAchievements()) {
            // Achievements are matched by label, and the loop does not stop at a match, so each
            // entry whose label equals trophyId opens its own dialog.
            if (trophy.label.equals(trophyId)) {
                ImageView image = new ImageView(this);
                // Locked achievements get an empty ImageView, so their dialog shows only the
                // message built from trophy.value.
                if (WaterUtils.getUnlockedAchievements(this).contains(trophyId)) {
                    image.setImageResource(SuccessDialog.getDrawableId(this, trophyId));
                }
                new AlertDialog.Builder(this)
                        .setView(image)
                        .setMessage(getString(R.string.x_goal_reached_achievement, trophy.value, getString(R.string.goal_reached)))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

}
