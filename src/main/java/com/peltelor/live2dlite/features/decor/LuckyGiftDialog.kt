/*
 * Its share button dismisses the dialog and then invokes confirmCallBack, while the close icon
 * only dismisses it. show() adds an entrance animation on the root view.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.FrescoLoader
import com.peltelor.presentation.view.LBoldTextView
import com.facebook.drawee.view.SimpleDraweeView

/**
 * @Description 展示套装名称和图片的对话框
 */
class LuckyGiftDialog(context: Context,
                      var suitName: String,
                      var suitUrl: String,
                      var confirmCallBack: () -> Unit) : AppCompatDialog(context) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_suit_lucky_gift)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.suit_name)!!.text = suitName
        FrescoLoader.create().setUrl(suitUrl).setDraweeView(findViewById<SimpleDraweeView>(R.id.suit_album_img)).load()
        findViewById<LBoldTextView>(R.id.btn_share)!!.setOnClickListener {
            Check.debounce(it, 300)
            dismiss()
            confirmCallBack()
        }
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            Check.debounce(it, 300)
            dismiss()
        }
    }

    override fun show() {
        // super.show() comes first because the first show runs onCreate, which sets the content
        // view; before that, root_view can't be found and the !! would throw.
        super.show()
        AnimUtil.playShowAnim(findViewById<RelativeLayout>(R.id.root_view)!!)
    }
}
