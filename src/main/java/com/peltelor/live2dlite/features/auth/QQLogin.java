/*
 * QQ sign-in built on the Tencent SDK. login() logs out any valid session and starts an
 * authorization, whose answer reaches uiListener either directly or through onActivityResult when
 * the hosting Activity forwards it. On success the token and openid are stored on the Tencent
 * instance and a user-info request is made. The profile fields from that request, together with
 * the credentials, are packed into a QQExtra and dispatched as SUCCESS. Errors and cancellation of
 * the authorization step are dispatched as FAIL and CANCEL, and detach() releases the SDK's
 * resources.
 */
package com.peltelor.live2dlite.features.auth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin extends BaseLogin {

    private final Tencent tencent;
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                // A response that is not a JSONObject dispatches nothing, so the callback is not
                // invoked for it.
                if (response instanceof JSONObject) {
                    // getString throws if any of these four keys is missing; the catch below only
                    // prints the trace, so no result is dispatched in that case.
                    String openid = ((JSONObject) response).getString("openid");
                    String accesstoken = ((JSONObject) response).getString("access_token");
                    String expires = ((JSONObject) response).getString("expires_time");
                    String pay_token = ((JSONObject) response).getString("pay_token");
                    // The token and openid are stored before getQQToken is read, so the UserInfo
                    // request is made with the credentials just received.
                    tencent.setAccessToken(accesstoken, expires);
                    tencent.setOpenId(openid);
                    UserInfo info = new UserInfo(activity, tencent.getQQToken());
                    info.getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            try {
                                JSONObject m = (JSONObject) response;
                                QQExtra extra = new QQExtra();
                                extra.name = m.optString("nickname");
                                extra.city = m.optString("city");
                                extra.iconurl = m.optString("figureurl_qq");
                                // openid, pay_token and accesstoken come from the authorization
                                // response captured by the outer listener, not from the profile
                                // response.
                                extra.openid = openid;
                                extra.payToken = pay_token;
                                extra.accessToken = accesstoken;
                                String sex = m.optString("sex");
                                // The text of the sex field becomes QQExtra's code: "男" gives 1,
                                // "女" gives 2, and an empty or any other value gives 0.
                                switch (sex) {
                                    case "男":
                                        extra.sex = 1;
                                        break;
                                    case "女":
                                        extra.sex = 2;
                                        break;
                                    default:
                                        extra.sex = 0;
                                }
                                extra.province = m.optString("province");
                                // TODO: 请传递所有的用户信息,如country
                                dispatchResult(LoginFactory.LOGIN_TYPE_QQ, new AuthResult(AuthResult.SUCCESS, "", extra));
                            } catch (Throwable t) {
                                // A failure here, such as a response that is not a JSONObject, is
                                // only logged, so the callback receives no result.
                                Log.e("QQLogin", "QQLogin fail msg:" + t.toString());
                            }
                        }

                        // Errors and cancellation of the profile request are not passed to the
                        // callback.
                        @Override
                        public void onError(UiError error) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError error) {
            dispatchResult(LoginFactory.LOGIN_TYPE_QQ, new AuthResult(AuthResult.FAIL, error.errorMessage));
        }

        @Override
        public void onCancel() {
            dispatchResult(LoginFactory.LOGIN_TYPE_QQ, new AuthResult(AuthResult.CANCEL, ""));
        }
    };

    public QQLogin(Activity activity) {
        super(activity);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * 在发起的activity的回调中触发
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK parses the result and reports it through the same uiListener that login() uses.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    @Override
    public void login() {
        // Logging out first forces a new authorization even when a valid session already exists.
        if (tencent.isSessionValid()) {
            tencent.logout(activity);
        }
        //desc:登录
        tencent.login(activity, "", uiListener);
    }

    @Override
    public void detach() {
        tencent.releaseResource();
    }

    /**
     * Payload placed in AuthResult.extra on QQ success; country is never assigned in this class,
     * so it stays null.
     */
    public static class QQExtra {
        public String name;
        public String iconurl;
        /**
         * 性别，0：未知；1：男；2：女
         */
        public int sex;
        public String city;
        /**
         * 国家
         */
        public String country;
        /**
         * 省
         */
        public String province;
        public String openid;
        public String payToken;
        public String accessToken;
    }
}
