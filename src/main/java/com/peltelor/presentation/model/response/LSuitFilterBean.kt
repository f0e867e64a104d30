package com.peltelor.presentation.model.response

/**
 * 装扮筛选器
 */
data class LSuitFilterBean(
    //筛选id
    var id: String,
    var name: String
) {
}
