/*
 * Shows one plant in a dialog and, when the plant has no stored photos yet, fills them in from an
 * image search. show() puts the plant id and the garden plant id (0 when there is none) into the
 * arguments. onCreateView reads them, binds the text views and calls refresh. refresh fetches the
 * plant, and its success callback passes the plant to updateView, which fills the views, keeps the
 * plant in a field and may start the search; the search result reaches addPhotosToPlant, which
 * reads that field. A loading indicator covers the fetch, and a failed fetch closes the dialog.
 */
package evsaria.gardenassistant.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.adapters.PlantImagePreviewAdapter;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.PlantPhotosRequest;
import evsaria.gardenassistant.helpers.GoogleImageSearchHelper;
import evsaria.gardenassistant.helpers.GoogleImageSearchHelper.GoogleImagesItem;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.PlantPhoto;

import java.util.ArrayList;
import java.util.List;

public class PlantInfoDialogFragment extends DialogFragment implements EditPlantDialogFragment.PlantEditListener {
	public static final String TAG = "PlantInfoDialogFragment";
	
	private TextView mPlantName;
	private TextView mPlantLatinName;
	private TextView mPlantGroup;
	private ViewGroup mPlantImagePreviewList;

	/**
	 * Set only by updateView after a successful fetch; until then addPhotosToPlant returns without
	 * sending anything.
	 */
	private Plant plant;
	
	private PlantImagePreviewAdapter plantImagePreviewAdapter;
	private ViewGroup plant_images_grid;
	private View plant_images_container;
	/**
	 * Copied into every PlantPhoto built in addPhotosToPlant; it is 0 when show() was given a null
	 * garden plant.
	 */
	private int garden_plant_id;

		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_plant_info,container);
		
		mPlantName = view.findViewById(R.id.plant_name);
		mPlantLatinName = view.findViewById(R.id.plant_latin_name);
		mPlantGroup = view.findViewById(R.id.plant_group);
		mPlantImagePreviewList = view.findViewById(R.id.plant_image_preview_list);

		Button closeButton = view.findViewById(R.id.close_button);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		

		// Both ids come from the arguments put by show(); Bundle.getInt yields 0 for a key that is
		// absent.
		garden_plant_id = getArguments().getInt("garden_plant_id");
					
		getDialog().setTitle("Szczegóły rośliny");
		// The left-icon feature is requested before its drawable is set, since
		// setFeatureDrawableResource applies to a feature that has been requested.
		getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.my_plants);
		
		int plantId = getArguments().getInt("plant_id");
		
		// Runs after the views are bound, because the asynchronous success path writes into them
		// through updateView.
		refresh(plantId);
		
		GoogleAnaliticsHelper.trackScreen("PlantInfoDialog");

		return view;
	}
	

	
	private void close(){
		dismiss();
	}
	
	private void updateView(Plant plant) {
		this.plant = plant;
		mPlantName.setText(plant.getName());
		mPlantLatinName.setText(plant.getLatinName());
		mPlantGroup.setText(plant.getPlantGroup());

		DataSuccessCallback success_callback = new DataSuccessCallback<GoogleImageSearchHelper.GoogleImagesResponse>() {
			@Override
			public void run() {
				if(getValue().items!=null){
					addPhotosToPlant(getValue().items);
				}
			}
		};
		Runnable failure_callback = new Runnable() {
			@Override
			public void run() {
				
			}
		};
		
		// only search for images when the plant has no stored photos yet
		if(plant.getPhotos().size()>0){
			ArrayList<GoogleImagesItem> old_google_items = new ArrayList<GoogleImagesItem>();
			for(PlantPhoto photo : plant.getPhotos()){
				old_google_items.add(new GoogleImagesItem(photo.getUrl()));
			}
			
		}else{
			GoogleImageSearchHelper.get(plant.getName(), success_callback, failure_callback);
		}
		
		
		

	}
	
	private void addPhotosToPlant(List<GoogleImagesItem> items){
		if(plant!=null){
			// Photos are sent only while the plant holds fewer than 3. All search items then go
			// into one request, however many the search returned.
			if(plant.getPhotos().size() < 3){
				
				PlantPhotosRequest request = new PlantPhotosRequest();
				request.photos = new ArrayList<PlantPhoto>();
				for(GoogleImagesItem item : items){
					// Each photo ties the image link to both the plant id and the garden plant id.
					PlantPhoto photo = new PlantPhoto(plant.getId(), garden_plant_id, item.link);
					request.photos.add(photo);
				}
								
				// The save result is not used, and no failure callback is passed, so the screen
				// does not change either way.
				DataSuccessCallback callback = new DataSuccessCallback<StatusRequest>() {
					
					@Override
					public void run() {
					}
				};
				
				
				DataManager dm = new DataManager();
				GardenAssistantService service = DataConnection.getService(GardenAssistantService.class);
				dm.call(service.addGooglePlantPhotos(request), callback);
			}
		}
	}

	private void refresh(int plant_id) {
		
		// Shown before the request and hidden in both callbacks, so it stays up for exactly the
		// round trip.
		DialogHelper.getInstance().showLoading(getActivity());
		
		DataSuccessCallback success_callback = new DataSuccessCallback<Plant>() {
			@Override
			public void run() {
				updateView(getValue());
				DialogHelper.getInstance().hideLoading();
			}
		};
		DataFailureCallback failure_callback = new DataFailureCallback() {
			@Override
			public void run() {
				DialogHelper.getInstance().hideLoading();
				// With no plant loaded the dialog has nothing to show, so it is dismissed.
				close();
			}
		};
		
		DataManager dm = new DataManager();
		GardenAssistantService service = DataConnection.getService(GardenAssistantService.class);
		dm.call(service.getPlant(plant_id), success_callback, failure_callback);
		
	}
	
	
	public static void show(FragmentManager fm, Plant plant, GardenPlant garden_plant) {
		PlantInfoDialogFragment newFragment = new PlantInfoDialogFragment();
		Bundle arguments = new Bundle();
        arguments.putInt("plant_id", plant.getId());
        // garden_plant may be null. In that case 0 is stored, and addPhotosToPlant passes it on as
        // the garden plant id. plant itself is dereferenced and must not be null.
        if(garden_plant!=null){
        	arguments.putInt("garden_plant_id", garden_plant.id);
        }else{
        	arguments.putInt("garden_plant_id", 0);
        }
        newFragment.setArguments(arguments);
        // The style is set before show(), because the dialog takes its theme when it is built.
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogFullScreen);		
		
		newFragment.show(fm, TAG);
	}


	@Override
	public void onGardenPlantSaved(GardenPlant gardenPlant) {
		
		
	}

}
