/*
 * Shows fish choices in a RecyclerView, one cell per string in items, where each string is a
 * drawable name or a Glide-loadable model. Cells whose string is in unlockedItems show the fish;
 * the others show a locked overlay and their 1-based number. unlockedItems is null until setData
 * runs, so setData has to come before binding. A tap calls ChooseFishActivity.chooseFish with the
 * cell's string, and the hosting activity's Context is stored at holder creation for binding and
 * lookups.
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

public class FishAdapter extends RecyclerView.Adapter {

    private Context context;
    View headerView, footerView, emptyView, progressView;
    List<String> items;
    HashSet<String> unlockedItems;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((FishViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    class FishViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView numberText;
        public View lockedOverlay;

        public FishViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.fishImage);
            numberText = (TextView) v.findViewById(R.id.fishNumber);
            lockedOverlay = v.findViewById(R.id.fishLocked);
        }
    }

    public FishAdapter(View headerView, View footerView, View emptyView, View progressView, ArrayList<String> items) {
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

    public FishViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // The stored Context is what bindHolder and getDrawableId use. RecyclerView creates a
        // holder before it binds one, so the field is set when they need it.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_fish, viewGroup, false);
        FishViewHolder holder = new FishViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative adapter position means the holder is being removed or rebound, so the
                // tap does nothing.
                if (items == null || holder.getAdapterPosition() < 0) {
                    return;
                }
                // The current adapter position is read, rather than the bind index, so the right
                // fish is chosen even after the list shifts.
                String fish = getItem(holder.getAdapterPosition());
                ((ChooseFishActivity)context).chooseFish(fish);
            }
        });
        return holder;
    }

    public void bindHolder(FishAdapter.FishViewHolder holder, int i) {
        String fish = getItem(i);
        boolean isUnlocked = unlockedItems.contains(fish);
        // GONE collapses the number and the overlay completely once unlocked, unlike INVISIBLE,
        // which would keep their space.
        holder.numberText.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);
        holder.lockedOverlay.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);
        int drawableId = getDrawableId(fish);
        // A packaged drawable with this exact name wins. If there is none (id 0), the non-empty
        // string itself becomes the Glide model.
        if (isUnlocked && drawableId != 0) {
            Glide.with(context).load(drawableId).into(holder.image);
        } else if (isUnlocked && !TextUtils.isEmpty(fish)) {
            Glide.with(context).load(fish).into(holder.image);
        } else {
            // Locked cells clear any recycled image and show their 1-based index, so index 4 shows
            // "5".
            holder.image.setImageResource(0);
            holder.numberText.setText("" + (i + 1));
        }
    }

    private int getDrawableId(String name) {
        // getIdentifier returns 0 when the app package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", WaterUtils.getAppPackageName(context));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
