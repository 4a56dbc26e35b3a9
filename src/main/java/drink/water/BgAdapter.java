/*
 * Shows background choices in a RecyclerView, one cell per string in items, where each string is
 * either a drawable resource name or something Glide can load directly. A cell shows its picture
 * only if its exact string is in unlockedItems; otherwise it shows a locked overlay and its
 * 1-based position. setData must run before the first bind, because unlockedItems stays null until
 * then and bindHolder reads it. Taps hand the string to ChooseBgActivity.chooseBackground, so the
 * adapter must sit in that activity, whose Context createHolder stores for the later steps.
 */
package drink.water;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com500.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BgAdapter extends RecyclerView.Adapter {

    private Context context;
    View headerView, footerView, emptyView, progressView;
    List<String> items;
    HashSet<String> unlockedItems;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((BgViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    class BgViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView numberText;
        public View lockedOverlay;

        public BgViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.bgImage);
            numberText = (TextView) v.findViewById(R.id.bgNumber);
            lockedOverlay = v.findViewById(R.id.bgLocked);
        }
    }

    public BgAdapter(View headerView, View footerView, View emptyView, View progressView, ArrayList<String> items) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.emptyView = emptyView;
        this.progressView = progressView;
        this.items = items;
    }

    public void setData(List<String> items, HashSet<String> unlockedItems) {
        this.unlockedItems = unlockedItems;
        this.items = items;
        notifyDataSetChanged();
    }

    private String getItem(int position) {
        return items.get(position);
    }

    public BgAdapter.BgViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // The Context is stored here because bindHolder and getDrawableId both read it.
        // RecyclerView always creates a holder before binding one, so it is set by the time they
        // run.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_bg, viewGroup, false);
        BgViewHolder holder = new BgAdapter.BgViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is negative (NO_POSITION) while the holder is being removed
                // or the data is being swapped, and a tap in that window is ignored.
                if (items == null || holder.getAdapterPosition() < 0) {
                    return;
                }
                // The item is taken at the holder's current adapter position, not the index it was
                // bound with, so a tap still picks the right background after the list shifts.
                String bg = getItem(holder.getAdapterPosition());
                ((ChooseBgActivity)context).chooseBackground(bg);
            }
        });
        return holder;
    }

    public void bindHolder(BgAdapter.BgViewHolder holder, int i) {
        String bg = getItem(i);
        boolean isUnlocked = unlockedItems.contains(bg);
        holder.numberText.setVisibility(isUnlocked ? View.INVISIBLE : View.VISIBLE);
        holder.lockedOverlay.setVisibility(isUnlocked ? View.INVISIBLE : View.VISIBLE);
        int drawableId = getDrawableId(bg);
        // A name that matches a packaged drawable is loaded by resource id. getDrawableId gives 0
        // when there is no match, and then a non-empty string is handed to Glide as the model
        // itself.
        if (isUnlocked && drawableId != 0) {
            Glide.with(context).load(drawableId).into(holder.image);
        } else if (isUnlocked && !TextUtils.isEmpty(bg)) {
            Glide.with(context).load(bg).into(holder.image);
        } else {
            // Locked or empty cells clear the image so a recycled holder does not keep the
            // previous picture. For example, index 0 shows "1".
            holder.image.setImageResource(0);
            holder.numberText.setText("" + (i + 1));
        }
    }

    private int getDrawableId(String name) {
        // getIdentifier searches the "drawable" type of the package that WaterUtils names and
        // returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, "drawable", WaterUtils.getAppPackageName(context));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
