/*
 * Sets up each screen the same way. onCreate locks portrait, makes the status bar translucent and
 * measures its height. It then calls the subclass hooks in the order onPreLayout, setContentView
 * with getLayoutId, and startInit, and finally caps the system font scale, which is capped again
 * on every configuration change. onResume and onPause report page start and end to analytics under
 * the class's simple name. reqPermission keeps one callback and answers it from
 * onRequestPermissionsResult, with an extra live check for audio recording.
 */
package com.peltelor.presentation;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.peltelor.presentation.components.L;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.PermissionUtil;
import com.peltelor.presentation.utils.StatusBarUtils;
import com.umeng.message.PushAgent;

/**
 * 通用页面的基础Activity，支持字体大小配置
 *
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Measured in onCreate before the layout is set, so subclasses and setTvStatusBarHeight can
     * use it from startInit on.
     */
    protected int statusBarHeight;
    /**
     * Activity Tag
     */
    protected String TAG = "";
    /**
     * Set to false in onPause and back to true only in onRestart, that is, after the activity was
     * stopped. A pause followed directly by a resume leaves it false.
     */
    protected boolean isObserve = true;
    /**
     * Read in onCreate after onPreLayout, so setStatusBarTranslucent takes effect only if it is
     * called by then, for instance from onPreLayout.
     */
    private boolean isTranslucent = true;

    private long curTime;
    private long curTimeForStopPages;

    public abstract int getLayoutId();

    /**
     * Runs after the content view is set, so subclass views can be looked up here. compatFontSize
     * runs after it.
     */
    public abstract void startInit();

    /**
     * Hook that runs after super.onCreate and before setContentView.
     */
    public void onPreLayout(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        super.onCreate(savedInstanceState);
        onPreLayout();
        setContentView(getLayoutId());
        try {
            // TAG becomes the concrete subclass's simple name. The analytics page calls in
            // onResume and onPause use it only when Check.isNotEmpty accepts it.
            TAG = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isTranslucent) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        }
        // setTransparent runs whether or not isTranslucent is set; only the status bar color call
        // depends on it.
        StatusBarUtils.setTransparent(this);
        L.Companion.getNetworkComponent().refreshNetworkState();
        /*            友盟推送  start            **/
        PushAgent.getInstance(this).onAppStart();
        /*            友盟推送  end            **/
        startInit();
        compatFontSize();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isObserve = true;
    }

    public void setStatusBarTranslucent(boolean translucent) {
        isTranslucent = translucent;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish through this class plays these transitions. finishWithNoAnim calls
        // super.finish directly to skip them and passes 0, 0 for no animation.
        overridePendingTransition(R.anim.not_exit_push_left_in, R.anim.push_right_out);
    }

    public void finishWithNoAnim(){
        super.finish();
        overridePendingTransition(0,0);
    }

    public boolean isEnableNetworkToast() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The cap is applied again because a configuration change can bring a new system font
        // scale.
        compatFontSize();
    }

    /**
     * Caps the font scale in place. Example: a system scale of 1.3 at 480 dpi is cut to 1.2 from
     * configFontMaxScale, while at 320 dpi the cap is 1.0. A scale of 1.1 at 480 dpi is left
     * alone.
     */
    public void compatFontSize() {
        Resources resources = super.getResources();

        float curFontScale = resources.getConfiguration().fontScale;

        float maxScale;
        if (resources.getConfiguration().densityDpi == 320){
            maxScale = 1.0f;
        }else {
            maxScale = configFontMaxScale();
        }

        //限制字体缩放不超过最大值
        if (resources.getConfiguration().fontScale > maxScale) {
            // The Configuration held by the resources is edited directly, then updateConfiguration
            // is asked to refresh them from it.
            resources.getConfiguration().fontScale = maxScale;
            resources.updateConfiguration(null, null);
        }

        curFontScale = resources.getConfiguration().fontScale;
    }

    public float configFontMaxScale() {
        // Subclasses override this to change the cap for every density other than 320.
        return 1.2f;
    }

    //===============================  权限处理
    public interface Callback {
        /**
         * Receives true when every requested permission is usable, and false otherwise.
         */
        void onResult(boolean gotPermission);
    }

    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * One callback slot is shared by all requests, so a second reqPermission before the result
     * arrives replaces the first callback.
     */
    private Callback permissionCallBack = null;

    /**
     * 6.0以上系统申请权限
     *
     * @param permissions 需要授予的权限
     */
    public void reqPermission(String[] permissions, Callback permissionCallBack) {
        // An array that Check.isEmpty accepts counts as granted at once.
        if (Check.isEmpty(permissions)) {
            if (permissionCallBack != null) {
                permissionCallBack.onResult(true);
            }
            return;
        }
        boolean hasDenied = false;
        for (String permission : permissions) {//根据自己需求，检查是否有一个您需要的权限
            // Checks against the Application held by PresentationApp, so setApplication must have
            // run first. The scan stops at the first permission that is not granted.
            if (ActivityCompat.checkSelfPermission(PresentationApp.getInstance().getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                hasDenied = true;
                break;
            }
        }
        this.permissionCallBack = permissionCallBack;
        // All listed permissions are requested, not only the missing ones. With CAMERA granted and
        // RECORD_AUDIO not, both go to the request.
        if (hasDenied) {
            // 没有获取到权限，申请权限
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            if (permissionCallBack != null) {
                permissionCallBack.onResult(true);
            }
        }

    }

    //申请权限回调
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (grantResults == null){
            if (permissionCallBack != null){
                permissionCallBack.onResult(false);
            }
            return;
        }
        // A different request code or an empty result array is passed to super and reported as
        // false.
        if (requestCode == PERMISSION_REQUEST_CODE
                && grantResults.length != 0) {
            for (int result : grantResults) {//1. 过滤权限申请不成功的权限
                if (result == PackageManager.PERMISSION_DENIED) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    if (permissionCallBack != null){
                        permissionCallBack.onResult(false);
                    }
                    return;
                }
            }

            // RECORD_AUDIO is probed with PermissionUtil.canRecordAudio even when granted.
            // Example: with CAMERA and RECORD_AUDIO both granted, a failed probe gives false,
            // while a passing probe breaks the loop and true is reported.
            for (String permission : permissions){//2. 录音权限需实际检测能否录音
                if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    if (PermissionUtil.canRecordAudio()) {
                        break;
                    }
                    if (permissionCallBack != null){
                        permissionCallBack.onResult(false);
                        return;
                    }
                }
            }

            if (permissionCallBack != null){
                permissionCallBack.onResult(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (permissionCallBack != null){
                permissionCallBack.onResult(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        curTime = System.currentTimeMillis();
        curTimeForStopPages = System.currentTimeMillis();
        if (Check.isNotEmpty(TAG)) {
            // The page start is paired with onPageEnd under the same TAG in onPause.
            L.Companion.getAnalyticComponent().onPageStart(TAG);
        }
        L.Companion.getAnalyticComponent().onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        long outNowTime = System.currentTimeMillis();
        long timeIn = curTime;
        isObserve = false;
        if (Check.isNotEmpty(TAG)) {
            L.Companion.getAnalyticComponent().onPageEnd(TAG);
        }
        L.Companion.getAnalyticComponent().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        long outNowTime = System.currentTimeMillis();
        long timeInForStopPages = curTimeForStopPages;
    }

    protected void setTvStatusBarHeight(View view) {
        ViewGroup.LayoutParams linearParams = view.getLayoutParams();
        // The view must already have layout params, for instance by being inside a parent, because
        // their height is replaced with statusBarHeight.
        linearParams.height = statusBarHeight;
        view.setLayoutParams(linearParams);
    }
}
