/*
 * Helps the user make this app the default phone app. If the app already holds that role, a toast
 * is shown. Otherwise a dialog opens, and its action launches the system request to change the
 * default dialer to this package.
 */
package com.peltelor.live2dlite.features.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telecom.TelecomManager
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.view.toast.ExToast

class TelecomUtils {
    companion object {
        fun startTelecom(activity: Activity) {
            if (isDefaultPhoneCallApp(activity)) {
                ExToast.makeText("你已成功开启来电秀～").show()
            } else {
                DialogUtil.showTelecomDialog(activity) {
                    // The intent names this app's own package as the dialer being requested; the
                    // system then asks the user to confirm.
                    val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    intent.putExtra(
                        TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                        activity.packageName
                    )
                    activity.startActivity(intent)
                }
            }
        }

        fun isDefaultPhoneCallApp(context: Context): Boolean {
            // Below API 23 (M) this always returns false. On newer versions it is true only when
            // the default dialer package is non-null and equals this app's package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val manager = context.getSystemService(Activity.TELECOM_SERVICE) as TelecomManager
                return manager.defaultDialerPackage != null && manager.defaultDialerPackage == context.packageName
            }
            return false
        }

    }
}
