/*
 * Wraps goods entries keyed by string, and toString shows only that map.
 */
package com.peltelor.presentation.model.response

import java.util.HashMap

data class LAllGoodsInfoRes(
        var map: HashMap<String, LGoodBean>
) {
    override fun toString(): String {
        return "LAllGoodsInfoRes(map=$map)"
    }
}
