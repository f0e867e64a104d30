package com.peltelor.live2dlite.features.share

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.home.photo.PhotoHouseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The shot's share page: saving keeps a copy in the pictures, retaking deletes the shot. */
class ShareImgActivityTest : AppTestBase() {

    @Test
    fun saveKeepsACopyAndRetakeDeletesTheShot() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val shot = File(app.filesDir, "live2d_img_1.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val page = Robolectric.buildActivity(ShareImgActivity::class.java,
            Intent(app, ShareImgActivity::class.java).putExtra(ShareImgActivity.EX_IMG_URL, shot.absolutePath)).setup().get()

        page.findViewById<View>(R.id.save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val copy = pictures.listFiles { f -> f.name.startsWith("live2d_") && f.name.endsWith(".jpg") }!!.single()
        assertTrue(copy.readBytes().contentEquals(shot.readBytes()))

        page.findViewById<View>(R.id.tv_save).performClick()
        assertFalse(shot.exists())
        assertEquals(PhotoHouseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }
}
