package com.peltelor.presentation.utils

import com.peltelor.presentation.PresentationApp

/**
 * Server addresses, ad slots and the folders the app keeps its resources in. The folders lie
 * under the app's files dir, so PresentationApp must hold the Application before first use.
 */
object Constants {

    /**
     * The backend, without a trailing slash (every API path starts with "/"). Set by the system
     * property live2dlite.baseUrl, or assigned directly, e.g. by a test pointing at a local server.
     */
    @JvmField
    var BASE_URL: String = System.getProperty("live2dlite.baseUrl") ?: "http://127.0.0.1:8080"

    /** Share links; the code or id and "&uid=..." are appended. */
    val INVITE_URL: String get() = "$BASE_URL/h5/invite?inviteCode="
    val SUIT_SHARE_URL: String get() = "$BASE_URL/h5/suit?suitId="

    const val AD_SDK_CODEID = "YOUR_AD_SDK_CODEID"
    const val AD_SDK_CODEID_FULL = "YOUR_AD_SDK_CODEID_FULL"

    /** The engine effect switched on with every avatar. */
    const val DEFAULT_EFFECT = "DefaultEffect"

    /** The bundled Lua project, unpacked into basePath. */
    const val assetZipName = "Live2dAvatarLite.zip"

    @JvmField
    val ROOT_DIR: String = PresentationApp.getInstance().application.filesDir.absolutePath + "/"

    @JvmField
    val DOWNLOAD_DIR: String = "download/"

    /** The engine's work dir, holding Live2dAvatarLite/. */
    @JvmField
    val basePath: String = ROOT_DIR + "hulua/"

    @JvmField
    val HULUA_RESOURCE_DIR: String = basePath

    @JvmField
    val USER_AVATAR_ROOT: String = ROOT_DIR + "user/"

    @JvmField
    val USER_AVATAR_DIR: String = "avatar/"

    @JvmField
    val SOUND_ROOT: String = ROOT_DIR + "sound/"

    @JvmField
    val PARTICLE_ROOT: String = ROOT_DIR + "particle/"
}
