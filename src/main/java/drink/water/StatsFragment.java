/*
 * Shows the user's drinking history as a line chart above a list, for the last week, the last 30
 * days or the last 12 months, in percent of goal or in volume. reloadStats is triggered from
 * onResume, the retry button, either spinner, or a history-change event; it shows the loading view
 * and starts an AsyncTask. On a background thread, loadChartData turns per-day sums from the
 * DRINK_EVENT table into a ChartData. On the UI thread, showChart fills the list adapter,
 * configures and redraws the chart, then calls showState. The chart and both spinners sit in a
 * header view owned by the list adapter, so they share the list's visibility.
 */
package drink.water;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;

import com500.app.R;

import drink.water.data_greendao.DrinkEventDao;
import drink.water.dialog.WeekdaysDialog;
import drink.water.intake.DrinkRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must implement OnStatsInteractionListener, otherwise onAttach throws; both
 * spinners report to this fragment through onItemSelected.
 */
public class StatsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
	private static final String logTag = "drink.water.j";
	private OnStatsInteractionListener listener;

	private RecyclerView.Adapter adapter;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;

	private Spinner timeframeSpinner;
	private Spinner unitSpinner;
	private View chartLayout;

	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	private LineChart chart;

	/**
	 * The three view states accepted by showState; any other value leaves every layout's
	 * visibility unchanged.
	 */
	private static int STATE_LOADING = 0;
	private static int STATE_ERROR = 1;
	private static int STATE_CONTENT = 2;

	public StatsFragment() {
		// Required empty public constructor
	}


	/** Aggregates the daily records of one month. */
	public static class Bucket {
		Calendar calendar = Calendar.getInstance();
		/**
		 * Sum of per-day amounts in display units, as returned by DrinkRecord.getDisplayAmount in
		 * loadChartData.
		 */
		float amountSum;
		/**
		 * Number of days added to this bucket, used as the divisor for both averages.
		 */
		int dayCount;
		/**
		 * Taken from the first record that opened the bucket, which is the newest day of that
		 * month because records arrive newest first.
		 */
		int goalAmount;
		int goalMetDays;
		public Bucket(Date firstDay, int goalAmount) {
			calendar.setTime(firstDay);
			this.goalAmount = goalAmount;
		}
		public void recordGoalMet() {
			goalMetDays++;
		}
		private void recordDay() {
			dayCount++;
		}
		public void addAmount(float amount) {
			amountSum += amount;
		}
		private int getDayCount() {
			return dayCount;
		}
		/**
		 * Average daily amount as a percent of goalAmount, capped at 100. For example, amountSum
		 * 4000 over 2 days with goal 2000 gives 2000 / 2000 * 100 = 100, and 3000 over 2 days
		 * gives 75. The early return for amountSum 0 also covers an empty bucket, whose dayCount
		 * would otherwise be a zero divisor.
		 */
		public int getPercentOfGoal() {
			if (amountSum == 0) {
				return 0;
			}
			int result = Math.round(amountSum / getDayCount() / goalAmount * 100f);
			if (result > 100) {
				return 100;
			}
			return result;
		}
		/**
		 * Rounded mean amount per recorded day, never above goalAmount. For example, 5000 over 2
		 * days is 2500, which a goal of 2000 cuts to 2000.
		 */
		public int getAverageAmount(Context context) {
			if (amountSum == 0) {
				return 0;
			}
			int result = Math.round(amountSum / getDayCount());
			if (result > goalAmount) {
				return goalAmount;
			}
			return result;
		}
	};


	/**
	 * Carries one load's result from the background step to the UI step and is built only by
	 * loadChartData. dataPoints and labels are in the same order, oldest first, so label i belongs
	 * to the point at x = i.
	 */
	public class ChartData {
		/**
		 * Holds everything the chart needs for one load. labelCount and granularity go to the x axis,
		 * and maxValue becomes the top of the left axis.
		 */
		public ChartData(List<DrinkRecord> entries,
						 int labelCount,
						 int granularity,
						 com.github.mikephil.charting.e.d valueFormatter,
						 ArrayList<com.github.mikephil.charting.d.i> dataPoints,
						 ArrayList<String> labels,
						 int maxValue) {
			this.entries = entries;
			this.labelCount = labelCount;
			this.granularity = granularity;
			this.valueFormatter = valueFormatter;
			this.dataPoints = dataPoints;
			this.labels = labels;
			this.maxValue = maxValue;
		}
		List<DrinkRecord> entries;
		int labelCount;
		int granularity;
		com.github.mikephil.charting.e.d valueFormatter;
		ArrayList<com.github.mikephil.charting.d.i> dataPoints;
		ArrayList<String> labels;
		int maxValue;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.fragment_stats_water, container, false);


		// computeSpanCount returns 1, so the grid behaves as a single column.
		int span = computeSpanCount();

		recyclerView = currentView.findViewById(R.id.recyclerView);
		layoutManager = new GridLayoutManager(getActivity(), span);
		recyclerView.setLayoutManager(layoutManager);

		loadingLayout = currentView.findViewById(R.id.loadingLyt);
		retryLayout = currentView.findViewById(R.id.retryLyt);
		View retryBtn = retryLayout.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retrying while the activity is finishing would start a load whose result has
				// nowhere to go.
				if (getActivity() != null && getActivity().isFinishing()) {
					return;
				}
				reloadStats();
			}
		});

		// The chart header is inflated on its own and given to HistoryAdapter, so the chart and
		// the spinners scroll with the list; setupSpinners must look up its views in this same
		// header.
		View chartHeader = inflater.inflate(R.layout.diagram_water, container, false);
		chartHeader.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));


		// The adapter starts with three placeholder views and an empty list; real items arrive
		// through setItems in showChart.
		adapter = new HistoryAdapter(chartHeader,
				new View(getActivity()),
				new View(getActivity()),
				new View(getActivity()), new ArrayList<DrinkRecord>());
		recyclerView.setAdapter(adapter);

		((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int pos) {
				return 1;
			}
		});
		setupSpinners(chartHeader);
		return currentView;
	}

	private void setupSpinners(View chartHeader) {
		chartLayout = chartHeader.findViewById(R.id.chartLayout);
		timeframeSpinner = chartHeader.findViewById(R.id.stats_timeframe);
		// Timeframe positions 0, 1 and 2 select the week, 30-day and 12-month branches in
		// loadChartData; any other position falls to the default branch.
		ArrayAdapter<CharSequence> timeframeAdapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.stats_timeframe, R.layout.spinner_item);
		timeframeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeframeSpinner.setAdapter(timeframeAdapter);
		timeframeSpinner.setOnItemSelectedListener(this);
		timeframeSpinner.setSelection(0);

		unitSpinner = chartHeader.findViewById(R.id.stats_unit);
		// Position 0 ("%") switches loadChartData into percent mode; position 1 shows volumes in
		// the user's unit.
		List<String> spinnerArray = new ArrayList<>();
		spinnerArray.add("%");
		spinnerArray.add(WaterUtils.getVolumeUnitLabel(this.getActivity()));
		ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item,
				spinnerArray);
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(unitAdapter);
		unitSpinner.setOnItemSelectedListener(this);
		unitSpinner.setSelection(0);

		chart = chartHeader.findViewById(R.id.chart);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnStatsInteractionListener) {
			listener = (OnStatsInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface OnStatsInteractionListener {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		if (view.getId() == R.id.stats_timeframe) {
			Log.d(logTag, "timeframe: " + position);
		} else if (view.getId() == R.id.stats_unit) {
			Log.d(logTag, "unit: " + position);
		}
		reloadStats();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Returns 1; reloadStats applies the result to the grid on every load.
	 */
	public int computeSpanCount() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int displayWidth = displaymetrics.widthPixels;
		int displayHeight = displaymetrics.heightPixels;
		float density = displaymetrics.density;
		float dpWidth = displayWidth / density;
		float dpHeight = displayHeight / density;
		int minDim = (int) Math.min(dpWidth, dpHeight);

		int orientation =  this.getResources().getConfiguration().orientation;

		int spanCount = 1;

		return spanCount;
	}

	public void reloadStats() {
		// Nothing is loaded once the activity is finishing.
		if (getActivity() != null && getActivity().isFinishing()) {
			return;
		}
		showState(STATE_LOADING);
		((GridLayoutManager) layoutManager).setSpanCount(computeSpanCount());
		// Spinner positions are read here on the UI thread and captured as finals, so the
		// background step never touches views.
		final int timeframePosition = timeframeSpinner.getSelectedItemPosition();
		final int unitPosition = unitSpinner.getSelectedItemPosition();
		AsyncTask<Void, Void, ChartData> loadingTask =
				new AsyncTask<Void, Void, ChartData>() {
					protected ChartData loadData(Void... voids) {
						return loadChartData(timeframePosition, unitPosition);
					}
					protected void showChart(ChartData chartData) {
						// Left while loading: there is no screen to show the result on.
						if (getActivity() == null) {
							return;
						}
						// A null result comes from loadChartData when no activity was attached;
						// the error state shows the retry button.
						if (chartData == null) {
							showState(STATE_ERROR);
							return;
						}
						((HistoryAdapter) adapter).setItems(chartData.entries);

						int suggestedMaxY = chartData.maxValue;

						// Touch, drag and zoom are turned off, so the chart is a static picture.
						chart.setDrawGridBackground(false);
						chart.getDescription().c(false);
						chart.setTouchEnabled(false);
						chart.setDragEnabled(false);
						chart.setScaleEnabled(false);
						chart.setPinchZoom(false);


						// The x axis takes its granularity, label count and label formatter from
						// ChartData, as described on its constructor.
						com.github.mikephil.charting.c.h xAxis = chart.getXAxis();
						xAxis.a(com.github.mikephil.charting.c.h.a_2.BOTTOM);
						xAxis.a(false);
						xAxis.a((float) chartData.granularity);
						xAxis.a(chartData.labelCount);
						xAxis.c(getActivity().getResources().getColor(R.color.grayText));
						xAxis.a(chartData.valueFormatter);

						com.github.mikephil.charting.c.i leftAxis = chart.getAxisLeft();
						leftAxis.m();
						// suggestedMaxY from loadChartData sets the top of the left axis, and the
						// bottom is 0.
						leftAxis.c((float) suggestedMaxY);
						leftAxis.b(0f);
						leftAxis.c(getActivity().getResources().getColor(R.color.grayText));
						leftAxis.d(false);
						leftAxis.b(false);


						chart.getAxisRight().c(false);
						// A single data set is drawn from dataPoints, named with the current
						// volume unit label.
						com.github.mikephil.charting.d.k set1 = new com.github.mikephil.charting.d.k(chartData.dataPoints,
								"Wasser " + WaterUtils.getVolumeUnitLabel(getActivity()));
						set1.b(false);
						set1.b(getActivity().getResources().getColor(R.color.colorOcean));
						set1.f(getActivity().getResources().getColor(R.color.colorOcean));
						set1.a(false);
						set1.d(false);
						set1.f(2f);
						set1.e(3f);
						set1.c(false);
						set1.a(9f);
						set1.c(1f);
						set1.a(new DashPathEffect(new float[]{10f, 5f}, 0f));
						set1.b(15f);
						set1.g(Color.BLACK);

						ArrayList<com.github.mikephil.charting.g.b.e> dataSets = new ArrayList<>();
						dataSets.add(set1);
						com.github.mikephil.charting.d.j data = new com.github.mikephil.charting.d.j(dataSets);

						chart.setData(data);
						com.github.mikephil.charting.c.e legend = chart.getLegend();
						legend.a(com.github.mikephil.charting.c.e.b_2.LINE);
						legend.c(false);
						// The chart is redrawn with the new data before the content state makes it
						// visible.
						chart.invalidate();
						showState(STATE_CONTENT);
					}
					@Override
					protected ChartData doInBackground(Void... voids) {
						return loadData(voids);
					}

					@Override
					protected void onPostExecute(ChartData chartData) {
						showChart(chartData);
					}
				};
		loadingTask.execute();

	}

	/**
	 * Runs on the AsyncTask's background thread and returns null only when no activity is
	 * attached.
	 */
	private ChartData loadChartData(int timeframePosition, int unitPosition) {
		List<DrinkRecord> entries = new ArrayList<>();
		// Read once: the fragment may be detached while this runs in the background.
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		}
		DrinkEventDao dao = ((MainApplication) activity.getApplication()).getDrinkEventDao();
		// Groups events by local calendar day, summing quantities and averaging goals. created is
		// divided by 1000 because strftime's 'unixepoch' expects seconds. Days without events
		// produce no row, and the newest day comes first.
		String sql = "SELECT SUM(" + DrinkEventDao.Properties.quantityMl.columnName + ") AS QUANTITY," +
				" AVG(" + DrinkEventDao.Properties.goal.columnName + ") AS GOAL," +
				" strftime('%Y-%m-%d',"+ DrinkEventDao.Properties.created.columnName + "/1000,'unixepoch', 'localtime') AS CREATED_DATE" +
				" FROM DRINK_EVENT" +
				" GROUP BY strftime('%Y-%m-%d',"+ DrinkEventDao.Properties.created.columnName + "/1000,'unixepoch', 'localtime')" +
				" ORDER BY CREATED_DATE DESC";
		Cursor c = dao.getDatabase().rawQuery(sql, new String[]{});
		// With an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and entries stays empty.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			float amount = c.getFloat(0);
			float goal = c.getFloat(1);
			String dateString = c.getString(2);
			// CREATED_DATE has the form year-month-day. Calendar months are zero-based, hence
			// month - 1. The time of day keeps the current clock time.
			String[] parts = dateString.split("-");
			int year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			entries.add(new DrinkRecord(calendar.getTime(), amount, goal));
			c.moveToNext();
		}
		c.close();

		boolean percentMode = unitPosition == 0;
		ArrayList<com.github.mikephil.charting.d.i> dataPoints = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();

		// These are the defaults. In percent mode suggestedMaxY stays 100; in amount mode each
		// branch raises it to the largest value shown.
		int granularity = 1;
		int labelCount = 12;
		int suggestedMaxY = 100;

		switch(timeframePosition) {
			case 0: {
				Map<Integer, String> shortWeekdayNames =
						WeekdaysDialog.getWeekdayNames(Calendar.SHORT);
				// index is the index of the record array;
				int index = 0;
				// Only the 7 newest days that have data are indexed by dotted date. Older days
				// cannot fall inside the 7-day window walked below.
				HashMap<String, DrinkRecord> recordsByDate = new HashMap<>();
				while (index < 7) {
					if (entries.size() > index) {
						DrinkRecord record = entries.get(index);
						recordsByDate.put(WaterUtils.formatDateDotted(record.date), record);
					}
					index++;
				}
				Calendar calendar = Calendar.getInstance();
				index = 0;
				// The walk goes back from today one day at a time, and a day without a record
				// plots 0. Inserting at index 0 leaves the lists oldest first: today gets x = 6 -
				// 0 = 6, and six days ago gets x = 0.
				while (index < 7) {
					String dateKey = WaterUtils.formatDateDotted(calendar.getTime());
					int entryValue = 0;
					if (recordsByDate.containsKey(dateKey)) {
						DrinkRecord record = recordsByDate.get(dateKey);
						if (record != null) {
							if (percentMode) {
								entryValue = record.getPercent(activity);
							} else {
								entryValue = record.getDisplayAmount(activity);
								if (entryValue > suggestedMaxY) {
									suggestedMaxY = entryValue;
								}
							}
						}
					}
					// The short weekday names are looked up by Calendar.DAY_OF_WEEK.
					labels.add(0, shortWeekdayNames.get(calendar.get(Calendar.DAY_OF_WEEK)));
					dataPoints.add(0, new com.github.mikephil.charting.d.i(6 - index, entryValue, null));
					index++;
					calendar.add(Calendar.DATE, -1);

				}
				granularity = 1;
				labelCount = 7;
				break;
			}
			case 1: {
				int index = 0;
				HashMap<String, DrinkRecord> recordsByDate = new HashMap<>();
				// This has the same shape as the week branch, over 30 days. Today is x = 29 and
				// the oldest day is x = 0.
				while (index < 30) {
					if (entries.size() > index) {
						DrinkRecord record = entries.get(index);
						recordsByDate.put(WaterUtils.formatDateDotted(record.date), record);
					}
					index++;
				}
				Calendar calendar = Calendar.getInstance();
				index = 0;
				while (index < 30) {
					String dateKey = WaterUtils.formatDateDotted(calendar.getTime());
					int entryValue = 0;
					if (recordsByDate.containsKey(dateKey)) {
						DrinkRecord record = recordsByDate.get(dateKey);
						if (record != null) {
							if (percentMode) {
								entryValue = record.getPercent(activity);
							} else {
								entryValue = record.getDisplayAmount(activity);
								if (entryValue > suggestedMaxY) {
									suggestedMaxY = entryValue;
								}
							}
						}
					}
					// Labels are days of the month. Granularity 2 below is passed to the x axis
					// along with 30 labels.
					labels.add(0, "" + calendar.get(Calendar.DATE));
					dataPoints.add(0, new com.github.mikephil.charting.d.i(29 - index, entryValue, null));
					index++;
					calendar.add(Calendar.DATE, -1);
				}
				granularity = 2;
				labelCount = 30;
				break;
			}
			case 2: {
				Map<Integer, String> shortMonthNames =
						WeekdaysDialog.getMonthNames(Calendar.SHORT);
				HashMap<String, Bucket> monthBuckets = new HashMap<>();
				int index = 0;
				// The starting key only has to differ from the first record's month, so that the
				// first record opens a bucket.
				String bucketInMonth = "0000.00";
				Bucket bucket = null;
				while (index < 372) {
					if (index < entries.size()) {
						DrinkRecord record = entries.get(index);
						String monthKey = WaterUtils.formatYearMonth(record.date);
						// Records are sorted newest first, so each month's days are consecutive. A
						// change of key closes the previous bucket and opens a new one.
						if (!monthKey.equals(bucketInMonth)) {
							// next month
							if (bucket != null) {
								monthBuckets.put(bucketInMonth, bucket);
							}
							// Once 12 months are stored, the scan stops before opening a
							// thirteenth bucket.
							if (monthBuckets.size() >= 12) {
								break;
							}
							bucket = new Bucket(record.date, record.getGoal());
							bucketInMonth = monthKey;
						}
						if (record.getPercent(activity.getApplicationContext()) >= 100) {
							bucket.recordGoalMet();
						}
						// Amounts are summed in display units, so getAverageAmount and
						// getPercentOfGoal work on display values.
						bucket.addAmount(record.getDisplayAmount(activity.getApplicationContext()));
						bucket.recordDay();
					}
					index++;
				}
				// This stores the bucket still open when the scan ends, but only if its average is
				// above 0.
				if (bucket != null) {
					if (bucket.getAverageAmount(activity.getApplicationContext()) > 0) {
						monthBuckets.put(bucketInMonth, bucket);
					}
				}
				Calendar calendar = Calendar.getInstance();
				// The loop walks back 12 months from the current month, and a month without a
				// bucket plots 0. The current month gets x = 11 and the oldest month gets x = 0.
				for (index = 0; index < 12; index++) {
					String monthKey = WaterUtils.formatYearMonth(calendar.getTime());
					int entryValue = 0;
					if (monthBuckets.containsKey(monthKey)) {
						Bucket bucketForMonth = monthBuckets.get(monthKey);
						if (bucketForMonth != null) {
							if (percentMode) {
								entryValue = bucketForMonth.getPercentOfGoal();
							} else {
								// In the year view the amount is capped at the bucket's goal by
								// getAverageAmount. For example, a month averaging 2500 with goal
								// 2000 plots 2000.
								entryValue = bucketForMonth.getAverageAmount(activity);
								if (entryValue > suggestedMaxY) {
									suggestedMaxY = entryValue;
								}
							}
						}
					}
					// The short month names are looked up by the zero-based Calendar.MONTH.
					labels.add(0, shortMonthNames.get(calendar.get(Calendar.MONTH)));
					dataPoints.add(0, new com.github.mikephil.charting.d.i(11 - index, entryValue, null));
					calendar.add(Calendar.MONTH, -1);
				}
				granularity = 1;
				labelCount = 12;
				break;
			}
			default:
				// An unknown timeframe leaves dataPoints and labels empty.
				Log.e(logTag, "Unsupported timerange");
				labelCount = 7;
				granularity = 1;
				break;

		}
		if (!percentMode) {
			// In amount mode the axis always reaches at least the user's goal, even when every
			// value plotted is lower.
			suggestedMaxY = Math.max(WaterUtils.getGoal(activity), suggestedMaxY);
		}
		// The formatter shares the same labels list, so axis text lines up with the points' x
		// positions.
		return new ChartData(entries, labelCount, granularity, new LabelFormatter(labels), dataPoints, labels, suggestedMaxY);
	}

	/**
	 * Exactly one of loading, retry or content is shown. The chart layout and the list are hidden
	 * or shown together.
	 */
	private void showState(int state) {
		if (state == STATE_LOADING) {
			loadingLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			chartLayout.setVisibility(View.GONE);
		} else if (state == STATE_ERROR) {
			loadingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			chartLayout.setVisibility(View.GONE);
		} else if (state == STATE_CONTENT) {
			loadingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			chartLayout.setVisibility(View.VISIBLE);
		}
	}

	public class LabelFormatter implements com.github.mikephil.charting.e.d {
		private ArrayList<String> labels;
		public LabelFormatter(ArrayList<String> labels) {
			this.labels = labels;
		}

		@Override
		public String a(float value, com.github.mikephil.charting.c.a_2 axis) {
			// Maps an x value to a label by taking it modulo the number of labels. With 7 labels,
			// x = 3 gives label 3 and x = 7 wraps to label 0.
			int index = (int) (value % this.labels.size());
			return labels.get(index);
		}
	}

	/**
	 * Delivered on the main thread, so reloadStats can touch views directly. The sticky
	 * LayoutEvent is posted after the reload has started.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(HistoryActivity.HistoryChangedEvent event) {
		this.reloadStats();
		EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onStart on every return to the screen, so changes made while the fragment was
		// stopped are picked up.
		reloadStats();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is limited to the time between onStart and onStop, so history events reach
		// this fragment only while it is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

}
