/*
 * Renders each recharge package in a list as a row with its cover image, coin count,
 * first-purchase bonus and price. The delegate uses one layout for every position and builds a
 * GoldRechargeItemVH for it. onBind fills the row from one LRechargeBean and sends taps on the row
 * to clickCallback with the position and bean from that bind. Whether the bonus badge and discount
 * cover show depends only on isFirstGiving == 1.
 */
package com.peltelor.live2dlite.features.gold

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableList
import com.peltelor.presentation.model.response.LRechargeBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.FrescoLoader
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.android.synthetic.main.item_gold_recharge.view.*
import java.math.BigDecimal

class GoldRechargeDelegate(private val context: Context,
                           dataList: ObservableList<LRechargeBean>,
                           var clickCallback: (Int, LRechargeBean) -> Unit) : ListDelegate<LRechargeBean>(dataList) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LRechargeBean> {
        return GoldRechargeItemVH(parent, viewType)
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_gold_recharge
    }

    inner class GoldRechargeItemVH(parent: ViewGroup, viewType: Int) : UnbindableVH<LRechargeBean>(parent, viewType) {
        @SuppressLint("SetTextI18n")
        override fun onBind(data: LRechargeBean, position: Int, viewType: Int) {
             val loader = FrescoLoader.create()
                    loader.setDraweeView(itemView.findViewById<SimpleDraweeView>(R.id.iv_cover))
                            .setUrl(data.cover)
                            .load()

            // When extraRaw is null, neither the coin count nor the bonus text is written here, so
            // those views keep whatever text they already hold.
            data.extraRaw?.let { itemView.tv_gold_num.text = it.yycredit.toString() }
            // INVISIBLE keeps the space the bonus text takes up, so the row layout stays the same
            // whether or not isFirstGiving is 1.
            itemView.tv_extra.visibility = if (data.isFirstGiving == 1) View.VISIBLE else View.INVISIBLE
            data.extraRaw?.let { itemView.tv_extra.text = "＋额外赠送" + it.firstGiving }

             itemView.iv_discount_cover.visibility = if (data.isFirstGiving == 1) View.VISIBLE else View.INVISIBLE

            // originalPrice is divided by 100 before display, so 1990 becomes "19.9". The divisor
            // 100 always gives a quotient that ends, so divide without a rounding mode cannot
            // throw here.
            val price = BigDecimal.valueOf(data.originalPrice).divide(BigDecimal(100)).toString()
            itemView.tv_price_pay.text = "¥" + price


            // The listener captures position and data at bind time, so a tap reports the values
            // from the latest bind of this holder.
            itemView.item_rlt.setOnClickListener {
                Check.debounce(it, 300)
                clickCallback(position, data)
            }

        }

    }

    override fun onDestroy() {

    }

}
