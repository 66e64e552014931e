/*
 * Hosts GardenPlantsFragment in the mode given by the "request" extra and sets the toolbar title
 * for that mode. In task-add mode, a chosen plant is sent back to the caller as the result. The
 * fragment is kept in a field so that both a returning add or edit screen and a saved plant dialog
 * can make it reload.
 */
package evsaria.gardenassistant.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.EditPlantDialogFragment;
import evsaria.gardenassistant.activities.fragments.GardenPlantsFragment;
import evsaria.gardenassistant.helpers.GardenPlantsListInterface;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.utils.OnBoardingHelper;

public class GardenPlantsActivity extends BaseActivity
        implements
        GardenPlantsListInterface,
        EditPlantDialogFragment.PlantEditListener {

    private GardenPlantsFragment gardenPlantsFragment;

    /**
     * One of the VIEW_MODE constants of GardenPlantsFragment; the same value is passed to the
     * fragment.
     */
    private int viewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_plants);

        // Without the extra, viewMode is VIEW_MODE_NORMAL and the default title is kept.
        viewMode = getIntent().getIntExtra("request", GardenPlantsFragment.VIEW_MODE_NORMAL);

        // setup back button
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Default title, replaced below for the frost and task-add modes.
        toolbar.setTitle("Twoje rośliny");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // cold sensitive plants mode
        if(viewMode == GardenPlantsFragment.VIEW_MODE_FROST) {
            toolbar.setTitle("Rośliny zagrożone zimnem");
        }
        // plant selection mode
        if(viewMode == GardenPlantsFragment.VIEW_MODE_TASK_ADD) {
            toolbar.setTitle("Zadanie: Wybierz roślinę");
            OnBoardingHelper.showAddPlantTip(this,R.id.garden_plants_add_plant_button);
        }

        gardenPlantsFragment = GardenPlantsFragment.newInstance(viewMode,"",0,"");
        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.garden_plants_fragment_container, gardenPlantsFragment)
                .commit();

        GoogleAnaliticsHelper.trackScreen("GardenPlants");
    }

    @Override
    public void onBackPressed() {
        // Lets a caller in task-add mode tell leaving without a choice apart from a choice.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onGardenPlantChoose(GardenPlant gardenPlant) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("plant_id", gardenPlant.plant.getId());
        resultIntent.putExtra("plant_name",gardenPlant.plant_name);
        resultIntent.putExtra("plant_latin_name",gardenPlant.plant.getLatinName());
        setResult(RESULT_OK,resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returned from adding or editing a plant
        if(requestCode == GardenPlantsFragment.ADD_PLANT_REQUEST) {
            // Reloads whatever the result code is, so a cancelled add also triggers a refresh.
            gardenPlantsFragment.refresh();
        }
    }

    @Override
    public void onGardenPlantSaved(GardenPlant gardenPlant) {
        gardenPlantsFragment.refresh();
    }
}
