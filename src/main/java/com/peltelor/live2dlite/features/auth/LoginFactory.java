/*
 * Singleton factory that maps a login type to a BaseLogin subclass built for the given Activity.
 * The single instance is created eagerly when the class loads.
 */
package com.peltelor.live2dlite.features.auth;

import android.app.Activity;

/**
 * 第三方登录工厂
 */
public final class LoginFactory {
    public static final int LOGIN_TYPE_WEIXIN = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    /**
     * LOGIN_TYPE_COUNT is not a case in createLogin, so passing it falls to the default branch.
     */
    public static final int LOGIN_TYPE_COUNT = 4;
    private static LoginFactory sInstance = new LoginFactory();

    public static LoginFactory getInstance() {
        return sInstance;
    }

    /**
     * 根据类型创建不同的登录方式
     *
     * @param activity  发起登录的activity
     * @param logintype 登录类型 {@link #LOGIN_TYPE_WEIXIN}
     * @return BaseLogin 对应类型的子类
     */
    public BaseLogin createLogin(Activity activity, int logintype) {
        BaseLogin thirdPartLogin = null;
        switch (logintype) {
            case LOGIN_TYPE_QQ:
                thirdPartLogin = new QQLogin(activity);
                break;
            case LOGIN_TYPE_WEIXIN:
            // Any unmatched value, for example 4 or 0, falls through to WeChat, so createLogin
            // never returns null.
            default:
                thirdPartLogin = new WXLogin(activity);
                break;
        }
        return thirdPartLogin;
    }
}
