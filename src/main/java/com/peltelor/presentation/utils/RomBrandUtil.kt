package com.peltelor.presentation.utils

import android.os.Build
import java.util.Locale

/**
 * Which phone maker's system the app runs on.
 */
object RomBrandUtil {

    private fun brand(): String = (Build.BRAND + " " + Build.MANUFACTURER).lowercase(Locale.US)

    @JvmStatic
    fun isHuawei(): Boolean = brand().let { it.contains("huawei") || it.contains("honor") }

    @JvmStatic
    fun isVivo(): Boolean = brand().contains("vivo")

    @JvmStatic
    fun isOppo(): Boolean = brand().let { it.contains("oppo") || it.contains("realme") || it.contains("oneplus") }

    /** A Xiaomi (or Redmi) phone, which runs MIUI. */
    @JvmStatic
    fun isMiui(): Boolean = brand().let { it.contains("xiaomi") || it.contains("redmi") }

    /** One of the makers the app has guides and a push channel for. */
    @JvmStatic
    fun isRomBrand(): Boolean = isHuawei() || isVivo() || isOppo() || isMiui()
}
