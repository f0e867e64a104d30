/*
 * Shows the full text of one notice. startInit reads the NoticeBean passed under NOTICES_CONTENT.
 * getDetailData then fetches the details by its id and fills the content view and title bar from
 * the result, setting both to null text when the result is null.
 */
package com.peltelor.live2dlite.features.message

import android.widget.TextView
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.model.stores.NotifyApiStore
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.model.response.NoticeBean
import com.peltelor.presentation.view.XTitleBar

class ShowMoreContentActivity : BaseActivity() {
    companion object {
        const val NOTICES_CONTENT = "noticeContent"
    }

    private val notifyApi = NotifyApiStore.create()

    private var noticeBean: NoticeBean? = null

    override fun getLayoutId(): Int = R.layout.activity_show_more

    override fun startInit() {
        noticeBean = intent.getParcelableExtra(NOTICES_CONTENT)
        getDetailData()
    }

    private fun getDetailData() {
        // The activity needs the notice extra: with no parcel under NOTICES_CONTENT, the !! throws
        // before any request is made.
        notifyApi.getNoticeDetails(noticeBean!!.id) {
            findViewById<TextView>(R.id.notice_content).text = it?.content
            findViewById<XTitleBar>(R.id.title_bar).setTitle(it?.title)
        }

    }
}
