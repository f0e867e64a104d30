/*
 * Reports a double click when two onClick calls arrive within interval milliseconds, and tells the
 * optional callback whether each call completed a pair.
 */
package com.peltelor.presentation.view

/**
 * 双击事件
 */
class DoubleClickDetector(
    var interval: Int = 300,//双击间隔
    var listener: Listener

) {
    var lastClickTime: Long = 0

    /**
     * 双击结果回调
     */
    interface Listener {
        fun onDoubleClick()
    }

    /**
     * 点击事件方法头
     */
    fun onClick(resultCallBack: (success: Boolean) -> Unit = {}) {
        val curClickTime = System.currentTimeMillis()
        if ((curClickTime - lastClickTime) <= interval && listener != null) {
            listener!!.onDoubleClick()
            resultCallBack.invoke(true)
            // Resetting to 0 makes the next click start a new pair, so three quick clicks give one
            // double click, not two.
            lastClickTime = 0
        } else {
            resultCallBack.invoke(false)
            lastClickTime = curClickTime
        }
    }
}
