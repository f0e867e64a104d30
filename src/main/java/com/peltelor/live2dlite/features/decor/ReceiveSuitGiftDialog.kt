/*
 * Shows a dialog for a received suit gift, filling in the suit name and image, then passing
 * suitId, fromUid and suitName to GoodsStore's receiveSuitGift. When that call's callback runs,
 * its text becomes the title and the confirm button appears. Confirm dismisses and then runs
 * confirmCallBack. Close only dismisses.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.utils.AnimUtil
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.FrescoLoader
import kotlinx.android.synthetic.main.dialog_receive_suit_lucky_gift.*

class ReceiveSuitGiftDialog(context: Context,
                            var fromUid: String,
                            var suitId: String,
                            var suitName: String,
                            var suitUrl: String,
                            var confirmCallBack: () -> Unit) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before initView and loadData, since their synthetic view
        // references resolve against this layout.
        setContentView(R.layout.dialog_receive_suit_lucky_gift)
        initView()
        loadData()
    }

    private fun loadData() {
        GoodsStore.create().receiveSuitGift(suitId, fromUid, suitName){
            // The confirm button stays unusable until the store callback runs, so confirmCallBack
            // cannot fire before the receive call answers.
            btn_confirm.visibility = View.VISIBLE
            title.text = it
        }
    }

    private fun initView() {
        suit_name.text = suitName
        FrescoLoader.create().setUrl(suitUrl).setDraweeView(suit_album_img).load()

        btn_confirm.setOnClickListener {
            Check.debounce(it, 300)
            // The dialog is dismissed before confirmCallBack runs, so the callback never sees it
            // still showing.
            dismiss()
            confirmCallBack()
        }

        iv_close.setOnClickListener {
            Check.debounce(it, 300)
            dismiss()
        }

    }


    override fun show() {
        super.show()
        // The animation runs after super.show so that root_view is already inflated and attached.
        AnimUtil.playShowAnim(root_view)
    }


}
