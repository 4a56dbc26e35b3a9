/*
 * Shows the user's weight history inside one RecyclerView. Its header holds a line chart, the
 * current, heaviest and lowest values and the spinners, and the entries follow it. refresh is the
 * single reload path, called from onResume, spinner selections, the retry button and
 * HistoryChangedEvent. It shows the loading state, then runs buildChartData on an AsyncTask: this
 * queries every WeightEvent newest first and buckets them by day or month for the chosen
 * timeframe. The resulting ChartData is applied to the adapter, texts and chart before switching
 * to the content state. EventBus registration lasts from onStart to onStop.
 */
package drink.water;

import android.content.Context;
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
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import com500.app.R;

import drink.water.data_greendao.WeightEvent;
import drink.water.data_greendao.WeightEventDao;
import drink.water.dialog.WeekdaysDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class WeightStatsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "drink.water.k";
    private OnFragmentInteractionListener listener;

    /**
     * The three states showState switches between. Any other value leaves visibility unchanged.
     */
    private static int STATE_LOADING = 0;
    private static int STATE_ERROR = 1;
    private static int STATE_CONTENT = 2;

    /**
     * The {@link RecyclerView} used to display the weight entries.
     */
    private RecyclerView recyclerView;

    /**
     * The {@link android.support.v7.widget.RecyclerView.LayoutManager} used to arrange the weight
     * entries on the screen.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The adapter that provides the weight entry views.
     */
    private RecyclerView.Adapter adapter;

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private Spinner timeframeSpinner;
    private Spinner unitSpinner;
    private LineChart chart;
    private TextView currentText;
    private TextView heaviestText;
    private TextView lowestText;
    private View chartLayout;

    public WeightStatsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stats_weight, container, false);

        int spanCount = computeSpanCount();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // One column, as computeSpanCount returns. refresh sets the count again on every reload.
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLyt);
        retryLayout = (LinearLayout) view.findViewById(R.id.retryLyt);

        // Retry is the only way out of the error state. It reloads unless the activity is
        // finishing.
        retryLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                refresh();
            }
        });

        view.findViewById(R.id.addWeightBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens OnboardingActivity with no calendar or id. A row tap in WeightAdapter
                // passes the entry's calendar and id instead.
                OnboardingActivity.launchWithOptions(getActivity(), true, null, null, false, false);
            }
        });

        // The chart, stats and spinners live in this header, which becomes adapter position 0. It
        // scrolls with the entries and is hidden with them outside the content state.
        View headerView = inflater.inflate(R.layout.diagram_weight, container, false);
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Blank placeholders. WeightAdapter inflates its own footer layout and does not show
        // these.
        View footerView = new View(getActivity());
        View emptyView = new View(getActivity());
        View loadingView = new View(getActivity());

        adapter = new WeightAdapter(headerView, footerView, emptyView, loadingView, new ArrayList<WeightEvent>());
        recyclerView.setAdapter(adapter);

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });


        // Fills the fields that refresh and showState use. They are found in the header, not in
        // the fragment layout. The spinner listeners attached here call refresh, which needs
        // loadingLayout, retryLayout and recyclerView already set above.
        bindViews(headerView);

        return view;
    }

    private void bindViews(View headerView) {
        chartLayout = headerView.findViewById(R.id.chartLayout);
        currentText = (TextView) headerView.findViewById(R.id.weightCurrentTV);
        heaviestText = (TextView) headerView.findViewById(R.id.weightHeaviestTV);
        lowestText = (TextView) headerView.findViewById(R.id.weightLowestTV);
        timeframeSpinner = (Spinner) headerView.findViewById(R.id.stats_timeframe);
        ArrayAdapter<CharSequence> timeframeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.stats_timeframe, R.layout.spinner_item);
        timeframeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeframeSpinner.setAdapter(timeframeAdapter);
        timeframeSpinner.setOnItemSelectedListener(this);
        // Position 0 selects the seven-day case of buildChartData.
        timeframeSpinner.setSelection(0);

        unitSpinner = (Spinner) headerView.findViewById(R.id.stats_unit);
        List<String> unitLabels = new ArrayList<>();
        // The unit spinner holds one entry, the current weight unit label, so any selection there
        // only triggers a reload.
        unitLabels.add(WaterUtils.getWeightUnitLabel(getActivity()));

        ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, unitLabels);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        unitSpinner.setOnItemSelectedListener(this);
        unitSpinner.setSelection(0);

        chart = (LineChart) headerView.findViewById(R.id.chart);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching throw. Only such activities
        // can hold this fragment.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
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

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Both spinners share this listener, and only the parent id tells them apart. Either way
        // refresh reads the timeframe position itself.
        if (parent.getId() == R.id.stats_timeframe) {
            Log.d(TAG, "timeframe: " + pos);
        } else if (parent.getId() == R.id.stats_unit) {
            Log.d(TAG, "unit: " + pos);
        }
        refresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the number of grid columns; currently always one.
     */
    public int computeSpanCount() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float scaleFactor = displayMetrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        int orientation = getResources().getConfiguration().orientation;
        return 1;
    }


    public void refresh() {
        // A finishing activity gets no reload. Everything after this touches views and starts
        // background work.
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        showState(STATE_LOADING);

        ((GridLayoutManager) layoutManager).setSpanCount(computeSpanCount());

        // The timeframe position is read here on the main thread, so the background work never
        // touches views.
        final int timeframe = timeframeSpinner.getSelectedItemPosition();

        // doInBackground runs buildChartData off the main thread, so the database query does not
        // block the UI. onPostExecute then applies the result on the main thread, where views may
        // be changed. The task is untyped, so the result is cast back to ChartData.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadData((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyChartData((ChartData) o);
            }

            protected ChartData loadData(Void... params) {
                return buildChartData(timeframe);
            }

            protected void applyChartData(ChartData chartData) {
                // Left while loading: there is no screen to show the result on.
                if (getActivity() == null) {
                    return;
                }
                // buildChartData returns null when the fragment had no activity. That shows the
                // retry layout.
                if(chartData == null) {
                    showState(STATE_ERROR);
                    return;
                }
                ((WeightAdapter) adapter).setWeights(chartData.entries);

                // buildChartData starts current and heaviest at 0 and lowest at the float of
                // Integer.MAX_VALUE. Any value still at its start shows "-". With no entries all
                // three read "-" plus the unit. With entries 70 and 72, lowest reads 70.0.
                String currentStr = chartData.currentValue == 0f ? "-" : ""+chartData.currentValue;
                currentText.setText(currentStr + " " + WaterUtils.getWeightUnitLabel(getActivity()));

                String heaviestStr = chartData.heaviestValue == 0f ? "-" : ""+chartData.heaviestValue;
                heaviestText.setText(heaviestStr + " " + WaterUtils.getWeightUnitLabel(getActivity()));

                // This compares against the same float-cast start value that buildChartData uses,
                // so the two must change together.
                String lowestStr = chartData.lowestValue == (float) Integer.MAX_VALUE ? "-" : ""+chartData.lowestValue;
                lowestText.setText(lowestStr + " " + WaterUtils.getWeightUnitLabel(getActivity()));

                // This is the highest plotted point, not the heaviest entry overall. In the month
                // view it is the largest monthly average.
                float maxY = chartData.maxValue;

                // configure the chart
                chart.setDrawGridBackground(false);
                chart.getDescription().c(false);
                chart.setTouchEnabled(false);
                chart.setDragEnabled(false);
                chart.setScaleEnabled(false);
                chart.setPinchZoom(false);

                com.github.mikephil.charting.c.h xAxis = chart.getXAxis();
                xAxis.a(com.github.mikephil.charting.c.h.a_2.BOTTOM);
                xAxis.a(false);
                xAxis.a((float) chartData.granularity);
                xAxis.a(chartData.labelCount);

                xAxis.c(getActivity().getResources().getColor(R.color.grayText));
                xAxis.a(chartData.valueFormatter);

                com.github.mikephil.charting.c.i leftAxis = chart.getAxisLeft();
                leftAxis.m();
                leftAxis.c(maxY);
                leftAxis.b(0f);
                leftAxis.c(getActivity().getResources().getColor(R.color.grayText));
                leftAxis.d(false);
                leftAxis.b(false);

                chart.getAxisRight().c(false);

                // The points are already in ascending x order, because buildChartData inserts each
                // at the front while walking back in time.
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
                dataSets.add(set1); // add the datasets

                // create a data object with the datasets
                com.github.mikephil.charting.d.j data = new com.github.mikephil.charting.d.j(dataSets);

                // set data
                chart.setData(data);

                com.github.mikephil.charting.c.e legend = chart.getLegend();
                legend.a(com.github.mikephil.charting.c.e.b_2.LINE);
                legend.c(false);

                chart.invalidate();

                // Reached only after the chart has its data, so the loading layout stays up until
                // then.
                showState(STATE_CONTENT);
            }
        }.execute(new Void[0]);
    }

    /**
     * Running mean of one month's weights. buildChartData calls add and increment in pairs.
     * average returns 0 when the sum is 0, which also avoids dividing by a zero count. Adding 70
     * and 72 gives sum 142, count 2 and average 71.
     */
    public static class Averager {

        Calendar calendar;
        float sum = 0;
        int count;

        public Averager(Date date) {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }

        private void increment() {
            count ++;
        }

        public void add(float value) {
            sum += value;
        }

        public float average() {
            if(sum == 0) {
                return 0;
            }
            return sum / count;
        }
    }


    /**
     * Build chart.
     * @param timeRange 0: last week, 1: last 30 days, 2: last 12 months
     */
    private ChartData buildChartData(int timeRange) {

        List<WeightEvent> entries = new ArrayList<>();

        // Read once: the fragment may be detached while this runs in the background.
        final FragmentActivity activity = getActivity();
        // A null result reaches applyChartData, which shows the error state.
        if(activity == null) {
            return null;
        }

        float currentValue = 0f;
        float heaviestValue = 0f;
        float lowestValue = (float) Integer.MAX_VALUE;

        // Every weight event, sorted by created descending, so entries starts with the newest. The
        // first nonzero weight becomes currentValue. Weights 71, 70, 73 in that order give current
        // 71, heaviest 73 and lowest 70.
        for (WeightEvent weightEvent : ((MainApplication)activity.getApplication()).getDaoSession().getWeightEventDao().queryBuilder().orderDesc(WeightEventDao.Properties.created).build().list()) {
            entries.add(weightEvent);
            if(weightEvent.getWeightForDisplay(activity) >= heaviestValue) {
                heaviestValue = weightEvent.getWeightForDisplay(activity);
            }
            if(weightEvent.getWeightForDisplay(activity) <= lowestValue) {
                lowestValue = weightEvent.getWeightForDisplay(activity);
            }
            if(currentValue == 0f) {
                currentValue = weightEvent.getWeightForDisplay(activity);
            }
        }

        // create a dataset and give it a type
        ArrayList<com.github.mikephil.charting.d.i> yValues = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        float max = 0f;

        final int valuesLastWeek = 7;
        final int valuesLastMonths = 12;
        final int values30Days = 30;

        int labelCount;
        int granularity;

        // Each case walks back from today and inserts labels and points at index 0, so both lists
        // end up oldest first. The x value count-1-i puts today at the highest x. In the week
        // view, i=0 is today at x 6 and i=6 is six days ago at x 0.
        switch (timeRange) {
            case 0:
                labelCount = valuesLastWeek;
                granularity = 1;
                final Map<Integer, String> shortWeekdayNames = WeekdaysDialog.getWeekdayNames(Calendar.SHORT);
                Map<String, WeightEvent> weightMapByDay = new HashMap<>();
                // Only the seven newest entries are mapped by their dotted date. When two share a
                // day, the one put later (the older) replaces the newer. Days without a mapped
                // entry plot 0.
                for (int i = 0; i < valuesLastWeek; i++) {
                    if(entries.size() > i) {
                        WeightEvent weightEvent = entries.get(i);
                        String dayStr = WaterUtils.formatDateDotted(weightEvent.getDate());
                        weightMapByDay.put(dayStr, weightEvent);
                    }
                }

                Calendar currentDate = Calendar.getInstance();
                for (int i = 0; i < valuesLastWeek; i++) {
                    String dayStr = WaterUtils.formatDateDotted(currentDate.getTime());
                    WeightEvent weightEvent = null;
                    float weight = 0f;
                    if (weightMapByDay.containsKey(dayStr)) {
                        weightEvent = weightMapByDay.get(dayStr);
                    }

                    if(weightEvent != null) {
                        weight = weightEvent.getWeightForDisplay(activity);
                        if (weight > max) {
                            max = weight;
                        }
                    }
                    // The weekday name comes from a map keyed by Calendar.DAY_OF_WEEK values.
                    labels.add(0, shortWeekdayNames.get(currentDate.get(Calendar.DAY_OF_WEEK)));
                    yValues.add(0, new com.github.mikephil.charting.d.i(valuesLastWeek-1 - i, weight, null));
                    currentDate.add(Calendar.DAY_OF_MONTH, -1);
                }
                break;

            case 1:
                labelCount = values30Days;
                granularity = 2; // only every second day!
                Map<String, WeightEvent> weightMapByDays = new HashMap<>();
                // Same scheme as the week over the thirty newest entries. Labels are day-of-month
                // numbers, such as "17".
                for (int i = 0; i < values30Days; i++) {
                    if(entries.size() > i) {
                        WeightEvent weightEvent = entries.get(i);
                        String dayStr = WaterUtils.formatDateDotted(weightEvent.getDate());
                        weightMapByDays.put(dayStr, weightEvent);
                    }
                }

                Calendar currentDate2 = Calendar.getInstance();
                for (int i = 0; i < values30Days; i++) {
                    String dayStr = WaterUtils.formatDateDotted(currentDate2.getTime());
                    WeightEvent weightEvent = null;
                    float weight = 0f;
                    if (weightMapByDays.containsKey(dayStr)) {
                        weightEvent = weightMapByDays.get(dayStr);
                    }

                    if(weightEvent != null) {
                        weight = weightEvent.getWeightForDisplay(activity);
                        if (weight > max) {
                            max = weight;
                        }
                    }
                    labels.add(0, "" + currentDate2.get(Calendar.DAY_OF_MONTH));
                    yValues.add(0, new com.github.mikephil.charting.d.i(values30Days-1 - i, weight, null));
                    currentDate2.add(Calendar.DAY_OF_MONTH, -1);
                }
                break;

            case 2:
                labelCount = valuesLastMonths;
                granularity = 1;
                final Map<Integer, String> shortMonthNames = WeekdaysDialog.getMonthNames(Calendar.SHORT);
                Map<String, Averager> weightMapByMonth = new HashMap<>();
                int i=0;
                String currentMonthStr = "0000.00";
                Averager averager = null;
                // Walks entries newest first. A change of month stores the finished averager and
                // opens a new one. The walk stops at the first month change after twelve months
                // are stored, or after index 372. For entries in March, March, February, the first
                // February entry stores March's averager and starts collecting February.
                while (true) {
                    if(i < 31 * 12) {
                        if (entries.size() > i) {
                            WeightEvent weightEvent = entries.get(i);
                            String monthStr = WaterUtils.formatYearMonth(weightEvent.getDate());
                            if (!currentMonthStr.equals(monthStr)) {
                                if (averager != null) {
                                    weightMapByMonth.put(currentMonthStr, averager);
                                }
                                if (weightMapByMonth.size() >= 12) {
                                    break;
                                }
                                currentMonthStr = monthStr;
                                averager = new Averager(weightEvent.getDate());
                            }
                            averager.add(weightEvent.getWeightForDisplay(activity.getApplicationContext()));
                            averager.increment();
                        }
                    } else {
                        break;
                    }
                    i++;
                }
                // add last average
                if (averager != null) {
                    if (averager.sum > 0) {
                        weightMapByMonth.put(currentMonthStr, averager);
                    }
                }

                Calendar currentDate3 = Calendar.getInstance();
                // Looks up each of the last twelve calendar months, current first. Months with no
                // averager plot 0. Labels come from a month-name map keyed by Calendar.MONTH.
                for (i = 0; i < valuesLastMonths; i++) {
                    String monthStr = WaterUtils.formatYearMonth(currentDate3.getTime());
                    Averager av = null;
                    float weight = 0f;
                    if (weightMapByMonth.containsKey(monthStr)) {
                        av = weightMapByMonth.get(monthStr);
                    }

                    if (av != null) {
                        weight = av.average();
                        if (weight > max) {
                            max = weight;
                        }
                    }
                    labels.add(0, shortMonthNames.get(currentDate3.get(Calendar.MONTH)));
                    yValues.add(0, new com.github.mikephil.charting.d.i(valuesLastMonths-1 - i, weight, null));
                    currentDate3.add(Calendar.MONTH, -1);
                }
                break;

            // An unknown timeframe leaves labels and points empty, with the week's label count.
            default:
                labelCount = valuesLastWeek;
                granularity = 1;
                Log.e(TAG, "Unsupported timerange");
        }

        // The full entries list goes to the adapter whatever the timeframe. The labels list is
        // shared by the formatter and ChartData.
        return new ChartData(entries, labelCount, granularity, new LabelFormatter(labels), yValues, labels, max, currentValue, heaviestValue, lowestValue);
    }

    /**
     * Maps an x value to its label by index, wrapping with modulo. With seven labels, 6.0 gives
     * the last label (today) and 8.0 gives index 1.
     */
    public class LabelFormatter implements com.github.mikephil.charting.e.d {

        private ArrayList<String> labels;

        public LabelFormatter(ArrayList<String> labels) {
            this.labels = labels;
        }

        @Override
        public String a(float value, com.github.mikephil.charting.c.a_2 axis) {

            // The int cast truncates, so 2.7 gives index 2.
            return labels.get((int) (value % labels.size()));
        }
    }

    /**
     * Carries everything buildChartData computes on the background thread to applyChartData on the
     * main thread. Lists are held by reference.
     */
    public class ChartData {

        List<WeightEvent> entries;
        ArrayList<com.github.mikephil.charting.d.i> dataPoints;
        com.github.mikephil.charting.e.d valueFormatter;
        int labelCount;
        ArrayList<String> labels;
        int granularity;
        float maxValue;
        float currentValue;
        float heaviestValue;
        float lowestValue;

        public ChartData(List<WeightEvent> entries, int labelCount, int granularity, com.github.mikephil.charting.e.d formatter, ArrayList<com.github.mikephil.charting.d.i> dataPoints, ArrayList<String> labels, float maxValue, float currentValue, float heaviestValue, float lowestValue) {
            this.entries = entries;
            this.labelCount = labelCount;
            this.granularity = granularity;
            this.valueFormatter = formatter;
            this.dataPoints = dataPoints;
            this.labels = labels;
            this.maxValue = maxValue;
            this.currentValue = currentValue;
            this.heaviestValue = heaviestValue;
            this.lowestValue = lowestValue;
        }
    }

    /**
     * Exactly one of loading, retry or the list with its chart is visible. The loading and error
     * states also hide the chart inside the header.
     */
    private void showState(int state) {

        if(state == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
        } else if(state == STATE_ERROR) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            chartLayout.setVisibility(View.GONE);
        } else if(state == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which refresh() needs because it updates views.
     * A LayoutEvent is posted after each reload starts.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HistoryActivity.HistoryChangedEvent event) {
        refresh();
        // Posting sticky means a subscriber that registers later still receives the latest
        // LayoutEvent.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new MainActivity.LayoutEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, such as after OnboardingActivity closes, so the
        // chart and list match the database again.
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so HistoryChangedEvent reloads happen only
        // while started. onResume covers any change missed meanwhile.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
}
