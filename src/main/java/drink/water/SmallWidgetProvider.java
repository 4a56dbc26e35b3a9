/*
 * Home-screen widget that shows today's drink progress as a percentage of the goal. Enabling and
 * disabling record the widget state and reschedule reminders. onReceive redraws the percentage for
 * every broadcast before normal dispatch, and onUpdate also makes the icon and text open
 * MainActivity.
 */
package drink.water;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;

import com500.app.R;

import drink.water.notifications.Ticker;

public class SmallWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);

		// Failures in rescheduling or analytics are printed so they do not escape the broadcast.
		try
		{
			WaterUtils.setWidgetEnabled(context, "small", true);
			Ticker.reschedule(context);

			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			MainApplication.logWidgetEnabled(analytics, "small");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		
		WaterUtils.setWidgetEnabled(context, "small", false);
		Ticker.reschedule(context);
	}
	
	/**
	 * Float division truncated to int and capped at 100. For example, 1250 drunk of a 2000 goal
	 * gives 62.5, shown as 62, and 2500 of 2000 gives 125, capped to 100.
	 */
	private int getProgressPercent(Context context)
	{
		int goal = WaterUtils.getGoal(context);
		
		int progress = (int) (((MainApplication) context.getApplicationContext()).getDrankQuantity(context) * 1.0f / goal * 100.0f);
		
		if (progress > 100)
		{
			progress = 100;
		}
		
		return progress;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Refreshes every instance through the component name, whatever the broadcast, so progress
		// updates without waiting for onUpdate.
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_small);
		updateProgressView(context, view);
		AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, SmallWidgetProvider.class), view);
		
		super.onReceive(context, intent);
	}
	
	private void updateProgressView(Context context, RemoteViews view)
	{
		view.setTextViewText(R.id.progressTV, getProgressPercent(context) + "%");
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		for (int appWidgetId: appWidgetIds)
		{
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", true);
			
			// Request code 0 and no flags, so all instances share one PendingIntent; the extra
			// marks the launch as coming from the widget.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			
			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_small);
			updateProgressView(context, view);
			
			view.setOnClickPendingIntent(R.id.iconIV,       pendingIntent);
			view.setOnClickPendingIntent(R.id.progressTV, pendingIntent);
			
			appWidgetManager.updateAppWidget(appWidgetId, view);
		}
	}
}
