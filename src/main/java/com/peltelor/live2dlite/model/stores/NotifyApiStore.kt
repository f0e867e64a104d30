/*
 * Keeps one shared store that loads paged system notices into sysNoticeList and reports each
 * load's outcome on sysNoticeSubject as LoadingData. An empty page publishes emptyOrNoMoreData,
 * and a filled page goes to setData. getNoticeDetails fetches a single notice and hands it to a
 * callback.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.data.ObservableArrayList
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.components.PublishSubject
import com.peltelor.presentation.model.response.NoticeBean
import com.peltelor.presentation.model.response.NoticeDetails
import com.peltelor.presentation.utils.Check

class NotifyApiStore private constructor() {

    companion object {
        fun create(): NotifyApiStore {
            return notifyApiStore
        }
        val notifyApiStore = NotifyApiStore()

    }

    var sysNoticeSubject: PublishSubject<LoadingData>
    var sysNoticeList : ObservableArrayList<NoticeBean>



    fun loadNoticeData(page: Int, pageSize: Int) {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getNoticeList(page, pageSize, 2).await()
        }.onSuccess {
            if (it.resultContent == null) {
                // A null result is published as a failure tagged with page 1, whatever page was
                // requested, and the list is left unchanged.
                sysNoticeSubject.publish(
                    LoadingData.failData(
                        Throwable("NoticeData request is null"),
                        1
                    )
                )
                return@onSuccess
            }
            if (Check.isEmpty(it.resultContent!!.list)) {
                LLog.log("noticedata", "emptyOrNoMoreData page=$page")
                // 数据列表为空数据重置
                if(0 ==it.resultContent!!.total) {
                    sysNoticeList.reset(it.resultContent!!.list)
                }
                sysNoticeSubject.publish(
                    LoadingData.emptyOrNoMoreData(page)
                )
                return@onSuccess
            }
            // List数据更新
            sysNoticeList.setData(page == 1, it.resultContent!!.list)

            LLog.log("noticedata", "succ data page=$page")
            // 成功回调
            sysNoticeSubject.publish(
                LoadingData.successData(page)
            )

        }.onError { _, s ->
            sysNoticeSubject.publish(
                LoadingData.failData(
                    Throwable(s),
                    page
                )
            )
        }.execute()

    }


     /**
      * A null result and an error both return without calling callback, so the caller gets nothing
      * when the request fails.
      */
     fun getNoticeDetails(
        id: Int,
        callback: ((noticeDetails: NoticeDetails) -> Unit)
    ) {
         LCoroutine.from {
            L.getApiClientComponent().commonApi.getNoticeDetails(id).await()
        }.onSuccess {
             if (it.resultContent == null) {
                 return@onSuccess
             }
             callback(it.resultContent!!)
         }.onError { _, _ ->

         }.execute()
     }

    init {
        sysNoticeSubject = PublishSubject()
        sysNoticeList = ObservableArrayList()
    }
}
