package com.peltelor.presentation.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /** The local time as "yyyy-MM-dd HH:mm:ss". */
    @JvmStatic
    fun getCurrentTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    /** The local time as the number yyyyMMddHHmmss, so its digits 8-9 are the hour. */
    @JvmStatic
    fun now(): Long = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()).toLong()

    /** Seconds as "mm:ss". */
    @JvmStatic
    fun formatDuration(seconds: Long): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
