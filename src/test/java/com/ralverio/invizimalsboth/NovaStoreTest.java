/*
 * Tests in-app purchases against a billing backend that never takes payment. Items can be owned
 * only through the static IabHelper.owned_purchases map, which is cleared after each test. Catalog
 * queries answer on the main looper, so shopItems runs it before the results are checked.
 */
package com.ralverio.invizimalsboth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The store on the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaStoreTest
{
    @Before
    public void launch()
    {
        Robolectric.buildActivity(NovaActivity.class).setup();
    }

    @After
    public void ownNothing()
    {
        // The owned-purchases map is static and would otherwise carry into the next test.
        IabHelper.owned_purchases.clear();
    }

    private static void shopItems(String... skus)
    {
        NovaActivity.getIAPShopItems(skus);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheCatalogAndTakesNoPayment()
    {
        assertTrue(NovaActivity.canUseStore());
        shopItems("gems_pack_small", "not_sold", "gems_pack_large");
        // An unknown SKU is left out of the list, so three requested SKUs give a count of 2.
        assertTrue(Engine.received("registerIAPItems(2: gems_pack_small 0.99 EUR; gems_pack_large 9.99 EUR)"));

        NovaActivity.buyIAPItem("gems_pack_small");
        // Buying an unpaid known item fails with 1. An SKU not in the catalog fails with 4.
        assertTrue(Engine.received("purchaseFailure(1)"));
        NovaActivity.buyIAPItem("not_sold");
        assertTrue(Engine.received("purchaseFailure(4)"));
        assertEquals(0, NovaActivity.restoreOwnedPurchases());
    }

    @Test
    public void anOwnedItemIsRestoredAndConsumed()
    {
        // the one way to own something: set from test code
        IabHelper.owned_purchases.put("gems_pack_medium", new Purchase("gems_pack_medium", "token-1", "order-1"));
        shopItems("gems_pack_medium");

        NovaActivity.buyIAPItem("gems_pack_medium");
        // An item that is already owned completes as a success with its token and order id, and
        // that is the latest engine call.
        assertEquals("purchaseSuccess(gems_pack_medium, token-1, order-1, true)", Engine.calls().get(Engine.calls().size() - 1));
        assertEquals(1, NovaActivity.restoreOwnedPurchases());

        // Consuming removes the ownership, so a fresh query restores nothing.
        NovaActivity.consumeOwnedPurchases();
        shopItems("gems_pack_medium");
        assertEquals(0, NovaActivity.restoreOwnedPurchases());
    }
}
