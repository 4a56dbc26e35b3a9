/*
 * Shows trophy choices in a RecyclerView, one cell per list entry, with no header or footer
 * offset. updateData swaps in both the list and the set of unlocked labels, and each bind checks a
 * trophy's label against that set to choose between a lock icon and the trophy image. The image
 * comes from a drawable resource named after the label, or else from Glide loading the label
 * itself. Tapping a cell hands the label to the hosting TrophyActivity.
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

import com500.app.R;

import drink.water.intake.Choice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TrophyAdapter extends RecyclerView.Adapter {

    private Context context;

    View loadingView;

    View emptyView;

    View headerView;

    View footerView;

    /**
     * The trophies that this adapter is bound to.
     */
    List<Choice> trophies;

    /**
     * Labels of unlocked trophies. Only updateData sets it, so updateData must run before the
     * first bind, because bindTrophy calls contains on it directly.
     */
    HashSet<String> unlockedIds;

    public TrophyAdapter(View headerView, View footerView, View emptyView, View loadingView, ArrayList<Choice> trophies) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.trophies = trophies;
    }

    /**
     * Both references are stored as given and every cell is redrawn.
     */
    public void updateData(List<Choice> trophies, HashSet<String> unlockedIds) {
        this.unlockedIds = unlockedIds;
        this.trophies = trophies;
        notifyDataSetChanged();
    }

    /**
     * Returns a trophy at the given index.
     */
    private Choice getTrophy(int index) {
        return trophies.get(index);
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Holders
    ///////////////////////////////////////////////////////////////////////////

    /**
     * View holder for displaying trophy views.
     */
    class TrophyViewHolder extends RecyclerView.ViewHolder {

        public ImageView trophyImage;
        public ImageView lockImage;
        public TextView trophyNumText;
        public TextView goalReachedText;
        public View lockedLayout;

        public TrophyViewHolder(View itemView) {
            super(itemView);
            trophyImage = (ImageView) itemView.findViewById(R.id.trophyIV);
            lockImage = (ImageView) itemView.findViewById(R.id.lockIV);
            trophyNumText = (TextView) itemView.findViewById(R.id.trophyNumTV);
            goalReachedText = (TextView) itemView.findViewById(R.id.trophyGoalReachedTV);
            lockedLayout = itemView.findViewById(R.id.lockedLyt);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createTrophyViewHolder(viewGroup, viewType);
    }

    public TrophyViewHolder createTrophyViewHolder(ViewGroup viewGroup, int viewType) {
        // Kept for the Glide calls, the resource lookup and the click cast to TrophyActivity.
        // RecyclerView always creates a holder before binding one, so the field is set by the time
        // bindTrophy reads it.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_trophy, viewGroup, false);
        final TrophyViewHolder holder = new TrophyViewHolder(itemView);

        // Set the click listener on the entire view
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is negative when the cell was removed or the data changed
                // before the next layout. Looking that up would index the list with -1.
                if(trophies == null || holder.getAdapterPosition() < 0 ) {
                    return;
                }
                Choice trophy = getTrophy(holder.getAdapterPosition());
                ((TrophyActivity)context).showTrophy(trophy.label);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        bindTrophy((TrophyViewHolder) rawHolder, position);
    }

    /**
     * Binds a trophy to an existing TrophyViewHolder.
     */
    public void bindTrophy(final TrophyViewHolder holder, int position) {

        Choice trophy = getTrophy(position);
        String trophyId = trophy.label;
        
        boolean isUnlocked = unlockedIds.contains(trophyId);

        // Show the trophy drawable if it has been unlocked.
        // Otherwise, show the lock and clear the image.
        holder.lockedLayout.setVisibility(View.VISIBLE);
        holder.lockImage.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);

        // getIdentifier returns 0 when no drawable has this name, which sends an unlocked trophy
        // to the Glide-by-label branch.
        int iconDrawableId = getDrawableId(trophyId);

        // An unlocked trophy named like an existing drawable loads that drawable. An unlocked one
        // with no such drawable but a non-empty label passes the label string to Glide. A locked
        // one gets resource 0, which clears the image so a recycled cell shows no earlier trophy.
        if (isUnlocked && iconDrawableId != 0) {
            com.bumptech.glide.Glide.with(context).load(iconDrawableId).into(holder.trophyImage);
        } else if(isUnlocked && !TextUtils.isEmpty(trophyId)) {
            com.bumptech.glide.Glide.with(context).load(trophyId).into(holder.trophyImage);
        } else {
            holder.trophyImage.setImageResource(0);
        }

        // A value of 3 reads "3 x ".
        holder.trophyNumText.setText(trophy.value + " x ");
        holder.goalReachedText.setText("\n\"" + context.getString(R.string.goal_reached) + "\"");
    }

    private int getDrawableId( String trophyId) {
        return context.getResources().getIdentifier(trophyId,
                "drawable", WaterUtils.getAppPackageName(context));
    }



    @Override
    public int getItemCount() {
        // Positions equal list indices, so getTrophy uses them unchanged.
        return trophies.size();
    }
}
