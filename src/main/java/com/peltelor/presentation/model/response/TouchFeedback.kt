package com.peltelor.presentation.model.response

//反馈
data class TouchFeedback(
        val text: String = "",//反馈文本
        val motion: Motion//改变视觉效果
)
