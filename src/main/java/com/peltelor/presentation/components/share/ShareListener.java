package com.peltelor.presentation.components.share;

/**
 * Callbacks for when a share begins and which platform it went to.
 */
public interface ShareListener {
    public void onShareStart();

    public void onShare(String platform);
}
