/*
 * Shows four purchasable products, each with its own buy button, and keeps every button in step
 * with PurchaseManager's state. Each setup method asks the PurchaseManager singleton, in turn,
 * whether its SKU is ready, whether it is purchased and what it costs, and then sets the button's
 * caption, enabled state and click handler. The activity registers itself as the update listener
 * in onCreate and unregisters in onDestroy. onResume and every update callback re-run the same
 * refresh. The button fields must be assigned before registering and refreshing, because every
 * setup method dereferences them.
 */
package evsaria.gardenassistant.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.utils.PurchaseManager;

/**
 * Receives PurchaseManager updates through PurchaseManagerUpdateListener and redraws all four
 * buttons when one arrives.
 */
public class InAppBillingActivity extends BaseActivity implements PurchaseManager.PurchaseManagerUpdateListener {

    private static final String TAG = "InAppBilling";

    /**
     * One button per SKU; each setup method writes only to its own button.
     */
    private AppCompatButton product_garden_designer_buy_button, product_subscription_buy_button, product_garden_multiple_buy_button, product_garden_vegetables_buy_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //UI Code
        this.product_garden_designer_buy_button = findViewById(R.id.product_garden_designer_buy_button);
        this.product_garden_multiple_buy_button = findViewById(R.id.product_garden_multiple_buy_button);
        this.product_garden_vegetables_buy_button = findViewById(R.id.product_garden_vegetables_buy_button);
        this.product_subscription_buy_button = findViewById(R.id.product_subscription_buy_button);

        // Registering before the manager refresh means any update it reports reaches
        // onPurchaseManagerUpdate, which redraws the buttons.
        PurchaseManager.getInstance().registerPurchaseManagerUpdateListener(this);
        PurchaseManager.getInstance().refresh();
        //UI Code

        this.refresh();

        GoogleAnaliticsHelper.trackScreen("InAppBilling");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start both onCreate and onResume run refresh; running it twice is harmless,
        // because each setup only overwrites a button's text, enabled state and listener.
        refresh();
    }

    ///region Refreshing

    private void refresh() {
        // The SKU strings here are the keys every PurchaseManager query uses. The order does not
        // matter, since each call touches a different button.
        setupSubscriptionFlow("gardenassistant.sku.subscription");
        setupProductGardenDesignFlow("gardenassistant.sku.garden_designer");
        setupProductGardenVegetablesFlow("gardenassistant.sku.garden_vegetables");
        setupProductGardenMultipleFlow("gardenassistant.sku.multiple_gardens");
    }

    ///endregion

    //region New UI
    private void setupProductGardenVegetablesFlow(final String product_sku) {
        // A product that is not ready is skipped entirely, so its button keeps whatever the layout
        // or an earlier refresh gave it until a later update redraws it.
        if (!PurchaseManager.getInstance().isProductReady(product_sku))
            return;

        // Owned products get the hard-coded caption and a disabled button, and the method returns
        // before any price lookup or click listener is set.
        if (PurchaseManager.getInstance().isProductPurchased(product_sku)) {
            product_garden_vegetables_buy_button.setText("JUŻ MASZ");
            product_garden_vegetables_buy_button.setEnabled(false);
            return;
        }

        String price = PurchaseManager.getInstance().getProductPrice(product_sku);
        // The caption is the localized buy string followed by the manager's price in parentheses;
        // for example, a buy string "Buy" and price "9,99" give "Buy (9,99)".
        String buyCaption = getResources().getString(R.string.buy) + " (" + price + ")";

        product_garden_vegetables_buy_button.setText(buyCaption);
        product_garden_vegetables_buy_button.setEnabled(true);
        // On each click the handler logs a "purchase" event with the captured SKU, then starts the
        // billing flow with this activity as host.
        product_garden_vegetables_buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnaliticsHelper.trackEvent("purchase", product_sku);
                PurchaseManager.getInstance().launchBillingFlow(product_sku, InAppBillingActivity.this);
            }
        });
    }

    /**
     * Same steps as the vegetables flow, applied to the garden designer button.
     */
    private void setupProductGardenDesignFlow(final String product_sku) {
        if (!PurchaseManager.getInstance().isProductReady(product_sku))
            return;

        if (PurchaseManager.getInstance().isProductPurchased(product_sku)) {
            product_garden_designer_buy_button.setText("JUŻ MASZ");
            product_garden_designer_buy_button.setEnabled(false);
            return;
        }

        String price = PurchaseManager.getInstance().getProductPrice(product_sku);
        String buyCaption = getResources().getString(R.string.buy) + " (" + price + ")";

        product_garden_designer_buy_button.setText(buyCaption);
        product_garden_designer_buy_button.setEnabled(true);
        product_garden_designer_buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnaliticsHelper.trackEvent("purchase", product_sku);
                PurchaseManager.getInstance().launchBillingFlow(product_sku, InAppBillingActivity.this);
            }
        });
    }

    /**
     * Same steps as the vegetables flow, applied to the subscription button.
     */
    private void setupSubscriptionFlow(final String product_sku) {
        if (!PurchaseManager.getInstance().isProductReady(product_sku))
            return;

        if (PurchaseManager.getInstance().isProductPurchased(product_sku)) {
            product_subscription_buy_button.setText("JUŻ MASZ");
            product_subscription_buy_button.setEnabled(false);
            return;
        }

        String price = PurchaseManager.getInstance().getProductPrice(product_sku);
        String buyCaption = getResources().getString(R.string.buy) + " (" + price + ")";

        product_subscription_buy_button.setText(buyCaption);
        product_subscription_buy_button.setEnabled(true);
        product_subscription_buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnaliticsHelper.trackEvent("purchase", product_sku);
                PurchaseManager.getInstance().launchBillingFlow(product_sku, InAppBillingActivity.this);
            }
        });
    }

    /**
     * Same steps as the vegetables flow, applied to the multiple gardens button.
     */
    private void setupProductGardenMultipleFlow(final String product_sku) {
        if (!PurchaseManager.getInstance().isProductReady(product_sku))
            return;

        if (PurchaseManager.getInstance().isProductPurchased(product_sku)) {
            product_garden_multiple_buy_button.setText("JUŻ MASZ");
            product_garden_multiple_buy_button.setEnabled(false);
            return;
        }

        String price = PurchaseManager.getInstance().getProductPrice(product_sku);
        String buyCaption = getResources().getString(R.string.buy) + " (" + price + ")";

        product_garden_multiple_buy_button.setText(buyCaption);
        product_garden_multiple_buy_button.setEnabled(true);
        product_garden_multiple_buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnaliticsHelper.trackEvent("purchase", product_sku);
                PurchaseManager.getInstance().launchBillingFlow(product_sku, InAppBillingActivity.this);
            }
        });
    }

    //endregion

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so that later manager updates no longer call
        // refresh on this instance.
        PurchaseManager.getInstance().unregisterPurchaseManagerUpdateListener(this);
        super.onDestroy();
    }

    ///region Callbacks
    @Override
    public void onPurchaseManagerUpdate() {
        // Every update, whatever it concerns, re-runs all four setups.
        refresh();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow closes the screen the same way Back does.
        this.finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
