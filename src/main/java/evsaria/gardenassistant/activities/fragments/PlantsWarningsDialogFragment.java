/*
 * Lists the plant warnings held by the hosting GardenGridActivity. The list is read once in
 * onCreateView and wrapped in an adapter, with no request of its own. Each row shows a warning's
 * name and description, plus an optional source plant and target plant with their names and icons.
 * show() removes any earlier instance by tag before showing a new one. onResume widens the window
 * to 95% of the screen width and leaves the height as it is.
 */
package evsaria.gardenassistant.activities.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.garden_project.GardenGridActivity;
import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.model.view.PlantWarning;

import java.util.List;

public class PlantsWarningsDialogFragment extends DialogFragment {
	public static final String TAG = "PlantsWarningsDialogFragment";
	
	/**
	 * An earlier dialog under the same tag is removed first, so calling this twice does not stack
	 * two dialogs.
	 */
	public static void show(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();

        //remove a previous instance of the dialog if present
        Fragment prev = manager.findFragmentByTag(PlantsWarningsDialogFragment.TAG);
        if (prev != null) {
            FragmentTransaction ft1 = manager.beginTransaction();
            ft1.remove(prev).commit();
        }

        PlantsWarningsDialogFragment fragment = new PlantsWarningsDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        fragment.show(manager, PlantsWarningsDialogFragment.TAG);
    }
	
    @Override
    public void onResume() {
        super.onResume();
        // Sizing waits until the dialog window exists; a null window leaves the default width.
        Window window = getDialog().getWindow();
        if (window == null) {
			return;
		}
        
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is scaled, e.g. 720 pixels wide gives 684; the height keeps its layout
        // value.
        params.width = (int) Math.round(Resources.getSystem().getDisplayMetrics().widthPixels * 0.95);
        
        window.setAttributes(params);
    }
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_plant_warnings,container);
		
		ListView plantWarningsListView = view.findViewById(R.id.plant_warnings_list);
		// The hosting activity must be a GardenGridActivity, otherwise this cast throws. The
		// adapter shows whatever list getPlantWarnings returns at this moment, and nothing here
		// refreshes it later.
		GardenGridActivity activity = (GardenGridActivity) PlantsWarningsDialogFragment.this.getActivity(); 
		plantWarningsListView.setAdapter(new PlantsWarningsListAdapter(activity.getPlantWarnings()));
		
		Button cancelButton = view.findViewById(R.id.cancel_button);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		getDialog().setTitle("Ostrzeżenia");
		GoogleAnaliticsHelper.trackScreen("PlantWarningsDialog");
		
		return view;
	}
	
	
	
	
	/**
	 * Adapter over the warning list; rows are recycled through convertView, so each call must
	 * write every view it uses.
	 */
	private class PlantsWarningsListAdapter extends BaseAdapter {
		private List<PlantWarning> items;
		
		public PlantsWarningsListAdapter(List<PlantWarning> items){
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public PlantWarning getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				// Inflated against the parent without attaching, so the row keeps its layout
				// parameters from the list.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.plant_warnings_list_item, parent, false);
			}
			
			PlantWarning warning = this.getItem(position);
			
			((TextView)convertView.findViewById(R.id.name)).setText(this.getItem(position).name);
			((TextView)convertView.findViewById(R.id.description)).setText(this.getItem(position).description);
			// plantFrom and plantTo are optional. When one is null, its name and icon views are
			// cleared, so a recycled row shows nothing of its earlier plant.
			if(warning.plantFrom!=null){
				((TextView)convertView.findViewById(R.id.plant_from_name)).setText(warning.plantFrom.getName());
				((ImageView)convertView.findViewById(R.id.plant_from_icon)).setImageDrawable(PlantIconHelper.getIcon(warning.plantFrom.getIcon(), warning.plantFrom.getPlantGroup()));
			} else {
				((TextView)convertView.findViewById(R.id.plant_from_name)).setText("");
				((ImageView)convertView.findViewById(R.id.plant_from_icon)).setImageDrawable(null);
			}
			
			if(warning.plantTo!=null){
				((TextView)convertView.findViewById(R.id.plant_to_name)).setText(warning.plantTo.getName());
				((ImageView)convertView.findViewById(R.id.plant_to_icon)).setImageDrawable(PlantIconHelper.getIcon(warning.plantTo.getIcon(), warning.plantTo.getPlantGroup()));
			} else {
				((TextView)convertView.findViewById(R.id.plant_to_name)).setText("");
				((ImageView)convertView.findViewById(R.id.plant_to_icon)).setImageDrawable(null);
			}
			
			// The same view is returned whether it was freshly inflated or recycled.
			return convertView;
		}
		
		
	}
	
}
