/*
 * Tracks which paid features the user owns by combining Google Play Billing with the app's own
 * server. init connects the billing client; once setup succeeds, unacknowledged purchases are
 * acknowledged, product details are fetched, and the server's purchase list is loaded. After that
 * load, owned and acknowledged in-app and subscription purchases are queried from Play and posted
 * to the server. The server's reply then replaces the local list, and registered listeners are
 * notified. Callers check isReady, isProductPurchased and getProductPrice, and start a purchase
 * with launchBillingFlow, whose result comes back through onPurchasesUpdated.
 */
package evsaria.gardenassistant.utils;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.PurchasedProductsResponse;
import evsaria.gardenassistant.model.PurchasedProduct;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener, PurchaseHistoryResponseListener, BillingClientStateListener, SkuDetailsResponseListener {

    public static final String PRODUCT_PURCHASED_BROADCAST = "PRODUCT_PURCHASED_BROADCAST";
    public static final String PRODUCT_GARDEN_DESIGNER = "gardenassistant.sku.garden_designer";
    public static final String PRODUCT_MULTIPLE_GARDENS = "gardenassistant.sku.multiple_gardens";
    public static final String PRODUCT_GARDEN_VEGETABLES = "gardenassistant.sku.garden_vegetables";
    public static final String PRODUCT_GARDEN_IMAGES = "gardenassistant.sku.garden_images";
    public static final String PRODUCT_GARDEN_SUBSCRIPTION = "gardenassistant.sku.subscription";

    public interface PurchaseManagerUpdateListener {
        void onPurchaseManagerUpdate();
    }

    private static PurchaseManager instance;

    private BillingClient mBillingClient;
    /**
     * Set as soon as startConnection is called, not when the connection succeeds; refresh uses it
     * to choose between init and a reload.
     */
    private boolean initialized = false;
    /**
     * True once the Play purchase queries that follow a server load have finished; a failed server
     * load sets it back to false, and isReady depends on it.
     */
    private boolean isLoadedFromServer = false;
    /**
     * Details of the offered products as Play last returned them, with at most one entry per
     * product id; null until init runs.
     */
    private List<SkuDetails> skuDetailsList;
    /**
     * Purchases as the server last reported them; isProductPurchased reads only this list.
     */
    private List<PurchasedProduct> purchasedProductsFromServer = new ArrayList<>();
    /**
     * Listeners run after the server accepts a purchase upload. Duplicates are allowed, so a
     * listener added twice is called twice.
     */
    private List<PurchaseManagerUpdateListener> updateListeners = new ArrayList<>();

    private PurchaseManager() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    /**
     * Registers this manager both for purchase updates and for the connection result. Loading of
     * products and purchases starts in onBillingSetupFinished, not here.
     */
    public void init() {
        skuDetailsList = new ArrayList<>();
        mBillingClient = BillingClient.newBuilder(App.getAppContext())
                .setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(this);
        initialized = true;
    }

    public void registerPurchaseManagerUpdateListener(PurchaseManagerUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void unregisterPurchaseManagerUpdateListener(PurchaseManagerUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void executePurchaseManagerUpdateListeners() {
        for (PurchaseManagerUpdateListener listener : updateListeners)
            if (listener != null)
                listener.onPurchaseManagerUpdate();
    }


    /**
     * First half of the upload chain: collects in-app purchases that are owned and already
     * acknowledged, marked as non-subscriptions. Each purchase adds one entry per product id it
     * covers, dated with the current time rather than the purchase time.
     */
    private void updatePurchasedProductListINAPP(PurchasedProductsResponse request) {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                for (Purchase purchase : purchases)
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged())
                        for (String productID : purchase.getProducts())
                            request.addPurchase(productID, purchase.getPurchaseToken(), purchase.getOrderId(), new Date(), purchase.getPurchaseState(), false);
                // Called inside the callback, so the subscription query starts only after the
                // in-app results are in the request.
                updatePurchasedProductListSUBS(request);
            }
        });
    }

    /**
     * Second half of the chain: adds owned, acknowledged subscriptions marked as subscriptions,
     * then uploads the combined request.
     */
    private void updatePurchasedProductListSUBS(PurchasedProductsResponse request) {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                for (Purchase purchase : purchases)
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged())
                        for (String productID : purchase.getProducts())
                            request.addPurchase(productID, purchase.getPurchaseToken(), purchase.getOrderId(), new Date(), purchase.getPurchaseState(), true);

                savePurchases(request);
                // Marked loaded once the upload is sent, before the server answers. Until
                // savePurchases succeeds, the local list still holds the server's earlier reply.
                isLoadedFromServer = true;
            }
        });
    }

    /**
     * The server list is applied at once so purchase checks work during the Play queries; a new
     * request object then starts the chain.
     */
    private void updatePurchasedProductList(List<PurchasedProduct> productList) {
        purchasedProductsFromServer.clear();
        purchasedProductsFromServer.addAll(productList);
        updatePurchasedProductListINAPP(new PurchasedProductsResponse());
    }

    /**
     * Only the server call starts here; on success, the whole Play query and upload chain follows.
     */
    private void getPurchasesFromServer() {
        DataSuccessCallback successCallback = new DataSuccessCallback<PurchasedProductsResponse>() {
            @Override
            public void run() {
                updatePurchasedProductList(getValue().purchased_products);
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                isLoadedFromServer = false;
            }
        };

        new DataManager().call(DataConnection.getService(GardenAssistantService.class).getPurchasedProducts(), successCallback, failureCallback);
    }

    /**
     * The server's answer to the upload becomes the new local list, and only then are listeners
     * told. A failed upload leaves both the list and isLoadedFromServer unchanged.
     */
    private void savePurchases(PurchasedProductsResponse request) {
        DataSuccessCallback successCallback = new DataSuccessCallback<PurchasedProductsResponse>() {
            @Override
            public void run() {
                purchasedProductsFromServer.clear();
                purchasedProductsFromServer.addAll(getValue().purchased_products);
                executePurchaseManagerUpdateListeners();
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
            }
        };

        new DataManager().call(DataConnection.getService(GardenAssistantService.class).storePurchases(request), successCallback, failureCallback);
    }

    /**
     * Before init, this only connects, and the first load comes from onBillingSetupFinished
     * calling refresh again. Example: refresh() runs init(); setup returns OK; refresh() now finds
     * initialized true and runs getProductsFromGoogle and getPurchasesFromServer.
     */
    public void refresh() {
        if (!this.initialized)
            this.init();
        else {
            getProductsFromGoogle();
            getPurchasesFromServer();
        }
    }

    public boolean isReady() {
        // Needs a connected client and a finished server load. Product details may still be
        // missing; isProductReady checks those per product.
        return mBillingClient != null && mBillingClient.isReady() && isLoadedFromServer;
    }

    public boolean isProductReady(String productID) {
        return getSkuDetailsBySku(productID) != null;
    }

    public String getProductPrice(String productID) {
        SkuDetails details = getSkuDetailsBySku(productID);
        if (details != null)
            return details.getPrice();
        // An empty string while Play has not returned details for this id.
        return "";
    }

    private void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
            }
        });
    }

    /**
     * Returns the first entry with this product id, or null when the server lists no such product.
     */
    private PurchasedProduct getPurchasedProduct(String productID) {
        for (PurchasedProduct product : purchasedProductsFromServer)
            if (product.product_id.equals(productID))
                return product;
        return null;
    }

    public boolean isProductPurchased(String productID) {
        SkuDetails details = getSkuDetailsBySku(productID);
        // An active subscription unlocks every product, so it is checked before the requested id.
        // Example: if the subscription entry's isValid() is true,
        // isProductPurchased(PRODUCT_GARDEN_IMAGES) returns true even with no entry for that id.
        PurchasedProduct product = getPurchasedProduct(PRODUCT_GARDEN_SUBSCRIPTION);
        if (product != null && product.isValid())
            return true;
        product = getPurchasedProduct(productID);
        return product != null && product.isValid();
    }

    private SkuDetails getSkuDetailsBySku(String productID) {
        for (SkuDetails skuDetails : skuDetailsList)
            if (skuDetails.getSku().equals(productID))
                return skuDetails;
        return null;
    }

    /**
     * Both queries run independently. Every owned purchase not yet acknowledged is acknowledged,
     * and each successful acknowledgement triggers refresh, so the purchase is then reported to
     * the server.
     */
    private void checkForNotAcknowledgeProducts() {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                for (Purchase purchase : purchases)
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                        acknowledgePurchase(purchase.getPurchaseToken());
            }
        });
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                for (Purchase purchase : purchases)
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                        acknowledgePurchase(purchase.getPurchaseToken());
            }
        });
    }

    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Only a successful acknowledgement reloads; the reload's Play queries now include
                // this purchase, because they keep only acknowledged ones.
                if (responseCode == BillingClient.BillingResponseCode.OK)
                    refresh();
            }
        });
    }

    public void launchBillingFlow(String productID, Activity activity) {
        SkuDetails details = getSkuDetailsBySku(productID);
        // Does nothing if Play has not yet returned details for the id. The purchase outcome
        // arrives later in onPurchasesUpdated; the returned code is only logged.
        if (details != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(details)
                    .build();
            BillingResult result = mBillingClient.launchBillingFlow(activity, billingFlowParams);
            Log.v("a", String.valueOf(result.getResponseCode()));
        }
    }

    private void getProductsFromGoogle() {
        // Returns without loading anything when the client is not connected; details then arrive
        // only on a later refresh.
        if (!mBillingClient.isReady()) return;
        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_GARDEN_DESIGNER);
        skuList.add(PRODUCT_MULTIPLE_GARDENS);
        skuList.add(PRODUCT_GARDEN_VEGETABLES);
        // In-app and subscription products need separate queries because each params object
        // carries a single type; both replies go to onSkuDetailsResponse.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, this);

        skuList.clear();
        skuList.add(PRODUCT_GARDEN_SUBSCRIPTION);
        params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // A purchase completed in the billing flow is acknowledged here. Purchases that are still
        // pending are left until a later check finds them purchased.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            for (Purchase purchase : purchases)
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                    acknowledgePurchase(purchase.getPurchaseToken());
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            for (PurchaseHistoryRecord purchase : purchases) {
            }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only a successful setup loads data. Because initialized is already true, refresh reloads
        // products and server purchases instead of calling init again.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            checkForNotAcknowledgeProducts();
            refresh();
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // The parameter shadows the field, hence this.skuDetailsList. Replies for the in-app and
        // subscription types merge into that one list, and an entry with the same id is replaced.
        // Example: details for the three in-app ids plus the subscription give four entries, and a
        // second refresh still leaves four.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty())
            for (SkuDetails details : skuDetailsList) {
                SkuDetails sku = getSkuDetailsBySku(details.getSku());
                if (sku != null)
                    this.skuDetailsList.remove(sku);
                this.skuDetailsList.add(details);
            }
    }
}
