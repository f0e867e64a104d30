package com.peltelor.presentation.utils

import android.net.Uri
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.request.ImageRequestBuilder

object FrescoUtil {

    /**
     * Fetches and decodes the image, scaled down to about width x height when both are positive,
     * and hands the bitmap to subscriber on the main thread.
     */
    @JvmStatic
    fun fetchResized(url: String?, width: Int, height: Int, subscriber: BaseBitmapDataSubscriber) {
        val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
        if (width > 0 && height > 0) {
            builder.resizeOptions = ResizeOptions(width, height)
        }
        Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null)
            .subscribe(subscriber, UiThreadImmediateExecutorService.getInstance())
    }
}
