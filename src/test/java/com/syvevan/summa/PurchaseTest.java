/*
 * Checks how InAppPurchaseActivity reports each billing outcome and when it unlocks the paid
 * tracks. It reaches the activity's private BillingHandler by reflection and feeds results
 * straight into `onPurchasesUpdated`, since no real store answers. Unlocking is read back through
 * the "InAppPurchaseStatus" preference.
 */
package com.syvevan.summa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.util.BillingHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** InAppPurchaseActivity on the real billing library, which finds no Play Store here. */
public class PurchaseTest extends AppTest {
    @Test
    public void eachBillingResultIsShownAndOnlyAPurchaseOrAnOwnedItemUnlocks() throws Exception {
        InAppPurchaseActivity store = Robolectric.setupActivity(InAppPurchaseActivity.class);
        idle();
        assertEquals("Billing Unavailable", alert());
        // `billingHandler` is a private field, so it is read by reflection to inject results.
        BillingHandler billingHandler = ReflectionHelpers.getField(store, "billingHandler");

        // A cancelled result comes with a null purchase list and must leave the item locked.
        billingHandler.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals("Purchase Cancelled", alert());
        assertFalse(SummaUtils.getSelectedItemStatus("InAppPurchaseStatus", store));

        // The purchase JSON marks the item as bought and already acknowledged, the case in which
        // success is reported.
        Purchase purchase = new Purchase("{\"productId\":\"summa.pro\",\"purchaseToken\":\"token\",\"purchaseState\":1,\"acknowledged\":true}", "signature");
        billingHandler.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));
        assertEquals("Purchase successful.", alert());
        assertTrue(SummaUtils.getSelectedItemStatus("InAppPurchaseStatus", store));
    }

    @Test
    public void anItemAlreadyOwnedUnlocks() {
        InAppPurchaseActivity store = Robolectric.setupActivity(InAppPurchaseActivity.class);
        idle();
        // The "already owned" state is sent straight to the activity's listener, bypassing the
        // billing client.
        store.onStateChange(BillingHandler.State.ITEM_ALREADY_OWNED);
        assertEquals("Already Purchased.", alert());
        assertTrue(SummaUtils.getSelectedItemStatus("InAppPurchaseStatus", store));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
