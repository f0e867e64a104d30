package com.peltelor.live2dlite.features.auth;

/**
 * 认证结果回调
 */
public interface AuthCallback {
    /**
     * 认证结果回调
     * @param type 类型 see {@link LoginFactory#LOGIN_TYPE_WEIXIN}
     * @param result 结果
     */
    void onResult(int type, AuthResult result);
}
