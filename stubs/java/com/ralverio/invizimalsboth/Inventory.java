package com.ralverio.invizimalsboth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for In-app Billing's Inventory: the products asked for and the purchases owned.
 */
public class Inventory
{
    final List<SkuDetails> skus = new ArrayList<SkuDetails>();
    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    public List<SkuDetails> getAllSkusData()
    {
        return new ArrayList<SkuDetails>(skus);
    }

    public List<Purchase> getAllPurchases()
    {
        return new ArrayList<Purchase>(purchases.values());
    }

    public Purchase getPurchase(String sku)
    {
        return purchases.get(sku);
    }
}
