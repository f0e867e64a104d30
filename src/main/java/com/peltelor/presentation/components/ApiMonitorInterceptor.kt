/*
 * Times each OkHttp request by reading System.nanoTime around chain.proceed. It logs url, duration
 * in milliseconds, status code, success flag and message, then returns the response unchanged.
 */
package com.peltelor.presentation.components

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs url, duration and result of every request.
 */
class ApiMonitorInterceptor : Interceptor {
    val tag = "ApiMonitorInterceptor"

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val startTime = System.nanoTime()
        // If proceed throws, the exception propagates before the log line, so such calls are not
        // logged.
        val res = chain.proceed(req)
        val endTime = System.nanoTime()
        val url = req.url().toString()

        // Integer division truncates, e.g. 2,500,000 ns gives 2 ms.
        val interval = (endTime - startTime) / 1000000

        val code = res.code()
        val isSucc = res.isSuccessful
        val msg = res.message()


        LLog.log("ApiMonitor", "startTime = $startTime; url = $url; duration = $interval; code = $code; isSucc = $isSucc; msg = $msg")

        return res
    }


}
