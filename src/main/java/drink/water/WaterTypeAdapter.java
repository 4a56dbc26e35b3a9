/*
 * Shows the drink-type icons available for selection and tracks one selected position. Tapping an
 * icon makes it the selection and rebinds all rows so the highlight moves. getSelectedType returns
 * the string at that position, or null when nothing valid is selected. Each type string is turned
 * into a drawable id through WaterUtils.getDrawableIdFromPath before Glide loads it.
 */
package drink.water;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com500.app.R;

import java.util.List;

public class WaterTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> types;
    /**
     * -1 means no icon is selected.
     */
    private int selectedPosition = -1;

    public WaterTypeAdapter(List<String> types) {
        this.types = types;
    }

    public String getSelectedType() {
        String res = null;
        // Positions outside the list give null. For example, with 3 types, a selected position of
        // 5 or -1 returns null.
        if (selectedPosition >= 0 && selectedPosition < types.size()) {
            res = types.get(selectedPosition);
        }
        return res;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View imageLayout;

        public TypeViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imgView);
            imageLayout = v.findViewById(R.id.waterImageLyt);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_edit_water_type, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TypeViewHolder typeViewHolder = (TypeViewHolder) holder;
        // The selected icon gets the primary-colour background and every other icon gets the
        // normal item background. Both are set on each bind so recycled views stay correct.
        if (selectedPosition == position) {
            typeViewHolder.image.setBackgroundResource(R.color.colorPrimary);
        } else {
            typeViewHolder.image.setBackgroundResource(R.color.colorWaterItemBg);

        }
        final String type = types.get(position);
        int drawableId = WaterUtils.getDrawableIdFromPath(context, type);
        Glide.with(context).load(drawableId).into(typeViewHolder.image);

        typeViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time becomes the selection. Rebinding everything
                // then removes the old highlight and draws the new one.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return types.size();
    }
}
