package com.peltelor.live2dlite

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.View
import com.peltelor.live2dlite.AppTestBase.Companion.nextStarted
import com.peltelor.live2dlite.AppTestBase.Companion.waitFor
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.avatar.hulua.Live2dTextureView
import org.robolectric.Robolectric

/** The texture's surface becomes ready (Robolectric never reports it), so its renderer builds the model. */
fun surfaceReady(texture: Live2dTextureView) {
    texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), texture.width, texture.height)
}

/** The home screen's surface becomes ready and the model is built. */
fun showAvatar(home: Activity): Live2dTextureView {
    val texture = home.findViewById<Live2dTextureView>(R.id.texture)
    val earlier = UserAvatarConfigMananger.inst().curAvatarEngineModelId // a singleton: -1 or an earlier test's
    surfaceReady(texture)
    waitFor(30000) { UserAvatarConfigMananger.inst().curAvatarEngineModelId != earlier }
    return texture
}

/**
 * The home screen with the user's avatar built, then the screen its button opens (the home screen
 * hands that screen the avatar's engine config).
 */
fun <T : Activity> openFromHome(button: Int, screen: Class<T>): T {
    val home = launchToHome().get()
    showAvatar(home)
    home.findViewById<View>(button).performClick()
    return Robolectric.buildActivity(screen, nextStarted()).setup().get()
}
