package com.peltelor.presentation.components.keeplive

import android.app.Activity
import android.os.Bundle
import android.view.Gravity

/**
 * A 1x1 px window that KeepLiveComponent opens while the screen is off, so the process keeps a
 * foreground activity; it closes the activity when the screen comes on.
 */
class OnePixelActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.START or Gravity.TOP)
        window.attributes = window.attributes.apply {
            x = 0
            y = 0
            width = 1
            height = 1
        }
    }
}
