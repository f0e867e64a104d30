package com.peltelor.presentation.components.update

import android.app.DownloadManager
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.features.setting.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import com.peltelor.presentation.view.dialog.UpdateDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UpdateManagerTest : AppTestBase() {

    @Test
    fun theSameVersionOffersNoUpdate() {
        server.releaseVersion(12, "1.0.3")
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        UpdateManager.getInstance().checkUpdate(activity, true)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("没有发现新版本！", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aNewerVersionIsOfferedAndItsApkHandedToTheDownloadManager() {
        server.releaseVersion(13, "1.0.4")
        // the system binds the manifest's DownloadService
        System.setProperty("robolectric.bindRealServices", "true")
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        UpdateManager.getInstance().checkUpdate(activity)
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        (ShadowDialog.getLatestDialog() as UpdateDialog).updateButton.performClick()
        val downloads = activity.getSystemService(DownloadManager::class.java)
        waitFor { shadowOf(downloads).requestCount == 1 }
        downloads.query(DownloadManager.Query()).use {
            it.moveToFirst()
            assertEquals(server.baseUrl() + "/res/apk/live2dlite-1.0.4.apk", it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI)))
        }
    }
}
