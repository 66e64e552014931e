/*
 * Gson body and reply of the purchase calls: a list of PurchasedProduct under
 * "purchased_products".
 */
package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.PurchasedProduct;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's purchases, read from purchase/list and purchase/store, and sent to purchase/store.
 */
public class PurchasedProductsResponse {

    @SerializedName("purchased_products")
    @Expose
    public List<PurchasedProduct> purchased_products = new ArrayList<>();

    /**
     * Builds one PurchasedProduct from the arguments and appends it. Nothing checks for an
     * existing entry, so two calls with one product id add two entries.
     */
    public void addPurchase(String productId, String purchaseToken, String orderId, Date validTo, int status, boolean isSubscription) {
        PurchasedProduct product = new PurchasedProduct();
        product.product_id = productId;
        product.purchase_token = purchaseToken;
        product.order_id = orderId;
        product.valid_to = validTo;
        product.status = status;
        product.is_subscription = isSubscription;
        purchased_products.add(product);
    }

}
