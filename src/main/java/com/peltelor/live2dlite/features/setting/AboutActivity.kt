/*
 * Shows the app's about screen: it fills in the version label, rounds the logo's corners, then
 * wires each contact row to a platform action, which is a mailto send intent, an in-app web page
 * through XNormalWebActivity, copying a group number to the clipboard, or opening a Weibo profile
 * by deep link. All of this wiring happens in startInit, and other screens open the activity
 * through the companion go, which hands the class to NavUtil.
 */
package com.peltelor.live2dlite.features.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.peltelor.live2dlite.BuildConfig
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.cordova.XNormalWebActivity
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.toast.ExToast

/**
 * About screen; every row is guarded by Check.debounce with a 300 ms window so a double
 * tap does not fire its action twice.
 */
class AboutActivity : BaseActivity() {

    companion object {
        fun go(context: Context) {
            NavUtil.startActivity(context, AboutActivity::class.java)
        }
    }

    override fun startInit() {
        StatusBarUtils.setTransparent(this)

        val tvCurrentVersion = findViewById<LTextView>(R.id.tv_current_version)
        // The label follows BuildConfig.VERSION_NAME, so it always shows the versionName of the
        // build that is running.
        tvCurrentVersion.text = "Version ${BuildConfig.VERSION_NAME}"

        val img = findViewById<ImageView>(R.id.img)
        // The radius is given in dp and converted by ViewUtils.dp before the corners are rounded.
        ViewUtils.setCorner(img, ViewUtils.dp(10f))

        findViewById<RelativeLayout>(R.id.official_mail)
            .setOnClickListener(View.OnClickListener { view: View? ->
                Check.debounce(view, 300)
                // ACTION_SENDTO with a mailto URI limits the apps that can handle the intent to
                // ones that accept mailto links.
                val intent = Intent(Intent.ACTION_SENDTO)
                try {
                    val data = Uri.parse(String.format("mailto:%s", "feedback@site.example"))
                    intent.data = data
                    // If no app handles mailto, startActivity throws, and the catch only prints
                    // the stack trace, so the tap has no visible effect.
                    startActivity(intent)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            })

        findViewById<RelativeLayout>(R.id.visit_web)
            .setOnClickListener(View.OnClickListener { view: View? ->
                Check.debounce(view, 300)
                XNormalWebActivity.start(this, "https://www.site.example", "")
            })

        findViewById<RelativeLayout>(R.id.official_qq)
            .setOnClickListener(View.OnClickListener { view: View? ->
                Check.debounce(view, 300)
                val clipboardManager: ClipboardManager? =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                if (clipboardManager == null) {
                    return@OnClickListener
                }
                // The number is stored as plain text under the label "text" and replaces whatever
                // primary clip the clipboard held.
                val clipData = ClipData.newPlainText("text", "123456789")
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(this, "已复制QQ群号", Toast.LENGTH_SHORT).show()
            })

        findViewById<RelativeLayout>(R.id.official_weibo)
            .setOnClickListener(View.OnClickListener { view: View? ->
                Check.debounce(view, 300)
                goWeibo("sinaweibo://userinfo?nick=示例用户")
            })
        findViewById<ImageView>(R.id.back).setOnClickListener { view ->
            Check.debounce(view, 300)
            onBackPressed()
        }
    }

    /**
     * The back arrow also calls this method, so both the system back action and the arrow just
     * finish the activity.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * If the com.sina.weibo package is missing, it shows a toast and returns before startActivity,
     * so no intent is sent that has no app to handle it.
     */
    private fun goWeibo(data: String) {
        // 检测微博是否已安装
        if (!DeviceUtils.isAppInstalled(this, "com.sina.weibo")) {
            ExToast.makeText("请先安装微博").show()
            return
        }
        //打开微博个人页面
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse(data)
        startActivity(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }
}
