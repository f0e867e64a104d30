/*
 * A RadioButton whose text is drawn in fake bold through its paint and without extra font padding;
 * both constructors apply this once at creation.
 */
package com.peltelor.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

class LBoldRadioButton : RadioButton {

    private var context: Context? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context)
            : this(context, null)

    private fun initView(context: Context, attrs: AttributeSet?) {
        this.context = context
        paint.isFakeBoldText = true
        includeFontPadding = false
    }
}
