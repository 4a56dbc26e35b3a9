/*
 * Lists drink records in a RecyclerView between a fixed header row at position 0 and a trailing
 * "add" row, so record i sits at adapter position i + 1 and the count is the list size plus two.
 * getItemViewType picks the row kind from the position. onCreateViewHolder reuses the supplied
 * header view or inflates a row layout, and onBindViewHolder fills record rows with an amount/goal
 * text, a relative date with weekday name, and a percentage ring. Tapping a record row opens the
 * daily history screen for that record's date. context and unit are captured when a holder is
 * created, so binding relies on creation having happened first.
 */
package drink.water;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;

import com500.app.R;

import drink.water.intake.DrinkRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM_SHORT = 2;
    private static int TYPE_ITEM = 3;
    private static int TYPE_ADD = 4;
    View emptyView;
    View placeholderView;
    View retryView;
    View headerView;
    List<DrinkRecord> items;
    String unit;
    private Context context;

    /**
     * Keeps a reference to the given list; rows reflect its later contents only after a data-set
     * change is signalled.
     */
    public HistoryAdapter(View headerView, View emptyView, View placeholderView, View retryView, ArrayList<DrinkRecord> items) {
        this.headerView = headerView;
        this.emptyView = emptyView;
        this.placeholderView = placeholderView;
        this.retryView = retryView;
        this.items = items;
    }

    /**
     * Replaces the list and redraws every row, including the header and add rows.
     */
    public void setItems(List<DrinkRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // Position 0 is the header, so list items are shifted by one.
    private DrinkRecord getItem(int position) {
        return items.get(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here and reused by onBindViewHolder and the click handler below.
        context = parent.getContext();
        unit = WaterUtils.getVolumeUnitLabel(context);
        if (viewType == TYPE_ADD) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_daily_history_add, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return new HistoryItemHolder(view);
        }

        if (viewType == TYPE_HEADER) {
            // Wraps the same headerView instance given to the constructor instead of inflating a
            // layout.
            return new HeaderHolder(headerView);
        }

        View view = null;
        if (viewType == TYPE_ITEM_SHORT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_history, parent, false);
        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_history, parent, false);
        }

        final HistoryItemHolder holder = new HistoryItemHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items == null) {
                    return;
                }

                // A negative adapter position means the holder is no longer bound to a row, so
                // there is no record to open.
                if (holder.getAdapterPosition() < 0) {
                    return;
                }

                // getItem undoes the header offset: a tap on position 3 opens items.get(2).
                DrinkRecord record = getItem(holder.getAdapterPosition());
                DailyHistoryActivity.start(context, record.date.getTime());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {

        // Header and add rows carry no record data, so they need no binding.
        if (isHeaderPosition(position) || isAddPosition(position)) {
            return;
        }

        DrinkRecord item = getItem(position);
        int amountToDisplay = item.getDisplayAmount(context);
        int goal = item.getGoal();
        HistoryItemHolder holder = (HistoryItemHolder) rawHolder;
        holder.consumedText.setText(amountToDisplay + " / " + goal + " " + WaterUtils.getVolumeUnitLabel(context));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.date);
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        holder.dayNumberText.setText(WaterUtils.formatRelativeDate(context, calendar) + ", " + dayName);

        // Float division avoids integer truncation: 1500 of 2000 gives 75, and 2500 of 2000 gives
        // 125, clamped below to 100. A zero goal with a positive amount yields infinity, which
        // rounds to Integer.MAX_VALUE and is clamped to 100; 0 of 0 gives NaN, which rounds to 0.
        int progressToDisplay = Math.round(((float) amountToDisplay / goal) * 100);

        if (progressToDisplay > 100) {
            progressToDisplay = 100;
        }

        holder.progressView.setProgress(progressToDisplay);
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the count is 2, so position 0 is the header and position 1 is the add
        // row.
        if (isAddPosition(position)) {
            return TYPE_ADD;
        }

        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }

        getItem(position);
        return TYPE_ITEM;
    }

    // The "add" row is the last one, after the header and all items.
    private boolean isAddPosition(int position) {
        // With 3 records the count is 5 and the add row is position 4.
        return items != null && (items.size() + 2) - 1 == position;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header and one for the add row.
        return items.size() + 2;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);

        }
    }

    class HistoryItemHolder extends RecyclerView.ViewHolder {
        public TextView dayNumberText;
        public TextView consumedText;
        public CircleProgress progressView;
        public View rootView;

        public HistoryItemHolder(View itemView) {
            super(itemView);
            progressView = (CircleProgress) itemView.findViewById(R.id.drinkProgress);
            dayNumberText = (TextView) itemView.findViewById(R.id.dayNumberTV);
            consumedText = (TextView) itemView.findViewById(R.id.consumedTV);
            this.rootView = itemView;
        }
    }
}
