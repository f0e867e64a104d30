package com.peltelor.presentation.model.response

/**
 * id, motion and createTimestamp have no defaults; answer stays null unless options are supplied.
 */
data class TouchValue(
        val id: Long,//交互id
        val text: String = "",//交互内容
        val type: String = "",//交互类型
        val startTime: String = "",//开始时间
        val endTime: String = "",//结束时间
        val newUser: Boolean = false,//区分是否新老用户
        val newLaunch: Boolean = false,//区分是新发起还是老发起的
        val motion: Motion,//触发视觉效果
        val answer: List<TouchAnswer>? = null,//答案
        val createTimestamp: Long,//创建时间（时间戳）
)
