/*
 * Tests the log upload on the debug tools screen: a logged line must reach the StubServer inside
 * the uploaded log file.
 */
package com.peltelor.live2dlite.features.debugtools

import android.view.View
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class DebugToolsActivityTest : AppTestBase() {

    @Test
    fun uploadsTheLogsToTheServer() {
        LLog.log("DebugToolsActivityTest", "a line for the log upload")
        val activity = Robolectric.buildActivity(DebugToolsActivity::class.java).setup().get()
        // The upload names its file after the time of the tap in milliseconds. The test brackets
        // the click with two clock readings and tries every name in that range. For example, a tap
        // lasting 3 ms gives 4 candidate names.
        val before = System.currentTimeMillis()
        activity.findViewById<View>(R.id.tv_upload_log).performClick()
        val after = System.currentTimeMillis()
        waitFor { ShadowToast.getTextOfLatestToast() == "日志上传成功" }

        // a log file goes up as androidLogs/<uid>/log_<time of the tap>.log
        val uploaded = (before..after).mapNotNull { server.uploaded("androidLogs/" + L.getUid() + "/log_$it.log") }
        assertTrue(uploaded.any { String(it).contains("a line for the log upload") })
    }
}
