/*
 * Handles the "gotopage" scheme action. The "name" query parameter selects the target page, and
 * the other parameters fill a SchemeBean carried on the intent under "ext_schema_bean". Activity
 * choice and flags match the push path, so both entry points deliver beans the same way. Nothing
 * starts when name is empty or unknown, or when a name's required parameters are absent.
 */
package com.peltelor.live2dlite.scheme

import android.content.Context
import android.content.Intent
import com.peltelor.live2dlite.features.decor.DecorLockingActivity
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.init.LoadResActivity
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Check

class GotoPageAction : SchemeAction {
    private val TAG = "GotoPageAction"
    override fun call(context: Context, params: Map<String, String>) {
        val name = params["name"]
        // An empty or missing name ends the call before any intent is built.
        if (Check.isEmpty(name)) return
        val intent: Intent = if (L.getActivityMonitorComponent().isActivityAlive(MainActivity::class.java)) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(context, LoadResActivity::class.java)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        when (name) {
            "inviteCode" -> {
                // Only the key's presence is checked, so "name=inviteCode&code=" still launches
                // with an empty code.
                if (params.containsKey("code")) {
                    val schemeBean: SchemeBean = SchemeBean.ofSchemaBean("fill_in_invite_code_page")
                    schemeBean.code = params["code"]
                    intent.putExtra("ext_schema_bean", schemeBean)
                    context.startActivity(intent)
                }
            }
            "unLockSuit" -> {
                if (params.containsKey("uid") && params.containsKey("suitId")) {
                    val schemeBean: SchemeBean = SchemeBean.ofSchemaBean("receive_suit_gift")
                    schemeBean.uid = params["uid"]
                    // The suitId parameter is stored as targetId, which doSchemeAction later
                    // passes to receiveSuitGift.
                    schemeBean.targetId = params["suitId"]
                    intent.putExtra("ext_schema_bean", schemeBean)
                    context.startActivity(intent)
                }
            }
            "suitUnlock" -> {

                // With MainActivity alive, the prepared intent is bypassed and
                // DecorLockingActivity opens directly. Otherwise the intent targets LoadResActivity
                // and carries the unlock page bean.
                if (L.getActivityMonitorComponent().isActivityAlive(MainActivity::class.java)){
                    context.startActivity(Intent(context,DecorLockingActivity::class.java))
                }else{
                    intent.putExtra("ext_schema_bean", SchemeBean.ofSchemaBean("unlock_suit_code_page"))
                    context.startActivity(intent)
                }
            }
            else -> {
            }
        }
    }

    companion object {
        const val EXT_FROM = "ext_from"
        const val EXT_TARGET_ID = "ext_targetId"
        const val EXT_ROOM_ID = "ext_roomId"
    }
}
