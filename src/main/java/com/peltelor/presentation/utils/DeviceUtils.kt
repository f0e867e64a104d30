package com.peltelor.presentation.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import com.peltelor.presentation.PresentationApp
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale
import java.util.UUID

/**
 * Facts about the device and the installed app.
 */
object DeviceUtils {

    private const val PREFS = "device_utils"
    private const val KEY_DEVICE_ID = "device_id"

    private fun app(): Application = PresentationApp.getInstance().application

    /**
     * A stable id for this installation: the Android id, or a random UUID kept in preferences
     * where the Android id is unavailable.
     */
    @JvmStatic
    fun getDeviceId(): String {
        val androidId = getAndroidId()
        if (androidId.isNotEmpty()) return androidId
        val prefs = app().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }

    @JvmStatic
    fun getAndroidId(): String =
        Settings.Secure.getString(app().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The distribution channel from the manifest meta-data UMENG_CHANNEL, "official" without it.
     */
    @JvmStatic
    fun getChannel(): String {
        val info = app().packageManager.getApplicationInfo(app().packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("UMENG_CHANNEL")?.toString() ?: "official"
    }

    /**
     * The IMEIs of both SIM slots; an entry is "" where the system does not give it out.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getImeis(): Array<String> {
        val tm = app().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return Array(2) { slot ->
            try {
                tm.getImei(slot) ?: ""
            } catch (e: SecurityException) {
                ""
            }
        }
    }

    /**
     * The hardware address of wlan0 as "aa:bb:...", null when there is none.
     */
    @JvmStatic
    fun getMacAddress(): String? {
        val wlan = NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name == "wlan0" }
        val bytes = wlan?.hardwareAddress ?: return null
        return bytes.joinToString(":") { String.format("%02x", it) }
    }

    @JvmStatic
    fun getDeviceBrandModel(): String = "${Build.BRAND} ${Build.MODEL}"

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The device's IPv4 address: the Wi-Fi one when connected, else the first non-loopback one
     * of any interface, "" when there is none.
     */
    @JvmStatic
    fun getLocalIpAddress(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION")
        val ip = wifi.connectionInfo?.ipAddress ?: 0
        if (ip != 0) {
            return String.format(Locale.US, "%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
        }
        NetworkInterface.getNetworkInterfaces()?.toList()?.forEach { ni ->
            ni.inetAddresses.toList().forEach { address ->
                if (!address.isLoopbackAddress && address is Inet4Address) return address.hostAddress ?: ""
            }
        }
        return ""
    }

    /**
     * The name of the process this code runs in, null when it cannot be found.
     */
    @JvmStatic
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val name = Application.getProcessName()
            if (!name.isNullOrEmpty()) return name
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * One "label：value" line each for brand, model, system and device id.
     */
    @JvmStatic
    fun deviceInfo(): String {
        return "Brand：${Build.BRAND}\n" +
            "Model：${Build.MODEL}\n" +
            "Android：${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
            "Device ID：${getDeviceId()}\n"
    }
}
