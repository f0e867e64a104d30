// Stand-in for the QQ open SDK (com.tencent.tauth.UiError), which cannot be had here.
package com.tencent.tauth;

/** The error a QQ request reports through IUiListener.onError. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
