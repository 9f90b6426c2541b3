/* Stand-in for the Batch SDK (promo codes and unlock offers), which cannot be had here: it answers unpaid. */
package com.batch.android;

public class CodeErrorInfo {
}
