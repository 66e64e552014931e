/*
 * Project hub screen with three buttons that open the shape editor or the grid editor in purpose
 * or plant mode, each opening only when the designer product is purchased and the project manager
 * is ready. init shows a loading dialog, registers for purchase updates, refreshes purchases,
 * starts the project manager with a callback that hides the dialog, and reads the purchase state
 * into the field and the layout binding. Coming back from the billing screen runs init again. The
 * toolbar menu can clear the project after a confirmation, resetting it to a default shape and
 * saving.
 */
package evsaria.gardenassistant.activities.garden_project;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.InAppBillingActivity;
import evsaria.gardenassistant.databinding.ActivityGardenProjectBinding;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.PurchaseManager;

public class GardenProjectActivity extends BaseActivity implements PurchaseManager.PurchaseManagerUpdateListener {
    private static final int GOTO_EXTENSIONS_REQUEST = 3243;
    private ActivityGardenProjectBinding binding;
    /**
     * Read by the click listeners when they fire; init and onPurchaseManagerUpdate update it, but
     * only init pushes it to the binding.
     */
    private boolean isPurchased = false;
    GardenProjectManager gardenProjectManager;
    Runnable projectReadyCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gardenProjectManager = GardenProjectManager.getInstance();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_garden_project);

        // Binds the initial false value so the layout has a state before init reads the real
        // purchase.
        binding.setIsPurchased(isPurchased);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Zaaranżuj swój ogród");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.init();

        GoogleAnaliticsHelper.trackScreen("GardenProject");
    }

    private void init() {
        // The dialog stays up until the project manager runs projectReadyCallback.
        DialogHelper.getInstance().showLoading(this);

        PurchaseManager.getInstance().registerPurchaseManagerUpdateListener(this);
        PurchaseManager.getInstance().refresh();

        this.projectReadyCallback = new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
            }
        };

        // The project manager keeps this callback; onDestroy clears it again.
        gardenProjectManager.init(this.projectReadyCallback);

        View gardenShapeButton = findViewById(R.id.button_garden_shape);
        View gardenPurposeButton = findViewById(R.id.button_garden_purpose);
        View gardenPlantsButton = findViewById(R.id.button_garden_plants);

        // Read right after refresh; when the manager later reports an update,
        // onPurchaseManagerUpdate refreshes the field.
        isPurchased = PurchaseManager.getInstance().isProductPurchased("gardenassistant.sku.garden_designer");
        binding.setIsPurchased(isPurchased);

        gardenShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run on each click, so a tap before purchase or before the project
                // loads does nothing.
                if (isPurchased && gardenProjectManager.isReady()) {
                    Intent intent = new Intent(GardenProjectActivity.this, GardenShapeActivity.class);
                    startActivity(intent);
                }
            }
        });

        gardenPurposeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPurchased && gardenProjectManager.isReady()) {
                    Intent intent = new Intent(GardenProjectActivity.this, GardenGridActivity.class);
                    // The mode extra selects which GardenGridView mode the grid editor opens with.
                    intent.putExtra("mode", GardenGridView.MODE_PURPOSE);
                    startActivity(intent);
                }
            }
        });

        gardenPlantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPurchased && gardenProjectManager.isReady()) {
                    Intent intent = new Intent(GardenProjectActivity.this, GardenGridActivity.class);
                    intent.putExtra("mode", GardenGridView.MODE_PLANTS);
                    startActivity(intent);
                }
            }
        });
    }


    public void startExtensionsActivity(View view) {
        GoogleAnaliticsHelper.trackEvent("purchase", "extensions_from_garden_project");

        Intent intent = new Intent(this, InAppBillingActivity.class);
        // Started for a result so onActivityResult can reload the purchase state when the billing
        // screen closes.
        startActivityForResult(intent, GOTO_EXTENSIONS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code from the billing screen runs init again, re-reading purchases and
        // reloading the project.
        if (requestCode == GOTO_EXTENSIONS_REQUEST) {
            this.init();
        }
    }

    @Override
    protected void onDestroy() {
        gardenProjectManager = null;
        this.projectReadyCallback = null;
        // Clears the ready callback held by the singleton, so it no longer points into this
        // finished activity.
        GardenProjectManager.getInstance().setReadyCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPurchaseManagerUpdate() {
        // Updates only the field; the layout binding keeps its last value until init runs again.
        this.isPurchased = PurchaseManager.getInstance().isProductPurchased("gardenassistant.sku.garden_designer");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.garden_project_toolbar_menu, menu);
        return true;
    }

    private void cleanGardenData() {
        DialogHelper.getInstance().showLoading(this);

        // The shape is reset before saving, so the saved project holds the default shape; each
        // save outcome hides the dialog and shows its own snackbar.
        GardenProjectManager.getInstance().createDefaultGardenShape();

        GardenProjectManager.getInstance().saveProject(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();

                showSnackBar("Aranżacja ogrodu została wyczyszczona");
            }
        }, new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();

                showSnackBar("Błąd podczas czyszczenia danych ogrodu!");
            }
        }, true);
    }

    private void askCleanGardenData() {
        // Only the confirm action does anything; cancelling passes no action.
        DialogHelper.getInstance().showConfirm(this, "Czy na pewno wyczyścić dane aranżacji ogrodu?", new Runnable() {
            @Override
            public void run() {
                cleanGardenData();
            }
        }, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_garden_project_clean) {
            askCleanGardenData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
