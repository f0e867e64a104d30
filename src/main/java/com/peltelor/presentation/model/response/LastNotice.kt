/*
 * Carries one notice's title, content, id, isRead integer and creation time string, and gives
 * every field a default.
 */
package com.peltelor.presentation.model.response

data class LastNotice(
    var title: String? = null,
    var content: String? = null,
    var id: Int = 0,
    var isRead: Int = 0,
    var createTime: String? = null
)
