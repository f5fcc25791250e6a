/*
 * Wraps the Play Billing client for a single product id, so an activity can check existing
 * purchases, load product details, launch a purchase and then acknowledge or consume it. Every
 * outcome, success or error, is reported as a State through the one OnBillingStateChange listener
 * rather than returned. The constructor starts the connection, and checkSubscription and
 * onLoadProducts do nothing useful until READY has been reported. onLoadProducts fills
 * skuDetailsList, which openPurchase needs. Purchase results arrive in onPurchasesUpdated, which
 * acknowledges them, and mPurchase keeps the last purchase seen for consume.
 */
package com.syvevan.summa.util;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class BillingHandler implements PurchasesUpdatedListener
{
    private static final String TAG = "BillingHandler";

    /**
     * Receives every State this class produces, including the ones mapped from response codes.
     */
    private final OnBillingStateChange mListener;
    private final BillingClient billingClient;
    private final Activity activity;
    /**
     * Overwritten by whichever query, update or acknowledgement callback ran last; consume spends
     * this purchase's token.
     */
    private Purchase mPurchase;
    /**
     * Filled only by a successful onLoadProducts; openPurchase searches it by sku id.
     */
    private List<SkuDetails> skuDetailsList;
    /**
     * Copied from the SkuDetails matched in openPurchase.
     */
    private String price;
    private String currencyCode;

    /**
     * setListener(this) routes purchase results to onPurchasesUpdated. Because startConnection is
     * asynchronous, READY or a mapped error arrives later through the listener, not before this
     * constructor returns.
     */
    public BillingHandler(Activity activity, OnBillingStateChange mListener)
    {
        this.activity = activity;
        this.mListener = mListener;
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingServiceDisconnected()
            {
                // A dropped connection is only reported here; this class makes no reconnect
                // attempt.
                mListener.onStateChange(State.SERVICE_DISCONNECTED);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK)
                {
                    mListener.onStateChange(State.READY);
                }
                else
                {
                    mListener.onStateChange(errorCode(code));
                }
            }
        });
    }

    /**
     * Builds a new list on each call, holding the one product id that onLoadProducts queries. An
     * id must be listed here before openPurchase can find it.
     */
    public static List<String> getSkuList()
    {
        List<String> skuList = new ArrayList<>();
        skuList.add("summa.pro");
        return skuList;
    }

    /**
     * Acknowledges only a PURCHASED purchase that is not yet acknowledged. Pending or already
     * acknowledged purchases return without reporting any State.
     */
    private void handlePurchase(Purchase purchase)
    {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // mPurchase is set whatever the response code, so consume can still use this
                    // purchase after a failed acknowledgement.
                    mPurchase = purchase;
                    int code = billingResult.getResponseCode();
                    Log.i(TAG, "onAcknowledgePurchaseResponse: " + code);
                    if (code == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "onAcknowledgePurchaseResponse: Acknowledge Done");
                        mListener.onStateChange(State.ACKNOWLEDGE);
                    } else {
                        mListener.onStateChange(errorCode(code));
                    }
                }
            });
        }
    }

    /**
     * Queries owned items of the given type and reports one State per purchase found. For example,
     * one PURCHASED in-app item checked with PURCHASE gives ITEM_ALREADY_OWNED, while an empty or
     * null list goes straight to onLoadProducts. If the client is not ready, nothing is reported
     * at all.
     */
    public void checkSubscription(final BillingType billingType)
    {
        try
        {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.queryPurchasesAsync(getBillingType(billingType), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (list != null && list.size() > 0)
                        {
                            for (Purchase purchase : list)
                            {
                                Log.i(TAG, "onPurchasesUpdated: Purchase" + purchase.toString());
                                // After the loop, mPurchase holds the last purchase in the list.
                                mPurchase = purchase;

                                // Subscriptions count as active only when PURCHASED and still
                                // auto-renewing.
                                if (billingType == BillingType.PURCHASE && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                {
                                    mListener.onStateChange(State.ITEM_ALREADY_OWNED);
                                }
                                else if (billingType == BillingType.SUBSCRIPTION && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAutoRenewing())
                                {
                                    mListener.onStateChange(State.ALREADY_SUBSCRIBED);
                                }
                                else
                                {
                                    // Reached for pending purchases and for subscriptions that no
                                    // longer auto-renew. Product details are reloaded so the user
                                    // can buy again, once for each such purchase.
                                    mListener.onStateChange(State.UNSUBSCRIBED_OR_CANCELED_SUBSCRIPTION);
                                    onLoadProducts(billingType);
                                }
                            }
                        }
                        else
                        {
                            onLoadProducts(billingType);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            // The fallback still loads products, so the caller receives a state even when the
            // query throws.
            e.printStackTrace();
            onLoadProducts(billingType);
        }
    }

    /**
     * Loads SkuDetails of the matching type for the ids from getSkuList. On OK it stores them and
     * reports LOAD_PRODUCTS; otherwise it reports the mapped error. A null client gives UNKNOWN
     * and an unready one gives NOT_READY.
     */
    public void onLoadProducts(final BillingType billingType)
    {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                String itemType = getBillingType(billingType);

                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(getSkuList())
                        .setType(itemType).build();
                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                        int code = billingResult.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            skuDetailsList = skuDetails;
                            mListener.onStateChange(State.LOAD_PRODUCTS);
                        } else
                            mListener.onStateChange(errorCode(code));
                    }
                });
            } else {
                mListener.onStateChange(State.NOT_READY);
            }
        } else {
            mListener.onStateChange(State.UNKNOWN);
        }
    }

    /**
     * Launches the purchase flow for the loaded SkuDetails whose id equals skuId. LOAD_PURCHASE
     * only means the flow started; the purchase outcome arrives later in onPurchasesUpdated. If no
     * loaded detail matches skuId, no State is reported.
     */
    public void openPurchase(String skuId)
    {
        // skuDetailsList stays null until onLoadProducts succeeds; in that case ALREADY_SUBSCRIBED
        // is reported and no flow starts.
        if (skuDetailsList == null)
        {
            mListener.onStateChange(State.ALREADY_SUBSCRIBED);
            return;
        }
        for (int i = 0; i < skuDetailsList.size(); i++)
        {
            SkuDetails skuDetails = skuDetailsList.get(i);
            if (skuDetails.getSku().equals(skuId))
            {
                price = skuDetails.getPrice();
                currencyCode = skuDetails.getPriceCurrencyCode();
                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                int code = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK)
                {
                    mListener.onStateChange(State.LOAD_PURCHASE);
                }
                else
                {
                    mListener.onStateChange(errorCode(code));
                }
                // Stops at the first matching id, so at most one flow is launched per call.
                break;
            }
        }
    }

    /**
     * SUBSCRIPTION maps to SUBS; PURCHASE, or a null argument, maps to INAPP.
     */
    private String getBillingType(BillingType billingType)
    {
        if (billingType == BillingType.SUBSCRIPTION)
        {
            return BillingClient.SkuType.SUBS;
        }
        return BillingClient.SkuType.INAPP;
    }

    /**
     * Returns the first available locale whose currency symbol ends currencyText, or null if none
     * matches. Locales whose Currency lookup throws, such as those without a country, are skipped
     * by the catch.
     */
    private Locale findLocale(final String currencyText)
    {
        Locale locale = null;
        final Locale[] locales = Locale.getAvailableLocales();
        for (final Locale loc : locales)
        {
            try
            {
                if (currencyText.endsWith(Currency.getInstance(loc).getSymbol()))
                {
                    locale = loc;
                    break;
                }
            }
            catch (final Exception exp)
            {
                exp.printStackTrace();
            }
        }
        return locale;
    }

    /**
     * Ends the connection opened in the constructor.
     */
    public void release()
    {
        if (billingClient != null)
            billingClient.endConnection();
    }

    /**
     * Consumes the purchase held in mPurchase by its token, then reports CONSUME or the mapped
     * error. Does nothing when no purchase has been recorded yet.
     */
    public void consume()
    {
        if (mPurchase != null)
        {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(mPurchase.getPurchaseToken()).build();
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                {
                    int code = billingResult.getResponseCode();
                    Log.i(TAG, "onConsumeResponse: Code: " + code + " " + purchaseToken);
                    if (code == BillingClient.BillingResponseCode.OK)
                    {
                        mListener.onStateChange(State.CONSUME);
                    }
                    else
                    {
                        mListener.onStateChange(errorCode(code));
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    /**
     * Called by the billing client after a purchase flow. Each PURCHASED item reports PURCHASED
     * and is then acknowledged, so ACKNOWLEDGE follows later; other states only update mPurchase.
     * A non-OK code, or OK with a null list, goes through errorCode, and the latter case gives
     * UNKNOWN.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
    {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && list != null)
        {
            for (Purchase purchase : list)
            {
                Log.i(TAG, "onPurchasesUpdated: Purchase" + purchase.toString());
                mPurchase = purchase;
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    mListener.onStateChange(State.PURCHASED);
                    handlePurchase(purchase);
                }
            }
        }
        else
        {
            mListener.onStateChange(errorCode(code));
        }
    }

    /**
     * Maps a billing response code to the State with the same name. For example, USER_CANCELED
     * gives USER_CANCELED, while OK and any code not listed fall through to UNKNOWN.
     */
    private State errorCode(Integer code)
    {
        switch (code)
        {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return State.DEVELOPER_ERROR;
            case BillingClient.BillingResponseCode.ERROR:
                return State.ERROR;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return State.ITEM_ALREADY_OWNED;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return State.ITEM_NOT_OWNED;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return State.ITEM_UNAVAILABLE;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return State.SERVICE_DISCONNECTED;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return State.SERVICE_TIMEOUT;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return State.SERVICE_UNAVAILABLE;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return State.USER_CANCELED;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return State.BILLING_UNAVAILABLE;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return State.FEATURE_NOT_SUPPORTED;
        }
        return State.UNKNOWN;
    }

    /**
     * Flow states come first, then states mirroring response codes from errorCode, plus UNKNOWN
     * and the reload state from checkSubscription.
     */
    public enum State
    {
        READY,
        LOAD_PRODUCTS,
        LOAD_PURCHASE,
        PURCHASED,
        ACKNOWLEDGE,
        CONSUME,
        ALREADY_SUBSCRIBED,
        NOT_READY,
        SERVICE_DISCONNECTED,
        SERVICE_TIMEOUT,
        FEATURE_NOT_SUPPORTED,
        USER_CANCELED,
        SERVICE_UNAVAILABLE,
        BILLING_UNAVAILABLE,
        ITEM_UNAVAILABLE,
        DEVELOPER_ERROR,
        ERROR,
        ITEM_ALREADY_OWNED,
        ITEM_NOT_OWNED,
        UNKNOWN,
        UNSUBSCRIBED_OR_CANCELED_SUBSCRIPTION
    }

    /**
     * Selects the INAPP or SUBS item type through getBillingType.
     */
    public enum BillingType
    {
        PURCHASE,
        SUBSCRIPTION
    }

    /**
     * The single channel for all results, since the public billing methods return nothing.
     */
    public interface OnBillingStateChange
    {
        void onStateChange(State state);
    }
}
