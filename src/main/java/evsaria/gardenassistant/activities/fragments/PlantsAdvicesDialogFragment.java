/*
 * Lists advice for the garden currently selected in the app as an expandable list. Each group row
 * carries an advice name and the icon of its first plant. Each group has a single child holding
 * the HTML description, the names of all affected plants and the sowing data of the first plant,
 * with month codes turned into Roman numerals. show() removes an earlier instance by tag before
 * showing a new one. onCreateView builds the adapter over the shared advices list and calls
 * refresh, whose success callback refills that list in place and notifies the adapter. onResume
 * sizes the window to 95% of the screen in both directions.
 */
package evsaria.gardenassistant.activities.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.response.PlantsAdvicesResponse;
import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.PlantAdvice;

import java.util.ArrayList;
import java.util.List;

public class PlantsAdvicesDialogFragment extends DialogFragment {
	public static final String TAG = "PlantsAdvicesDialogFragment";
	
	private PlantsAdvicesListAdapter adapter;
	/**
	 * The same list object is handed to the adapter in onCreateView and refilled in place by
	 * refresh, so the fragment and the adapter always see the same contents.
	 */
	private List<PlantAdvice> advices = new ArrayList<>();
	
	
	/**
	 * Works with the platform android.app fragment manager. An earlier dialog under the same tag
	 * is removed first, so repeated calls do not stack dialogs.
	 */
	public static void show(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();

        //remove a previous instance of the dialog if present
        Fragment prev = manager.findFragmentByTag(PlantsAdvicesDialogFragment.TAG);
        if (prev != null) {
            FragmentTransaction ft1 = manager.beginTransaction();
            ft1.remove(prev).commit();
        }

        PlantsAdvicesDialogFragment fragment = new PlantsAdvicesDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        fragment.show(manager, PlantsAdvicesDialogFragment.TAG);
    }
	
    @Override
    public void onResume() {
        super.onResume();
        // The window exists only once the dialog is shown, which is why sizing happens here rather
        // than in onCreateView; a null window leaves the default size.
        Window window = getDialog().getWindow();
        if (window == null) {
			return;
		}
        
        WindowManager.LayoutParams params = window.getAttributes();
        // The full display metrics are scaled by 0.95 and rounded, e.g. 1080 x 1920 pixels gives
        // 1026 x 1824.
        params.width = (int) Math.round(Resources.getSystem().getDisplayMetrics().widthPixels * 0.95);
        params.height = (int) Math.round(Resources.getSystem().getDisplayMetrics().heightPixels * 0.95);
        
        window.setAttributes(params);
    }
    
    
	
	private void refresh() {
		
		// Advice is requested for whichever garden the App instance reports as selected when
		// refresh runs.
		int selected_garden = ((App) App.getInstance()).getSelectedGardenId();
		
		DataSuccessCallback callback = new DataSuccessCallback<PlantsAdvicesResponse>() {
			
			@Override
			public void run() {
				// Clearing and refilling keeps the list instance the adapter already holds;
				// setAdvices then mainly triggers notifyDataSetChanged so the rows redraw.
				advices.clear();
				advices.addAll(getValue().advices);
				adapter.setAdvices(advices);
			}
		};
		// On failure the list keeps what it had; before any success that is nothing, so the empty
		// view stays visible.
		DataFailureCallback failureCallback = new DataFailureCallback() {
			
			@Override
			public void run() {
				
			}
		};
		DataManager dm = new DataManager();
		GardenAssistantService service = DataConnection.getService(GardenAssistantService.class);
		dm.call(service.getPlantsAdvices(selected_garden), callback, failureCallback);
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_plants_advices,container);

		ExpandableListView plantAdvicesListView = view.findViewById(R.id.plants_advices_list_view);
		// The empty view is shown whenever the adapter reports no groups, which includes the time
		// before the first response arrives.
		plantAdvicesListView.setEmptyView(view.findViewById(R.id.empty_plants_advices_list));
		adapter = new PlantsAdvicesListAdapter(getActivity(), advices);
		plantAdvicesListView.setAdapter(adapter);
		
		Button cancelButton = view.findViewById(R.id.cancel_button);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		getDialog().setTitle("Porady");
		GoogleAnaliticsHelper.trackScreen("PlantWarningsDialog");
		
		// Called after the adapter is created, because the success callback calls
		// adapter.setAdvices.
		refresh();

		return view;
	}
	
	
	
	
	/**
	 * One group per advice, and each group has exactly one child, which renders the details of
	 * that same advice.
	 */
	public class PlantsAdvicesListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<PlantAdvice> advices;
		
		public PlantsAdvicesListAdapter(Context context, List<PlantAdvice> advices){
			this.context = context;
			this.advices = advices;
		}
		
		public void setAdvices(List<PlantAdvice> advices) {
			this.advices = advices;
			notifyDataSetChanged();
		}
		
		@Override
		public PlantAdvice getGroup(int groupPosition) {
			return advices.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return advices.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are only positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final PlantAdvice advice = getGroup(groupPosition);
			
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.plant_advices_list_group_item, null);
			}
			
			TextView nameTextView = convertView.findViewById(R.id.plant_advice_item_title);
			
			nameTextView.setTypeface(null, Typeface.BOLD);
			
			nameTextView.setText(advice.name);
			// The icon comes from the first plant's icon and group; the check covers both an empty
			// plant list and a null first entry.
			if(advice.plants.size()>0 && advice.plants.get(0)!=null){
				
				Plant plant = advice.plants.get(0);
				
				ImageView plant_advice_item_icon = convertView.findViewById(R.id.plant_advice_item_icon);
				plant_advice_item_icon.setImageDrawable(PlantIconHelper.getIcon(plant.getIcon(), plant.getPlantGroup()));
				
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final PlantAdvice advice = getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.plant_advices_list_item, null);
			}
			
			WebView descriptionWebView = convertView.findViewById(R.id.plant_advice_item_description);
			
			// The description is treated as HTML text; with a null base URL, relative links in it
			// have nothing to resolve against.
			descriptionWebView.loadDataWithBaseURL(null, advice.description, "text/html", "utf-8", null);

			// Every name is followed by ", ", trailing one included: plants Tomato and Basil give
			// "Tomato, Basil, ", and no plants give an empty string.
			String plantList = "";
			for (Plant plant : advice.plants) {
				plantList += plant.getName() + ", ";
			}
			
			TextView affectedPlants = convertView.findViewById(R.id.affected_plants);
			affectedPlants.setText(plantList);
			
			// sowing details are taken from the first affected plant
			if(advice.plants.size() > 0){
				Plant plant = advice.plants.get(0);
				
				TextView mPlantSowingDistanceRows = convertView.findViewById(R.id.plant_sowing_distance_rows);
				TextView mPlantSowingDistancePlants = convertView.findViewById(R.id.plant_sowing_distance_plants);
				TextView mPlantSowingSeedlingTime = convertView.findViewById(R.id.plant_sowing_seedling_time);
				TextView mPlantSowingSeedsTime = convertView.findViewById(R.id.plant_sowing_seeds_time);		
				TextView mPlantFructificationTime = convertView.findViewById(R.id.plant_fructification_time);
				
				// Each field is written only when its value is non-null and non-empty; distances
				// get " cm" appended, so "30" is shown as "30 cm".
				if(plant.getSowingDistancePlants()!=null && plant.getSowingDistancePlants().length() > 0){
					mPlantSowingDistancePlants.setText(plant.getSowingDistancePlants().toString() + " cm");
				}
								
				if(plant.getSowingDistanceRows()!=null && plant.getSowingDistanceRows().length() > 0){
					mPlantSowingDistanceRows.setText(plant.getSowingDistanceRows().toString() + " cm");
				}
				
				
				if(plant.getSowingSeedlingTime() != null && plant.getSowingSeedlingTime().length() > 0){
					mPlantSowingSeedlingTime.setText(getPrettyRomanMonths(plant.getSowingSeedlingTime()));
				}
				
				if(plant.getSowingSeedsTime() != null && plant.getSowingSeedsTime().length() > 0){
					mPlantSowingSeedsTime.setText(getPrettyRomanMonths(plant.getSowingSeedsTime()));
				}
				
				if(plant.getFructificationTime() != null && plant.getFructificationTime().length() > 0){
					mPlantFructificationTime.setText(getPrettyRomanMonths(plant.getFructificationTime()));
				}
			}
					
			
			return convertView;
		}
		
		/**
		 * Maps "1" to "12" onto "I" to "XII", and a trailing A or B onto a "/A" or "/B" suffix,
		 * e.g. "3B" becomes "III/B". Input is upper-cased first, so "3b" matches too. Any other
		 * text, including a number with spaces around it, yields an empty string.
		 */
		private String getRomanMonth(String month){
			
			String month_roman = "";
			switch ( month.toUpperCase() ){
				case "1":
					month_roman = "I";
					break;
				
				case "2":
					month_roman = "II";
					break;
					
				case "3":
					month_roman = "III";
					break;
					
				case "4":
					month_roman = "IV";
					break;
					
				case "5":
					month_roman = "V";
					break;
					
				case "6":
					month_roman = "VI";
					break;
					
				case "7":
					month_roman = "VII";
					break;
					
				case "8":
					month_roman = "VIII";
					break;
					
				case "9":
					month_roman = "IX";
					break;
					
				case "10":
					month_roman = "X";
					break;
					
				case "11":
					month_roman = "XI";
					break;
					
				case "12":
					month_roman = "XII";
					break;
					
				case "1A":
					month_roman = "I/A";
					break;
					
				case "1B":
					month_roman = "I/B";
					break;
					
				case "2A":
					month_roman = "II/A";
					break;
					
				case "2B":
					month_roman = "II/B";
					break;
					
				case "3A":
					month_roman = "III/A";
					break;
					
				case "3B":
					month_roman = "III/B";
					break;
					
				case "4A":
					month_roman = "IV/A";
					break;
					
				case "4B":
					month_roman = "IV/B";
					break;
					
				case "5A":
					month_roman = "V/A";
					break;
					
				case "5B":
					month_roman = "V/B";
					break;	
					
				case "6A":
					month_roman = "VI/A";
					break;
					
				case "6B":
					month_roman = "VI/B";
					break;
					
				case "7A":
					month_roman = "VII/A";
					break;
					
				case "7B":
					month_roman = "VII/B";
					break;
					
				case "8A":
					month_roman = "VIII/A";
					break;
					
				case "8B":
					month_roman = "VIII/B";
					break;	
					
				case "9A":
					month_roman = "IX/A";
					break;
																	
				case "9B":
					month_roman = "IX/B";
					break;
					
				case "10A":
					month_roman = "X/A";
					break;
					
				case "10B":
					month_roman = "X/B";
					break;
					
				case "11A":
					month_roman = "XI/A";
					break;
					
				case "11B":
					month_roman = "XI/B";
					break;
																	
				case "12A":
					month_roman = "XII/A";
					break;
					
				case "12B":
					month_roman = "XII/B";
					break;
				
			}
			
			return month_roman;
		}
		
		
		
		/**
		 * Splits on commas into entries and splits each trimmed entry on "-". For example "4-5, 9"
		 * becomes "IV-V IX ", with a space after every entry. Spaces next to "-" are not trimmed,
		 * so "4 - 5" maps each side to an empty string and gives "- ". An entry with more than one
		 * "-" uses only its first two parts.
		 */
		private String getPrettyRomanMonths(String months){
			
			months = months.trim();
			
			String months_array[] = months.split(",");
			String months_output = "";
			
			
			for(String month_pair : months_array){
				String month_array[] = month_pair.trim().split("-");
				if(month_array.length == 1){
					months_output += getRomanMonth(month_array[0]);
				}else{
					months_output += getRomanMonth(month_array[0]) + "-" + getRomanMonth(month_array[1]);
				}
				months_output += " ";
			}
			
			
			return months_output;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows only display details and never take selection.
			return false;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every advice has exactly one child, and getChild returns the advice itself, not a
			// separate item.
			return 1;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return this.advices.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
	}
}
