/*
 * Drives a single in-app purchase from start to end. On creation it builds a BillingHandler that
 * reports progress through onStateChange, and that method reacts to each reported state. READY
 * asks for a subscription check, LOAD_PRODUCTS opens the purchase for the first entry of the
 * handler's SKU list, and PURCHASED or ITEM_ALREADY_OWNED store the "InAppPurchaseStatus"
 * preference as true. Other states are turned into a message by errorCode and shown in a dialog
 * whose OK button closes the activity. The handler is released in onDestroy.
 */
package com.syvevan.summa;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.util.BillingHandler;

public class InAppPurchaseActivity extends AppCompatActivity implements BillingHandler.OnBillingStateChange {
    private static final String TAG = "InAppPurchaseActivity";
    private BillingHandler billingHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The activity passes itself as both the context and the state listener, so every billing
        // callback arrives in onStateChange below.
        billingHandler = new BillingHandler(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection held by the handler; the null check covers a handler
        // that was never assigned.
        if (billingHandler != null) {
            billingHandler.release();
        }
    }

    @Override
    public void onStateChange(BillingHandler.State newState) {
        // The first two states are steps of the purchase, handled by calling back into the
        // handler; the rest report an outcome.
        if (newState == BillingHandler.State.READY) {
            billingHandler.checkSubscription(BillingHandler.BillingType.PURCHASE);
        } else if (newState == BillingHandler.State.LOAD_PRODUCTS) {
            Log.i(TAG, "onStateChange: --> LOAD_PRODUCTS");
            // Always buys the first SKU of the handler's list; the cast shows the list is not
            // typed as a list of String.
            billingHandler.openPurchase((String) BillingHandler.getSkuList().get(0));
        } else if (newState == BillingHandler.State.PURCHASED) {
            Log.i(TAG, "onStateChange: --> PURCHASED");
            dealWithPurchaseSuccess();
        } else if (newState == BillingHandler.State.ITEM_ALREADY_OWNED) {
            Log.i(TAG, "onStateChange: --> ITEM_ALREADY_OWNED");
            // Already owning the item is treated like a new purchase: the same preference is set,
            // so code that reads "InAppPurchaseStatus" cannot tell the two apart.
            SummaUtils.savePreferences("InAppPurchaseStatus", true, getApplicationContext());
            showAlertDialog("Already Purchased.");
        } else {
            // Every remaining state goes through errorCode; an empty result means the state has no
            // message, so only the log line is written.
            String error = errorCode(newState);
            Log.i(TAG, "onStateChange: --> " + error);
            if (!error.equals("")) {
                showAlertDialog(error);
            }
        }
    }

    /**
     * Maps a failure state to the text shown to the user and returns the empty string for any
     * state it does not list, which onStateChange uses as the signal to skip the dialog.
     */
    private String errorCode(BillingHandler.State newState) {
        if (newState == BillingHandler.State.SERVICE_DISCONNECTED) {
            return "Service Disconnected";
        }
        if (newState == BillingHandler.State.SERVICE_TIMEOUT) {
            return"Service Timeout";
        }
        if (newState == BillingHandler.State.FEATURE_NOT_SUPPORTED) {
            return "Feature not supported";
        }
        if (newState == BillingHandler.State.USER_CANCELED) {
            return "Purchase Cancelled";
        }
        if (newState == BillingHandler.State.SERVICE_UNAVAILABLE) {
            return "Service Unavailable";
        }
        if (newState == BillingHandler.State.BILLING_UNAVAILABLE) {
            return "Billing Unavailable";
        }
        if (newState == BillingHandler.State.ITEM_UNAVAILABLE) {
            return "Item Unavailable";
        }
        if (newState == BillingHandler.State.DEVELOPER_ERROR) {
            return "Developer Error";
        }
        if (newState == BillingHandler.State.ERROR) {
            return "Unknown Error";
        }
        if (newState == BillingHandler.State.ITEM_ALREADY_OWNED) {
            return "Item already owned";
        }
        if (newState == BillingHandler.State.ITEM_NOT_OWNED) {
            return "Item not owned";
        }
        return "";
    }
    /**
     * Shows a debug-only toast, then saves the purchase flag before the dialog appears, so the
     * flag is stored even if the user leaves without pressing OK; being protected, it can be
     * overridden.
     */
    protected void dealWithPurchaseSuccess() {
        showToast("Purchase successful.");
        SummaUtils.savePreferences("InAppPurchaseStatus", true, getApplicationContext());
        showAlertDialog("Purchase successful.");
    }


    private void showAlertDialog(final String message) {
        // All dialog work is posted to the UI thread, so callers on any thread can use this
        // method, since views must be touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(InAppPurchaseActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alert_dialog);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Touches outside are ignored, so OK is the only way out, and it also finishes the
                // activity.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                final TextView titleTV = (TextView) dialog.findViewById(R.id.alert_message_textview);
                final Button okButton = (Button) dialog.findViewById(R.id.ok_button);
                titleTV.setText(message);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing and then finishing closes the purchase screen after every
                        // message, whether success or error; in debug builds it also calls consume
                        // on the handler.
                        dialog.dismiss();
                        finish();
                        if (SummaUtils.DEBUG) {
                            billingHandler.consume();
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    private void showToast(String message) {
        // Toasts appear only when SummaUtils.DEBUG is set; release users see only the dialog.
        if (SummaUtils.DEBUG) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
