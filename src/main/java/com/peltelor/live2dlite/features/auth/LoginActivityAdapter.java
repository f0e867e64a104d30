/*
 * Holds an Activity and the current third-party login so the Activity's onActivityResult can be
 * passed on. Only a QQLogin receives the result; any other login, or none, leaves it unused.
 */
package com.peltelor.live2dlite.features.auth;

import android.app.Activity;
import android.content.Intent;

public class LoginActivityAdapter {
    private BaseLogin thirdPartLogin;
    private Activity activity;

    public LoginActivityAdapter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setThirdPartLogin(BaseLogin thirdPartLogin) {
        this.thirdPartLogin = thirdPartLogin;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thirdPartLogin instanceof QQLogin) {
            ((QQLogin) thirdPartLogin).onActivityResult(requestCode, resultCode, data);
        }
    }
}
