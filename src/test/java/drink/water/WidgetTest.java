/*
 * Tests the three widget providers end to end in Robolectric. Widgets are placed through
 * ShadowAppWidgetManager and a drink is inserted. The service run that Ticker.update starts is
 * executed by hand, and the broadcasts the app sends are handed to the matching providers before
 * the widget views are read. The class-wide @Config swaps in DeviceLikeWidgetManager, so updates
 * sent for a whole provider reach the placed widgets.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.notifications.NotificationService;
import drink.water.notifications.Ticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.Map;

/** The home-screen widgets, refreshed by a "widget_update" run of the reminder service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.DeviceLikeWidgetManager.class)
public class WidgetTest {

    private final Context c = Robo.app();
    /**
     * The shadow holds the placed widgets and the current views that percent reads.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(c));

    @Test
    public void widgetsShowTodaysPercentFollowDrinksAndOpenTheMainScreen() {
        Robo.onboarded(2000);
        WaterUtils.setSelectedCharacter(c, "fish3");
        int small = place(SmallWidgetProvider.class, R.layout.widget_small);
        int medium = place(MediumWidgetProvider.class, R.layout.widget_small);
        int big = place(BigWidgetProvider.class, R.layout.widget_big);
        assertEquals("0%", percent(small));
        assertEquals("0%", percent(big));

        ((MainApplication) c).getDrinkEventDao().insert(new DrinkEvent(null, new Date(), null, 1000f, "glass", 1000f, 1f, null, null));
        // Cleared, so the next started service is the one Ticker.update starts.
        shadowOf((Application) c).clearStartedServices();
        Ticker.update(c);
        Intent run = shadowOf((Application) c).getNextStartedService();
        // The service is created and its onHandleIntent called directly with that intent, because
        // Robolectric does not run started services by itself.
        Robolectric.buildService(NotificationService.class, run).create().get().onHandleIntent(run);
        // The percentages change only once the app's broadcasts reach the providers.
        deliverBroadcasts(small, medium, big);
        assertEquals("50%", percent(small));
        assertEquals("50%", percent(medium));
        assertEquals("50%", percent(big));
        // The update run shows no notification under id 1.
        assertNull(shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        View bigView = widgets.getViewFor(big);
        // The fish follows the character selected above; the background is ocean1.
        assertEquals(R.drawable.fish3, shadowOf(((ImageView) bigView.findViewById(R.id.fishIV)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ocean1, shadowOf(((ImageView) bigView.findViewById(R.id.bgIV)).getDrawable()).getCreatedFromResId());

        // Both the fish image and the percent text open MainActivity flagged as opened from a
        // widget.
        bigView.findViewById(R.id.fishIV).performClick();
        assertTrue(Robo.next(MainActivity.class).getIntent().getBooleanExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", false));
        widgets.getViewFor(small).findViewById(R.id.progressTV).performClick();
        assertTrue(Robo.next(MainActivity.class).getIntent().getBooleanExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", false));
    }

    /** Places a widget as the home screen does: the first one of its kind enables the provider. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        // Sends the enable broadcast on every call. Each provider is placed once here, so each
        // call is for its first widget.
        widgets.getAppWidgetProviderFor(id).onReceive(c, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Robo.idle();
        return id;
    }

    /**
     * Hands each broadcast the app sent to the provider it names, as the system does (Robolectric registers
     * no manifest receiver from the apk).
     */
    private void deliverBroadcasts(int... placed) {
        for (Intent sent : shadowOf((Application) c).getBroadcastIntents()) {
            // Each broadcast must name its receiver class and carry widget ids; the class name
            // serves as the failure message.
            assertNotNull(sent.getComponent().getClassName(), sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
            for (int id : placed) {
                AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
                // Delivered to every placed widget whose provider class matches, so two widgets of
                // one provider would get the broadcast twice.
                if (sent.getComponent().getClassName().equals(provider.getClass().getName())) {
                    provider.onReceive(c, sent);
                }
            }
        }
        Robo.idle();
    }

    private String percent(int widget) {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.progressTV)).getText().toString();
    }

    /** As on a device: a provider-wide update reaches its widgets (Robolectric drops it), unknown ids are ignored. */
    @Implements(AppWidgetManager.class)
    public static class DeviceLikeWidgetManager extends ShadowAppWidgetManager {

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Expanded to the provider's own ids, each going through the id overload below.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        @Override
        protected void updateAppWidget(int id, RemoteViews views) {
            // widgetInfos is the shadow's private map of created widgets, read by reflection. An
            // id that was never created is skipped instead of updated.
            if (((Map<?, ?>) ReflectionHelpers.getField(this, "widgetInfos")).containsKey(id)) {
                super.updateAppWidget(id, views);
            }
        }
    }
}
