// Stand-in for the QQ open SDK (com.tencent.connect.auth.QQToken), which cannot be had here.
package com.tencent.connect.auth;

/** The app id, access token and openid of one QQ session. */
public class QQToken {
    private final String appId;
    private String accessToken;
    private String openId;
    /** Wall-clock millis after which the access token is no longer valid; 0 when none is set. */
    private long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    /** expiresIn is the token's lifetime in seconds, as text. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }
}
