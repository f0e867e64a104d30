/*
 * Handler contract for a routed URI's parsed query parameters.
 */
package com.peltelor.live2dlite.scheme

import android.content.Context

interface SchemeAction {
    fun call(context: Context, params: Map<String, String>)
}
