/*
 * Builds the app-config callback that stores one page of deco suits in GoodsStore. It writes the
 * suit list, then updates decoLockInfo, and publishes success last, so observers see both already
 * updated.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.presentation.model.response.LDecoSuitSet
import com.peltelor.presentation.model.response.LGlobalAppConfig
import com.peltelor.presentation.utils.Check

fun GoodsStore.decorSuitConfigHandler(page: Int, suitsInfo: LDecoSuitSet): (config: LGlobalAppConfig?) -> Unit {
    return { config ->
        config?.let {
            // With a config, only suits whose starLevel is at most view_model_max_level stay. For
            // example, a cap of 3 keeps levels 2 and 3 and drops 4. A null list stays null.
            decoSuitModelList.setData(
                page == 1,
                suitsInfo.list?.filter { config.view_model_max_level >= it.starLevel }
            )
        }
        if (config == null) {
            decoSuitModelList.setData(page == 1, suitsInfo.list)
        }

        //小模型lock info
        if (page == 1) {
            // Page 1 clears earlier lock entries, and each later page merges its userMap on top.
            decoLockInfo.clear()
        }
        if (!Check.isEmpty(suitsInfo.userMap)) {
            decoLockInfo.putAll(suitsInfo.userMap)
        }
        decoSuitLoadingData.publish(LoadingData.successData(page))
    }
}
