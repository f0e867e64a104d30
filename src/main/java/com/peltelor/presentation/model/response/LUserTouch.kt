package com.peltelor.presentation.model.response

/**
 * This is not a data class, so equality is by reference and there is no copy().
 */
class LUserTouch {

    /**
     * 固定值
     */
    var value: List<LUserTouchValue>? = null

    /**
     * dialog走向的
     * forward 往前走
     * backward 往后走
     */
    var method: String = "forward"

    /**
     * 区域 （是回答哪个字段的）
     * 取answer里面对应的值
     * A11-A19
     */
    var hitArea: String = "a11"
}
