/*
 * Routes one page of the deco-suit response to a GoodsStore state. A null result publishes a
 * failure and an empty list publishes empty-or-no-more. Any other page waits for the app config
 * before it is stored.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LDecoSuitSet
import com.peltelor.presentation.utils.Check

fun GoodsStore.decorSuitResponseHandler(page: Int): (BaseResponse<LDecoSuitSet>) -> Unit {
    return { resp ->
        val suitsInfo = resp.resultContent
        if (suitsInfo == null) {
            decoSuitLoadingData.publish(LoadingData.failData(Throwable("result is null"), page))
        } else {
            if (Check.isEmpty(suitsInfo.list)) {
                // If page 3 comes back empty with total 40, the suits and lock info from pages 1
                // and 2 are kept. Only page 1 or a zero total wipes them.
                if (page == 1 || suitsInfo.total == 0) {
                    decoSuitModelList.reset(null)
                    decoLockInfo.clear()
                }
                // This is published in both cases, whether or not the stored data was reset.
                decoSuitLoadingData.publish(LoadingData.emptyOrNoMoreData(page))
            } else {
                // Only a page with suits goes on to decorSuitConfigHandler, which publishes success.
                ConfigStore.create().getAppConfig(decorSuitConfigHandler(page, suitsInfo))
            }
        }
    }
}
