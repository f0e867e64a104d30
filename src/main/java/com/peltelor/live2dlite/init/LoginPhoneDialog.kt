/*
 * Presents a phone-number login dialog that validates the number and SMS code, runs a resend
 * countdown for the code button, and submits the login request. Text watchers on both inputs keep
 * the login and code buttons enabled or disabled as the user types. Tapping the code button
 * restarts the countdown and sends the SMS request. The countdown's observer updates the label and
 * re-enables the button when it finishes. A successful login closes the dialog, calls loginSucc
 * and passes the result to the login component; the close button and back both dismiss and call
 * cancelCallBack.
 */
package com.peltelor.live2dlite.init

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.auth.ExternalAuthActivity
import com.peltelor.live2dlite.features.auth.LoginFactory
import com.peltelor.live2dlite.features.cordova.XNormalWebActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.model.response.LLoginRequest
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.ObserveProgressTask
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.dialog.BaseDialog
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The context is cast to Activity and to LifecycleOwner when listeners are bound or clicked, so it
 * must be both, or the cast throws ClassCastException.
 */
class LoginPhoneDialog(
    var mContext: Context,
    var cancelCallBack: () -> Unit={},
    var loginSucc: () -> Unit={},
) : BaseDialog(mContext) {
    // Seconds left on the resend countdown. It is reset to 60 on each code request and decremented
    // by the observer each time it shows the label.
    private var count = 60
    // Reports the current count to ObserveProgressTask; the observer compares the value it
    // receives, not count itself, with 0.
    private var task: ObserveProgressTask.Task = object : ObserveProgressTask.Task {
        override fun run(): Int {
            return count
        }
    }
    private val countDownProgress = ObserveProgressTask(task, 1000)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login_by_phone)
        // mDialogView must be assigned before bindAction, because most listeners are looked up
        // through it.
        mDialogView = window!!.decorView.findViewById(android.R.id.content)
        val mUserAgreement = findViewById<LTextView>(R.id.user_agreement)
        // Assigning flags replaces the paint's whole flag set with the underline flag, so the
        // agreement links are drawn underlined.
        mUserAgreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val mPrivacyAgreement = findViewById<LTextView>(R.id.privacy_agreement)
        mPrivacyAgreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        bindAction()
    }

    // Login is enabled once both trimmed fields are non-empty. Length checks wait for the click
    // handler, so a 3-digit code still enables the button.
    private fun switchLoginBtnStatus(): Unit {
        val phoneNum = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val validCode = findViewById<EditText>(R.id.et_valid_code).text.toString().trim()
        mDialogView.findViewById<LBoldTextView>(R.id.btn_log).isEnabled =
            Check.isNotEmpty(phoneNum) && Check.isNotEmpty(validCode)
    }

    // Both branches set enabled, clickable and colour together, so the button never looks active
    // while it ignores taps.
    private fun switchValidBtnStatus(isEnable: Boolean) {
        if (isEnable) {
            findViewById<TextView>(R.id.tv_valid_code).isEnabled = true
            findViewById<TextView>(R.id.tv_valid_code).isClickable = true
            findViewById<TextView>(R.id.tv_valid_code)
                .setTextColor(mContext.resources.getColor(R.color.colorPrimary))
        } else {
            findViewById<TextView>(R.id.tv_valid_code).isEnabled = false
            findViewById<TextView>(R.id.tv_valid_code).isClickable = false
            findViewById<TextView>(R.id.tv_valid_code)
                .setTextColor(mContext.resources.getColor(R.color.hint_edit))
        }
    }

    private fun bindAction(): Unit {
        findViewById<EditText>(R.id.et_valid_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only the login button depends on the code field, so this watcher does not touch the
            // code button.
            override fun afterTextChanged(s: Editable?) {
                switchLoginBtnStatus()
            }

        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                switchLoginBtnStatus()
                val phoneNum = findViewById<EditText>(R.id.et_phone).text.toString().trim()
                // Only the trimmed length is checked: "13800000000" enables the button, while ten
                // characters or any 11 non-digit characters are judged by length alone.
                if (Check.isNotEmpty(phoneNum) && phoneNum.length == 11) {
                    switchValidBtnStatus(true)
                } else {
                    switchValidBtnStatus(false)
                }
            }

        })
        mDialogView.findViewById<ImageView>(R.id.close).setOnClickListener {
            // Debounce comes before the action so that repeated taps within 300 ms are damped
            // before dismiss and the callback run.
            Check.debounce(it, 300)
            dismiss()
            cancelCallBack.invoke()
        }
        mDialogView.findViewById<LBoldTextView>(R.id.btn_log).setOnClickListener {
            Check.debounce(it, 300)
            // An existing session ends the handler with no toast or request.
            if (L.isLoggedIn()) return@setOnClickListener
            val phoneNum = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            if (Check.isEmpty(phoneNum)) {
                ExToast.makeText("请输入手机号", 1).show()
                return@setOnClickListener
            } else if (phoneNum.length != 11) {
                ExToast.makeText("请输入正确的手机号", 1).show()
                return@setOnClickListener
            }
            val validCode = findViewById<EditText>(R.id.et_valid_code).text.toString().trim()
            if (Check.isEmpty(validCode)) {
                ExToast.makeText("请输入验证码", 1).show()
                return@setOnClickListener
            } else if (validCode.length != 6) {
                ExToast.makeText("请输入正确的验证码", 1).show()
                return@setOnClickListener
            }
            //do login
            doLoginAction(phoneNum, validCode)
        }
        // Unlike the other buttons, this handler has no debounce; it relies on disabling the
        // button straight after validation.
        mDialogView.findViewById<TextView>(R.id.tv_valid_code).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            if (Check.isEmpty(phoneNum)) {
                ExToast.makeText("请输入手机号", 1).show()
                return@setOnClickListener
            } else if (phoneNum.length != 11) {
                ExToast.makeText("请输入正确的手机号", 1).show()
                return@setOnClickListener
            }
            switchValidBtnStatus(false)
            // stop before start restarts a countdown that may still be running, from a fresh count
            // of 60.
            count = 60
            countDownProgress.stop()
            countDownProgress.start()
            findViewById<EditText>(R.id.et_valid_code).requestFocus()
            ViewUtils.setKeyboardVisible(findViewById<EditText>(R.id.et_valid_code),true)
            // The SMS request goes out after the countdown starts, so the button stays locked
            // whether the send succeeds or fails.
            requestValidCode(phoneNum)
        }
        countDownProgress.observe(mContext as LifecycleOwner, Observer {
            // The label shows count and then decrements it: the first update shows 60 and leaves
            // count at 59.
            mDialogView.findViewById<TextView>(R.id.tv_valid_code).text = "获取验证码（${count--}s）"
            // When the emitted value reaches 0, the countdown stops and the button returns to its
            // plain label and enabled state.
            if (it != null && it == 0) {
                countDownProgress.stop()
                switchValidBtnStatus(true)
                mDialogView.findViewById<TextView>(R.id.tv_valid_code).text = "获取验证码"
            }
        })
        mDialogView.findViewById<ImageView>(R.id.wx_login).setOnClickListener {
            Check.debounce(it, 300)
            // Third-party login is handed to another activity, and the dialog stays open.
            ExternalAuthActivity.start(mContext as Activity, LoginFactory.LOGIN_TYPE_WEIXIN)
        }
        mDialogView.findViewById<ImageView>(R.id.qq_login).setOnClickListener {
            Check.debounce(it, 300)
            ExternalAuthActivity.start(mContext as Activity, LoginFactory.LOGIN_TYPE_QQ)
        }
        findViewById<LTextView>(R.id.user_agreement).setOnClickListener {
            Check.debounce(it, 300)
            XNormalWebActivity.start(
                mContext as Activity,
                "https://www.vendor.example/userAgreement_yuanyin_lite.html",
                "元音用户协议"
            )
        }
        findViewById<LTextView>(R.id.privacy_agreement).setOnClickListener {
            Check.debounce(it, 300)
            XNormalWebActivity.start(
                mContext as Activity,
                "https://www.vendor.example/PrivacyPolicy_yuanyin_lite.html",
                "元音隐私政策"
            )
        }
    }

    // Back behaves like the close button: dismiss first, then the cancel callback.
    override fun onBackPressed() {
        dismiss()
        cancelCallBack.invoke()
    }

    private fun doLoginAction(phoneNum: String, smsCode: String) {
        // The loading dialog is dismissed on every outcome below: an empty result, success or
        // error.
        val loadingDialog = LoadingDialog(mContext, "登录中...")
        DialogUtil.showDialog(loadingDialog)
        LCoroutine.from {
            // The phone and code are serialized as a JSON body with a UTF-8 JSON media type.
            val request = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Json.toJson(LLoginRequest(phoneNum, smsCode))
            )
            L.getApiClientComponent().userApi.loginByPhone(request).await()
        }.onSuccess {
            // A response with no resultContent counts as a failure, but the tip keeps its existing
            // text colour, unlike the error branch.
            if (it.resultContent == null) {
                DialogUtil.dismissDialog(loadingDialog)
                findViewById<TextView>(R.id.tv_valid_code_tip).text = "登录失败"
                return@onSuccess
            }
            DialogUtil.dismissDialog(loadingDialog)
            DialogUtil.dismissDialog(this@LoginPhoneDialog)
            // loginSucc runs before the login component receives the result, so the callback sees
            // state from before onLoginSuccess.
            loginSucc()
            L.getLoginComponent().onLoginSuccess(it.resultContent!!)
        }.onError { _, msg ->
            DialogUtil.dismissDialog(loadingDialog)
            // Request errors show the server or client message in red under the code field instead
            // of a toast.
            findViewById<TextView>(R.id.tv_valid_code_tip).setTextColor(Color.parseColor("#FF7676"))
            findViewById<TextView>(R.id.tv_valid_code_tip).text = msg
        }.execute()
    }

    private fun requestValidCode(phoneNum: String) {
        LCoroutine.from {
            // Only a toast reports the outcome; the countdown already started is left running on
            // failure.
            L.getApiClientComponent().commonApi.sendSms(phoneNum).await()
        }.onSuccess {
            ExToast.makeText("发送成功").show()
        }.onError { _, _ ->
            ExToast.makeText("发送失败").show()
        }.execute()
    }

    override fun dismiss() {
        // Stopping the countdown after dismissal ensures a hidden dialog no longer drives the
        // label updates.
        super.dismiss()
        countDownProgress.stop()
    }

    override fun show() {
        super.show()
        // Window attributes are applied after super.show, once the window is showing, and then the
        // root view plays its entry animation.
        setWindowAttributes()
        AnimUtil.playShowAnim(findViewById<RelativeLayout>(R.id.root_view))
    }

    fun setWindowAttributes() {
        val window = window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        // The width is fixed at 329 dp converted to pixels, and the dialog is centred; decor
        // padding is cleared so that this width applies edge to edge.
        layoutParams.width = ViewUtils.dp(329.0f)
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams
    }
}
