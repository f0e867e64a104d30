/*
 * Single-method callback that BaseShare.deliverResult uses to report a ShareResult.
 */
package com.peltelor.presentation.components.share;

public interface ShareCallback {
    void onShareResult(ShareResult result);
}
