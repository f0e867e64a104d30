/*
 * Shared click handler for the home gold count: it debounces, logs the tap, opens the recharge
 * screen, then logs entry into it.
 */
package com.peltelor.live2dlite.features.home

import android.view.View
import com.peltelor.live2dlite.features.gold.GoldRechargeActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Check

object GoldNumClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        Check.debounce(v, 300)
        L.getAnalyticComponent().track("clickMoney")
        GoldRechargeActivity.go(v.context)
        // The entry event is tagged with from=index as its source.
        L.getAnalyticComponent().track("enterFund", "from", "index")
    }
}
