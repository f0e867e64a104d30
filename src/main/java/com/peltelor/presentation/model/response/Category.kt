package com.peltelor.presentation.model.response

/**
 * 拥有categoryId--id, name, subTypes
 */
data class Category(
        val categoryId: String? = null,
        val name: String? = null,
        var subTypes: List<TabType>? = null)
