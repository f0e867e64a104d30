/*
 * Immutable outcome of one share: a code from SUCCESS, CANCEL or FAIL, a message and optional
 * data.
 */
package com.peltelor.presentation.components.share;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ShareResult {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAIL = 2;

    /**
     * Source-only annotation: lint checks annotated ints against the three codes, and nothing is
     * enforced at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SUCCESS, CANCEL, FAIL})
    public @interface ResultCode {
    }

    public final int code;
    public final String message;
    public final Object data;

    public ShareResult(int code, String message) {
        this(code, message, null);
    }

    public ShareResult(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
