/*
 * Shows the runtime permission dialog that the Mi push receiver asks for, then closes itself. It
 * reads the permission names from the permissions extra and requests them all together if any is
 * not yet granted. Once the user answers, it re-registers Mi push if at least one permission was
 * granted.
 */
package com.peltelor.live2dlite.push;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class MiPermissionActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23, permissions are granted at install time, so the activity just finishes.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, PERMISSION_REQUEST);//请求需要的权限
                    return;
                }
            }
        }
        // Nothing to request: close at once.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // One granted permission is enough to retry; for example, results {denied, granted}
            // still set permit to true.
            boolean permit = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permit = true;
                }
            }
            if (permit) {
                Log.w("PermissionActivity", "Permissions granted:");
                PushComponent.inst().miPush();
                MiPush.reInitPush(this);
            }
            // Finishes in both outcomes, so the activity never stays open after the dialog.
            finish();
        }
    }

}
