/*
 * Holds a user's resource configuration as a Parcelable data class; every field has a default
 * (null or 0), so callers can supply any subset of them.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class LUserResConfig (
    val actions: List<LAction>? = null,
    val avatarId: String? = null,
    val componentTypes: List<String>? = null,
    val currentIndex: Int = 0,
    val faceComponents: List<UserComponent>? = null,
    val md5: String? = null,
    val name: String? = null,
    val suits: List<Suit>? = null,
    val thumbUrl: String? = null,
    val url: String? = null,
    val version: Int = 0
) : Parcelable
