/*
 * Runs a third-party OAuth login on a bare progress screen. It reads the platform type and bind
 * flag from the launching intent, builds a BaseLogin through LoginFactory and starts it at once.
 * The login reports back through onResult. On success, the non-bind path sends the platform's
 * openid, avatar and nickname to userApi.oauthLogin inside an LCoroutine while a LoadingDialog is
 * shown, then publishes the outcome on the "third_login_result" event subject and finishes. Any
 * failure shows a toast and finishes. Activity results go to LoginActivityAdapter, which holds the
 * BaseLogin, and start() packs the extras this screen needs.
 */
package com.peltelor.live2dlite.features.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.peltelor.live2dlite.R
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.StringUtil
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast

class ExternalAuthActivity : AppCompatActivity(),
        AuthCallback {
    /**
     * Kept so onDestroy can detach it; it stays null when onCreate returns early.
     */
    private var tpLogin: BaseLogin? = null
    private val REQUEST_BIND_PHONE_CODE = 1

    var platformType: Int = 0
    private var remainType: Int = 0
    private var remainResult: AuthResult? = null
    private var isBindPlat: Boolean = false

    var loginActivityAdapter = LoginActivityAdapter(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_layout)

        findViewById<TextView>(R.id.tv_progress).visibility = View.GONE

        val intent: Intent? = getIntent()
        platformType = intent?.getIntExtra(EXTRA_PLATFORM_TYPE, 0) ?: 0
        // Only values from 0 up to LOGIN_TYPE_COUNT minus one pass. For example, -1 or
        // LOGIN_TYPE_COUNT itself ends the activity before any login object is built.
        if (platformType >= LoginFactory.LOGIN_TYPE_COUNT || platformType < 0) {
            finish()
            return
        }

        isBindPlat = intent?.getBooleanExtra(EXTRA_BIND_PLATFORM, false) ?: false

        // Without QQ installed the activity shows a toast and finishes before any login starts.
        if (platformType == LoginFactory.LOGIN_TYPE_QQ) {
            if (DeviceUtils.isAppInstalled(this, "com.tencent.mobileqq") == false) {
                ExToast.makeText("未检测到QQ，请先安装QQ", 1).show()
                finish()
                return
            }
        }
        tpLogin = thirdPartyLogin()
    }

    private fun thirdPartyLogin(): BaseLogin {
        // The adapter supplies the Activity for the login and keeps the BaseLogin so
        // onActivityResult can route results to it. The callback is registered before login()
        // starts the flow, so onResult is in place for whatever the flow reports.
        val baseLogin = LoginFactory.getInstance().createLogin(loginActivityAdapter.getActivity(), platformType)
        loginActivityAdapter.setThirdPartLogin(baseLogin)
        baseLogin.setCallback(this)
        baseLogin.login()
        return baseLogin
    }

    override fun onDestroy() {
        super.onDestroy()
        // tpLogin is null when onCreate returned early, and the ?. call then skips detach.
        tpLogin?.detach()
    }

    /**
     * 登录回调结果
     *
     * @param type   登入的类別
     * @param result 登入结果所包含的内容
     */
    override fun onResult(type: Int, result: AuthResult) {
        // Any code other than AuthResult.SUCCESS goes to loginFailed, which closes the activity.
        if (result.code == AuthResult.SUCCESS) {
            findViewById<TextView>(R.id.tv_progress).apply { visibility = View.VISIBLE }
            if (isBindPlat) {
                findViewById<TextView>(R.id.tv_progress).text = "绑定中..."
                doAppBind(type = type, result = result, isAllowOps = false)
            } else {
                findViewById<TextView>(R.id.tv_progress).text = "登录中..."
                doAppLogin(type, result)
            }
        } else loginFailed(result)
    }

    private fun doAppLogin(type: Int, result: AuthResult) {
        // Each branch needs both the type and the extra's class to match. A mismatch runs neither
        // branch and sends no request.
        val extra = result.extra

        // 微信登录结果
        if (type == LoginFactory.LOGIN_TYPE_WEIXIN && extra is WXLogin.WXExtra) {
            // The openid is stored before the server call, so it is kept even if the request later
            // fails.
            L.getPreferenceComponent().setOauthAccount(extra.openid)
            doAppLoginByWX(extra)
        }

        // QQ登录结果
        if (type == LoginFactory.LOGIN_TYPE_QQ && extra is QQLogin.QQExtra) {
            L.getPreferenceComponent().setOauthAccount(extra.openid)
            doAppLoginByQQ(extra)
        }
    }

    private fun doAppLoginByWX(extra: WXLogin.WXExtra) {
        val td = LoadingDialog(this, "")
        DialogUtil.showDialog(td)
        LCoroutine.from {
            // oauthType is 1 here and 2 in the QQ path. Null profile fields are sent as empty
            // strings.
            L.getApiClientComponent().userApi.oauthLogin(StringUtil.toJsonBody(
                    "oauthAccount", extra.openid ?: "",
                    "oauthType", 1,
                    "portrait", extra.iconurl ?: "",
                    "nickname", extra.name ?: "")).await()
        }.onSuccess {
            DialogUtil.dismissDialog(td)
            // A response without resultContent is treated as failure, since there is no account
            // data to publish.
            if (it.resultContent == null) {
                loginFailed(null)
                return@onSuccess
            }

            ExToast.makeText("登录成功", 0).show()

            // 登入成功
            L.getEventComponent().getEventSubject("third_login_result").onNext(LoginResultStatus.WxLoginSucc(it.resultContent))
            // The caller learns the outcome only through the event subject, not through an
            // activity result.
            finish()
        }.onError { _, _ ->
            DialogUtil.dismissDialog(td)
            loginFailed(null)
        }.execute()
    }

    /**
     * Same request and handling as the WX path, but with oauthType 2 and a QQLoginSucc event.
     */
    private fun doAppLoginByQQ(extra: QQLogin.QQExtra) {
        val td = LoadingDialog(this, "")
        DialogUtil.showDialog(td)
        LCoroutine.from {
            L.getApiClientComponent().userApi.oauthLogin(StringUtil.toJsonBody(
                    "oauthAccount", extra.openid ?: "",
                    "oauthType", 2,
                    "portrait", extra.iconurl ?: "",
                    "nickname", extra.name ?: "")).await()
        }.onSuccess {
            DialogUtil.dismissDialog(td)
            if (it.resultContent == null) {
                loginFailed(null)
                return@onSuccess
            }

            ExToast.makeText("登录成功", 0).show()

            // 登入成功
            L.getEventComponent().getEventSubject("third_login_result").onNext(LoginResultStatus.QQLoginSucc(it.resultContent))
            finish()
        }.onError { _, _ ->
            DialogUtil.dismissDialog(td)
            loginFailed(null)
        }.execute()
    }

    private fun doAppBind(type: Int, result: AuthResult, isAllowOps: Boolean) {
    }

    private fun loginFailed(result: AuthResult?) {
        // The platform's message is appended after a comma only when a non-null result carries a
        // non-empty one. Server-side failures pass null and show only the base text.
        ExToast.makeText("登录失败" + if (result != null && Check.isNotEmpty(result.message)) ", " + result.message else ""
                , 2).show()

        finish()
    }

    /**
     * 第三方登入結果處理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result for REQUEST_BIND_PHONE_CODE just closes the screen; every other request code
        // goes to the adapter.
        if (requestCode == REQUEST_BIND_PHONE_CODE) {
            finish()
            return
        }
        loginActivityAdapter.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val EXTRA_PLATFORM_TYPE = "ext_pt"
        const val EXTRA_BIND_PLATFORM = "ext_bind"

        @JvmOverloads
        fun start(context: Context, platformType: Int, isBind: Boolean = false) {
            val intent = Intent(context, ExternalAuthActivity::class.java)
            intent.putExtra(EXTRA_PLATFORM_TYPE, platformType)
            intent.putExtra(EXTRA_BIND_PLATFORM, isBind)
            context.startActivity(intent)
        }
    }
}
