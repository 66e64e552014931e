/*
 * Holds one purchase record: ids, order and product identifiers, price, status, subscription flag,
 * expiry date and purchase token.
 */
package evsaria.gardenassistant.model;

import java.util.Date;

public class PurchasedProduct {
    public int id;
    public boolean is_subscription;
    public String order_id;
    public double price;
    public String product_id;
    public int status;
    public int user_id;
    public Date valid_to;
    public String purchase_token;

    public boolean isValid(){
        return true;
    }
}
