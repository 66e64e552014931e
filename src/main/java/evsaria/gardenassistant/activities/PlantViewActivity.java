/*
 * Shows one plant's details: a header and a four-tab pager, with the plant fetched by the
 * "plant_id" extra. load() shows a loading dialog and requests the plant; on success it stores the
 * plant and calls refresh, which fills the header views and builds the pager and tab icons. The
 * activity keeps references to the tab 0 and tab 2 fragments, either restored by tag or created by
 * the adapter, so it can refresh them after the edit dialog saves and after any activity result.
 * load() starts before the views are looked up, so refresh depends on those view fields being set
 * by the time the success callback runs.
 */
package evsaria.gardenassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.EditPlantDialogFragment;
import evsaria.gardenassistant.activities.fragments.GardenPlantsFragment;
import evsaria.gardenassistant.activities.fragments.PlantImagesFragment;
import evsaria.gardenassistant.activities.fragments.TaskListFragment;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.Plant;

public class PlantViewActivity extends BaseActivity implements EditPlantDialogFragment.PlantEditListener {

    /**
     * These hold the live fragments of tabs 0 and 2 for onGardenPlantSaved and onActivityResult;
     * they are filled either by the tag lookup in onCreate or by createFragment.
     */
    protected GardenPlantsFragment gardenPlantsFragment;
    protected PlantImagesFragment userImagesFragment;

    private GardenPlant gardenPlant;
    private Plant plant;

    private int garden_plant_id;
    private int plant_id;

    TextView plant_group;
    ImageView plant_group_icon;
    TextView plant_name;
    TextView plant_latin_name;

    TabLayout tabLayout;

    ViewPager2 viewPager2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_plant_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.garden_plant_id = getIntent().getIntExtra("garden_plant_id", 0);
        // Defaults to 0 when the extra is missing; load() requests the plant with this id.
        this.plant_id = getIntent().getIntExtra("plant_id", 0);

        // After a re-creation the pager restores tabs 0 and 2 without createFragment, under the
        // tags FragmentStateAdapter gives its pages ("f" and the position).
        this.gardenPlantsFragment = (GardenPlantsFragment) getSupportFragmentManager().findFragmentByTag("f0");
        this.userImagesFragment = (PlantImagesFragment) getSupportFragmentManager().findFragmentByTag("f2");

        // Started before the view fields below are assigned.
        load();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Szczegóły rośliny");
        }

        this.plant_name = findViewById(R.id.plant_name);
        this.plant_latin_name = findViewById(R.id.plant_latin_name);
        this.plant_group_icon = findViewById(R.id.plant_group_icon);
        this.plant_group = findViewById(R.id.plant_group);

        this.tabLayout = findViewById(R.id.tabLayout);
        this.viewPager2 = findViewById(R.id.viewPager);

        GoogleAnaliticsHelper.trackScreen("GardenPlantInfo");
    }

    private void load() {
        // The loading dialog is hidden in both callbacks.
        DialogHelper.getInstance().showLoading(PlantViewActivity.this);

        DataSuccessCallback<Plant> successCallback = new DataSuccessCallback<Plant>() {
            @Override
            public void run() {
                plant = getValue();

                refresh();

                DialogHelper.getInstance().hideLoading();
            }
        };

        DataFailureCallback errorCallback = new DataFailureCallback() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                // On failure the header stays empty and no pager adapter is set.
                showSnackBar("Błąd podczas wczytywania danych rośliny");
            }
        };

        DataManager dm = new DataManager();

        GardenAssistantService service = DataConnection.getService(GardenAssistantService.class);
        dm.call(service.getPlant(plant_id), successCallback, errorCallback);
    }

    private void refresh() {
        // refresh needs a non-null plant and is called only from the load success callback.
        this.plant_name.setText(plant.getName());
        this.plant_latin_name.setText(plant.getLatinName());

        this.plant_group_icon.setImageDrawable(PlantIconHelper.getIcon(plant.getIcon(), plant.getPlantGroup()));
        this.plant_group.setText(plant.getPlantGroup());

        // Each call builds a new adapter and attaches a new TabLayoutMediator for it.
        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(this);
        viewPager2.setAdapter(mViewPagerAdapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Icon positions must match the fragment order in createFragment.
                switch (position) {
                    case 0:
                        tab.setIcon(R.drawable.plants_row_bw);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.tools_bw);
                        break;
                    case 2:
                        tab.setIcon(R.drawable.images_bw);
                        break;
                    case 3:
                        tab.setIcon(R.drawable.images_google);
                        break;
                }
            }
        });
        tabLayoutMediator.attach();
    }

    public class ViewPagerAdapter extends FragmentStateAdapter {

        private PlantViewActivity activity;

        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            activity = (PlantViewActivity) fragmentActivity;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    if(activity.gardenPlantsFragment != null)
                    {
                        return activity.gardenPlantsFragment;
                    }

                    activity.gardenPlantsFragment = GardenPlantsFragment.newInstance(GardenPlantsFragment.VIEW_MODE_PLANT_DETAILS, "", plant.getId(), plant.getName());

                    return activity.gardenPlantsFragment;
                case 1:
                    return TaskListFragment.newInstance(TaskListFragment.MODE_GARDEN_PLANT, plant);
                case 2:
                    if(activity.userImagesFragment != null)
                    {
                        return activity.userImagesFragment;
                    }

                    // The images tab passes 1 as the first argument, while tab 3 passes 2 for the
                    // same plant id.
                    activity.userImagesFragment = PlantImagesFragment.newInstance(1, plant.getId());

                    return activity.userImagesFragment;
                case 3:
                    return PlantImagesFragment.newInstance(2, plant.getId());
            }

            return null;
        }

        @Override
        public int getItemCount() {

            // Four pages, matching the four cases in createFragment and in the tab icon switch.
            return 4;
        }
    }

    /**
     * Opened for a result with request code GardenPlantsFragment.ADD_PLANT_REQUEST.
     */
    public static void Show(FragmentActivity activity, int plant_id, int garden_plant_id) {
        Intent intent = new Intent(activity, PlantViewActivity.class);
        // These are the extras onCreate reads back with a default of 0.
        intent.putExtra("plant_id", plant_id);
        intent.putExtra("garden_plant_id", garden_plant_id);
        activity.startActivityForResult(intent, GardenPlantsFragment.ADD_PLANT_REQUEST);
    }

    @Override
    public void onGardenPlantSaved(GardenPlant gardenPlant) {
        // Reloads the tab 0 list after the edit dialog saves; this uses the stored fragment
        // reference.
        this.gardenPlantsFragment.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result refreshes the images tab, whatever its request or result code; the
        // null check covers a tab that has not been created yet.
        if (userImagesFragment != null)
            userImagesFragment.refresh();
    }
}
