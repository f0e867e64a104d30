/*
 * Small string helpers: cutting at the first dot or slash, splitting query-style text into a map,
 * integer checks, and building JSON strings or okhttp JSON bodies from alternating key and value
 * arguments. Also formats 11-character phone numbers and joins lists with a separator.
 */
package com.peltelor.presentation.utils

import android.text.TextUtils
import android.util.ArrayMap
import okhttp3.MediaType
import okhttp3.RequestBody

object StringUtil {


    /**
     * 首个点之前
     */
    fun beforeFirstDot(source: String?): String? {
        if (!Check.isEmpty(source)) {
            // "a.b.c" gives "a"; with no dot, or with null or empty input, the source is returned
            // unchanged.
            val index = source!!.indexOf('.')
            if (index > -1 && index < source.length) {
                return source.substring(0, index)
            }
        }
        return source
    }

    /**
     * 首个斜杠之后
     */
    fun afterFirstSlash(source: String?): String {
        if (!Check.isEmpty(source)) {
            // "a/b/c" gives "b/c"; with no slash the whole string is returned, and null gives "".
            val index = source!!.indexOf('/')
            if (index > -1 && index < source.length) {
                return source.substring(index + 1)
            }
        }
        return source.orEmpty()
    }

    /**
     * 解析 aa=1&bb=2&cc=3 类似这样的字符串
     * return {aa:1, bb:2, cc:3}
     */
    fun parseQueryParams(paramStr:String): Map<String,String> {
        val ret = HashMap<String,String>()
        val list = paramStr.split("&")
        list.forEach { item ->
            val params = item.split("=", limit = 2).dropLastWhile { it.isEmpty() }.toTypedArray()
            val len = params.size
            if (len >= 2) {
                val key = params[0]
                var value = params[1]
                for (i in 2..len-1) {
                    value += "=${params[i]}"
                }
                ret[key] = value
            }
        }
        return ret
    }

    /**
     * 判断是否为数字
     */

    fun isNumeric(str: String?): Boolean {
        if (TextUtils.isEmpty(str)) return false
        return try {
            // Uses toInt, so only integers in Int range count: "-42" is true, "1.5" is false.
            str?.toInt()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     *  将 key-value 参数序列化为 JSON 字符串
     */
    fun toJsonString(vararg params:Any):String{
        val paramMap = ArrayMap<Any,Any>()
        var i = 0
        // Arguments must come in key, value pairs; with an odd count, params[i+1] is out of
        // bounds. A repeated key keeps its last value.
        while (i < params.size) {
            val key = params[i]
            val value = params[i+1]
            paramMap[key] = value
            i+=2
        }
        return Json.toJson(paramMap)
    }

    /**
     *   将 key-value 参数转 okhttp RequestBody 参数列表
     */
    fun toJsonBody(vararg params:Any): RequestBody {
        // The body is the JSON text from toJsonString, sent as UTF-8 application/json.
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        return RequestBody.create(mediaType, toJsonString(*params))
    }

    /**
     *   格式化手机号
     */

    fun formatPhoneNumber(phoneNum:String):String{
        var pN = phoneNum
        if (!TextUtils.isEmpty(phoneNum)) {
            // Only 11-character input is split 3-4-4, e.g. "12345678901" becomes "123 4567 8901";
            // any other length is returned as given.
            if (phoneNum.length == 11) {
                val p1 = phoneNum.substring(0,3)
                val p2 = phoneNum.substring(3,7)
                val p3 = phoneNum.substring(7,11)
                pN = "$p1 $p2 $p3"
            }
        }
        return pN
    }

    /**
     *   拼接字符串
     */
    fun joinWith(list:List<String>?, split:String):String{
        if (Check.isEmpty( list)) return ""
        var ret = ""
        list?.forEach { e->
            ret += "${split}${e}"
        }
        return ret.substring(split.length)
    }

}
