package com.peltelor.presentation.components.update

import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.features.setting.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UpdateManagerTest : AppTestBase() {

    @Test
    fun theSameVersionOffersNoUpdate() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        UpdateManager.getInstance().checkUpdate(activity, true)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("没有发现新版本！", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }
}
