// Stand-in for the QQ open SDK (com.tencent.tauth.IUiListener), which cannot be had here.
package com.tencent.tauth;

/** Receives the outcome of a QQ login, share or API call. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
