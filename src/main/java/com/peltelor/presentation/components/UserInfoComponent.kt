package com.peltelor.presentation.components

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.peltelor.presentation.model.response.LUserBean
import com.peltelor.presentation.utils.Check

class UserInfoComponent : AbsComponent() {
    companion object {
        var instance =
            UserInfoComponent()

        fun inst(): UserInfoComponent = instance
    }

    var userStatus: Int = 0

    /**用户信息*/
    var user: LUserBean? = null
        private set
    var loginSubject: PublishSubject<Boolean?> = PublishSubject()

    fun loadUser() {
        user = LUserBean(
            L.preference().uid, L.account().userName, L.preference().userPortrait, L.preference().identityCode
        )
    }


    fun saveUser(it: LUserBean) {
        user = it
        if (user != null) {
            L.preference().uid = user!!.uid
            L.preference().userName = user!!.userName
            L.preference().userPortrait = user!!.portrait
            L.preference().identityCode = user!!.identityCode
            loginSubject.publish(true)
        }
    }

    override fun onCreate(context: Context?) {
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    val displayName: String
        get() {
            if (user == null) {
                return resolveUserName()
            }
            // Reading displayName writes the resolved name back into user. An empty name is filled
            // from preferences, or with the login label when logged out.
            user!!.userName = resolveUserName()
            return user!!.userName ?: ""
        }

    private fun resolveUserName(): String {
        return if (L.isLogin()) {
            if (Check.isEmpty(user?.userName)) {
                L.preference().userName
            } else user?.userName ?: ""
        } else {
            "登录"
        }
    }

    fun getUserPortrait(): String {
        if (Check.isEmpty(user?.portrait)) {
            return L.preference().userPortrait
        }
        return user?.portrait!!
    }

    /**
     * 只清除uid其他保留
     */
    fun clearUid() {
        // Name, portrait, identity code and the in-memory user stay as they are.
        L.preference().uid = ""
    }

    /**
     * LiveData replays the last published value, so a new observer sees an earlier login at once.
     */
    fun observeLogin(lifecycleOwner: LifecycleOwner, observer: Observer<in Boolean?>) {
        loginSubject.observe(lifecycleOwner, observer)
    }
}
