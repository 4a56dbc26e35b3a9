/*
 * Shows every fish in a grid and lets the user pick an unlocked one as the selected character.
 * onCreate builds the grid and an empty adapter, and onResume calls reload, which fills the
 * adapter from WaterUtils and refreshes the "unlocked/total" title. The field unlockedFish is
 * shared between reload, which rebuilds it, and chooseFish, which accepts a path only if it is in
 * the set. The menu items lock or unlock all fish, then reload and call invalidateOptionsMenu so
 * onCreateOptionsMenu runs again and shows the matching menu.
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

public class ChooseFishActivity extends AppCompatActivity {
    /**
     * View-state codes for showState: loading is 0 (the int default), retry is 1, content is 2.
     */
    private static int stateLoading;
    private static int stateRetry = 1;
    private static int stateContent = 2;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private LinearLayout loadingLyt;
    private LinearLayout retryLyt;

    /**
     * Paths of the unlocked fish, rebuilt by each reload; chooseFish ignores any path not in this
     * set.
     */
    private HashSet<String> unlockedFish = new HashSet<String>();

    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseFishActivity.class);
        context.startActivity(intent);
    }

    /**
     * Converts the display size to dp and takes the smaller side, so the result does not depend on
     * rotation; example: 2560x1600 px at density 2 is 1280x800 dp, smallest 800, landscape gives
     * 3, while 1080x1920 px at density 3 gives 360 dp and returns 2.
     */
    public int getColumnCount() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidthPx = displaymetrics.widthPixels;
        int screenHeightPx = displaymetrics.heightPixels;
        float density  = displaymetrics.density;
        float screenWidthDp = screenWidthPx /density;
        float screenHeightDp = screenHeightPx /density;
        float smallestScreenWidthDp = Math.min(screenWidthDp, screenHeightDp);
        int orientation = this.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Both halves need landscape, so the test reduces to landscape with the smaller side above
        // 500 dp; every other case returns 2.
        if ((isLandscape && smallestScreenWidthDp > 720.0f) || (isLandscape && smallestScreenWidthDp > 500f)) {
            return 3;
        } else if (smallestScreenWidthDp > 720.0f) {
            return 2;
        }
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_fish);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Title reads unlocked count over the total, for example "4/12"; reload sets it again
        // after each change.
        getSupportActionBar().setTitle(WaterUtils.getUnlockedFishCount(this) + "/" + WaterUtils.fishCount);

        int columns = getColumnCount();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);

        loadingLyt = (LinearLayout) findViewById(R.id.loadingLyt);
        retryLyt = (LinearLayout) findViewById(R.id.retryLyt);
        retryLyt.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishing()) {
                    return;
                }
                reload();
            }
        });
        View header = new View(this);
        // Zero-height header so the adapter's header row takes no space.
        header.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        View footer = new View(this);
        View emptyView = new View(this);
        View progressView = new View(this);
        // The adapter starts with an empty list; the data only arrives in reload, which onResume
        // calls.
        adapter = new FishAdapter(
                header, footer,
                emptyView, progressView,
                new ArrayList<>()
        );
        recyclerView.setAdapter(adapter);

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(
            new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every position spans one column, so headers and items share the grid cells
                    // alike.
                    return 1;
                }
            }
        );
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up unlock changes made while this screen was in the
        // background.
        reload();
    }
    
    private void reload() {
        if (isFinishing()) {
            return;
        }

        // show loading state
        showState(stateLoading);

        // update span count
        ((GridLayoutManager) layoutManager).setSpanCount(getColumnCount());

        // A new set is assigned, not cleared in place, and the adapter receives this same instance
        // through setData.
        unlockedFish = new HashSet<String>();
        for (String fish : WaterUtils.getUnlockedFish(this)) {
            unlockedFish.add(fish);
        }
        ((FishAdapter) adapter).setData(WaterUtils.getFishNames(), unlockedFish);

        // update toolbar title
        getSupportActionBar().setTitle(WaterUtils.getUnlockedFishCount(this) + "/" + WaterUtils.fishCount);

        // show content state
        showState(stateContent);
    }

    private void showState(int state) {
        if (state == stateLoading) {
            loadingLyt.setVisibility(View.VISIBLE);
            retryLyt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == stateRetry) {
            loadingLyt.setVisibility(View.GONE);
            retryLyt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == stateContent) {
            loadingLyt.setVisibility(View.GONE);
            retryLyt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three menus: ads enabled gives the empty menu; otherwise the lock menu when all fish are
     * unlocked, else the unlock menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (WaterUtils.areAdsEnabled(this)) {
            getMenuInflater().inflate(R.menu.activity_empty, menu);
        } else if (WaterUtils.allFishUnlocked(this)) {
            getMenuInflater().inflate(R.menu.activity_with_lock, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_with_unlock, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.lockAll:
                WaterUtils.resetFish(this);
                reload();
                // Sticky posts stay stored in EventBus, so MainActivity receives the update and
                // reset events even if it subscribes later.
                EventBus.getDefault().postSticky(new MainActivity.FishUpdateEvent());
                EventBus.getDefault().postSticky(new MainActivity.FishResetEvent());
                // Rebuilds the menu so the lock item turns into the unlock item after the reset.
                invalidateOptionsMenu();
                break;
            case R.id.unlockAll:
                WaterUtils.unlockAllFish(this);
                reload();
                invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Locked paths return silently; otherwise the choice is stored, MainActivity gets a sticky
     * update event and the screen closes.
     */
    public void chooseFish(String path) {
        if (!unlockedFish.contains(path)) {
            return;
        }
        WaterUtils.setSelectedCharacter(this, path);
        EventBus.getDefault().postSticky(new MainActivity.FishUpdateEvent());
        Toast.makeText(this, getString(R.string.settings_choose_fish_msg), Toast.LENGTH_SHORT).show();
        finish();
    }
}
