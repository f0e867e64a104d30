/*
 * Handles the arrival of the global config. It loads virtual coins through HomeStore only for a
 * logged-in user and only when view_pay_entry is 1; a null config does nothing.
 */
package com.peltelor.live2dlite.features.home

import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LGlobalAppConfig

object PayEntryConfigCallback : (LGlobalAppConfig?) -> Unit {
    override fun invoke(config: LGlobalAppConfig?) {
        if (L.isLoggedIn()) {
            config?.let {
                if (it.view_pay_entry == 1) {
                    HomeStore.create().loadVirtualCoin()
                }
            }
        }
    }
}
