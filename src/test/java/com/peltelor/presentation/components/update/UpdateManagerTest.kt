/*
 * Checks UpdateManager after server.releaseVersion(13, "1.0.4"): no offer when the installed code
 * matches, a download through DownloadManager from the UpdateDialog, and after a failed download a
 * browser offer and a fresh UpdateDialog.
 */
package com.peltelor.presentation.components.update

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import com.message.presentation.view.dialog.DefaultAlertDialog
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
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
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // the app installed is already at 1.0.4
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionCode = 13
        // The released code equals the installed 13, so nothing newer is found.
        server.releaseVersion(13, "1.0.4")
        // With true, the up-to-date result comes as a toast, and no dialog opens.
        UpdateManager.getInstance().checkUpdate(activity, true)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("没有发现新版本！", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aNewerVersionIsOfferedAndItsApkHandedToTheDownloadManager() {
        // Here the installed versionCode is not changed; the test expects it to be below 13, so an
        // update is offered.
        server.releaseVersion(13, "1.0.4")
        // the system binds the manifest's DownloadService
        System.setProperty("robolectric.bindRealServices", "true")
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        UpdateManager.getInstance().checkUpdate(activity)
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        (ShadowDialog.getLatestDialog() as UpdateDialog).updateButton.performClick()
        val downloads = activity.getSystemService(DownloadManager::class.java)
        // requestCount counts enqueue calls on the shadow, so 1 means the button enqueued exactly
        // one download.
        waitFor { shadowOf(downloads).requestCount == 1 }
        downloads.query(DownloadManager.Query()).use {
            it.moveToFirst()
            // The URI is built from the server's base and the version name: 1.0.4 gives
            // /res/apk/live2dlite-1.0.4.apk.
            assertEquals(server.baseUrl() + "/res/apk/live2dlite-1.0.4.apk", it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI)))
        }
    }

    @Test
    fun aFailedDownloadOffersTheBrowserAndCanBeStartedAgain() {
        server.releaseVersion(13, "1.0.4")
        System.setProperty("robolectric.bindRealServices", "true")
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        UpdateManager.getInstance().checkUpdate(activity)
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        val first = ShadowDialog.getLatestDialog() as UpdateDialog
        first.updateButton.performClick()
        val downloads = activity.getSystemService(DownloadManager::class.java)
        waitFor { shadowOf(downloads).requestCount == 1 }
        // the system's download fails
        val id = downloads.query(DownloadManager.Query()).use {
            it.moveToFirst()
            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
        }
        // The failed status is set on the shadow's request; the broadcast below carries the same
        // id, so whatever handles it reads STATUS_FAILED.
        shadowOf(shadowOf(downloads).getRequest(id)).status = DownloadManager.STATUS_FAILED
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        waitFor { ShadowDialog.getLatestDialog() is DefaultAlertDialog }

        // 前往 opens the apk's link in the browser
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        // Its data is the same apk URL the failed download used.
        val browser = nextStarted()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(server.baseUrl() + "/res/apk/live2dlite-1.0.4.apk", browser.dataString)

        // checking again offers the version again, and its button downloads it again
        UpdateManager.getInstance().checkUpdate(activity)
        // Requiring a different instance from first proves the second check built a new
        // UpdateDialog.
        waitFor { ShadowDialog.getLatestDialog().let { it is UpdateDialog && it !== first } }
        (ShadowDialog.getLatestDialog() as UpdateDialog).updateButton.performClick()
        // The count includes the first request, so 2 means one more download was enqueued.
        waitFor { shadowOf(downloads).requestCount == 2 }
    }
}
