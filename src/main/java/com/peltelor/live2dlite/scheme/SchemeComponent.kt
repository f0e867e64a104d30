/*
 * Routes app URIs and page beans. routeTo finds a SchemeAction by the URI's authority, and only
 * "gotopage" is registered. getSchemeBean builds a bean from a URI string without launching
 * anything. doSchemeActionFromClip applies it to clipboard text, and doSchemeAction then opens the
 * page named by the bean's targetPager.
 */
package com.peltelor.live2dlite.scheme

import android.app.Activity
import android.net.Uri
import androidx.collection.ArrayMap
import com.peltelor.live2dlite.features.decor.DecorLockingActivity
import com.peltelor.live2dlite.features.message.SysNotifyActivity
import com.peltelor.live2dlite.features.share.ShareForNewDecoActivity
import com.peltelor.live2dlite.features.voice.VoiceListActivity
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.ViewUtils

class SchemeComponent {
    /**
     * Keys are URI authorities; an authority with no entry makes routeTo do nothing.
     */
    private val actionMap = ArrayMap<String, SchemeAction>()

    init {
        actionMap["gotopage"] = GotoPageAction()
    }

    fun routeTo(activity: Activity, uri: Uri) {
        val scheme = uri.scheme
        val authority = uri.authority
        val params = parseParams(uri)
        var schemeAction = actionMap[authority]
        schemeAction?.call(activity, params)
    }

    /**
     * Mirrors GotoPageAction's inviteCode and unLockSuit branches but returns the bean; null means
     * empty input, no name, an unsupported name or missing parameters.
     */
    fun getSchemeBean(schemeUrl: String): SchemeBean? {
        var schemeBean: SchemeBean? = null
        if (Check.isEmpty(schemeUrl)) return schemeBean
        val uri = Uri.parse(schemeUrl)
        val params = parseParams(uri)
        val name = params["name"]
        if (Check.isEmpty(name)) return schemeBean
        when (name) {
            "inviteCode" -> {
                if (params.containsKey("code")) {
                    val schemeBean: SchemeBean = SchemeBean.ofSchemaBean("fill_in_invite_code_page")
                    schemeBean.code = params["code"]
                    return schemeBean
                }
            }
            "unLockSuit" -> {
                if (params.containsKey("uid") && params.containsKey("suitId")) {
                    val schemeBean: SchemeBean = SchemeBean.ofSchemaBean("receive_suit_gift")
                    schemeBean.uid = params["uid"]
                    schemeBean.targetId = params["suitId"]
                    return schemeBean
                }

            }
            else -> {
            }
        }
        return schemeBean
    }

    fun doSchemeActionFromClip(activity: Activity): Boolean {
        val url = ViewUtils.getClipContentWithRemove()
        if (Check.isEmpty(url)) return false
        // True means a bean was built and handed on, even if doSchemeAction then skips it for a
        // logged-out user.
        if (url.contains("btxglive2dlite")) {
            val schemeBean = inst().getSchemeBean(url)
            if (schemeBean != null) {
                inst().doSchemeAction(activity, schemeBean)
                return true
            }
        }
        return false
    }

    fun doSchemeAction(activity: Activity, schemeBean: SchemeBean) {
        if (!L.isLoggedIn()) {
            return
        }
        // The receive_suit_gift branch casts the activity to MainActivity; null code, uid or
        // targetId become empty strings.
        when (schemeBean.targetPager) {
            "fill_in_invite_code_page" -> ShareForNewDecoActivity.startWithCode(activity, schemeBean.code
                    ?: "", "share")
            "unlock_suit_code_page" -> DecorLockingActivity.start(activity)
            // The intent that carried the bean has already brought the home screen forward.
            "home_page" -> {}
            "message_page" -> if (L.isLoggedIn()) {
                SysNotifyActivity.go(activity)
            }
            "voice_list_page" -> if (L.isLoggedIn()) {
                VoiceListActivity.go(activity)
            }
            "receive_suit_gift" -> (activity as MainActivity).receiveSuitGift(schemeBean.uid
                    ?: "", schemeBean.targetId ?: "")
        }
    }

    private fun parseParams(uri: Uri): ArrayMap<String, String> {
        var params = ArrayMap<String, String>()
        // For a repeated key, getQueryParameter yields the first value.
        for (key in uri.queryParameterNames) {
            params[key] = uri.getQueryParameter(key)
        }
        return params
    }

    companion object {
        private var schemeManager = SchemeComponent()
        fun inst(): SchemeComponent {
            return schemeManager
        }
    }
}
