/*
 * Lists saved drink types as rows, followed by one trailing "add" row, inside AddWaterActivity,
 * which every click handler casts the Context to. Tapping a row's title or icon records that
 * drink. In edit mode, each row also shows delete and edit buttons. Both the add row and the edit
 * button go through openEditor, which starts EditWaterTypeActivity for a result under
 * AddWaterActivity.editTypeRequestCode. toggleEditMode flips the mode and rebinds every row.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com500.app.R;

import drink.water.data_greendao.DrinkType;

import java.util.List;

public class WaterEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DrinkType> items;
    private Context context;
    private boolean editMode;

    public void toggleEditMode() {
        // The mode is shared by all rows, so notifyDataSetChanged rebinds them all to show or hide
        // the buttons.
        editMode = !editMode;
        notifyDataSetChanged();
    }

    public WaterEntryAdapter(List<DrinkType> items) {
        this.items = items;
    }

    public void setItems(List<DrinkType> entries) {
        this.items = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 marks the add row and 1 marks a drink row. onCreateViewHolder treats any
        // type other than 0 as a drink row.
        int res = 1;
        if (isAddItem(position)) {
            res = 0;
        }
        return res;
    }

    /**
     * The add row sits right after the last drink. With 3 types it is position 3, and with null
     * items it is position 0.
     */
    private boolean isAddItem(int position) {
        int itemCount = 0;
        if (items != null) {
            itemCount += items.size();
        }
        if (itemCount == position) {
            return true;
        }
        return false;
    }

    public class WaterViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView iconImage;
        public ImageView deleteButton;
        public ImageView editButton;

        public WaterViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.txtView);
            iconImage = (ImageView) v.findViewById(R.id.imgView);
            deleteButton = (ImageView) v.findViewById(R.id.deleteBtn);
            editButton = (ImageView) v.findViewById(R.id.editBtn);
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        public View container;

        public AddViewHolder(View v) {
            super(v);
            container = v;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The Context is stored for binding, because Glide, unit formatting and the activity casts
        // all read it.
        context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_add_water_custom, parent, false);
                holder = new AddViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_add_water_standard, parent, false);
                holder = new WaterViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (isAddItem(position)) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            // The click listener is set on every bind, replacing any listener from an earlier bind
            // of the same holder.
            addViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An id of -1 with no image, zero volume and factor 1 opens the editor for a
                    // new drink type.
                    openEditor(-1l, null, 0f, 1f);
                }
            });
            return;
        }

        final WaterViewHolder waterHolder = (WaterViewHolder) holder;
        final DrinkType type = items.get(position);
        // The stored volume is converted to the display unit before formatting, and the unit label
        // is appended after a space.
        String text = WaterUtils.formatNumber(WaterUtils.convertVolumeForDisplay(context, type
                .getVolumeOz())) + " ";

        text += WaterUtils.getVolumeUnitLabel(context);
        float factor = type.getFactor();
        // Only factors below 1 add the percentage in parentheses. A factor above 1 shows nothing
        // extra.
        if (factor < 1) {
            text += " (" + WaterUtils.formatPercent(type.getFactor()) + ")";
        }
        waterHolder.titleText.setText(text);
        if (editMode) {
            waterHolder.deleteButton.setVisibility(View.VISIBLE);
            // Deleting goes to the activity, then reloads the list, then leaves edit mode. That
            // last step rebinds every row with the buttons hidden.
            waterHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AddWaterActivity)context).deleteDrink(type.getId());
                    ((AddWaterActivity)context).reloadDrinks();
                    toggleEditMode();
                }
            });
            waterHolder.editButton.setVisibility(View.VISIBLE);
            waterHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEditor(type.getId(), type.getName(), type.getVolumeOz(), type.getFactor());
                }
            });
        } else {
            // Hiding the buttons here matters because a recycled holder may still show them from a
            // bind made in edit mode.
            waterHolder.deleteButton.setVisibility(View.GONE);
            waterHolder.editButton.setVisibility(View.GONE);
        }

        Glide.with(context).load(type.getIconResId(context)).into(waterHolder.iconImage);

        // The title and the icon both record the same drink, so either one can be tapped.
        waterHolder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddWaterActivity)context).recordDrink(type);
            }
        });
        waterHolder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddWaterActivity)context).recordDrink(type);
            }
        });

    }

    /**
     * The id, image name, volume (stored under raw_quantity_ml) and water factor go to the editor
     * as extras. The "type" extra is set to "DrinkType".
     */
    private void openEditor(Long id, String image, float rawQuantity, float percWater) {
        Intent intent = new Intent(context, EditWaterTypeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("image", image);
        intent.putExtra("raw_quantity_ml", rawQuantity);
        intent.putExtra("perc_water", percWater);
        intent.putExtra("type", "DrinkType");
        ((AppCompatActivity)context).startActivityForResult(intent, AddWaterActivity.editTypeRequestCode);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the trailing add row.
        return items.size() + 1;
    }
}
