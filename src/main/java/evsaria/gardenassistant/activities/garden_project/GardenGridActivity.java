/*
 * Runs the editor for the selected garden's grid in one of two modes taken from the intent:
 * marking what each cell is used for, or placing plants. onCreate reads the mode and an optional
 * purpose filter, then hands the shared GardenProjectManager's shape and grid to the surface view,
 * with this activity as its listener. It also wires the bottom sheet for that mode, which holds
 * either the plant list fragment or the purpose and stroke pickers. The surface view asks this
 * activity whether a plant may be toggled, and grid changes refresh the neighbour-warnings icon.
 * An autosave runs 10 s after start and is rescheduled after each successful save, while back or
 * up does a final save and then closes the screen.
 */
package evsaria.gardenassistant.activities.garden_project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.fragments.EditPlantDialogFragment;
import evsaria.gardenassistant.activities.fragments.GardenPlantsFragment;
import evsaria.gardenassistant.activities.fragments.PlantsWarningsDialogFragment;
import evsaria.gardenassistant.databinding.ActivityGardenGridBinding;
import evsaria.gardenassistant.helpers.GardenPlantsListInterface;
import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.helpers.PlantRelationsHelper;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.view.PlantWarning;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.HelpDialog;

import java.util.List;

public class GardenGridActivity extends BaseActivity implements
        EditPlantDialogFragment.PlantEditListener, GardenGridSurfaceView.GardenGridListener,
        GardenPlantsListInterface {

    /**
     * Lies outside the purpose ids 0..6 of GardenGridPurposeStyle, so it means no purpose filter
     * at all.
     */
    public static final int PURPOSE_MODE_ALL = -1;

    /**
     * Lets onActivityResult tell the plant-list result apart from other results.
     */
    private static final int ADD_PLANT_FROM_GRID_REQUEST = 4325;

    private GardenGridSurfaceView gardenGridSurfaceView;
    /**
     * Replaced in onCreate from the intent, whose default is MODE_PURPOSE, not this MODE_PLANTS.
     */
    private int gridMode = GardenGridSurfaceView.MODE_PLANTS;
    /**
     * Either PURPOSE_MODE_ALL or a purpose id. Only VEGETABLES changes the title, the plant-list
     * filter and where plants may go.
     */
    private int purposeMode = PURPOSE_MODE_ALL;

    private View bottomSheet;
    private View bottomSheetHeader;
    /**
     * Drives whichever bottom sheet onCreate picked for the mode.
     */
    BottomSheetBehavior sheetBehavior;

    ImageView selectedPurposeType;
    ImageView selectedPurposeSize;
    ImageView selectedPlantIcon;
    TextView selectedPlantName;
    TextView plantsBottomSheetTitle;

    /**
     * Holds the single pending autosave. save clears it before saving and only re-posts after a
     * successful autosave.
     */
    Handler autoSaveHandler;

    GardenPlantsFragment gardenPlantsFragment;
    GardenProjectManager gardenProjectManager;
    PlantRelationsHelper prHelper;

    private ActivityGardenGridBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_garden_grid);

        // Without a selected garden (id 0 or less) the screen closes here, before any of the views,
        // helpers or autosave below are set up.
        if (((App)AppBase.getInstance()).getSelectedGardenId() <= 0) {
            finish();
            return;
        }

        gardenProjectManager = GardenProjectManager.getInstance();

        // A missing extra means purpose marking over all purposes.
        gridMode = getIntent().getIntExtra("mode", GardenGridSurfaceView.MODE_PURPOSE);
        purposeMode = getIntent().getIntExtra("purpose_mode", PURPOSE_MODE_ALL);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_garden_grid);
        // Passes the purpose filter to the layout's data binding so its bindings can depend on it.
        binding.setPurposeMode(purposeMode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Only PURPOSE_MODE_ALL and VEGETABLES set a title; any other purpose keeps the layout's
        // own title.
        if (gridMode == GardenGridSurfaceView.MODE_PURPOSE) {
            if (purposeMode == PURPOSE_MODE_ALL) toolbar.setTitle("Zaznacz przeznaczenie");
            else if (purposeMode == GardenGridPurposeStyle.VEGETABLES) toolbar.setTitle("Zaznacz warzywniak");
        } else {
            if (purposeMode == PURPOSE_MODE_ALL) toolbar.setTitle("Zasadź rośliny");
            else if (purposeMode == GardenGridPurposeStyle.VEGETABLES) toolbar.setTitle("Zasadź warzywa");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gardenGridSurfaceView = findViewById(R.id.garden_grid_surface_view);
        gardenGridSurfaceView.init(gardenProjectManager.getGardenShape(), gardenProjectManager.getGardenGrid(), gridMode, this);

        // A tap on the grid surface collapses whichever sheet is open.
        gardenGridSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { hideBottomSheet(); }
        });

        if (gridMode == GardenGridSurfaceView.MODE_PLANTS) {
            bottomSheet = findViewById(R.id.garden_grid_plants_bottom_sheet);
            bottomSheetHeader = findViewById(R.id.garden_grid_plants_bottom_sheet_header);

            // A fresh screen builds the plant list. With VEGETABLES it passes the vegetable filter
            // string, and otherwise an empty one, so the list is unfiltered.
            if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
                gardenPlantsFragment = GardenPlantsFragment.newInstance(
                        GardenPlantsFragment.VIEW_MODE_GARDEN_PROJECT,
                        purposeMode != PURPOSE_MODE_ALL && purposeMode == GardenGridPurposeStyle.VEGETABLES ? "warzywa" : "",
                        0,
                        ""
                );
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, gardenPlantsFragment).commit();
            } else {
                // A recreated screen takes back the plant list its fragment manager restored.
                gardenPlantsFragment = (GardenPlantsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            }

            bottomSheet.setVisibility(View.VISIBLE);

            TextView zoomHint = findViewById(R.id.garden_grid_plants_zoom_hint_text);
            zoomHint.setVisibility(View.VISIBLE);

            // The surface view runs this to open the plant list when a plant has to be picked.
            gardenGridSurfaceView.setSelectPlantCallback(new Runnable() {
                @Override public void run() { showBottomSheet(); }
            });

            selectedPlantIcon = findViewById(R.id.garden_grid_plants_selected_plant_icon);
            selectedPlantName = findViewById(R.id.garden_grid_plants_selected_plant_name);
            plantsBottomSheetTitle = findViewById(R.id.garden_grid_plants_bottom_sheet_header_title);

            prHelper = new PlantRelationsHelper();
            // The helper gets the warnings refresh as its callback, so the icon can update once
            // the helper runs it.
            prHelper.init(new Runnable() {
                @Override
                public void run() {
                    onGardenGridChanged();
                }
            });


        } else if (gridMode == GardenGridSurfaceView.MODE_PURPOSE) {
            bottomSheet = findViewById(R.id.garden_grid_purpose_bottom_sheet);
            bottomSheetHeader = findViewById(R.id.garden_grid_purpose_bottom_sheet_header);

            bottomSheet.setVisibility(View.VISIBLE);

            selectedPurposeSize = findViewById(R.id.selected_purpose_size);
            selectedPurposeType = findViewById(R.id.selected_purpose_type);

            // The purpose sheet starts at the surface view's default stroke size. With no filter
            // the type icon shows GRASS. With a filter the fixed purpose is also set on the
            // surface view, so every stroke paints that purpose.
            selectedPurposeSize.setImageResource(GardenGridStrokeSizeStyle.getImageResource(GardenGridSurfaceView.DEFAULT_SELECTED_PURPOSE_SIZE));
            if (purposeMode == PURPOSE_MODE_ALL) {
                selectedPurposeType.setImageResource(GardenGridPurposeStyle.getImageResource(GardenGridPurposeStyle.GRASS));
            } else {
                selectedPurposeType.setImageResource(GardenGridPurposeStyle.getImageResource(purposeMode));
                gardenGridSurfaceView.setPurpose(purposeMode);
            }

        }

        // Reads the behaviour from the chosen sheet. Tapping the header toggles between expanded
        // and collapsed.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    hideBottomSheet();
                } else {
                    showBottomSheet();
                }
            }
        });

        // Both sheets start collapsed.
        hideBottomSheet();

        GoogleAnaliticsHelper.trackScreen("GardenProjectGrid");

        setAutoSaveSubscription();
    }

    /**
     * An expanded sheet cannot be dragged, so it closes only by a header tap, a tap on the grid or
     * a selection.
     */
    private void showBottomSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setDraggable(false);
    }

    private void hideBottomSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // A collapsed sheet can be dragged open again.
        sheetBehavior.setDraggable(true);
    }

    /**
     * The button's tag holds the purpose id as text. A non-numeric tag throws
     * NumberFormatException.
     */
    public void selectPurpose(View view) {
        // purpose marking mode
        int purposeId = Integer.parseInt(view.getTag().toString());
        gardenGridSurfaceView.setPurpose(purposeId);
        hideBottomSheet();

        selectedPurposeType.setImageResource(GardenGridPurposeStyle.getImageResource(purposeId));
    }

    /**
     * The tag holds the stroke size as text. The same number picks both the surface view's stroke
     * size and the icon shown for it.
     */
    public void selectPurposeStrokeSize(View view) {
        // purpose marking mode
        int strokeSize = Integer.parseInt(view.getTag().toString());
        gardenGridSurfaceView.setPurposeStrokeSize(strokeSize);
        hideBottomSheet();

        selectedPurposeSize.setImageResource(GardenGridStrokeSizeStyle.getImageResource(strokeSize));
    }

    /**
     * Opens the plant list in add mode. onActivityResult refreshes the garden plant list whatever
     * the result code.
     */
    public void startAddPlant() {
        Intent intent = new Intent(this, PlantListActivity.class);
        intent.putExtra("request", PlantListActivity.VIEW_MODE_ADD_PLANT);
        startActivityForResult(intent, ADD_PLANT_FROM_GRID_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PLANT_FROM_GRID_REQUEST) {
            gardenPlantsFragment.refresh();
        }
    }

    /**
     * Recomputed from the current grid on every call, with the same query that onGardenGridChanged
     * uses.
     */
    public List<PlantWarning> getPlantWarnings() {
        return prHelper.getWarnings(gardenProjectManager.getGardenGrid(), "bad_neighborhood");
    }

    private void setAutoSaveSubscription() {
        autoSaveHandler = new Handler();
        // The posted save runs on the thread that created the handler, after 10 × 1000 = 10000 ms.
        autoSaveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                save(false);
            }
        }, 10*1000);
    }

    /**
     * With finish true, the loading dialog shows and the screen closes after either success or
     * failure. With finish false (autosave), success reschedules the next autosave only if the
     * screen still exists, and a failed autosave schedules none. Any pending autosave is cancelled
     * first so it cannot fire during this save.
     */
    private void save(final boolean finish) {
        if (finish) DialogHelper.getInstance().showLoading(this, "Trwa zapisywanie...");

        if (autoSaveHandler != null) autoSaveHandler.removeCallbacksAndMessages(null);

        gardenProjectManager.saveProject(
                new Runnable() { // onSuccess
                    @Override
                    public void run() {
                        DialogHelper.getInstance().hideLoading();

                        if (finish) finish();
                        else if (!isDestroyed()) setAutoSaveSubscription();
                    }
                }, new Runnable() { // onFailure
                    @Override
                    public void run() {
                        DialogHelper.getInstance().hideLoading();

                        if (finish) finish();
                    }
                }, false);
    }

    public void showPurposeHelp(View view) {
        HelpDialog.Show(getSupportFragmentManager(), R.string.garden_purpose_help_dialog);
    }

    public void showPlantsHelp(View view) {
        HelpDialog.Show(getSupportFragmentManager(), R.string.garden_plants_help_dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawing runs only while the screen is in the foreground. It stops before super.onPause
        // and restarts after super.onResume.
        gardenGridSurfaceView.startDrawThread();
    }

    @Override
    protected void onPause() {
        gardenGridSurfaceView.stopDrawThread();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A screen closed without back or up, e.g. on rotation, drops its pending autosave.
        if (autoSaveHandler != null) autoSaveHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes only through save's callbacks, and returning true marks the up press as
        // handled.
        save(true);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the screen only once the save reports success or
        // failure.
        save(true);
    }

    @Override
    public void onGardenPlantSaved(GardenPlant gardenPlant) {
        // Reloads the plant list after the edit dialog saved a plant.
        gardenPlantsFragment.refresh();
    }

    @Override
    public void onGardenGridChanged() {
        // Counts bad-neighbour warnings for the whole grid. The click listener is attached again
        // on each call. INVISIBLE rather than GONE keeps the icon's space in the layout.
        List<PlantWarning> warnings = prHelper.getWarnings(gardenProjectManager.getGardenGrid(), "bad_neighborhood");
        View warningsIcon = findViewById(R.id.plant_relation_warnings_icon);
        warningsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlantsWarningsDialogFragment.show(GardenGridActivity.this);
            }
        });
        if (warnings.size() > 0) warningsIcon.setVisibility(View.VISIBLE);
        else warningsIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onAskCanPlantToggle(int purposeId, GardenPlant gardenPlant) {
        // In vegetable mode only cells marked VEGETABLES accept plants. For example, purposeMode 3
        // with a cell of purpose 2 (GRASS) shows the snackbar and returns false, which refuses the
        // toggle.
        if (purposeMode == GardenGridPurposeStyle.VEGETABLES && purposeId != GardenGridPurposeStyle.VEGETABLES) {
            showSnackBar("Warzywa możesz umieścić tylko w polach do tego przeznaczonych. Określ je w module Zaplanuj warzywniak");
            return false;
        }
        return true;
    }

    @Override
    public void onGardenPlantChoose(GardenPlant plant) {
        // Hands the chosen plant to the surface view for placing and shows its icon and name in
        // the collapsed sheet header.
        hideBottomSheet();
        gardenGridSurfaceView.setSelectedPlant(plant);
        selectedPlantIcon.setImageDrawable(PlantIconHelper.getIcon(plant.plant.getIcon(), plant.plant.getPlantGroup()));
        selectedPlantName.setText(plant.plant_name);
        selectedPlantName.setVisibility(View.VISIBLE);
        plantsBottomSheetTitle.setText("Wybrano: ");
    }

}
