/*
 * Shows a horizontal row of pose tabs whose count comes from `setData`; position 0 is labelled "无"
 * and the rest "动作N". Selection is tracked in `selectIndex` and `lastSelectIndex`. Tapping a tab
 * that is not selected rebinds the old and new rows and reports the position through `clickEvent`.
 * `setData` resets the selection to 0 and fires `clickEvent(0)`.
 */
package com.peltelor.live2dlite.features.home.photo

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.ViewUtils
import kotlinx.android.synthetic.main.item_tab.view.*

class PoseAdapter constructor(
    var mContext: Context,
    var clickEvent: (index: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Defaults to 1, so a single tab shows before `setData` runs.
    private var poseSize = 1

    // -1 means nothing is selected until `setData` runs.
    var selectIndex = -1;

    // Holds the previous selection so that its row can be rebound when the highlight moves.
    internal var lastSelectIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PoseViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return poseSize
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PoseViewHolder) {
            holder.bind(position, holder)
        }
    }

    fun setData(poseSize: Int) {
        this.poseSize = poseSize
        selectIndex = 0
        lastSelectIndex = -1
        notifyDataSetChanged()
        // The callback runs synchronously, so the owner's action fires on every reload.
        clickEvent(selectIndex)
    }

    inner class PoseViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_tab, parent, false)
    ) {
        private val selectColor: Int = Color.parseColor("#00A1C1")
        private val unSelectColor: Int = Color.parseColor("#666666")

        fun bind(position: Int, holder: PoseViewHolder) {

            adjustMargins(position)
            holder.itemView.tag = position
            //todo 配置文件得到，此处写死
            if (position == 0) {
                itemView.tab_text.text = "无"
            } else {
                itemView.tab_text.text = "动作$position"
            }

            // The highlight is chosen at bind time, which is why a tap must rebind both the old
            // and the new row.
            if (position == selectIndex) {
                itemView.tab_text.setTextColor(selectColor)
                itemView.bg_tab_mask.visibility = View.VISIBLE
            } else {
                itemView.tab_text.setTextColor(unSelectColor)
                itemView.bg_tab_mask.visibility = View.GONE
            }
            this.itemView.setOnClickListener {
                // Re-tapping the selected tab does nothing, and no callback fires.
                if (position == selectIndex) {
                    return@setOnClickListener
                }
                lastSelectIndex = selectIndex
                selectIndex = position
                notifyItemChanged(lastSelectIndex)
                notifyItemChanged(selectIndex)
                clickEvent(position)
            }
        }

        private fun adjustMargins(pos: Int) {

            // Only the first tab gets an 8 dp left inset; every tab gets an 8 dp right margin.
            if (pos == 0) {
                (itemView.tab_root_view.layoutParams as RecyclerView.LayoutParams).leftMargin = ViewUtils.dp(8f)
            } else {
                (itemView.tab_root_view.layoutParams as RecyclerView.LayoutParams).leftMargin = ViewUtils.dp(0f)
            }

            (itemView.tab_root_view.layoutParams as RecyclerView.LayoutParams).rightMargin = ViewUtils.dp(8f)
        }
    }


}
