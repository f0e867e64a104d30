/*
 * Base for third-party logins. A subclass keeps the launching Activity, starts its flow in
 * login(), reports outcomes through dispatchResult and frees resources in detach(). Results are
 * dropped without notice until setCallback supplies a callback.
 */
package com.peltelor.live2dlite.features.auth;

import android.app.Activity;

public abstract class BaseLogin {

    /**
     * 登录
     */
    public abstract void login();

    public BaseLogin(Activity activity) {
        this.activity = activity;
    }

    final Activity activity;
    private AuthCallback callback;

    /**
     * 供子类调用的,执行认证结果回调
     *
     * @param type   授权结果类型
     * @param result 认证结果
     */
    void dispatchResult(int type, AuthResult result) {
        if (callback == null) {
            return;
        }
        callback.onResult(type, result);
    }

    /**
     * 设置认证结果的回调
     *
     * @param callback 认证结果的回调
     */
    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * 释放登录资源
     */
    public abstract void detach();
}
