package com.peltelor.presentation.model.response

/**
 * 拥有id, goodsId, name, collection, type, parameters，thumbUrl
 */
data class DecoItem(val id: String? = null,
                    var goodsId: String? = "",
                    val name: String? = null,

                    var collection: List<DecorComponent>? = null,

                    val type: String? = null,

                    var parameters: List<Parameter>? = null,
                    var thumbUrl: String? = null)
