/*
 * Trampoline activity that passes the incoming intent's URI to the shared SchemeComponent for
 * routing. It then finishes itself in onCreate, so it never stays on screen. start() sends an
 * ACTION_VIEW intent for a URI string, which reaches this activity when the URI resolves to it.
 */
package com.peltelor.live2dlite.scheme

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.peltelor.presentation.utils.NavUtil

class SchemeActivity : AppCompatActivity() {
    var schemeComponent: SchemeComponent = SchemeComponent.inst()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.data != null) {
            intent.data?.let { schemeComponent.routeTo(this, it) }
        }
        if (!isFinishing) {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()

    }

    companion object {
        fun start(context: Context, actionUri: String) {
            NavUtil.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(actionUri)))
        }
    }
}
