/*
 * Answers every call at once on the calling thread, unlike Google's IabHelper, which binds to the
 * Play billing service and reports setup and inventory asynchronously.
 */
package com.ralverio.invizimalsboth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play In-app Billing's IabHelper (the store can't be had here). It answers
 * unpaid: products come from stubs/iab_catalog.tsv, nothing is owned unless a test adds it to
 * owned_purchases, and a purchase flow takes no payment.
 */
public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    static final Map<String, Purchase> owned_purchases = new LinkedHashMap<String, Purchase>();
    private static final Map<String, SkuDetails> catalog = readCatalog();

    private boolean setup_done = false;
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The context and key are ignored, whereas the library keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        setup_done = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean canUseStore()
    {
        return setup_done && !disposed;
    }

    public void dispose()
    {
        disposed = true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
    {
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(owned_purchases);
        for (String sku : moreSkus)
        {
            if (querySkuDetails && catalog.containsKey(sku))
                inventory.skus.add(catalog.get(sku));
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (owned_purchases.containsKey(sku))
            response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
        else if (!catalog.containsKey(sku))
            response = BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
        // The listener is called at once with a null purchase and no store screen, whereas the
        // library starts Play's purchase intent and reports back through handleActivityResult.
        listener.onIabPurchaseFinished(new IabResult(response, "No payment taken for " + sku), null);
    }

    public void consume(Purchase purchase) throws IabException
    {
        if (owned_purchases.remove(purchase.getSku()) == null)
            throw new IabException(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
    }

    /**
     * No purchase flow is ever left pending, so no result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    private static Map<String, SkuDetails> readCatalog()
    {
        Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(IabHelper.class.getResourceAsStream("/iab_catalog.tsv"), "UTF-8")))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                String[] fields = line.split("\t");
                if (fields.length == 3)
                    products.put(fields[0], new SkuDetails(fields[0], fields[1], fields[2]));
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return products;
    }
}
