/*
 * Loads a Lottie animation into a view from a JSON file and an image folder on local storage. It
 * checks both paths; if either is missing it shows a toast and stops. It then installs an image
 * delegate that decodes each image asset from the folder, and parses the JSON asynchronously,
 * setting the composition when parsing finishes.
 */
package com.peltelor.presentation.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieImageAsset
import com.airbnb.lottie.LottieListener
import com.peltelor.presentation.view.toast.ExToast
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object LottieUtils {


    fun loadAnim(view: LottieAnimationView?, jsonPath: String, imagesPath: String) {
        if (view == null) return
        // Stays null when the JSON file is absent or cannot be opened, which the check below
        // treats as failure.
        var jsonFileAnimation: FileInputStream? = null

        // 检查路径是否存在
        if (FileHelper.exists(jsonPath)) {
            try {
                jsonFileAnimation = FileInputStream(jsonPath)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }

        if (jsonFileAnimation == null || !FileHelper.exists(imagesPath)) {
            ExToast.makeText("加载动画资源失败,请检查网络").show()
            // Closes the stream when it was opened but the image folder is missing.
            jsonFileAnimation?.close()
            return
        }

        // Every image the animation references is loaded through this delegate instead of from app
        // assets.
        view.setImageAssetDelegate(object : ImageAssetDelegate {
            override fun fetchBitmap(asset: LottieImageAsset): Bitmap? {
                val opts = BitmapFactory.Options()
                opts.inScaled = true
                var bitmap: Bitmap? = null
                try {
                    // Images are read from imagesPath joined with the asset's file name. A decode error is
                    // caught and yields null instead of throwing.
                    bitmap = BitmapFactory.decodeFile(imagesPath + File.separator.toString() + asset.fileName, opts)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return bitmap
            }
        })

        // jsonPath also serves as Lottie's cache key, so the same path can reuse a composition
        // that was already parsed; only a success listener is attached, so a parse failure leaves
        // the view unchanged.
        LottieCompositionFactory.fromJsonInputStream(jsonFileAnimation, jsonPath).addListener(object: LottieListener<LottieComposition> {
            override fun onResult(composition: LottieComposition) {
                view?.setComposition(composition)
            }
        })

    }
}
