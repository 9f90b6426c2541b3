/* Stand-in for the Batch SDK (promo codes and unlock offers), which cannot be had here: it answers unpaid. */
package com.batch.android;

public interface BatchCodeListener {
    void onRedeemCodeSuccess(String code, Offer offer);

    void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo info);
}
