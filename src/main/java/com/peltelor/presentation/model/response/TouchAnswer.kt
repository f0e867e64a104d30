package com.peltelor.presentation.model.response

//选项
data class TouchAnswer(
        val option: String = "",//选项文本
        val feedback: TouchFeedback//反馈数据
)
