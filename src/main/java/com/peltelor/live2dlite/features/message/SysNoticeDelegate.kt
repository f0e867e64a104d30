/*
 * Binds system notice items into a list adapter and handles taps on them. Each NoticeItemVH fills
 * in the title and creation time and shows the go label only when the notice has a url. It shows
 * the unread bubble unless isRead is 1. A tap marks an unread notice as read locally, lowers the
 * shared unread count and then opens the url, either through the scheme router or as a plain web
 * page.
 */
package com.peltelor.live2dlite.features.message

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.arch.adapter.ListDelegate
import com.peltelor.live2dlite.features.arch.adapter.UnbindableVH
import com.peltelor.live2dlite.features.arch.data.ObservableArrayList
import com.peltelor.live2dlite.features.cordova.XNormalWebActivity
import com.peltelor.live2dlite.scheme.SchemeActivity
import com.peltelor.presentation.feature.message.IMNotifyManager
import com.peltelor.presentation.model.response.NoticeBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.view.LBoldTextView

class SysNoticeDelegate(val context: Context, dataList: ObservableArrayList<NoticeBean>) :
    ListDelegate<NoticeBean>(dataList) {
    override fun getLayoutRes(pos: Int): Int = R.layout.item_sys_notice

    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<NoticeBean> {
        return NoticeItemVH(parent, viewType);
    }

    override fun onDestroy() {
    }

    inner class NoticeItemVH(parent: ViewGroup, viewType: Int) :
        UnbindableVH<NoticeBean>(parent, viewType) {
        override fun onBind(data: NoticeBean, index: Int, viewType: Int) {
            itemView.findViewById<TextView>(R.id.tv_content).text = data.title
            itemView.findViewById<TextView>(R.id.tv_data).text = data.createTime
            // Keyed on the url, so the label appears on just the items whose tap navigates
            // somewhere.
            itemView.findViewById<TextView>(R.id.tv_go_page).visibility =
                if (TextUtils.isEmpty(data.url)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // Any isRead value other than 1 leaves the bubble visible.
            itemView.findViewById<LBoldTextView>(R.id.little_bubble).visibility =
                if (data.isRead == 1) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }

            itemView.setOnClickListener {
                Check.debounce(it, 300)
                // Only isRead == 0 decrements the unread count. isRead = 1 right after stops a
                // repeat tap from decrementing twice.
                if (data.isRead == 0) {
                    IMNotifyManager.getUnreadSubject().decrementUnreadCount()
                    data.isRead = 1
                    itemView.findViewById<LBoldTextView>(R.id.little_bubble).visibility =
                        View.INVISIBLE
                }

                // Notices without a url stop here, after the read state has already been updated.
                if (TextUtils.isEmpty(data.url)) {
                    return@setOnClickListener
                }
                // isDoSchemaAction chooses scheme routing over the web page.
                if (data.isDoSchemaAction()) {
                    // data.url is non-empty here because of the check above, so the !! holds.
                    SchemeActivity.start(context,data.url!!);
                } else {
                    XNormalWebActivity.start(context, data.url, "")
                }

            }
        }
    }
}
