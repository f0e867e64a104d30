/*
 * Builds and shows the app's modal prompts, such as exit confirmation, permission requests, role
 * rebuild, login conflict, request, network and resource errors, and install failure. Each prompt
 * hands the caller's callback to DefaultAlertDialog or DefaultErrorDialog as the confirm action.
 * Helpers without an Activity parameter take the current activity from L's activity monitor
 * component. Every builder ends in showDialog, which catches any Throwable from show() and prints
 * it instead of rethrowing.
 */
package com.peltelor.presentation.utils

import android.app.Activity
import android.app.Dialog
import com.peltelor.presentation.components.L
import com.message.presentation.view.dialog.DefaultAlertDialog
import com.message.presentation.view.dialog.DefaultErrorDialog

class DialogUtil {
    /**
     * Members sit in a companion object, so callers use DialogUtil.showX(...) without an instance,
     * and no state is kept between calls.
     */
    companion object {


        /**
         * The cancel lambda is empty, so choosing the first button runs no caller code; only the
         * confirm button reaches confirmAction.
         */
        fun showExitAppDialog(activity: Activity, confirmAction:() -> Unit) {
            val dialog = DefaultAlertDialog(
                activity, "你确定要退出登录吗？","",
                "再想想", "确定退出", mCancelFun = {
                },
                mConfirmFun = {
                    confirmAction()
                }
            )
            showDialog(dialog)
        }

        fun showTelecomDialog(activity: Activity, confirmAction:() -> Unit) {
            val dialog = DefaultAlertDialog(
                activity, "允许开启系统默认电话应用","为了正常使用来电秀，请允许这项权限", "再想想", "去设置", mCancelFun = {
                },
                mConfirmFun = {
                    confirmAction()
                }
            )
            showDialog(dialog)
        }

        fun showOverlayDialog(activity: Activity, confirmAction:() -> Unit) {
            val dialog = DefaultAlertDialog(
                activity,
                "允许显示悬浮框","为了使电话监听服务正常工作，请允许这项权限", "再想想", "去设置", mCancelFun = {
                },
                mConfirmFun = {
                    confirmAction()
                }
            )
            showDialog(dialog)
        }

        fun showReTryProfileInfoDialog(
            activity: Activity,
            confirmAction: () -> Unit
        ) {
            val dialog = DefaultAlertDialog(
                activity,
                "你确定要重建角色吗？","当前角色数据会被清空", "再想想", "确定", mCancelFun = {
                },
                mConfirmFun = {
                    confirmAction()
                }
            )
            showDialog(dialog)
        }

        fun showOtherDeviceLoginDialog(
            callBack: () -> Unit
        ) {
            // When no activity is current, this returns before building a dialog, so callBack is
            // never invoked and the caller gets no signal that nothing was shown.
            if (L.getActivityMonitorComponent().currentActivity() == null) return
            val activity = L.getActivityMonitorComponent().currentActivity()!!
            val dialog = DefaultErrorDialog(
                activity,
                "账户已在其他设备登录", "确定",
                mConfirmFun = {
                callBack()
                }
            )
            showDialog(dialog)
        }

        fun showRequestErrorDialog(
            confirmAction: () -> Unit
        ) {
            if (L.getActivityMonitorComponent().currentActivity() == null) return
            val activity = L.getActivityMonitorComponent().currentActivity()!!
            // confirmAction is passed as is rather than wrapped in a new lambda, which has the
            // same effect as the wrapped form used elsewhere.
            val dialog = DefaultErrorDialog(activity, "请求数据错误", "确定",
                mConfirmFun = confirmAction)
            showDialog(dialog)
        }

        /**
         * Only the cancel label can be changed; both actions go straight to the dialog, so the
         * caller decides what retry and cancel do.
         */
        fun showNetworkErrorDialog(
            activity: Activity,
            cancelText: String = "取消",
            cancelAction: () -> Unit,
            confirmAction: () -> Unit
        ) {
            val dialog = DefaultAlertDialog(
                activity,"请检查网络后重试？", "网络状况不好，将无法启动应用", cancelText, "重试", mCancelFun = cancelAction,
                mConfirmFun = confirmAction
            )
            showDialog(dialog)
        }

        fun showNotifyDialog(
            activity: Activity, title: String
        ) {
            // The title comes from the caller, while the confirm action opens notification
            // settings through the toNotifySetting extension instead of a callback.
            val dialog = DefaultAlertDialog(
                activity, title, "我们只会在必要时通知你，不会有任何骚扰性通知哦～",
                "拒绝", "同意", mCancelFun = {
                }, mConfirmFun = { activity.toNotifySetting() })
            showDialog(dialog)
        }

        fun showResourceLoadErrorDialog(cancelAction: () -> Unit, confirmAction: () -> Unit) {
            // With no current activity, neither cancelAction nor confirmAction runs, so a caller
            // waiting on one of them gets no call.
            if (L.getActivityMonitorComponent().currentActivity() == null) return
            val activity = L.getActivityMonitorComponent().currentActivity()!!
            val dialog = DefaultAlertDialog(
                activity,"获取资源失败，是否再次请求？","", "退出应用","重新请求", mCancelFun = cancelAction,
                mConfirmFun = confirmAction
            )
            showDialog(dialog)
        }


        //调用dismiss不会执行onCancel函数 Dialog dismiss
        fun dismissDialog(dialog: Dialog?) {
            dialog?.apply {
                // Skips dialogs that have no window or are not showing, and prints any Throwable
                // from dismiss() instead of letting it propagate.
                if (window != null && isShowing) {
                    try {
                        dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }

        fun showDialogIfAlive(activity: Activity?, dialog: Dialog?) {
            dialog?.apply {
                // A null activity counts as finishing through the ?: true default, so the dialog
                // is shown only for a non-null activity whose isFinishing is false.
                if (window != null && !(activity?.isFinishing ?: true)) {
                    try {
                        show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * This makes no window or activity check: a null dialog does nothing, and a failing show()
         * is only printed.
         */
        fun showDialog(dialog: Dialog?) {
            dialog?.apply {
                try {
                    show()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        fun installAppDialog(activity: Activity, confirmAction: () -> Unit) {
            // The empty cancel lambda and the confirm wrapper are passed by position rather than
            // by name.
            val dialog = DefaultAlertDialog(
                activity, "安装失败","是否前往浏览器下载更新？",
                "取消", "前往", {}, { confirmAction() }
            )
            showDialog(dialog)
        }
    }
}
