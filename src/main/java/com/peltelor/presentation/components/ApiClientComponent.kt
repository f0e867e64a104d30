/*
 * Holds Retrofit service proxies that are built lazily. On first access, each property asks L's
 * retrofit component for a Retrofit on its base URL, creates the interface and caches the result.
 * Real services use Constants.BASE_URL, mock variants use a fixed local host, and WeChat login
 * uses weixinApiUrl. Because the URL is read only when a proxy is first built, later changes reach
 * only a component created afterwards.
 */
package com.peltelor.presentation.components

import android.content.Context

import com.peltelor.presentation.components.apis.CommonApi
import com.peltelor.presentation.components.apis.GoodsApi
import com.peltelor.presentation.components.apis.SyncResApi
import com.peltelor.presentation.components.apis.UserApi
import com.peltelor.presentation.components.apis.WeiXinLoginApi
import com.peltelor.presentation.utils.Constants

class ApiClientComponent private constructor(): AbsComponent() {
    companion object{
        /**
         * Built when the companion loads. Assigning a newInstance() here gives a component whose
         * lazies start empty, so its proxies are rebuilt from current settings.
         */
        var instance = newInstance()
        /** WeChat's API host; a setting, so that it can point at another host. */
        var weixinApiUrl = "https://api.weixin.qq.com/"
        fun newInstance(): ApiClientComponent {
            return ApiClientComponent()
        }
    }

    override fun onAttach(context: Context?) {

    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create a single
     * proxy.
     */
    private val userApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit(Constants.BASE_URL).create(UserApi::class.java)
    }
    val userApi: UserApi
    get() = userApiLazy.value

    /**
     * Each mock lazy builds its own Retrofit on the same fixed host, separate from the BASE_URL
     * instances.
     */
    private val userMockApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit("http://203.0.113.10:3001").create(UserApi::class.java)
    }
    val userMockApi: UserApi
        get() = userMockApiLazy.value

    private val mockCommonApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit("http://203.0.113.10:3001").create(CommonApi::class.java)
    }

    private val commonApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit(Constants.BASE_URL).create(CommonApi::class.java)
    }

    val mockCommonApi: CommonApi
    get() = mockCommonApiLazy.value

    val commonApi: CommonApi
    get() = commonApiLazy.value

    private val goodsApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit(Constants.BASE_URL).create(GoodsApi::class.java)
    }

    private val goodsMockApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit("http://203.0.113.10:3001").create(GoodsApi::class.java)
    }
    val goodsApi: GoodsApi
    get() = goodsApiLazy.value

    val goodsMockApi: GoodsApi
    get() = goodsMockApiLazy.value

    private val syncResApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit(Constants.BASE_URL).create(SyncResApi::class.java)
    }
    val syncResApi: SyncResApi
    get() = syncResApiLazy.value

    /**
     * weixinApiUrl is read here at first access of weixinLogin, so it must be set before that
     * first access.
     */
    private val weixinLoginLazy = lazy {
        L.getRetrofitComponent().createRetrofit(weixinApiUrl).create(WeiXinLoginApi::class.java)
    }

    val weixinLogin: WeiXinLoginApi
    get() = weixinLoginLazy.value

    private val syncResMockApiLazy = lazy {
        L.getRetrofitComponent().createRetrofit("http://203.0.113.10:3001").create(SyncResApi::class.java)
    }
    val syncResMockApi: SyncResApi
    get() = syncResMockApiLazy.value



}
