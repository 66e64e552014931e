/*
 * Shows images of one plant in a two-column grid, either sample search images or the user's own
 * photos, with own photos offered only when the subscription is purchased. onCreateView wires the
 * buttons and calls setupView, which sets visibility and hint text for the mode and purchase
 * state. onViewCreated calls load, which fetches both lists, keeps the one for the mode, and calls
 * refresh to rebuild the grid. Adding a photo takes three steps: the add button opens a
 * garden-plant chooser with this fragment as callback, onGardenPlantChoose stores the choice and
 * starts the image picker, and onActivityResult uploads the picked file and reloads. A return from
 * the purchase screen runs setupView again.
 */
package evsaria.gardenassistant.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.InAppBillingActivity;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.response.PlantImagesResponse;
import evsaria.gardenassistant.helpers.GardenPhotosHelper;
import evsaria.gardenassistant.helpers.GardenPlantsListInterface;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.Image;
import evsaria.gardenassistant.utils.PopupImageHelper;
import evsaria.gardenassistant.utils.PurchaseManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PlantImagesFragment extends Fragment implements GardenPlantsListInterface {
    public static final int MODE_USER_IMAGES = 1;
    public static final int MODE_GOOGLE_IMAGES = 2;

    /**
     * Request code for InAppBillingActivity; onActivityResult uses it to re-check the purchase.
     */
    private final static int PURCHASE_REQUEST = 32343;
    private int mode = MODE_GOOGLE_IMAGES;
    private int plant_id;
    /**
     * Replaced as a whole by load; it stays empty until the first successful response.
     */
    private List<Image> items = new ArrayList<>();
    private ViewGroup plant_image_preview_list;
    private TextView hintDescription;
    private Button goToExtensionsButton;
    private Button addImageButton;

    /**
     * Set in onGardenPlantChoose before the picker starts and read when the picked image comes
     * back.
     */
    private GardenPlant selected_garden_plant;

    public static PlantImagesFragment newInstance(int mode, int plant_id) {
        PlantImagesFragment fragment = new PlantImagesFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("plant_id", plant_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment keeps MODE_GOOGLE_IMAGES and plant_id 0.
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
            plant_id = getArguments().getInt("plant_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.plant_images_fragment_layout, container, false);

        plant_image_preview_list = v.findViewById(R.id.plant_image_preview_list);
        goToExtensionsButton = v.findViewById(R.id.go_to_extensions);
        goToExtensionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InAppBillingActivity.class);
                startActivityForResult(intent, PURCHASE_REQUEST);
            }
        });

        addImageButton = v.findViewById(R.id.add_image_button);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is limited to this plant and calls back onGardenPlantChoose on this
                // fragment.
                ChooseGardenPlantDialogFragment.Show((getParentFragmentManager()), plant_id, PlantImagesFragment.this);
            }
        });

        hintDescription = v.findViewById(R.id.hint_description);

        setupView();
        return v;
    }

    /**
     * May run again after a purchase, so each branch sets every control's visibility explicitly.
     */
    private void setupView() {
        if (this.mode == MODE_GOOGLE_IMAGES){
            addImageButton.setVisibility(View.GONE);
        }

        if (this.mode == MODE_USER_IMAGES) {

            // The subscription check decides whether the user can add photos or is sent to the
            // purchase screen instead.
            if (PurchaseManager.getInstance().isProductPurchased("gardenassistant.sku.subscription")) {

                addImageButton.setVisibility(View.VISIBLE);
                goToExtensionsButton.setVisibility(View.GONE);

                hintDescription.setText("Możesz dodać zdjęcia swoich roślin");
                plant_image_preview_list.setVisibility(View.VISIBLE);
            } else {

                addImageButton.setVisibility(View.GONE);
                goToExtensionsButton.setVisibility(View.VISIBLE);


                hintDescription.setText("Dodawanie zdjęć własnych roślin by śledzić ich rozwój dostępne jest tylko w subskrypcji");
                plant_image_preview_list.setVisibility(View.GONE);
            }

        } else {
            hintDescription.setText("Przykładowe zdjęcia rośliny wg wyszukań w Google");
            addImageButton.setVisibility(View.GONE);
            goToExtensionsButton.setVisibility(View.GONE);

        }
    }


    /**
     * The failure callback is empty, so a failed request leaves the current items and grid as they
     * are.
     */
    private void load() {

        DataSuccessCallback successHandler = new DataSuccessCallback<PlantImagesResponse>() {
            @Override
            public void run() {
                // The response carries both lists; the mode decides which one is shown.
                if (mode == MODE_GOOGLE_IMAGES) {
                    items = getValue().google;

                }
                if (mode == MODE_USER_IMAGES) {
                    items = getValue().user;
                }
                refresh();
            }
        };

        DataFailureCallback failureHandler = new DataFailureCallback() {
            @Override
            public void run() {

            }
        };

        int currentGardenId = ((App)App.getInstance()).getSelectedGardenId();
        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).getPlantImages(currentGardenId, plant_id), successHandler, failureHandler);
    }

    /**
     * Removes every row and builds it again from items, two images per row: for 5 images i runs 0,
     * 2 and 4, giving three rows, and the last row's second slot is hidden.
     */
    public void refresh() {
        // Thumbnails are fetched through the same OkHttp client as the data calls, by the app's
        // one image loader.
        Picasso picasso = PopupImageHelper.getImageLoader(getContext());

        plant_image_preview_list.removeAllViews();
        for (int i=0; i<items.size(); i+=2) {
            View grid_image_item = getLayoutInflater().inflate(R.layout.grid_image_item, plant_image_preview_list, false);

            ImageView image1View = grid_image_item.findViewById(R.id.image1_view);
            ImageView image2View = grid_image_item.findViewById(R.id.image2_view);

            Image image1 = items.get(i);
            picasso.load(image1.thumb_url).placeholder(R.drawable.loading).into(image1View);
            TextView image1Description = grid_image_item.findViewById(R.id.image1_description);
            image1Description.setText(image1.description);

            // The grid shows the thumbnail, while a tap opens the full-size url.
            image1View.setOnClickListener(view -> {
                PopupImageHelper.show(getActivity(), image1.url);
            });


            if (items.size() > i + 1)  {
                Image image2 = items.get(i + 1);
                picasso.load(image2.thumb_url).placeholder(R.drawable.loading).into(image2View);
                TextView image2Description = grid_image_item.findViewById(R.id.image2_description);
                image2Description.setText(image2.description);
                image2View.setOnClickListener(view -> {
                    PopupImageHelper.show(getActivity(), image2.url);
                });

            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space in the odd last row.
                image2View.setVisibility(View.INVISIBLE);
            }

            plant_image_preview_list.addView(grid_image_item);
        }
    }

    /**
     * load runs here because its success path calls refresh, which needs plant_image_preview_list
     * from onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks the purchase whatever the result code, since setupView reads the purchase
        // state itself.
        if (requestCode == PURCHASE_REQUEST) {
            setupView();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE) {
            //Image Uri will not be null for RESULT_OK
            Uri fileUri = data.getData();


            try {
                // The content URI is opened as a stream for GardenPhotosHelper, whose completion
                // callback reloads the images so the new photo appears.
                InputStream inputStream = getContext().getContentResolver().openInputStream(fileUri);
                GardenPhotosHelper.addPhotoToPlant(getContext(), selected_garden_plant.id, inputStream, () -> load());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGardenPlantChoose(GardenPlant selected_garden_plant) {

        this.selected_garden_plant = selected_garden_plant;

        // The picker result comes back through onActivityResult under ImagePicker.REQUEST_CODE.
        ImagePicker.Companion.with(this)
                .crop()
                .compress(1024)            //Final image size will be less than 1 MB(Optional)
                .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080(Optional)
                .start();
    }
}
