/*
 * Runs LoadResActivity against the test's server and shadow connectivity. Online, the activity
 * saves the avatar config to preferences and downloads the model, sound and particle packs into
 * their complete directories. It then starts MainActivity with the launch SchemeBean forwarded.
 * Offline with no saved config, it shows an offline dialog whose confirm leads to a retry prompt.
 * With a saved config whose suit cannot be downloaded, it shows the retry prompt and never starts
 * home. DownResManager's sound download is also checked to report false for a missing zip.
 */
package com.peltelor.live2dlite.init

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.utils.Json
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

/** The loading screen: the avatar config from the server, its three packs, then the home screen. */
class LoadResActivityTest : AppTestBase() {
    /**
     * A getter, so the application is read at each use rather than captured when the test object
     * is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun loadingFetchesTheAvatarPacksAndOpensHomeWithTheLaunchLink() {
        // The activity must hand this link on unchanged under the same extra key.
        val link = SchemeBean.ofPushBean("message_page")
        val loading = Robolectric.buildActivity(LoadResActivity::class.java,
                Intent(app, LoadResActivity::class.java).putExtra("ext_schema_bean", link)).setup().get()
        assertEquals("首次使用加载资源较多，请耐心等待...", loading.findViewById<TextView>(R.id.load_des).text.toString())

        // nextStarted is given a 60000 bound to leave room for fetching the config and three pack
        // downloads.
        val home = nextStarted(60000)
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(link, home.getParcelableExtra<SchemeBean>("ext_schema_bean"))
        // The config is read back from preferences, which proves the activity saved what it
        // fetched.
        val config = Json.fromJson(L.getPreferenceComponent().getUserAvatarConfig(), LUserAvatarConfig::class.java)
        assertEquals("m101", config.model!!.id)
        val packs = DownResManager.inst()
        // A pack counts as complete when its config file exists in the directory keyed by its id
        // and md5. The particle call yields the file path itself.
        assertTrue(File(packs.getUserAvatarConfigCompleteDir("m101", config.model!!.md5!!) + "AvatarConfig.json").exists())
        assertTrue(File(packs.getSoundCompleteDir(config.soundPacket!!.id!!, config.soundPacket!!.md5!!) + "SoundConfig.json").exists())
        assertTrue(File(packs.getParticleCompleteConfig(config.particle!!.id!!, config.particle!!.md5!!)).exists())
    }

    @Test
    fun offlineWithoutASavedConfigOffersRetryAndLoadsOnceOnline() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Keeps the current online network info so it can be restored later.
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Installs a disconnected Wi-Fi network as the active one, so the activity sees no
        // connection.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        Robolectric.buildActivity(LoadResActivity::class.java).setup()
        // Dialogs appear asynchronously after setup.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offline = ShadowDialog.getLatestDialog()
        assertEquals("请检查网络后重试？", offline.findViewById<TextView>(R.id.title)!!.text.toString())

        // The network is restored before confirming, so the load started afterwards can reach the
        // server.
        connectivity.setActiveNetworkInfo(online)
        offline.findViewById<View>(R.id.btn_confirm)!!.performClick()
        // The wait needs a newly shown dialog other than the offline one, and the old dialog may
        // still be the latest for a while.
        waitFor { ShadowDialog.getLatestDialog() !== offline && ShadowDialog.getLatestDialog().isShowing }
        val retry = ShadowDialog.getLatestDialog()
        assertEquals("获取资源失败，是否再次请求？", retry.findViewById<TextView>(R.id.title)!!.text.toString())
        // Only confirming the retry prompt leads on to MainActivity.
        retry.findViewById<View>(R.id.btn_confirm)!!.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(60000).component!!.className)
    }

    @Test
    fun offlineWithASavedConfigWhoseSuitCannotBeFetchedOffersRetryInsteadOfHome() {
        // Fetches a real config from the server, then breaks its model URL and md5 so that
        // downloading the suit fails.
        val config = runBlocking { L.getApiClientComponent().syncResApi.getAvatarConfig().await() }.resultContent!!
        // saved by an earlier start; the server no longer serves its suit
        config.model!!.url = server.baseUrl() + "/res/model/gone.zip"
        config.model!!.md5 = "gone"
        L.getPreferenceComponent().setUserAvatarConfig(Json.toJson(config))
        // Offline, the activity has to rely on the saved config rather than fetching a new one.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        Robolectric.buildActivity(LoadResActivity::class.java).setup()

        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("获取资源失败，是否再次请求？",
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title)!!.text.toString())
        // No activity was started, so the failed suit does not fall through to home.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aVoicePackThatCannotBeDownloadedIsReportedAsFailed() {
        val packs = DownResManager.inst()
        var downloaded: Boolean? = null
        // downloaded stays null until the callback reports its success flag.
        packs.downSoundPacket("s-gone", server.baseUrl() + "/res/sound/gone.zip", "gone") { ok, _ -> downloaded = ok }
        waitFor { downloaded != null }
        assertEquals(false, downloaded)
        // A failed download leaves no complete directory behind, so a later start will not treat
        // the pack as present.
        assertFalse(File(packs.getSoundCompleteDir("s-gone", "gone")).exists())
    }
}
