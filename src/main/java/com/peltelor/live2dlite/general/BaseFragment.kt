/*
 * Base for fragments that share one status bar setup. onCreate stores the host activity, makes the
 * status bar transparent and reads its height. onCreateView inflates the subclass layout into
 * centerView and then calls initParams, so subclasses can use centerView there. Resuming or
 * unhiding resets the visibility timestamp.
 */
package com.peltelor.live2dlite.general

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.peltelor.live2dlite.R
import com.peltelor.presentation.utils.StatusBarUtils

abstract class BaseFragment : Fragment() {
    /**
     * Set only in onCreateView; reading it earlier throws because it is lateinit.
     */
    lateinit var centerView: View
    protected var mContext: Activity? = null
    private var curTime: Long = 0
    private var statusBarHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity
        StatusBarUtils.setStatusBarColor(mContext, resources.getColor(R.color.transparent))
        StatusBarUtils.setTransparent(mContext)
        statusBarHeight = StatusBarUtils.getStatusBarHeight(mContext)
    }

    override fun onResume() {
        super.onResume()
        curTime = System.currentTimeMillis()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the view comes back unattached. The assignment comes before
        // initParams so that initParams can look up children of centerView.
        centerView = View.inflate(mContext, getLayoutId(), null)
        initParams()
        return centerView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            // Time the fragment was visible; not used further.
            val elapsed = System.currentTimeMillis() - curTime
        } else {
            curTime = System.currentTimeMillis()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 获取当前界面布局
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化View与逻辑
     */
    abstract fun initParams()

    /**
     * 处理界面返回事件
     */
    abstract fun onBackPressed(): Boolean

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun onNewIntent(intent: Intent?) {}
}
