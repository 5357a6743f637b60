package com.ralverio.invizimalsboth;

/**
 * Stand-in for In-app Billing's SkuDetails: one product of the store's catalog.
 */
public class SkuDetails
{
    private final String sku;
    private final String price_with_precision;
    private final String currency_code;

    /**
     * The fields are passed in directly, whereas the library's SkuDetails parses them from the
     * store's JSON reply.
     */
    public SkuDetails(String sku, String price_with_precision, String currency_code)
    {
        this.sku = sku;
        this.price_with_precision = price_with_precision;
        this.currency_code = currency_code;
    }

    public String getSku()
    {
        return sku;
    }

    public String getPriceWithPrecision()
    {
        return price_with_precision;
    }

    public String getCurrencyCode()
    {
        return currency_code;
    }

    public String toString()
    {
        return "SkuDetails: " + sku + " " + price_with_precision + " " + currency_code;
    }
}
