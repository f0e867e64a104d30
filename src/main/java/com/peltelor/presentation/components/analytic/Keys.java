/*
 * Property key names, passed as the key halves of the key/value pairs given to track; each value
 * is the exact key stored in the property map that every backend receives.
 */
package com.peltelor.presentation.components.analytic;

public class Keys {
    /**
     * The value keeps a capital A, so backends see the key in exactly that case.
     */
    public static final String AVATAR_ID = "Avatar_id";
    public static final String POSITION = "position";
    public static final String REASON = "reason";
    public static final String AMOUNT = "amount";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String COIN_NUM = "coin_num";

    public static final String LAUNCH_METHOD = "launch_method";

    public static final String APP_ID = "appId";
    public static final String PARTNER_ID = "partnerId";
    public static final String PREPAY_ID = "prepayId";
    public static final String NONCE_STR = "nonceStr";
    public static final String TIME_STAMP = "timeStamp";
    public static final String PACKAGE_VALUE = "packageValue";
    public static final String SIGN = "sign";
    public static final String EXCEPTION_MSG = "exceptionMsg";
    public static final String DURATION = "duration";



}
