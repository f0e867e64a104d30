/*
 * Shows the user's own invite code with a copy action and four share channels, and lets the user
 * redeem another person's code through InputInviteCodeDialog. The screen is launched through start
 * or startWithCode; a code passed to startWithCode opens the dialog prefilled as soon as startInit
 * runs. loadData fetches the code from ConfigStore and writes it into the invite_code view, and
 * that view's text serves as the screen's state: the retry, copy and share handlers all read it,
 * and the failure label set by loadData marks that no code is loaded. Both ways into the dialog
 * open DecorLockingActivity from its confirm callback.
 */
package com.peltelor.live2dlite.features.share

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.decor.DecorLockingActivity
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.utils.BitmapUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Constants
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.ShareImageOutPresenter
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.XTitleBar
import com.peltelor.presentation.view.toast.ExToast

class ShareForNewDecoActivity : BaseActivity() {
    companion object {
        /**
         * A blank code returns without starting anything; use start when there is no code.
         */
        fun startWithCode(context: Context, code: String, from: String = "") {
            if (Check.isEmpty(code)) return
            Intent(context, ShareForNewDecoActivity::class.java).apply {
                putExtra("ext_invite_code", code)
                putExtra("ext_from", from)
                NavUtil.startActivity(context, this)
            }
        }

        fun start(context: Context, from: String = "") {
            Intent(context, ShareForNewDecoActivity::class.java).apply {
                putExtra("ext_from", from)
                NavUtil.startActivity(context, this)
            }
        }
    }

    private var code = ""
    private var from: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_share_for_new_suit_album
    }

    override fun startInit() {
        setTvStatusBarHeight(findViewById<TextView>(R.id.tv_status_bar))
        StatusBarUtils.setTransparent(this)
        L.getAnalyticComponent().track("enterShare")
        // Missing extras become empty strings, so a launch through start never opens the redeem
        // dialog.
        code = intent?.getStringExtra("ext_invite_code")?:""
        from = intent?.getStringExtra("ext_from")?:""
        initView()
        bindAction()
        loadData()
        // The dialog appears only when the screen was launched with a code, which is shown
        // prefilled.
        if (Check.isNotEmpty(code)) {
            DialogUtil.showDialog(InputInviteCodeDialog(this, code) {
                DecorLockingActivity.start(this)
            })
        }
    }

    private fun bindAction() {
        findViewById<LTextView>(R.id.invite_code).setOnClickListener {
            Check.debounce(it, 300)
            // A tap on the code reloads only while it shows the failure label that loadData sets;
            // otherwise the tap does nothing beyond the debounce.
            if (findViewById<LTextView>(R.id.invite_code).text == "重新获取") {
                loadData()
            }
        }

        findViewById<LTextView>(R.id.copy_invite_code).setOnClickListener {
            Check.debounce(it, 300)
            // Whatever invite_code shows is copied; loadData hides this button while the failure
            // label is shown.
            ViewUtils.copyToClipboard(findViewById<LTextView>(R.id.invite_code).text.toString())
            ExToast.makeText("复制成功").show()
        }

        findViewById<LinearLayout>(R.id.share_wechat).setOnClickListener {
            Check.debounce(it, 300)
            onShareAction("wechat")
        }

        findViewById<LinearLayout>(R.id.share_moment).setOnClickListener {
            Check.debounce(it, 300)
            onShareAction("wechat_pyq")
        }

        findViewById<LinearLayout>(R.id.share_qq).setOnClickListener {
            Check.debounce(it, 300)
            onShareAction("qq")
        }

        findViewById<LinearLayout>(R.id.share_qq_zone).setOnClickListener {
            Check.debounce(it, 300)
            onShareAction("qqzone")
        }

        findViewById<XTitleBar>(R.id.title_bar).setRightViewClickListener(object: XTitleBar.RightViewClickListener {
            override fun onClick() {
                // An empty initial code leaves the input blank for manual entry.
                DialogUtil.showDialog(InputInviteCodeDialog(this@ShareForNewDecoActivity, "") {
                    DecorLockingActivity.start(this@ShareForNewDecoActivity)
                })
            }
        })
    }

    /**
     * The channel string is passed unchanged both to analytics and to the share presenter as
     * platformStr.
     */
    private fun onShareAction(channel: String) {
        // Sharing is blocked while the failure label is shown, so the label never ends up on a
        // share card.
        if (findViewById<LTextView>(R.id.invite_code).text == "重新获取") {
            ExToast.makeText("请先获取邀请码").show()
            return
        }
        L.getAnalyticComponent().track("clickShare", "channel", channel)
        ShareImageOutPresenter.instance.providerShareImageOutDirect(
            activity = this,
            platformStr = channel,
            imgUrl = null,
            getRootViewFun = {
                LayoutInflater.from(this).inflate(R.layout.view_share_my_invite_code, null)
            },
            initViewFun = { shareView, miniCodeBmp ->
                shareView.findViewById<ImageView>(R.id.iv_share_qrcode).apply {
                    // The QR payload is INVITE_URL followed by the displayed code, "&uid=" and the
                    // user id; for code AB123 and uid 42 it ends in "AB123&uid=42". The qualified
                    // this@ is needed because inside apply a plain findViewById would search the
                    // ImageView.
                    setImageBitmap(BitmapUtil.createQrCode("${Constants.INVITE_URL}${this@ShareForNewDecoActivity.findViewById<LTextView>(R.id.invite_code).text}&uid=${L.getUid()}", ViewUtils.dp(80f), ViewUtils.dp(80f)))
                }
                shareView.findViewById<LTextView>(R.id.invite_code).apply {
                    // The share card's own invite_code view is filled from the activity's view of
                    // the same id, again through the qualified receiver.
                    text = this@ShareForNewDecoActivity.findViewById<LTextView>(R.id.invite_code).text
                }
            })
    }

    private fun initView() {}

    /**
     * Runs once at startup and again on each retry tap, rewriting the code text and the copy
     * button's visibility each time.
     */
    private fun loadData() {
        ConfigStore.create().getMyInviteCode { myInviteCode ->
            val codeTv = findViewById<LTextView>(R.id.invite_code)
            val copyTv = findViewById<LTextView>(R.id.copy_invite_code)
            // An empty result switches to the failure state, with the retry label, the copy button
            // hidden and a toast; a non-empty one shows the code and reveals the copy button.
            if (Check.isEmpty(myInviteCode)) {
                codeTv.text = "重新获取"
                copyTv.visibility = View.GONE
                ExToast.makeText("获取个人邀请码失败").show()
            } else {
                codeTv.text = myInviteCode
                copyTv.visibility = View.VISIBLE
            }
        }
    }
}
