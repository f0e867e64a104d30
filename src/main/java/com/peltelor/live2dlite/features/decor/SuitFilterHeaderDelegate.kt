/*
 * Builds a list header holding a row of filter chips. Index 0 is the local 全部 chip, index 1 is 热门,
 * and the filters loaded from GoodsStore take index 2 and up. selectIndex marks the highlighted
 * chip. The init block seeds it from the starting suitFilterId, and a loaded filter with a
 * matching id overrides it. Tapping a chip unhighlights the old one, highlights itself, stores its
 * id and passes its bean to callBack.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ItemDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.model.response.LSuitFilterBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.ViewUtils
import com.peltelor.presentation.view.LTextView
import kotlinx.android.synthetic.main.item_header_deco_suit_filter.view.*

class SuitFilterHeaderDelegate(private val context: Context,
                               private var suitFilterId:String,
                               private val callBack: (LSuitFilterBean) -> Unit) : ItemDelegate<Any>(null) {


    override fun getLayoutRes(): Int {
        return R.layout.item_header_deco_suit_filter
    }

    override fun onCreateVH(parent: ViewGroup, layoutRes: Int): UnbindableVH<Any> {
        return SuitFilterVH(parent, layoutRes)
    }

    // selectIndex is both a chip's view id and its child position in ll_suit_filter. A value of -1
    // highlights nothing.
    var selectIndex = -1

    init {
        selectIndex = -1
        // An id that Check.isEmpty accepts selects 全部. The id 热门 selects the second chip. Any
        // other id stays at -1 until a loaded filter matches it.
        if(Check.isEmpty(suitFilterId)) {
            selectIndex = 0
        } else if(suitFilterId == "热门") {
            selectIndex = 1
        }
    }


    inner class SuitFilterVH(parent: ViewGroup, layoutRes: Int) : UnbindableVH<Any>(parent, layoutRes) {

        override fun onBind(data: Any?, position: Int, viewType: Int) {

            // Chips are built only once per item view. Rebinding a filled row keeps the existing
            // chips and their highlight.
            if(itemView.ll_suit_filter.childCount > 0) return

            itemView.ll_suit_filter.removeAllViews()

            itemView.ll_suit_filter.addView(createFilterBeanView(0, LSuitFilterBean("", "全部")))

            itemView.ll_suit_filter.addView(createFilterBeanView(1, LSuitFilterBean("热门", "热门")))

            GoodsStore.create().loadSuitFilter {
                // A loaded entry named 全部 is dropped because the local chip at index 0 already
                // plays that role.
                val filterSuitList = it.list?.filter {
                    it.name != "全部"
                }

                var dex = 0

                filterSuitList?.forEach {
                    if(it.id == suitFilterId) {
                        // This must be set before the chip is created, because
                        // createFilterBeanView reads selectIndex for the chip's starting colours.
                        // For example, the third loaded filter has dex 2 here, so selectIndex
                        // becomes 4, and ++dex + 1 also gives 4.
                        selectIndex = dex + 1 + 1
                    }
                    itemView.ll_suit_filter.addView(createFilterBeanView(++dex + 1, it))
                }
            }

        }

        fun createFilterBeanView(index: Int, bean: LSuitFilterBean): TextView {
            val lTextView = LTextView(itemView.context)
            // clearSelectState finds chips by child position. That works only because chips are
            // added in index order, so each id equals its position.
            lTextView.id = index

            val layHeader = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            layHeader.marginEnd = ViewUtils.dp(15f)
            lTextView.setPadding(ViewUtils.dp(15f), 0, ViewUtils.dp(15f), 0)

            lTextView.setRadius(ViewUtils.dp(180f))
            lTextView.textSize = 14f
            lTextView.gravity = Gravity.CENTER
            lTextView.layoutParams = layHeader

            lTextView.text = bean.name

            // The selected chip gets a primary fill with white text. The others get a white fill,
            // a grey stroke and des_color text.
            if (index == selectIndex) {
                val bgColor = itemView.resources.getColor(R.color.colorPrimary)
                lTextView.setSolidAndStrokeColor(bgColor, itemView.resources.getColor(R.color.colorPrimary))
                lTextView.setTextColor(itemView.context.resources.getColor(R.color.white))
            } else {
                val bgColor = itemView.resources.getColor(R.color.white)
                lTextView.setSolidAndStrokeColor(bgColor, itemView.resources.getColor(R.color.grey_center))
                lTextView.setTextColor(itemView.context.resources.getColor(R.color.des_color))
            }

            lTextView.setOnClickListener {
                Check.debounce(it, 300)
                // Tapping the chip that is already selected changes nothing and does not call
                // callBack.
                if (selectIndex == index) {
                    return@setOnClickListener
                }
                // The old chip must be cleared while selectIndex still holds its index.
                clearSelectState(selectIndex)
                selectIndex = index
                // A null bean id is stored as empty text.
                suitFilterId = bean.id ?: ""
                val bgColor = itemView.resources.getColor(R.color.colorPrimary)
                lTextView.setSolidAndStrokeColor(bgColor, itemView.resources.getColor(R.color.colorPrimary))
                lTextView.setTextColor(itemView.context.resources.getColor(R.color.white))
                callBack(bean)
            }

            return lTextView
        }

        fun clearSelectState(index: Int) {
            // getChildAt returns null for an out-of-range index such as -1, and in that case
            // nothing is cleared.
            itemView.ll_suit_filter.getChildAt(index)?.let {
                // This cast holds because createFilterBeanView is the only code that adds children
                // here.
                val lTextView = it as LTextView

                val bgColor = itemView.resources.getColor(R.color.white)
                lTextView.setSolidAndStrokeColor(bgColor, itemView.resources.getColor(R.color.grey_center))
                lTextView.setTextColor(itemView.context.resources.getColor(R.color.des_color))
            }
        }

        override fun onDestroy() {
            super.onDestroy()
        }

    }


    // The delegate itself has nothing to release.
    override fun onDestroy() {

    }
}
