package com.peltelor.presentation.components.share;

/**
 * Callbacks for how a share ended and which platform it went to.
 */
public interface ShareListener {
    public void onSuccess(String platform);

    public void onFailure();
}
