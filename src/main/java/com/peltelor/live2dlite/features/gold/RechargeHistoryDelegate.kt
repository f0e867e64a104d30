/*
 * Binds recharge history records to rows of item_recharge_history, with one layout for every
 * position; the rows read from the same observable list the delegate is built on.
 */
package com.peltelor.live2dlite.features.gold

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableList
import com.peltelor.presentation.model.response.ExtraRaw
import com.peltelor.presentation.model.response.LRechargeHistoryBean
import com.peltelor.presentation.utils.Json
import java.text.SimpleDateFormat

class RechargeHistoryDelegate(
        private val context: Context,
        dataList: ObservableList<LRechargeHistoryBean>
) : ListDelegate<LRechargeHistoryBean>(dataList) {

    override fun onDestroy() {
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LRechargeHistoryBean> {
        return RechargeHistoryItemVH(parent, viewType)
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_recharge_history
    }


    /**
     * 充值明细
     *
     */
    private inner class RechargeHistoryItemVH(parent: ViewGroup, viewType: Int)
        : UnbindableVH<LRechargeHistoryBean>(parent, viewType) {

        override fun onBind(item: LRechargeHistoryBean, position: Int, viewType: Int) {
            //币种 currency==1
            itemView.findViewById<TextView>(R.id.tv_recharege_type).text = if (item.currency == 1) "现金充值" else "虚拟货币充值"
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // format accepts a Date or a number of epoch milliseconds and renders it in the
            // device's default time zone.
            itemView.findViewById<TextView>(R.id.tv_time).text = dateFormat.format(item.createTime)

            try {
                // resultRaw is parsed as JSON on every bind; yycredit is shown with a leading
                // plus, and any parse exception shows 0 instead.
                val extra = Json.fromJson<ExtraRaw>(item.resultRaw, ExtraRaw::class.java)
                itemView.findViewById<TextView>(R.id.tv_gold_num).text = ("+" + extra.yycredit)
            } catch (e: Exception) {
                e.printStackTrace()
                itemView.findViewById<TextView>(R.id.tv_gold_num).text = ("0")

            }

            itemView.findViewById<TextView>(R.id.tv_recharege_result).text = if (item.status == 2) "成功" else "失败"
            // Status 2 means success in both text and colour; any other status shows failure in
            // grey_center.
            itemView.findViewById<TextView>(R.id.tv_recharege_result).setTextColor(ContextCompat.getColor(context, if (item.status == 2) R.color.title_color else R.color.grey_center))

        }

    }
}
