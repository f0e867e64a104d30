/*
 * Tests paging in RechargeHistoryActivity. 22 coin orders are created through createOrderRequest,
 * and only the last is marked paid. The history must list them newest first, 20 to a page plus a
 * load-more footer, and add the rest after a scroll to the end.
 */
package com.peltelor.live2dlite.features.gold

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.stores.createOrderRequest
import com.peltelor.presentation.model.response.Buy
import com.peltelor.presentation.model.response.LOrderBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class RechargeHistoryActivityTest : AppTestBase() {

    @Test
    fun historyPagesListTheOrdersNewestFirst() {
        server.loginNewUser()
        // 22 orders, the newest of them paid
        val tradeNos = (1..22).map {
            // Each order is one coin_60 at 600, created in sequence, so the last one created is
            // the newest and shows at the top.
            runBlocking { createOrderRequest(LOrderBody(listOf(Buy(1, "coin_60", 600)), "127.0.0.1", 1, "元气充值")) }
                .resultContent!!.tradeNo!!
        }
        server.markPaid(tradeNos.last())

        val history = Robolectric.buildActivity(RechargeHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { list.adapter!!.itemCount == 21 } // page 1 (20) and the load-more footer
        val newest = list.getChildAt(0)
        assertEquals("成功", newest.findViewById<TextView>(R.id.tv_recharege_result).text.toString())
        // +70 is the coin_60 order's credit, the same 70 that the store test credits for the first
        // tile.
        assertEquals("+70", newest.findViewById<TextView>(R.id.tv_gold_num).text.toString())
        assertEquals("失败", list.getChildAt(1).findViewById<TextView>(R.id.tv_recharege_result).text.toString())

        list.scrollBy(0, 100000)
        // Page 2 holds the remaining 2 orders: 20 rows, plus 2, plus the footer make 23 items.
        waitFor { list.adapter!!.itemCount == 23 }
    }
}
