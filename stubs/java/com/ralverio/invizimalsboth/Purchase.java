package com.ralverio.invizimalsboth;

/**
 * Stand-in for In-app Billing's Purchase: an owned product with its token and order id.
 */
public class Purchase
{
    private final String sku;
    private final String token;
    private final String order_id;

    public Purchase(String sku, String token, String order_id)
    {
        this.sku = sku;
        this.token = token;
        this.order_id = order_id;
    }

    public String getSku()
    {
        return sku;
    }

    public String getToken()
    {
        return token;
    }

    public String getOrderId()
    {
        return order_id;
    }
}
