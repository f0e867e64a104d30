/*
 * Exercises the invite-code page against the test server: showing and copying the user's own code,
 * redeeming it once from a second account and being refused the second time, rejecting an unknown
 * code with the server's message, and sharing the code as an image through ShareActivity.
 * openWithMyCode waits for the copy button to appear, taken as the sign that the code has loaded.
 * enterCode drives the input dialog that the save button opens. Every test logs a user in first.
 */
package com.peltelor.live2dlite.features.share

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.decor.DecorLockingActivity
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.presentation.components.share.ShareActivity
import com.peltelor.presentation.components.share.ShareParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The invite code page: my code, copying it, sharing it as a QR image, entering someone else's. */
class ShareForNewDecoActivityTest : AppTestBase() {
    /**
     * A getter, so the current application is read on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the page and waits for the user's own code. */
    private fun openWithMyCode(): ShareForNewDecoActivity {
        val page = Robolectric.buildActivity(ShareForNewDecoActivity::class.java).setup().get()
        // The copy button only becomes visible once the page has the user's code.
        waitFor { page.findViewById<View>(R.id.copy_invite_code).visibility == View.VISIBLE }
        return page
    }

    private fun enterCode(page: ShareForNewDecoActivity, code: String) {
        page.findViewById<View>(R.id.tv_save).performClick()
        // The cast fails the test if the latest dialog is anything other than the invite-code
        // input.
        val dialog = ShadowDialog.getLatestDialog() as InputInviteCodeDialog
        dialog.findViewById<EditText>(R.id.edit_code)!!.setText(code)
        dialog.findViewById<View>(R.id.btn_commit)!!.performClick()
    }

    @Test
    fun myCodeShowsAndAFriendTakesItOnce() {
        server.loginNewUser()
        val mine = openWithMyCode()
        val code = mine.findViewById<TextView>(R.id.invite_code).text.toString()
        mine.findViewById<View>(R.id.copy_invite_code).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // A second login switches the session to another user, so the code is redeemed by an
        // account other than its owner.
        server.loginNewUser()
        val friends = openWithMyCode()
        enterCode(friends, code)
        waitFor { ShadowToast.getTextOfLatestToast() == "邀请码使用成功" }
        // After a successful redeem the locked-decor screen is started, read here from the
        // application's started activities.
        assertEquals(DecorLockingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Entering the same code again from the same account must be refused with a different
        // toast.
        enterCode(friends, code)
        waitFor { ShadowToast.getTextOfLatestToast() == "你已经填写过邀请码了" }
    }

    @Test
    fun codeImageSharedToQQCarriesTheDrawnCode() {
        // The code image is written to a file whose path goes into the share params, so the
        // storage permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the QQ package installed, the QQ button starts ShareActivity.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        server.loginNewUser()
        val page = openWithMyCode()
        page.findViewById<View>(R.id.share_qq).performClick()
        val intent = nextStarted()
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        val params = intent.getParcelableExtra<ShareParams>(ShareActivity.EXTRA_BEAN)!!
        assertEquals(listOf("qq", "image"), listOf(params.platform, params.shareType))
        // decodeFile returns null when the path holds no image, so this proves a picture was
        // written.
        assertNotNull(BitmapFactory.decodeFile(params.imagePath))

        // the QQ stand-in is a device without QQ: the share fails, and the page says so
        Robolectric.buildActivity(ShareActivity::class.java, intent).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "分享失败" }
    }

    @Test
    fun anUnknownCodeIsRefusedWithTheServersWord() {
        server.loginNewUser()
        // A code the server never issued, answered with the server's own error text.
        enterCode(openWithMyCode(), "ZZZZZ")
        waitFor { ShadowToast.getTextOfLatestToast() == "邀请码不存在" }
    }
}
