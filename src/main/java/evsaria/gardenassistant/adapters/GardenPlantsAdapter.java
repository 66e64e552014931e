/*
 * Turns each GardenPlant in the fragment's list into a row and routes the row's taps back to
 * GardenPlantsFragment. On every bind the adapter asks the fragment for its current view mode. In
 * the choosing modes the row becomes a whole-row picker; in the others it shows its info, edit and
 * delete buttons. A mode change therefore reaches a row only when that row is bound again.
 */
package evsaria.gardenassistant.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.GardenPlantsFragment;
import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.model.GardenPlant;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the garden's plantings: icon, plant name, count and planting date. In the choosing modes
 * (garden project, task plant, choose) a tap on the row reports the planting to the fragment;
 * in the other modes the row's info, edit and delete buttons call the fragment. Keeps the
 * fragment's list by reference, so the fragment notifies after changing it.
 */
public class GardenPlantsAdapter extends RecyclerView.Adapter<GardenPlantsAdapter.ViewHolder> {

    /**
     * actions is shown or hidden as a single view by mode, and the three button listeners are set
     * only in the non-choosing branch.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView count;
        public TextView plantingDate;
        public View actions;
        public View infoButton;
        public View editButton;
        public View deleteButton;

        public ViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.garden_plant_icon);
            this.name = v.findViewById(R.id.garden_plant_name);
            this.count = v.findViewById(R.id.garden_plant_count);
            this.plantingDate = v.findViewById(R.id.garden_plant_planting_date);
            this.actions = v.findViewById(R.id.garden_plant_actions);
            this.infoButton = v.findViewById(R.id.garden_plant_info_button);
            this.editButton = v.findViewById(R.id.garden_plant_edit_button);
            this.deleteButton = v.findViewById(R.id.garden_plant_delete_button);
        }
    }

    private List<GardenPlant> items;
    private GardenPlantsFragment fragment;

    public GardenPlantsAdapter(List<GardenPlant> items, GardenPlantsFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * The modes in which the list only picks a planting for the caller.
     */
    private boolean isChoosing() {
        // The mode is read on each call rather than cached, so every bind follows the fragment's
        // current mode.
        int mode = fragment.getViewMode();
        return mode == GardenPlantsFragment.VIEW_MODE_GARDEN_PROJECT
                || mode == GardenPlantsFragment.VIEW_MODE_TASK_ADD
                || mode == GardenPlantsFragment.VIEW_MODE_CHOOSE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.garden_plant_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GardenPlant item = items.get(position);

        // The group passed to the helper is never null: a missing plant gives a null icon and an
        // empty group, and a plant with no group gives an empty group.
        if (item.plant != null) {
            holder.icon.setImageDrawable(PlantIconHelper.getIcon(item.plant.getIcon(), item.plant.getPlantGroup() != null ? item.plant.getPlantGroup() : ""));
        } else {
            holder.icon.setImageDrawable(PlantIconHelper.getIcon(null, ""));
        }

        // plant_name takes precedence over the plant's own name. For example, plant_name "Tomato"
        // with a label of "Bed A" shows "Tomato (Bed A)", while a label that is empty or equal to
        // "Tomato" shows just "Tomato".
        String name = item.plant_name;
        if (name == null && item.plant != null) {
            name = item.plant.getName();
        }
        // The planting's own label, if it differs from the plant name, follows it.
        if (item.name != null && !item.name.isEmpty() && !item.name.equals(name)) {
            name = name + " (" + item.name + ")";
        }
        holder.name.setText(name);

        holder.count.setText("Ilość: " + item.count);

        if (item.getPlantingDate() != null) {
            // Uses medium style in the device's default locale, whatever the language of the fixed
            // label text.
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            holder.plantingDate.setText("Posadzono: " + df.format(item.getPlantingDate()));
            holder.plantingDate.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden because a recycled row may still hold the
            // previous planting's date.
            holder.plantingDate.setText("");
            holder.plantingDate.setVisibility(View.GONE);
        }

        // Both branches set the row's click state and the visibility of actions, so a recycled row
        // never keeps the behaviour of the other mode.
        if (isChoosing()) {
            holder.actions.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.onGardenPlantChoose(item);
                }
            });
        } else {
            holder.actions.setVisibility(View.VISIBLE);
            // A recycled row may still carry the choose listener from a bind in a choosing mode.
            // setClickable(false) must come after this call, because Android's setOnClickListener
            // makes the view clickable even when given null.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);

            // Each button hands the bound planting straight to the matching fragment handler.
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.onPlantInfo(item);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.onPlantEdit(item);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.onPlantDelete(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
