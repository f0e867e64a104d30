/*
 * Keeps the current user in memory, mirrors it into persisted preference fields, and announces
 * logins through loginSubject. saveUser writes both copies and then publishes true, while loadUser
 * rebuilds the user from the preferences. displayName and getUserPortrait fall back to the
 * preference values when the in-memory fields are empty.
 */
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
            L.getPreferenceComponent().uid, L.getPreferenceComponent().userName, L.getPreferenceComponent().userPortrait, L.getPreferenceComponent().identityCode
        )
    }


    /**
     * Writes the preferences before publishing, so observers see the updated values.
     */
    fun saveUser(userBean: LUserBean) {
        user = userBean
        if (user != null) {
            L.getPreferenceComponent().uid = user!!.uid
            L.getPreferenceComponent().userName = user!!.userName
            L.getPreferenceComponent().userPortrait = user!!.portrait
            L.getPreferenceComponent().identityCode = user!!.identityCode
            loginSubject.publish(true)
        }
    }

    override fun onAttach(context: Context?) {
    }


    override fun release() {
        super.release()
    }

    /**
     * Reading this changes state: with a user set, user.userName is overwritten with the resolved
     * name, so an empty name becomes the preference name, and when logged out the fixed literal is
     * stored there.
     */
    val displayName: String
        get() {
            if (user == null) {
                return resolveUserName()
            }
            user!!.userName = resolveUserName()
            return user!!.userName ?: ""
        }

    private fun resolveUserName(): String {
        return if (L.isLoggedIn()) {
            if (Check.isEmpty(user?.userName)) {
                L.getPreferenceComponent().userName
            } else user?.userName ?: ""
        } else {
            "登录"
        }
    }

    /**
     * Uses the preference portrait whenever Check.isEmpty reports the in-memory portrait empty.
     */
    fun getUserPortrait(): String {
        if (Check.isEmpty(user?.portrait)) {
            return L.getPreferenceComponent().userPortrait
        }
        return user?.portrait!!
    }

    /**
     * 只清除uid其他保留
     */
    fun clearUid() {
        // The in-memory user keeps its uid until loadUser or saveUser replaces it.
        L.getPreferenceComponent().uid = ""
    }

    /**
     * Bound to lifecycleOwner, so delivery stops once that owner is destroyed.
     */
    fun observeLogin(lifecycleOwner: LifecycleOwner, observer: Observer<in Boolean?>) {
        loginSubject.observe(lifecycleOwner, observer)
    }
}
