/*
 * Lists one day's drink events as rows, followed by one extra "add" row at index entries.size(),
 * which is why getItemCount is entries.size() + 1. Each event row shows its formatted volume plus
 * the unit label, a percentage when its water factor is not exactly 1, the time of day, and an
 * icon resolved from the event's type name. Tapping an event row sends its id, type, amount,
 * volume, factor and date to DailyHistoryActivity.startEditEvent, so the adapter must be hosted
 * there. createHolder refreshes context and currentUnit, and bindHolder reads both.
 */
package drink.water;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyHistoryAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType chooses between these codes. Both item codes inflate the same small row
     * layout, and only the add code gets its own layout.
     */
    private static int VIEW_TYPE_ITEM = 2;
    private static int VIEW_TYPE_ITEM_ALT = 3;
    private static int VIEW_TYPE_ADD = 4;

    private Context context;
    View headerView, footerView, emptyView, loadingView;
    List<DrinkEvent> entries;
    String currentUnit;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((DailyViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    class DailyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView actionIcon;
        public TextView titleText;
        public TextView timeText;
        public TextView percentText;
        public LinearLayout loadingLayout;

        public DailyViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.categoryImg);
            actionIcon = (ImageView) v.findViewById(R.id.actionIV);
            titleText = (TextView) v.findViewById(R.id.categoryTitleTxt);
            timeText = (TextView) v.findViewById(R.id.timeTV);
            percentText = (TextView) v.findViewById(R.id.waterPerc);
            loadingLayout = (LinearLayout) v.findViewById(R.id.loadingImageLyt);
        }
    }

    public DailyHistoryAdapter(View headerView, View footerView, View emptyView, View loadingView, ArrayList<DrinkEvent> drinks) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.entries = drinks;
    }

    public void setEntries(List<DrinkEvent> drinks) {
        this.entries = drinks;
        notifyDataSetChanged();
    }

    private DrinkEvent getEntry(int position) {
        return entries.get(position);
    }


    public DailyViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        // The unit label is cached when a holder is created, and bindHolder appends this cached
        // value to every volume.
        currentUnit = WaterUtils.getVolumeUnitLabel(context);
        View view = null;
        if (viewType == VIEW_TYPE_ADD) {

            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_daily_history_add, viewGroup, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The add row returns here, so it never gets the edit-event listener attached below.
            return new DailyHistoryAdapter.DailyViewHolder(view);

        }


        // Only item view types reach this point, because the add type returned above.
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_daily_history_small, viewGroup, false);

        } else if (viewType == VIEW_TYPE_ITEM_ALT) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_daily_history_small, viewGroup, false);
        }



        final DailyViewHolder holder = new DailyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A negative adapter position means the row is mid-removal or mid-change, so the
                // tap is dropped rather than reading a stale index.
                if (entries == null || holder.getAdapterPosition() < 0) {
                    return;
                }
                DrinkEvent event = getEntry(holder.getAdapterPosition());
                ((DailyHistoryActivity) context).startEditEvent(context, event.getId(), event.getTypeName(), event.getAmount(),
                        event.getVolume(), event.getFactor(), event.getDate());
            }
        });

        return holder;
    }

    public void bindHolder(DailyViewHolder holder, int i) {
        // The add row has no DrinkEvent behind it, and calling getEntry(entries.size()) would be
        // out of range.
        if (isAddPosition(i)) {
            return;
        }

        DrinkEvent event = getEntry(i);

        // The unit label is appended after one space, so a formatted volume "250" with label L
        // becomes "250 L".
        String volumeString = event.formatVolume(context);
        volumeString += " " + currentUnit;

        // This tests factor != 1 as two comparisons. A factor of 0.8 or 1.2 shows the percent,
        // exactly 1.0 hides it, and NaN also hides it because both comparisons are false.
        if (event.getFactor() > 1 || event.getFactor() < 1) {
            holder.percentText.setVisibility(View.VISIBLE);
            holder.percentText.setText(WaterUtils.formatPercent(event.getFactor()));
        } else {
            holder.percentText.setVisibility(View.GONE);
        }

        holder.titleText.setText(volumeString);
        // Hour and minute come from a Calendar in the device's default time zone and locale.
        Calendar c = Calendar.getInstance();
        c.setTime(event.getDate());
        String timeStr = WaterUtils.formatTime(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

        holder.timeText.setText(timeStr);

        // getDrawableId reduces the type name to a bare file name before looking it up, so
        // path-style names can match packaged drawables.
        int drawableId = getDrawableId(event.getTypeName());
        if (drawableId != 0) {
            Glide.with(context).
                    load(drawableId).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure as it normally would,
                            // and the loading layout stays visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The loading spinner is hidden only after a successful load.
                            // Returning false still lets Glide put the drawable into holder.image.
                            holder.loadingLayout.setVisibility(View.GONE);
                            return false;
                        }
                    }).
                    into(holder.image);
        } else if (!TextUtils.isEmpty(event.getTypeName())) {
            // When no packaged drawable matches, the raw type name is given to Glide as a path or
            // URI model.
            Glide.with(context).
                    load(event.getTypeName()).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.loadingLayout.setVisibility(View.GONE);
                            return false;
                        }
                    }).
                    into(holder.image);
        } else {
            // With no type name there is nothing to load, so the image is cleared to avoid
            // leftover art from a recycled row.
            holder.image.setImageResource(0);
        }

    }

    private int getDrawableId(String typeName) {
        try {
            // The file name is taken after the last '/', and then the extension after the last '.'
            // is cut off, so "a/b/glass.png" gives "glass". A name with no '/' is kept whole.
            String name = typeName.substring(typeName.lastIndexOf('/') + 1, typeName.length());
            // A name with no '.' makes lastIndexOf return -1, and substring(0, -1) throws. That
            // exception, and the one a null typeName causes, are caught below and give 0.
            name = name.substring(0, name.lastIndexOf('.'));
            int res = context.getResources().getIdentifier(name, "drawable", WaterUtils.getAppPackageName(context));
            if (res != 0) {
                return res;
            }
        } catch (Exception ex) {
        }
        return 0;
    }


    @Override
    public int getItemViewType(int position) {

        // The trailing add row gets its own type, and every other in-range position is an event
        // row of type ITEM_ALT.
        if (isAddPosition(position)) {
            return VIEW_TYPE_ADD;
        }
        getEntry(position);
        return VIEW_TYPE_ITEM_ALT;
    }

    /**
     * Returns false for every position, including the add row.
     */
    public boolean isSelectable(int position) {
        if (isAddPosition(position)) {
            return false;
        }
        getEntry(position);
        return false;
    }

    private boolean isAddPosition(int position) {
        // When entries is null, no position counts as the add row.
        if (entries == null) {
            return false;
        }
        return entries.size() == position;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the trailing add row.
        return entries.size() + 1;
    }
}
