/*
 * Enumerates four outcomes a purchase can end in: success, cancellation, refund and subscription
 * expiry.
 */
package com.welrolin.screenrecorder.iab;

public enum PurchaseResult {
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired,
}
