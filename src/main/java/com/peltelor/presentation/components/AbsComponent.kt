package com.peltelor.presentation.components

import android.content.Context

/**
 * A part of the app that AppRuntime creates, registers in ComponentManager and starts: onAttach with
 * the application context, then start; release when the process ends.
 */
abstract class AbsComponent {
    open fun onAttach(context: Context?) {}

    open fun start() {}

    open fun release() {}
}
