/*
 * Checks the shot's share page using a real 40×30 PNG written under filesDir and passed in by
 * path. Saving must put a byte-for-byte copy into the public pictures folder. Sharing to QQ, once
 * that package is installed, must start ShareActivity with image params whose file decodes to the
 * same width.
 */
package com.peltelor.live2dlite.features.share

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.presentation.components.share.ShareActivity
import com.peltelor.presentation.components.share.ShareParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The shot's share page: saving keeps a copy in the pictures, sharing hands the shot on (retaking: PhotoHouseActivityTest). */
class ShareImgActivityTest : AppTestBase() {

    @Test
    fun saveKeepsACopyAndShareHandsTheShotToQQ() {
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are needed before the save writes into the public pictures folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A 40×30 ARGB_8888 bitmap compressed as PNG at quality 100. Its width of 40 is what the
        // share check compares at the end.
        val shot = File(app.filesDir, "live2d_img_1.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val page = Robolectric.buildActivity(ShareImgActivity::class.java,
            Intent(app, ShareImgActivity::class.java).putExtra(ShareImgActivity.EX_IMG_URL, shot.absolutePath)).setup().get()

        page.findViewById<View>(R.id.save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // single fails if no copy or more than one matching file was saved.
        val copy = pictures.listFiles { f -> f.name.startsWith("live2d_") && f.name.endsWith(".jpg") }!!.single()
        // Byte equality shows the save copied the file as it is, without re-encoding it.
        assertTrue(copy.readBytes().contentEquals(shot.readBytes()))

        // QQ is installed only now, between the save and the share tap.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        page.findViewById<View>(R.id.share_qq).performClick()
        val params = nextStarted().getParcelableExtra<ShareParams>(ShareActivity.EXTRA_BEAN)!!
        assertEquals(listOf("qq", "image"), listOf(params.platform, params.shareType))
        // A width of 40 ties the shared file back to the original 40×30 shot.
        assertEquals(40, BitmapFactory.decodeFile(params.imagePath).width)
    }
}
