/*
 * Each access returns a new handler that does nothing with code or msg.
 */
package com.peltelor.live2dlite.model.stores

val GoodsStore.loadSuitInfoDetailErrorHandler: (Int, String) -> Unit
    get() = { code, msg ->

    }
