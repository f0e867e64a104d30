/*
 * Persists user, session and UI settings as separate key-value entries in a StateStorage, with one
 * typed getter and setter per key. Every accessor forwards straight to the shared storage
 * instance, so any other code using the same preferences file and key sees the same values. Public
 * key constants let callers outside this class name the same entries, for example through
 * getBooleanFlag and setFlag. Reads never fail on a missing key: each getter supplies a fallback,
 * and the string getters without an explicit one get the empty string from StateStorage.
 */
package com.peltelor.presentation.components;

import android.content.Context;

public class PreferenceComponent extends AbsComponent{
    /**
     * Created at field init, so constructing this component needs PresentationApp to be set up
     * already, before onAttach runs.
     */
    private StateStorage storage = new StateStorage();
    private Context context;
    public static final String oauthAccountKey = "oauthAccount";
    /**
     * Lookups match the exact key text, so changing any of these strings makes previously saved
     * values unreachable.
     */
    private static final String expiresTimeKey = "expires_time";
    private static final String environmentKey = "environment";
    private static final String touchDesktopAnalyticTimeKey = "touch_desktop_analytic_time";
    private static final String updateTokenTimeKey = "key_update_token_time";
    private static final String userAvatarConfigKey = "key_user_avatar_config";
    private static final String userAvatarConfigUnloginKey = "key_user_avatar_config_unlogin";// 未登录时选择的形象
    public static final String pushTokenKey = "push_token";
    private static final String refreshTokenKey = "refresh_token";
    private static final String uidKey = "uid";
    private static final String userNameKey = "key_user_name";
    private static final String userPortraitKey = "key_user_portrait";
    private static final String identityCodeKey = "key_identity_code";
    public static final String lastNotifyTimeKey = "key_last_notify_time";
    private static final String hasSuitKey = "key_has_suit";
    public static final String forceReleaseKey = "key_force_release";
    public static final String showHomeGuideKey = "key_if_show_home_guide";
    public static final String showWallpaperGuideKey = "key_if_show_wallpaper_guide";
    private static final String showedNewSelfTouchEventKey = "key_showed_new_self_touch_event";
    public static final String unloginEngineConfigKey = "key_unlogin_engine_config_str";
    private static final String myInviteCodeKey = "key_my_invite_code";
    public static final String firstDownloadKey = "key_if_first_download";
    public static final String suitFilterIdKey = "key_suit_filter_id";
    public static final String suitListSortTypeKey = "key_suit_list_sort_type";
    public static final String voiceSwitchOnDesktopKey = "key_voice_switch_on_destop";
    public static final String voiceSwitchOnDesktopUpdateKey = "key_voice_switch_on_destop_update";

    public static final String bgMusicEnableKey = "key_bg_music_enable";
    public static final String openBtnMusicKey = "key_open_btn_music";


    /**
     * Each call builds a new component with its own StateStorage, but all of them open the same
     * preferences file, so instances see one another's writes.
     */
    public static PreferenceComponent create() {
        return new PreferenceComponent();
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
    }

    @Override
    public void release() {

    }

    public void setOauthAccount(String oauthAccount) {
        storage.putString(oauthAccountKey, oauthAccount);
    }

    public void setUserAvatarConfig(String config) {
        storage.putString(userAvatarConfigKey, config);
    }

    /**
     * Returns the empty string, not null, when nothing was saved, because the one-argument
     * getString falls back to "".
     */
    public String getUserAvatarConfig() {
        return storage.getString(userAvatarConfigKey);
    }

    /**
     * 未登录版本
     */
    public void setUserAvatarConfigUnlogin(String config) {
        storage.putString(userAvatarConfigUnloginKey, config);
    }

    public String getUserAvatarConfigUnlogin() {
        return storage.getString(userAvatarConfigUnloginKey);
    }

    public void setForceRelease(int force) {
        storage.putInt(forceReleaseKey, force);
    }

    public int getForceRelease() {
        // Reads 0 until setForceRelease stores something else.
        return storage.getInt(forceReleaseKey, 0);
    }

    // 记录新的自触事件已展示过
    public void markNewSelfTouchEventShown() {
        // Stored as the int 1 rather than a boolean, so getShowedNewSelfTouchEvent reads 0 until
        // this has run once and 1 afterwards.
        storage.putInt(showedNewSelfTouchEventKey, 1);
    }

    public int getShowedNewSelfTouchEvent() {
        return storage.getInt(showedNewSelfTouchEventKey, 0);
    }

    public void setSuitListSortType(int type) {
        storage.putInt(suitListSortTypeKey, type);
    }

    public int getSuitListSortType() {
        // Reads -1 when no sort type has been saved, so callers can tell "never chosen" apart from
        // any stored type other than -1.
        return storage.getInt(suitListSortTypeKey, -1);
    }


    /** The server environment the debug tools show: 1 online, anything else test. */
    public int environment() {
        // No setter in this class writes environmentKey, so with nothing stored under it this
        // returns 1.
        return storage.getInt(environmentKey, 1);
    }

    public String getUid() {
        // An absent uid reads as "" rather than null, so callers test for emptiness instead of
        // null.
        return storage.getString(uidKey, "");
    }

    public void setUid(String uid) {
        storage.putString(uidKey, uid);
    }

    public String getSuitFilterId() {
        return storage.getString(suitFilterIdKey, "");
    }

    public void setSuitFilterId(String suitFilterId) {
        storage.putString(suitFilterIdKey, suitFilterId);
    }


    public String getUserName() {
        return storage.getString(userNameKey, "");
    }

    public void setUserName(String userName) {
        storage.putString(userNameKey, userName);
    }

    public String getUnloginEngineConfig() {
        return storage.getString(unloginEngineConfigKey, "");
    }

    public void setUnloginEngineConfig(String config) {
        storage.putString(unloginEngineConfigKey, config);
    }

    public String getMyInviteCode() {
        return storage.getString(myInviteCodeKey, "");
    }

    public void setMyInviteCode(String inviteCode) {
        storage.putString(myInviteCodeKey, inviteCode);
    }

    public boolean isShowWallpaperGuide() {
        return storage.getBoolean(showWallpaperGuideKey, false);
    }

    public void setShowWallpaperGuide(boolean show) {
        storage.putBoolean(showWallpaperGuideKey, show);
    }

    public boolean isVoiceSwitchOnDesktop() {
        return storage.getBoolean(voiceSwitchOnDesktopKey, false);
    }

    public void setVoiceSwitchOnDesktop(boolean show) {
        storage.putBoolean(voiceSwitchOnDesktopKey, show);
    }

    public boolean isVoiceSwitchOnDesktopUpdate() {
        // Defaults to true, unlike isVoiceSwitchOnDesktop which defaults to false, so this flag
        // reads as set until it is first written.
        return storage.getBoolean(voiceSwitchOnDesktopUpdateKey, true);
    }

    public void setVoiceSwitchOnDesktopUpdate(boolean show) {
        storage.putBoolean(voiceSwitchOnDesktopUpdateKey, show);
    }

    public String getUserPortrait() {
        return storage.getString(userPortraitKey, "");
    }

    public void setUserPortrait(String userPortrait) {
        storage.putString(userPortraitKey, userPortrait);
    }

    public String getIdentityCode() {
        return storage.getString(identityCodeKey, "");
    }

    public void setIdentityCode(String identityCode) {
        storage.putString(identityCodeKey, identityCode);
    }

    public String getOauthAccount() {
        // Uses the one-argument getString, so an unset account reads as "", as the push and
        // refresh tokens below also do.
        return storage.getString(oauthAccountKey);
    }


    public void setExpiresTime(long expiresTime) {
        storage.putLong(expiresTimeKey, expiresTime);
    }

    public long getExpiresTime() {
        // A result of 0 means either that nothing is stored or that 0 itself was stored; the two
        // cases cannot be told apart here.
        return storage.getLong(expiresTimeKey, 0);
    }

    public void setTouchDesktopAnalyticTime(long analyticTime) {
        storage.putLong(touchDesktopAnalyticTimeKey, analyticTime);
    }

    public long getTouchDesktopAnalyticTime() {
        return storage.getLong(touchDesktopAnalyticTimeKey, 0);
    }

    public void setUpdateTokenTime(long updateTokenTime) {
        storage.putLong(updateTokenTimeKey, updateTokenTime);
    }

    public long getUpdateTokenTime() {
        return storage.getLong(updateTokenTimeKey, 0);
    }

    public void setPushToken(String token) {
        storage.putString(pushTokenKey, token);
    }

    public String getPushToken() {
        return storage.getString(pushTokenKey);
    }

    public void setRefreshToken(String token) {
        storage.putString(refreshTokenKey, token);
    }

    public String getRefreshToken() {
        return storage.getString(refreshTokenKey);
    }

    /**
     * Works with any key, typed or not, and a missing key reads as false. For example,
     * getBooleanFlag(bgMusicEnableKey) reads the same entry as isBgMusicEnabled but reports false
     * instead of true while the entry is unset.
     */
    public boolean getBooleanFlag(String key){
        return storage.getBoolean(key);
    }

    /**
     * Writes through the same putBoolean path as the typed setters, so passing a public key here
     * overwrites the value those setters manage.
     */
    public void setFlag(String key, boolean value){
        storage.putBoolean(key, value);
    }

    public boolean isBgMusicEnabled() {
        // Defaults to true, so background music counts as on until setBgMusicEnabled(false) is
        // stored.
        return storage.getBoolean(bgMusicEnableKey, true);
    }

    public void setBgMusicEnabled(boolean enabled) {
        storage.putBoolean(bgMusicEnableKey, enabled);
    }

    public boolean isOpenBtnMusic() {
        return storage.getBoolean(openBtnMusicKey, true);
    }

    public void setOpenBtnMusic(boolean enabled) {
        storage.putBoolean(openBtnMusicKey, enabled);
    }

    public long getLastNotifyTime() {
        return storage.getLong(lastNotifyTimeKey, 0);
    }

    public void setLastNotifyTime(long notifyTime) {
        storage.putLong(lastNotifyTimeKey, notifyTime);
    }

    public boolean isShowHomeGuide() {
        // Defaults to false, so the home guide is off until setShowHomeGuide(true) is stored.
        return storage.getBoolean(showHomeGuideKey, false);
    }

    public void setShowHomeGuide(boolean show) {
        storage.putBoolean(showHomeGuideKey, show);
    }

    public boolean isFirstDownload() {
        // Defaults to true, so every read before setFirstDownload(false) is stored reports a first
        // download.
        return storage.getBoolean(firstDownloadKey, true);
    }

    public void setFirstDownload(boolean first) {
        storage.putBoolean(firstDownloadKey, first);
    }
}
