package com.peltelor.presentation.utils

import com.google.gson.Gson
import org.json.JSONObject

/**
 * The app's one Gson, and conversions to and from JSON text.
 */
object Json {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    /** Null (or empty text) gives null. */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    @JvmStatic
    fun toJsonObject(map: Map<String, String>): JSONObject = JSONObject(map)
}
