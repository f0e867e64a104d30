package com.peltelor.presentation.utils

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Loads an image URL into a SimpleDraweeView: create().setUrl(url).setDraweeView(view).load().
 */
class FrescoLoader private constructor() {
    private var url: String? = null
    private var draweeView: SimpleDraweeView? = null

    companion object {
        @JvmStatic
        fun create(): FrescoLoader = FrescoLoader()
    }

    fun setUrl(url: String?): FrescoLoader {
        this.url = url
        return this
    }

    fun setDraweeView(view: SimpleDraweeView?): FrescoLoader {
        this.draweeView = view
        return this
    }

    /** A null or empty URL clears the view to its placeholder. */
    fun load() {
        val view = draweeView ?: return
        view.controller = Fresco.newDraweeControllerBuilder()
            .setUri(url)
            .setOldController(view.controller)
            .build()
    }
}
