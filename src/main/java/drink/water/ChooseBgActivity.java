/*
 * Shows a grid of the available backgrounds along with a title of the form "unlocked/total". Only
 * backgrounds in the unlocked set can be picked. Each resume rebuilds that set from WaterUtils,
 * resizes the grid and refills the adapter, passing through a loading state before showing the
 * content. When ads are off, the menu offers to unlock everything or reset the selection,
 * depending on whether everything is already unlocked. Picking a background, or resetting, posts a
 * sticky HintEvent for the main screen.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com500.app.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class ChooseBgActivity extends AppCompatActivity {

    private static int STATE_LOADING = 0;
    private static int STATE_RETRY = 1;
    private static int STATE_CONTENT = 2;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    /**
     * Starts out empty, so chooseBackground rejects every name until the first load fills this
     * set.
     */
    private HashSet<String> unlockedBackgrounds = new HashSet<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseBgActivity.class);
        context.startActivity(intent);
    }

    /**
     * The smallest screen side is measured in dp. Landscape with more than 500 dp gives 3 columns,
     * and every other case gives 2. For example, a 411 dp phone gets 2 columns in both
     * orientations, and a 600 dp tablet gets 3 in landscape.
     */
    public int calculateColumnCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int columnCount = 2;
        if (isLandscape && smallestWidth > 720f) columnCount = 3;
        else if (isLandscape && smallestWidth > 500f) columnCount = 3;
        else if (smallestWidth > 720f) columnCount = 2;
        else if (smallestWidth == 720f) columnCount = 2;

        return columnCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bg);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(WaterUtils.getUnlockedBackgroundCount(ChooseBgActivity.this) + "/" + WaterUtils.oceanCount);

        int columnCount = calculateColumnCount();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLyt);
        retryLayout = (LinearLayout) findViewById(R.id.retryLyt);
        // The finishing check stops a late tap from reloading a screen that is closing.
        retryLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishing()) return;
                loadBackgrounds();
            }
        });

        // The header has zero height, and these four views are passed to BgAdapter along with an
        // empty list, which loadBackgrounds replaces.
        View headerView = new View(this);
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        View footerView = new View(this);

        View emptyView = new View(this);
        View progressView = new View(this);

        adapter = new BgAdapter(headerView, footerView, emptyView, progressView, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Every position, whatever its kind, takes exactly one column.
                return 1;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means unlocks made on other screens show up
        // when the user returns.
        loadBackgrounds();
    }

    private void loadBackgrounds() {
        if (isFinishing()) return;
        // The loading and content states are switched in the same call, since the data is read
        // synchronously from WaterUtils.
        showState(STATE_LOADING);
        ((GridLayoutManager) layoutManager).setSpanCount(calculateColumnCount());
        // This is a fresh set on each load, filled from getUnlockedBackgrounds. chooseBackground()
        // accepts only names in it.
        unlockedBackgrounds = new HashSet<>();

        for (String item : WaterUtils.getUnlockedBackgrounds(ChooseBgActivity.this)) {
            unlockedBackgrounds.add(item);
        }

        ((BgAdapter) adapter).setData(WaterUtils.getBackgroundNames(), unlockedBackgrounds);
        // The title is recomputed so that unlock and reset actions are reflected at once.
        getSupportActionBar().setTitle(WaterUtils.getUnlockedBackgroundCount(ChooseBgActivity.this) + "/" + WaterUtils.oceanCount);
        showState(STATE_CONTENT);
    }

    private void showState(int newState) {
        if (newState == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (newState == STATE_RETRY) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (newState == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With ads enabled, the menu is left empty of lock actions. Otherwise it offers to lock
        // when everything is unlocked and to unlock when something is still locked.
        if (WaterUtils.areAdsEnabled(ChooseBgActivity.this)) {
            getMenuInflater().inflate(R.menu.activity_empty, menu);
        } else {
            if (WaterUtils.allBackgroundsUnlocked(ChooseBgActivity.this)) {
                getMenuInflater().inflate(R.menu.activity_with_lock, menu);
            } else {
                getMenuInflater().inflate(R.menu.activity_with_unlock, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.unlockAll:
                // invalidateOptionsMenu rebuilds the menu so the lock and unlock choice matches
                // the new state.
                WaterUtils.unlockAllBackgrounds(ChooseBgActivity.this);
                loadBackgrounds();
                invalidateOptionsMenu();
                break;
            case R.id.lockAll:
                // Resetting also tells the main screen through a sticky HintEvent, just as
                // choosing a background does.
                WaterUtils.resetOceanSelection(ChooseBgActivity.this);
                loadBackgrounds();
                EventBus.getDefault().postSticky(new MainActivity.HintEvent());
                invalidateOptionsMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Names not in unlockedBackgrounds are ignored. Otherwise the background is selected, the main
     * screen is notified, and this screen closes.
     */
    public void chooseBackground(final String bgName) {
        if (!unlockedBackgrounds.contains(bgName)) {
            return;
        }
        WaterUtils.setSelectedBackground(ChooseBgActivity.this, bgName);
        // Because the post is sticky, a MainActivity subscriber still receives the event if it
        // registers after this screen has finished.
        EventBus.getDefault().postSticky(new MainActivity.HintEvent());

        Toast.makeText(this, getString(android.R.string.ok), Toast.LENGTH_SHORT).show();
        finish();
    }
}
