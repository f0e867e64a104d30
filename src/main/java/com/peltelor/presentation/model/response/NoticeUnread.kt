/*
 * Holds unread notice counts and the latest notice of each kind; either latest notice may be null.
 */
package com.peltelor.presentation.model.response

data class NoticeUnread(
    var total: Int = 0, // 总

    var systemTotal: Int = 0, // 系统总量

    var lastNotice: LastNotice? = null, // 最后通知

    var lastSystemNotice: LastNotice? = null, // 最后系统通知
)
