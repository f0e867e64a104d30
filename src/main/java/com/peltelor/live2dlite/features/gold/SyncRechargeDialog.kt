/*
 * Polls the status of an order by its trade number while showing a spinner, and reports the final
 * result through callBack. initView registers the tick observer, starts the rotate animation and
 * starts the one-second ObserveProgressTask, whose Task reports the current countDown. Every tick
 * asks GoodsStore for the order detail and updates the label. A final status (2, 3 or 4) stops the
 * timer, passes the success flag and credited coins to callBack, and dismisses the dialog. When
 * the count reaches 0 without a final status, the spinner gives way to retry and close controls.
 */
package com.peltelor.live2dlite.features.gold

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.model.response.ExtraRaw
import com.peltelor.presentation.model.response.LOrderDetail
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.ObserveProgressTask
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.dialog.BaseDialog

class SyncRechargeDialog(
    mContext: Context,
    var tradeNo: String,
    val callBack: (isSuccess: Boolean, goldCoinNum: Int) -> Unit
) :
    BaseDialog(mContext) {
    var mContext = mContext
    var goodsStore = GoodsStore.create()

    //轮询订单状态的倒计时秒数
    private val DEFAULT_COUNT_DOWN = 5
    /**
     * Shared by three users: the Task reads it on each tick, the tick observer decrements it, and
     * the retry button resets it to DEFAULT_COUNT_DOWN.
     */
    private var countDown = DEFAULT_COUNT_DOWN
    private var countDownProgress = ObserveProgressTask(object : ObserveProgressTask.Task {
        override fun run(): Int {
            return countDown
        }
    }, 1000)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_sync_recharge)
        val window = window!!
        mDialogView = window.decorView.findViewById(android.R.id.content)
        initView()
        // Not cancelable while polling, so touching outside or a cancel does not close it;
        // onBackPressed still dismisses explicitly.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onBackPressed() {
        dismiss()
    }

    private fun countDownTask() {
        // The Context must be a LifecycleOwner, such as an activity, or this cast throws.
        countDownProgress.observe(mContext as LifecycleOwner, Observer<Int?> { index ->
            getOrderDetail(tradeNo)
            // Each tick sends a new orderDetail request without waiting for earlier ones, so
            // several may be in flight. The label shows countDown, then decrements it, giving 5s,
            // 4s and so on.
            findViewById<TextView>(R.id.loading_tv).text = "数据加载中…(${countDown--}s)"
            // index == 0 ends this round: polling stops and the user is offered retry or close.
            if (index != null && index == 0) {
                // 倒计时结束仍未拿到结果，显示重试入口
                findViewById<LBoldTextView>(R.id.tv_retry).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_notify).visibility = View.VISIBLE
                findViewById<TextView>(R.id.loading_tv).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_bar).clearAnimation()
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                countDownProgress.stop()
            }
        })
    }

    private fun getOrderDetail(tradeNo: String) {
        goodsStore.orderDetail(tradeNo) { success: Boolean, detail: LOrderDetail? ->
            if (success) {
                val status = detail?.status
                // Status 2, 3 and 4 are treated as final, and only 2 counts as success, so 3 or 4
                // yields callBack(false, ...). Any other status, or a failed request, leaves the
                // timer running so the next tick asks again.
                if (status == 2 || status == 3 || status == 4) {
                    countDownProgress.stop()
                    // Responses that arrive after the dialog has been dismissed do not reach
                    // callBack.
                    if (isShowing) {
                        try {
                            // If resultRaw fails to parse, callBack still gets the result, with
                            // no coins counted, and the dialog is dismissed.
                            val raw = Json.fromJson(detail!!.resultRaw, ExtraRaw::class.java)
                            callBack(detail.status == 2, raw.yycredit)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callBack(status == 2, 0)
                        }
                        dismiss()
                    }
                }
            }
        }
    }

    private fun initView() {
        // The observer is registered before start(), so ticks are handled from the first one.
        countDownTask()
        findViewById<ProgressBar>(R.id.progress_bar).startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.rotate_progress_bar)
        )
        countDownProgress.start()
        findViewById<LBoldTextView>(R.id.tv_retry).setOnClickListener {
            // Retry restores the count to DEFAULT_COUNT_DOWN and restarts the same task, so a
            // fresh countdown from 5 begins. The controls are switched back to the loading state.
            countDown = DEFAULT_COUNT_DOWN
            countDownProgress.start()
            it.visibility = View.GONE
            findViewById<TextView>(R.id.iv_notify).visibility = View.GONE
            findViewById<TextView>(R.id.loading_tv).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress_bar).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.rotate_progress_bar)
            )
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            setCancelable(true)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }
}
