/*
 * Tracks login state and tells observers when it changes, through one EventSubject that emits true
 * on login and false on logout. onLoginSuccess analyses and stores the login result, then emits
 * true. logout asks the user to confirm, calls the logout API, and emits false only after the call
 * succeeds. clearLoginState emits false without any server call. One shared instance is kept in
 * the companion and can be replaced.
 */
package com.peltelor.presentation.components

import android.app.Activity
import android.content.Context
import com.peltelor.presentation.feature.message.IMNotifyManager
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LLoginResult
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.view.toast.ExToast

class LoginComponent : AbsComponent() {
  private var loginSubject = EventSubject<Boolean>()

  override fun onAttach(context: Context?) {
  }

  /** True when the user must log in first; the caller then stops. */
  fun needLogin(): Boolean = !L.isLoggedIn()

  fun addLoginObserver(observer: (Boolean) -> Unit) {
    loginSubject.addObserver(observer)
  }

  fun removeLoginObserver(observer: (Boolean) -> Unit) {
    loginSubject.removeObserver(observer)
  }

  fun logout(activity: Activity, callBack: (Boolean) -> Unit = {}) {
    LLog.log("login", "logout")

    // The API call runs only from the dialog's confirm callback, so dismissing the dialog leaves
    // the session and the callback untouched.
    DialogUtil.showExitAppDialog(activity) {
      LCoroutine
          .from {
            L.getApiClientComponent().userApi.logout().await()
          }
          .onSuccess {
            callBack(true)
            IMNotifyManager.getInstance().reset()
            // Observers hear about the logout only after the server call succeeds. On error the
            // login state stays as it was.
            loginSubject.onNext(false)
          }
          .onError { _, _ ->
            callBack(false)
            ExToast.makeText("退出登录失败").show()
          }
          .execute()
    }
  }

  fun clearLoginState() {
    L.getAnalyticComponent().getAmplitude().updateUserId()
    loginSubject.onNext(false)
  }

  fun onLoginSuccess(resultContent: LLoginResult) {
    LLog.log("login", "onLoginSuccess")
    L.getAnalyticComponent().track("loginSuccess", "isNew", resultContent.isNew.toString())
    L.getAnalyticComponent().getAmplitude().updateUserId()
    L.getPreferenceComponent().setMyInviteCode("")
    ConfigStore.create().requestMyInviteCode()
    L.getRetrofitComponent().setup()
    ConfigStore.create().saveToken(resultContent.token)
    L.getUserInfoComponent().saveUser(resultContent.user)
    // Observers are notified last, after the token and user have been saved, so a listener
    // reacting to true can read them.
    loginSubject.onNext(true)
  }

  companion object {
    /**
     * Eagerly created. setInstance swaps it for everyone who later calls getInstance or getShared,
     * but holders of the old reference keep the old one.
     */
    private var instance: LoginComponent = LoginComponent()

    fun getInstance(): LoginComponent {
      return instance
    }

    fun setInstance(component: LoginComponent) {
      instance = component
    }

    fun getShared(): LoginComponent {
      return getInstance()
    }
  }
}
