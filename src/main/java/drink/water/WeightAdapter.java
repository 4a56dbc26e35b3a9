/*
 * Lays out the weight list as a header at position 0, one row per WeightEvent, and a footer at the
 * last position. That is why getItemCount is the list size plus two and getWeight subtracts one.
 * With three entries there are five positions: 1 to 3 map to list indices 0 to 2, and 4 is the
 * footer. The header holder wraps the single header view passed to the constructor, which the
 * fragment fills with its chart and stats. Tapping a row opens OnboardingActivity with that
 * entry's calendar and id.
 */
package drink.water;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.WeightEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The adapter for the list of weight entries.
 */
public class WeightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType only ever returns the header, row and footer values.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_WEIGHT_ITEM = 2;
    private static int TYPE_WEIGHT_ROW = 3;
    private static int TYPE_FOOTER = 4;

    View loadingView;

    View emptyView;

    /**
     * The view to show for the header.
     */
    View headerView;

    View footerView;

    /**
     * The weights that this adapter is bound to.
     */
    List<WeightEvent> weights;

    private Context context;

    String unitName;

    public WeightAdapter(View headerView, View footerView, View emptyView, View loadingView, ArrayList<WeightEvent> weights) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.weights = weights;
    }

    /**
     * The list is stored as given. Header, row and footer positions all follow its new size on the
     * next layout.
     */
    public void setWeights(List<WeightEvent> weights) {
        this.weights = weights;
        notifyDataSetChanged();
    }

    /**
     * Returns a weight entry at the given adapter position.
     */
    private WeightEvent getWeight(int index) {
        // Position 1 reads index 0. Passing the header position 0 would ask for index -1, so
        // callers exclude it.
        return weights.get(index - 1); // skip the header
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Holders
    ///////////////////////////////////////////////////////////////////////////

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * View holder for displaying weight entry views.
     */
    class WeightViewHolder extends RecyclerView.ViewHolder {

        public TextView dayNumberText;
        public TextView weightText;
        public View rootView;

        public WeightViewHolder(View itemView) {
            super(itemView);
            dayNumberText = (TextView) itemView.findViewById(R.id.dayNumberTV);
            weightText = (TextView) itemView.findViewById(R.id.weightTV);
            rootView = itemView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        context = viewGroup.getContext();
        unitName = WaterUtils.getVolumeUnitLabel(context);

        // The footer is inflated from its own layout rather than taken from footerView. Its empty
        // listener makes taps on it do nothing.
        if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_empty_footer, viewGroup, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return new WeightViewHolder(itemView);
        } else if(viewType == TYPE_HEADER) {
            // The header is not inflated: the constructor's view is wrapped as is. The fragment's
            // references into it (chart, stat texts, spinners) therefore stay the ones on screen.
            return new HeaderViewHolder(headerView);
        } else {
            View itemView = null;
            if(viewType == TYPE_WEIGHT_ITEM) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_weight, viewGroup, false);

            } else if(viewType == TYPE_WEIGHT_ROW) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_weight, viewGroup, false);
            }

            final WeightViewHolder holder = new WeightViewHolder(itemView);

            // Set the click listener on the entire view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns on a negative adapter position, which RecyclerView reports for a
                    // cell that is removed or not yet laid out after a data change.
                    if(weights == null || holder.getAdapterPosition() < 0 ) {
                        return;
                    }
                    WeightEvent weightEvent = getWeight(holder.getAdapterPosition());
                    OnboardingActivity.launchWithOptions(context, true, weightEvent.getCalendar(), weightEvent.getId(), false, true);
                }
            });
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {

        // The header and footer carry no per-entry data, so only rows are bound.
        if(!isHeaderPosition(position) && !isFooterPosition(position)) {
            // The position is shifted by one for the header.
            WeightEvent weightEvent = getWeight(position);

            WeightViewHolder holder = (WeightViewHolder) rawHolder;

            float weight = weightEvent.getWeightForDisplay(context);
            holder.weightText.setText(weight + " " + WaterUtils.getWeightUnitLabel(context));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(weightEvent.getDate());
            // The weekday's full name in the device's default locale goes after the relative date,
            // separated by a comma.
            String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

            holder.dayNumberText.setText(WaterUtils.formatRelativeDate(context, calendar) + ", " + dayName);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        } else if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else {
            getWeight(position);
            return TYPE_WEIGHT_ROW;
        }
    }

    private boolean isFooterPosition(final int position) {
        // The last position is size + 1, one past the final row. With no list this is false.
        return weights != null && weights.size() + 2 - 1  == position;
    }

    @Override
    public int getItemCount() {
        // size() is called without a null check, so weights must not be null. The constructor and
        // setWeights both receive lists from the fragment.
        return weights.size() + 2; // weights + header + footer
    }


    /**
     * @param position
     * @return true if the position is the header
     */
    private boolean isHeaderPosition(int position) {
        return position == 0;
    }
}
