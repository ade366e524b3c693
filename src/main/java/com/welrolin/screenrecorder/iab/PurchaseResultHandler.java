/*
 * Reacts to billing callbacks for one purchase flow. A state that reports a purchase wakes the
 * success listener. A result carrying this handler's request code is logged to analytics on
 * success, labelled by plan length. On failure it opens a retry dialog. UI work is skipped once
 * the activity is finishing, and productId can be replaced through setProductId, since onResult
 * reads whichever value is current.
 */
package com.welrolin.screenrecorder.iab;

import android.app.Activity;
import android.text.TextUtils;

import unnamed.Analytics;

public class PurchaseResultHandler implements BillingManager.PurchaseListener {
    public interface PurchaseSuccessListener {
        void onPurchaseSuccess();
    }

    private final Activity activity;
    private final String source;
    private final int requestCode;
    private String productId;
    private PurchaseSuccessListener listener;

    public void setProductId(String productId){
        this.productId = productId;
    }

    public PurchaseResultHandler(final Activity activity, String productId, final String source, final int requestCode, final PurchaseSuccessListener listener) {
        this.activity = activity;
        this.source = source;
        this.requestCode = requestCode;
        this.listener = listener;
        this.productId = productId;
    }

    @Override
    public void onPurchaseStateChanged(BillingManager.PurchaseState state) {
        // Drop the callback once the host activity is closing, so the listener never runs against
        // a screen that is going away.
        if (activity.isFinishing()) {
            return;
        }

        if (state.isPurchased()) {
            listener.onPurchaseSuccess();
        }
    }

    @Override
    public void onResult(int requestCode, boolean success, int responseCode) {
        // Only results for the request code this handler was built with are handled; every other
        // result is ignored.
        if (requestCode != this.requestCode) {
            return;
        }

        if (success) {
            Analytics.trackEvent("PurchaseSuccess", source);
            // Product ids other than these three get only the PurchaseSuccess event, with no
            // PurchaseTime event.
            switch (productId) {
                case "com.welrolin.screenrecorder.month":
                    Analytics.trackEvent("PurchaseTime", "Monthly");
                    break;
                case "com.welrolin.screenrecorder.year":
                    Analytics.trackEvent("PurchaseTime", "Yearly");
                    break;
                case "com.welrolin.screenrecorder.removeads":
                    Analytics.trackEvent("PurchaseTime", "Lifetime");
                    break;
            }
        } else {
            // No retry dialog without a product id, because the retry re-subscribes to exactly
            // that id.
            if (activity.isFinishing() || TextUtils.isEmpty(productId)) {
                return;
            }
            UnlockDialogs.showRemoveAdFailed(activity, requestCode, productId);
        }
    }
}
