/*
 * Gives the rest of the app static access to shared components and a few session and device
 * checks. Each component getter looks up one instance in the ComponentManager singleton by its
 * class and casts it to that type. The user id and login checks both read the uid stored by the
 * preference component, so they agree with whatever that component last saved. The thread and ROM
 * checks pass straight through to Looper and RomBrandUtil.
 */
package com.peltelor.presentation.components

import android.os.Looper
import com.peltelor.presentation.components.analytic.AnalyticComponent
import com.peltelor.presentation.components.keeplive.KeepLiveComponent
import com.peltelor.presentation.components.share.ShareComponent
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.RomBrandUtil

class L {

  companion object {

    /**
     * Every getter below works the same way. If the manager returns null or an object of another
     * type, the non-null cast throws instead of returning.
     */
    fun getActivityMonitorComponent(): ActivityMonitorComponent {
      return ComponentManager.inst().getComponent(ActivityMonitorComponent::class.java) as ActivityMonitorComponent
    }

    fun getEventComponent(): EventComponent {
      return ComponentManager.inst().getComponent(EventComponent::class.java) as EventComponent
    }

    fun getPreferenceComponent(): PreferenceComponent {
      return ComponentManager.inst().getComponent(PreferenceComponent::class.java) as PreferenceComponent
    }

    fun getMusicComponent(): MusicComponent {
      return ComponentManager.inst().getComponent(MusicComponent::class.java) as MusicComponent
    }

    fun getKeepLiveComponent(): KeepLiveComponent {
      return ComponentManager.inst().getComponent(KeepLiveComponent::class.java) as KeepLiveComponent
    }

    fun getUserInfoComponent(): UserInfoComponent {
      return ComponentManager.inst().getComponent(UserInfoComponent::class.java) as UserInfoComponent
    }

    fun getNetworkComponent(): NetworkComponent {
      return ComponentManager.inst().getComponent(NetworkComponent::class.java) as NetworkComponent
    }

    fun getApiClientComponent(): ApiClientComponent {
      return ComponentManager.inst().getComponent(ApiClientComponent::class.java) as ApiClientComponent
    }

    fun getRetrofitComponent(): RetrofitComponent {
      return ComponentManager.inst().getComponent(RetrofitComponent::class.java) as RetrofitComponent
    }

    fun getShareComponent(): ShareComponent {
      return ComponentManager.inst().getComponent(ShareComponent::class.java) as ShareComponent
    }

    fun getAnalyticComponent(): AnalyticComponent {
      return ComponentManager.inst().getComponent(AnalyticComponent::class.java) as AnalyticComponent
    }

    fun getLoginComponent(): LoginComponent {
      return ComponentManager.inst().getComponent(LoginComponent::class.java) as LoginComponent
    }

    fun getDeviceId(): String {
      return DeviceUtils.getDeviceId()
    }

    /**
     * This is the same as getUid, which already turns an empty stored uid into "".
     */
    fun getUidOrEmpty(): String {
      return getUid()
    }


    /**
     * The pay entries (coin counters, recharge) show where the server's config offers them; the
     * app itself has no other switch for them.
     */
    fun isPayEnabled(): Boolean {
      return true
    }

    fun isRomBrand(): Boolean {
      return RomBrandUtil.isRomBrand()
    }


    fun isNotRomBrand(): Boolean {
      return !RomBrandUtil.isRomBrand()
    }

    fun getUid(): String {
      // This reads the preference twice, once for the check and once for the value. Any uid that
      // Check.isEmpty accepts is normalised to "".
      return if (Check.isEmpty(getPreferenceComponent().getUid())) "" else getPreferenceComponent().getUid()
    }

    fun isOnMainThread(): Boolean {
      // Looper.myLooper() is null on a thread without a looper, so such threads compare unequal
      // and return false.
      return Looper.getMainLooper() == Looper.myLooper()
    }

    fun isLoggedIn(): Boolean {
      val uid = getPreferenceComponent().getUid()
      // A stored uid of "0" counts as logged out, just like an empty one. So getUid can return "0"
      // while isLoggedIn is false.
      return !Check.isEmpty(uid) && uid != "0"
    }

  }

}
