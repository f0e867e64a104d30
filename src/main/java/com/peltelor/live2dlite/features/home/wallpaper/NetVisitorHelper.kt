/*
 * Sends a click report to the server's client report endpoint through one shared instance.
 * sendClickDesktop builds a JSON body from the device id, a fixed source of "1" and the caller's
 * description. It then enqueues the POST asynchronously with OkHttp. The outcome is only logged,
 * as the failure message or the response body text, and nothing reaches the caller.
 */
package com.peltelor.live2dlite.features.home.wallpaper

import android.util.Log
import com.peltelor.presentation.utils.Constants
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.StringUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class NetVisitorHelper private constructor() {
    fun sendClickDesktop(desc: String) {
        val url = Constants.BASE_URL + "/user/common/clientReport"
        val client = OkHttpClient()
        val body: RequestBody = StringUtil.toJsonBody(
            "deviceId", DeviceUtils.getDeviceId(),
            "source", "1",
            "desc", desc
        )
        client.newCall(
            Request.Builder().url(url).method("POST", body).build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                Log.e(TAG, response.body()?.string())
            }
        })
    }

    /**
     * Because the instance sits in a nested object, it is created on the first call to
     * getInstance, not when the class loads.
     */
    object SingleHolder {
        val instance = NetVisitorHelper()
    }

    companion object {
        const val TAG = "NetVisitorHelper"

        fun getInstance(): NetVisitorHelper {
            return SingleHolder.instance
        }
    }
}
