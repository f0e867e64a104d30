/*
 * Keeps one shared store, built once in the companion's init and returned by create(), that
 * fetches the user's virtual coin balance. loadVirtualCoin requests it asynchronously, then writes
 * the amount to the user info component, passes it to the callback and emits it on
 * virtualCoinSubject.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.EventSubject
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.view.toast.ExToast

class HomeStore private constructor() {

    var virtualCoinSubject: EventSubject<Int>

    companion object {
        var TAG = "homeStore"
            private set
        val homeStore : HomeStore

        fun create(): HomeStore {
            return homeStore
        }

        init {
            homeStore = HomeStore()
        }

    }


    fun onDestroy() {

    }


    /**
     * Every retry passes false, so there is at most one extra attempt. After a second error a
     * toast is shown, while a second null result ends with no callback and no toast.
     */
    fun loadVirtualCoin(isRetry: Boolean = true, callBack: ((coin: Int) -> Unit) = {}) {
        LCoroutine.from {
            L.getApiClientComponent().goodsApi.getBalanceInfo(L.getUid()).await()
        }.onSuccess {
            if (it.resultContent == null && isRetry) {
                loadVirtualCoin(false, callBack)
            }
            it.resultContent?.run {
                L.getUserInfoComponent().userStatus = amount
                callBack(amount)
                virtualCoinSubject.onNext(amount)
            }
        }.onError { _, _ ->
            if (isRetry) {
                loadVirtualCoin(false, callBack)
            } else {
                ExToast.makeText("获取元气信息失败，请检查网络状况").show()
            }
        }.execute()
    }


    init {
        virtualCoinSubject = EventSubject()
    }
}
