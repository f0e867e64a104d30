package com.peltelor.live2dlite.model.stores

import android.util.ArrayMap
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.data.ObservableArrayList
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.components.PublishSubject
import com.peltelor.presentation.model.response.LDecoSuitFilter
import com.peltelor.presentation.model.response.LOrderBody
import com.peltelor.presentation.model.response.LOrderDetail
import com.peltelor.presentation.model.response.LParticleBean
import com.peltelor.presentation.model.response.LRechargeBean
import com.peltelor.presentation.model.response.LRechargeHistoryBean
import com.peltelor.presentation.model.response.LRechargeOrder
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.model.response.ParticleLockInfo
import com.peltelor.presentation.model.response.SuitLockInfo
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.StringUtil
import com.peltelor.presentation.view.toast.ExToast

/**
 * Process-wide singleton: the constructor is private, so every caller shares the one instance and
 * the lists, lock maps, totals and subjects below. Each loader writes its results into these
 * fields and publishes a LoadingData state for observers to read.
 */
class GoodsStore private constructor() {

    companion object {
        /**
         * Created eagerly with the companion object, and create() returns this same instance on
         * every call.
         */
        val goodsStore: GoodsStore = GoodsStore()
        fun create() = goodsStore
    }

    /**
     * 充值金币列表
     */
    var goldRechargeList: ObservableArrayList<LRechargeBean> = ObservableArrayList()

    /**
     * 充值记录列表
     */
    var rechargeHistoryList: ObservableArrayList<LRechargeHistoryBean> = ObservableArrayList()

    /**
     * Carries the load, success, empty and failure states of loadRechargeHistory, each tagged with
     * the page number requested.
     */
    var rechargeHistorySubject = PublishSubject<LoadingData>()

    /**
     * Paired with decoSuitModelList and decoLockInfo, all three of which are written only by
     * loadDecorSuit.
     */
    var decoSuitLoadingData = PublishSubject<LoadingData>()
    var decoSuitModelList = ObservableArrayList<LUserAvatarModel>()

    /**
     * Filled from the server's userMap by loadDecorSuit: cleared when page 1 arrives and merged
     * into on later pages.
     */
    var decoLockInfo = ArrayMap<String, SuitLockInfo>()
    var particleLockInfo = ArrayMap<String, ParticleLockInfo>()

    /**
     * Holds only the still-locked suits of star level 3 or lower, as kept by
     * loadDecoSuitLockAlbum, and the one-argument unLockSuitAlbum removes entries from it.
     */
    var decoSuitAlbumLockList = ObservableArrayList<LUserAvatarModel>()
    var decoSuitLockLoadingData = PublishSubject<LoadingData>()

    /**
     * Both loadDecoSuitLockAlbum and loadDecorSuit overwrite this, so it holds the total from
     * whichever of them finished last.
     */
    var suitTotal = 0

    /**
     * loadSuitFilter fills this and nothing clears it, so ids from earlier responses stay until
     * the same id is written again.
     */
    var suitFilterIdMapName = ArrayMap<String, String>()

    /**
     * An id that loadSuitFilter has not stored yet falls back to an empty name rather than null.
     */
    fun getSuitNameById(filterId: String) = suitFilterIdMapName[filterId] ?: ""

    var particleList = ObservableArrayList<LParticleBean>()

    /**
     * Starts at -1 and changes only when a non-empty particle page arrives, so an empty first
     * response leaves the old value in place.
     */
    var particleTotal = -1

    var particleLoadingData = PublishSubject<LoadingData>()

    /**
     * Requests 20 suits per page. When the network is off, a failure is published for that page
     * and no request is made. The load state itself is published inside the coroutine, just before
     * the call.
     */
    fun loadDecoSuitLockAlbum(page: Int) {
        if (L.getNetworkComponent().isNetOff()) {
            decoSuitLockLoadingData.publish(LoadingData.failData(Throwable("network is off"), page))
            return
        }
        LCoroutine.from {
            decoSuitLockLoadingData.publish(LoadingData.loadState(page))
            L.getApiClientComponent().goodsApi.getSuitSetPage(
                L.getUid(),
                page,
                20
            ).await()
        }.onSuccess {
            val list = it.resultContent
            if (list == null) {
                decoSuitLockLoadingData.publish(LoadingData.failData(Throwable("result is null"), page))
                return@onSuccess
            }
            // The total is stored before the empty check, so an empty page still updates
            // suitTotal.
            suitTotal = list.total
            if (list.list.isNullOrEmpty()) {
                // An empty first page, or a total of zero, clears the list. An empty later page
                // keeps the items already loaded and only reports that there is no more data.
                if (page == 1 || list.total == 0) {
                    decoSuitAlbumLockList.reset(null)
                }
                decoSuitLockLoadingData.publish(LoadingData.emptyOrNoMoreData(page))
                return@onSuccess
            }

            // Filtering happens on the client. For example, a 20-item page with 5 unlocked suits
            // adds 15, so a page can add fewer than 20 items even when more pages exist.
            val infoList = mutableListOf<LUserAvatarModel>()

            // keep only still-locked suits of star level 3 or lower
            list.list?.forEach { model ->
                val info = list.userMap?.get(model.id)
                // A suit with no entry in userMap gives a null isUnlocked, which is not equal to
                // 0, so that suit is dropped as well.
                if (info?.isUnlocked == 0 && model.starLevel <= 3) {
                    infoList.add(model)
                }
            }

            decoSuitLockLoadingData.publish(LoadingData.successData(page))
            // The page == 1 flag separates a fresh first page from the pages appended after it.
            decoSuitAlbumLockList.setData(page == 1, infoList)
        }.onError { _, s ->
            decoSuitLockLoadingData.publish(LoadingData.failData(Throwable(s), page))
        }.execute()
    }

    /**
     * Re-notifies observers without changing any items, for example after decoLockInfo has changed
     * under the same list.
     */
    fun refreshDecoSuit() {
        decoSuitModelList.notifyDataSetChanged()
    }

    fun loadSuitFilter(callBack: (LDecoSuitFilter) -> Unit) {
        // Does nothing for a logged-out user, and no error handler is attached, so the callback
        // runs only for a non-empty successful result.
        if (!L.isLoggedIn()) {
            return
        }
        LCoroutine.from {
            loadSuitFilterRequest()
        }.onSuccess {
            val result = it.resultContent
            if (result == null || result.list.isNullOrEmpty()) {
                return@onSuccess
            }
            // Names are merged into the map before the callback runs, so getSuitNameById already
            // works inside the callback.
            result.list?.forEach {
                suitFilterIdMapName[it.id] = it.name
            }
            callBack.invoke(result)
        }.execute()
    }


    /**
     * Requests 10 particles per page and otherwise follows the same flow as loadDecoSuitLockAlbum,
     * plus the particleLockInfo map.
     */
    fun loadParticleList(page: Int) {
        if (L.getNetworkComponent().isNetOff()) {
            particleLoadingData.publish(LoadingData.failData(Throwable("network is off"), page))
            return
        }
        LCoroutine.from {
            particleLoadingData.publish(LoadingData.loadState(page))
            L.getApiClientComponent().goodsApi.getParticleList(
                L.getUid(),
                page,
                10
            ).await()
        }.onSuccess {
            val result = it.resultContent
            if (result == null) {
                particleLoadingData.publish(
                    LoadingData.failData(
                        Throwable("result is null"),
                        page
                    )
                )
                return@onSuccess
            }
            if (result.list.isNullOrEmpty()) {
                if (page == 1 || result.total == 0) {
                    // The lock map is cleared together with the list, so no lock entries are left
                    // for particles that are no longer listed.
                    particleList.reset(null)
                    particleLockInfo.clear()
                }
                particleLoadingData.publish(LoadingData.emptyOrNoMoreData(page))
                return@onSuccess
            }
            particleTotal = result.total
            particleList.setData(page == 1, result.list)
            // The map is cleared on page 1 before merging, so later pages add their entries on top
            // of what the first page set.
            if (page == 1) {
                particleLockInfo.clear()
            }
            if (!result.userMap.isNullOrEmpty()) {
                particleLockInfo.putAll(result.userMap)
            }
            particleLoadingData.publish(LoadingData.successData(page))
        }.onError { _, s ->
            particleLoadingData.publish(LoadingData.failData(Throwable(s), page))
        }.execute()
    }

    fun refreshParticleList() {
        particleList.notifyDataSetChanged()
    }

    fun loadDecorSuit(page: Int, sortType: Int, filterId: String?= null) {
        if (L.getNetworkComponent().isNetOff()) {
            decoSuitLoadingData.publish(LoadingData.failData(Throwable("network is off"), page))
            return
        }
        LCoroutine.from {
            decoSuitLoadingData.publish(LoadingData.loadState(page))
            // A null filterId gives false here, because Kotlin's String?.equals treats null as
            // unequal to a non-null string.
            val isHot = filterId.equals("热门")
            // With sortType 0 both endpoints get 0 for the last two flags. Any other sortType
            // sends 1, then 0 for sortType 1 and 1 for every other value; for example, sortType 2
            // with filter "x" calls getSuitSets(uid, page, 20, 1, "x", 1).
            if (sortType == 0) {
                if (isHot){
                    // The hot endpoint takes no page arguments, so every page number sends the
                    // same request.
                    L.getApiClientComponent().goodsApi.getHotSuitSets(
                        L.getUid(),
                        0,
                        0,
                    ).await()
                }else{
                    L.getApiClientComponent().goodsApi.getSuitSets(
                        L.getUid(),
                        page,
                        20,
                        0,
                        filterId,
                        0,
                    ).await()
                }
            } else {
                if (isHot){
                    L.getApiClientComponent().goodsApi.getHotSuitSets(
                        L.getUid(),
                        1,
                        if (sortType == 1) 0 else 1,
                    ).await()
                }else{
                    L.getApiClientComponent().goodsApi.getSuitSets(
                        L.getUid(),
                        page,
                        20,
                        1,
                        filterId,
                        if (sortType == 1) 0 else 1,
                    ).await()
                }
            }
        }.onSuccess {
            val body = it.resultContent
            // Unlike the other loaders, an empty result here leaves decoSuitModelList and
            // decoLockInfo as they are, even for page 1.
            if (body == null || body.list.isNullOrEmpty()) {
                decoSuitLoadingData.publish(LoadingData.emptyOrNoMoreData(page))
                return@onSuccess
            }
            suitTotal = body.total
            // Page 1 replaces the list and the lock map (what the server says this user owns);
            // later pages are appended to both.
            if (page == 1) decoLockInfo.clear()
            decoLockInfo.putAll(body.userMap)
            decoSuitModelList.setData(page == 1, body.list)
            decoSuitLoadingData.publish(LoadingData.successData(page))
        }
            .onError { _, s ->
                decoSuitLoadingData.publish(LoadingData.failData(Throwable(s), page))
            }.execute()
    }

    /**
     * The callback runs only when the response carries a model. Errors are swallowed and the
     * caller gets no signal.
     */
    fun loadSuitInfoDetail(suitId: String, callBack: (LUserAvatarModel) -> Unit) {
        LCoroutine.from {
            loadSuitInfoDetailRequest(suitId)
        }.onSuccess {
            val item = it.resultContent?.model
            if (item == null) {
                return@onSuccess
            }
            callBack.invoke(item)
        }.onError { _, _ ->

        }.execute()
    }

    /**
     * Works only on the local list and makes no server call. The scan keeps the last item whose id
     * matches, and only that one item is removed.
     */
    fun unLockSuitAlbum(suitId: String) {
        var needRemoveItem: LUserAvatarModel? = null
        for (item in decoSuitAlbumLockList) {
            if (item.id.equals(suitId)) {
                needRemoveItem = item
            }
        }
        if (needRemoveItem != null) {
            decoSuitAlbumLockList.remove(needRemoveItem)
        }
    }

    /**
     * Null, empty and failed responses all report (false, 0). On success the whole list is
     * replaced before the callback receives the server's total.
     */
    fun loadRechargeList(callBack: (Boolean, Int) -> Unit) {
        LCoroutine.from {
            loadRechargeListRequest()
        }.onSuccess {
            val result = it.resultContent
            if (result == null || result.list.isNullOrEmpty()) {
                callBack.invoke(false, 0)
                return@onSuccess
            }
            goldRechargeList.reset(result.list)
            callBack.invoke(true, result.total)
        }.onError { _, _ ->
            callBack.invoke(false, 0)
        }.execute()
    }

    /**
     * Reports true only with a non-null order; a missing result and a request failure both give
     * (false, null).
     */
    fun createOrder(orderBody: LOrderBody, callBack: (Boolean, LRechargeOrder?) -> Unit) {
        LCoroutine.from {
            createOrderRequest(orderBody)
        }.onSuccess {
            val result = it.resultContent
            if (result == null) {
                callBack.invoke(false, null)
                return@onSuccess
            }
            callBack.invoke(true, result)
        }.onError { _, _ ->
            callBack.invoke(false, null)
        }.execute()
    }

    /**
     * Reports true whenever the request succeeds, even if the result is null, so callers must
     * null-check the detail.
     */
    fun orderDetail(tradeNo: String, callBack: (Boolean, LOrderDetail?) -> Unit) {
        LCoroutine.from {
            goodsStoreOrderDetailRequest(tradeNo)
        }.onSuccess {
            callBack.invoke(true, it.resultContent)
        }.onError { _, _ ->
            callBack.invoke(false, null)
        }.execute()
    }

    /**
     * Unlike the other page loaders, this one does no network-off check and publishes the load
     * state before the coroutine starts. An empty first page does not clear rechargeHistoryList.
     */
    fun loadRechargeHistory(pageNum: Int) {
        rechargeHistorySubject.publish(LoadingData.loadState(pageNum))
        LCoroutine.from {
            loadRechargeHistoryRequest(pageNum)
        }.onSuccess { response ->
            val result = response.resultContent
            if (result == null || Check.isEmpty(result.list)) {
                rechargeHistorySubject.publish(LoadingData.emptyOrNoMoreData(pageNum))
                return@onSuccess
            }
            rechargeHistoryList.setData(pageNum == 1, result.list)
            rechargeHistorySubject.publish(LoadingData.successData(pageNum))
        }.onError { _, s ->
            rechargeHistorySubject.publish(LoadingData.failData(Throwable(s),pageNum))
        }.execute()
    }

    /**
     * Asks the server to unlock a suit. It returns silently when the network is off, with no
     * toast. It leaves decoSuitAlbumLockList and decoLockInfo untouched, so callers update those
     * themselves.
     */
    fun unLockSuitAlbum(
        suitId: String,
        type: Int,
        name: String,
        callBack: (Map<String, Any>) -> Unit = {}
    ) {
        if (L.getNetworkComponent().isNetOff()) {
            return
        }
        LCoroutine.from {
            goodsStoreUnLockSuitAlbumRequest(suitId, type)
        }
            .onSuccess {
                // A non-zero statusCode counts as a failure even though the request succeeded. The
                // toast shows the server's message, or a fixed fallback when that message is
                // empty.
                if (it.statusCode != 0) {
                    ExToast.makeText(if (!it.resultMsg.isNullOrEmpty()) it.resultMsg else "解锁失败").show()
                    return@onSuccess
                }
                // The callback runs before the success toast; when the server sends no content it
                // receives a map with empty "url" and "suitName" values.
                callBack.invoke(it.resultContent ?: mapOf("url" to "", "suitName" to ""))
                ExToast.makeText("成功解锁\"$name\"").show()
            }.onError { _, msg ->
                ExToast.makeText(if (msg.isNotEmpty()) msg else "解锁失败").show()
            }.execute()
    }

    /**
     * Same flow as the suit unlock above, but the callback takes no data, and particleLockInfo is
     * not updated here.
     */
    fun unLockParticle(
        particleId: String,
        type: Int,
        name: String,
        callBack: () -> Unit = {},
    ) {
        if (L.getNetworkComponent().isNetOff()) {
            return
        }
        LCoroutine.from {
            goodsStoreUnLockParticleRequest(particleId, type)
        }
            .onSuccess {
                if (it.statusCode != 0) {
                    ExToast.makeText(if (!it.resultMsg.isNullOrEmpty()) it.resultMsg else "解锁失败").show()
                    return@onSuccess
                }
                callBack.invoke()
                ExToast.makeText("成功解锁\"$name\"").show()
            }.onError { _, msg ->
                ExToast.makeText(if (msg.isNotEmpty()) msg else "解锁失败").show()
            }.execute()

    }

    /**
     * No network-off check is made here; success handling is entirely the handler that
     * goodsStoreReceiveSuitGiftSuccess builds from name and callBack.
     */
    fun receiveSuitGift(
        suitId: String,
        fromUid: String,
        name: String,
        callBack: (String?) -> Unit = goodsStoreReceiveSuitGiftNoop
    ) {
        LCoroutine.from {
            goodsStoreReceiveSuitGiftRequest(suitId, fromUid)
        }.onSuccess(goodsStoreReceiveSuitGiftSuccess(name, callBack)).onError { _, msg ->
            ExToast.makeText(if (msg.isNotEmpty()) msg else "解锁失败").show()
        }.execute()
    }

    /**
     * Tells the server how a payment ended (0 paid, 1 failed); a failure closes the unpaid order.
     */
    fun notifyPayResultToServer(tradeNo: String, payResult: Int) {
        // The result is not observed: no success or error handler is attached, so a failed report
        // is dropped and the caller is never told.
        LCoroutine.from {
            L.getApiClientComponent().goodsApi.submitBuyResult(
                StringUtil.toJsonBody("tradeNo", tradeNo, "payResult", payResult)
            ).await()
        }.execute()
    }
}
