package evsaria.gardenassistant.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.PlantViewActivity;
import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.model.Plant;

import java.util.List;

/**
 * Rows of the plant catalogue: name, latin name and group icon. A tap acts by the list's view
 * mode: add mode adds the plant to the garden, choose mode returns it, search mode opens its
 * details. Keeps the activity's list by reference, so the activity notifies after changing it.
 */
public class PlantListAdapter extends ArrayAdapter<Plant> {

    private PlantListActivity activity;
    private int viewMode;

    public PlantListAdapter(PlantListActivity activity, int viewMode, List<Plant> plants) {
        super(activity, 0, plants);
        this.activity = activity;
        this.viewMode = viewMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Plant plant = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.plant_list_item, parent, false);
        }

        TextView name = convertView.findViewById(R.id.plant_name);
        TextView latinName = convertView.findViewById(R.id.plant_latin_name);
        ImageView icon = convertView.findViewById(R.id.plant_group_icon);

        name.setText(plant.getName());
        latinName.setText(plant.getLatinName());
        icon.setImageDrawable(PlantIconHelper.getIcon(plant.getIcon(), plant.getPlantGroup() != null ? plant.getPlantGroup() : ""));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (viewMode) {
                    case PlantListActivity.VIEW_MODE_ADD_PLANT:
                        activity.addPlant(plant);
                        break;
                    case PlantListActivity.VIEW_MODE_CHOOSE:
                        activity.choosePlant(plant);
                        break;
                    default:
                        PlantViewActivity.Show(activity, plant.getId(), 0);
                        break;
                }
            }
        });

        return convertView;
    }
}
