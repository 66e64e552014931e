/*
 * Checks the extensions store and the screens that depend on purchases. Each test makes a garden
 * and then either syncs purchases, leaving nothing owned, or marks a product owned through own. It
 * then opens the dashboard or the designer and clicks buttons. clickStarts returns the intent a
 * click started, or null when nothing starts, and open launches such an intent and checks the
 * activity class it names. Unpaid features must lead to the store, and owning the product must
 * open them on the screen that is already showing.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;

import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.InAppBillingActivity;
import evsaria.gardenassistant.activities.garden_project.GardenGridActivity;
import evsaria.gardenassistant.activities.garden_project.GardenGridView;
import evsaria.gardenassistant.activities.garden_project.GardenProjectActivity;
import evsaria.gardenassistant.activities.garden_project.GardenShapeActivity;
import evsaria.gardenassistant.utils.PurchaseManager;

/**
 * The extensions store, and the purchase gates of the designer and the vegetable
 * planner: unpaid they lead to the store, paid (a purchase stored in the backend) they open.
 */
public class StoreTest extends DesignerTestCase {

    @Test
    public void storeFromDashboardShowsFourProductsThatPlayHasNotOffered() {
        signInWithGarden("Sklep");
        // Purchases are synced before the store opens so it reflects an account that owns nothing.
        syncPurchases();

        InAppBillingActivity store = open(clickStarts(openDashboard(), R.id.dashboard_store_button), InAppBillingActivity.class);
        idle();

        // No product has been offered by Play, so each of the four buy buttons stays disabled.
        for (int button : new int[]{R.id.product_subscription_buy_button, R.id.product_garden_designer_buy_button,
                R.id.product_garden_vegetables_buy_button, R.id.product_garden_multiple_buy_button}) {
            assertFalse(store.findViewById(button).isEnabled());
        }
        // The designer product is neither ready for sale nor bought.
        assertFalse(PurchaseManager.getInstance().isProductReady(PurchaseManager.PRODUCT_GARDEN_DESIGNER));
        assertFalse(PurchaseManager.getInstance().isProductPurchased(PurchaseManager.PRODUCT_GARDEN_DESIGNER));
    }

    @Test
    public void unpaidDesignerOffersTheStoreAndUnlocksWhenThePurchaseArrives() {
        signInWithGarden("Bez projektanta");
        syncPurchases();
        // With no purchase the designer shows its store box instead of working editors.
        GardenProjectActivity designer = designer(intentOf(GardenProjectActivity.class));

        assertShown(designer.findViewById(R.id.garden_project_store_box), true);
        for (int editor : new int[]{R.id.button_garden_shape, R.id.button_garden_purpose, R.id.button_garden_plants}) {
            // Each editor button starts nothing while the designer is unpaid.
            assertNull(clickStarts(designer, editor));
        }
        open(clickStarts(designer, R.id.garden_project_store_button), InAppBillingActivity.class);

        own(PurchaseManager.PRODUCT_GARDEN_DESIGNER);
        // After the purchase is owned, the same open designer starts the shape editor.
        open(clickStarts(designer, R.id.button_garden_shape), GardenShapeActivity.class);
    }

    @Test
    public void subscriptionOpensEveryDesignerEditor() {
        signInWithGarden("Abonament");
        // Owning the subscription alone must unlock the designer.
        own(PurchaseManager.PRODUCT_GARDEN_SUBSCRIPTION);
        GardenProjectActivity designer = designer(intentOf(GardenProjectActivity.class));

        assertShown(designer.findViewById(R.id.garden_project_store_box), false);
        assertEquals(GardenShapeActivity.class.getName(),
                clickStarts(designer, R.id.button_garden_shape).getComponent().getClassName());
        Intent purpose = clickStarts(designer, R.id.button_garden_purpose);
        assertEquals(GardenGridActivity.class.getName(), purpose.getComponent().getClassName());
        // The purpose and plants buttons open the same grid activity in different modes; a missing
        // extra reads as 0.
        assertEquals(GardenGridView.MODE_PURPOSE, purpose.getIntExtra("mode", 0));
        assertEquals(GardenGridView.MODE_PLANTS, clickStarts(designer, R.id.button_garden_plants).getIntExtra("mode", 0));
    }

    @Test
    public void dashboardOffersTheVegetablePlannerOnlyOnceItIsOwned() {
        signInWithGarden("Warzywnik");
        syncPurchases();
        DashboardActivity dashboard = openDashboard();

        // Before the planner is owned, its mark and plant buttons are hidden and only its store
        // button shows.
        assertShown(dashboard.findViewById(R.id.dashboard_vegetables_mark_button), false);
        assertShown(dashboard.findViewById(R.id.dashboard_vegetables_plant_button), false);
        open(clickStarts(dashboard, R.id.dashboard_vegetables_store_button), InAppBillingActivity.class);

        own(PurchaseManager.PRODUCT_GARDEN_VEGETABLES);
        // idle lets the dashboard react to the new purchase, so the planner buttons appear and the
        // store button hides.
        idle();
        assertShown(dashboard.findViewById(R.id.dashboard_vegetables_mark_button), true);
        assertShown(dashboard.findViewById(R.id.dashboard_vegetables_plant_button), true);
        assertShown(dashboard.findViewById(R.id.dashboard_vegetables_store_button), false);
    }
}
