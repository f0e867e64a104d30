/*
 * Immutable result of a third-party sign-in. It holds an int code taken from the five constants,
 * which AuthType lists for source-level checks, plus a message and an optional extra payload, such
 * as QQLogin's QQExtra. The two-argument constructor leaves extra null.
 */
package com.peltelor.live2dlite.features.auth;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class AuthResult {
    @IntDef({SUCCESS, CANCEL, AUTH_DENY, FAIL, UNSUPPORTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthType {
    }

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int AUTH_DENY = 2;
    public static final int FAIL = 3;
    public static final int UNSUPPORTED = 4;

    public final int code;
    public final String message;
    public final Object extra;

    public AuthResult(int code, String message) {
        this(code, message, null);
    }

    public AuthResult(int code, String message, Object extra) {
        this.code = code;
        this.message = message;
        this.extra = extra;
    }
}
