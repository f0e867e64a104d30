/*
 * Tests gotopage links through the home screen with a logged-in user. A VIEW intent resolves to
 * SchemeActivity, which starts MainActivity. A link found in the clipboard text is acted on when
 * the home screen receives a new intent. In both cases home starts ShareForNewDecoActivity, whose
 * input dialog must be prefilled with the link's code.
 */
package com.peltelor.live2dlite.scheme

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.features.share.InputInviteCodeDialog
import com.peltelor.live2dlite.features.share.ShareForNewDecoActivity
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.loginNewUser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** btxglive2dlite://gotopage links, opened from outside or left on the clipboard, with the home screen up. */
class SchemeActivityTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both tests expect the dialog to hold this link's code value, AB3CD.
     */
    private val link = "btxglive2dlite://gotopage?name=inviteCode&code=AB3CD"

    /**
     * Runs before each test: storage permissions and a logged-in user come first, so the home
     * screen can start.
     */
    @Before
    fun loggedInAtHome() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server.loginNewUser()
    }

    /** The invite page the home screen opens, with the input dialog prefilled. */
    private fun invitePageCode(): String {
        // Consumes the next started activity, so it must run after the home screen has handled the
        // link.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(ShareForNewDecoActivity::class.java.name, page.component!!.className)
        // The page is built from the started intent, so the code reaches it only through that
        // intent's data.
        Robolectric.buildActivity(ShareForNewDecoActivity::class.java, page).setup()
        return (ShadowDialog.getLatestDialog() as InputInviteCodeDialog).findViewById<EditText>(R.id.edit_code)!!.text.toString()
    }

    @Test
    fun inviteLinkLandsOnTheInvitePageWithTheCodeFilledIn() {
        val home = launchToHome()
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // The manifest must route this scheme's VIEW intent to SchemeActivity.
        assertEquals(SchemeActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        Robolectric.buildActivity(SchemeActivity::class.java, view).setup()

        val toHome = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toHome.component!!.className)
        // Home handles the forwarded intent, and that is what starts the invite page.
        home.newIntent(toHome)
        assertEquals("AB3CD", invitePageCode())
    }

    @Test
    fun aLinkLeftOnTheClipboardIsTakenOnce() {
        val home = launchToHome()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The link follows other text, so home has to find it within the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "来元音领套装 $link"))
        // Delivering a new intent makes home check the clipboard.
        home.newIntent(Intent(app, MainActivity::class.java))
        assertEquals("AB3CD", invitePageCode())
        // The clipboard is left empty after the link is taken, so a later check does not open the
        // page again; a missing clip also counts as empty.
        assertEquals("", clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: "")
    }
}
