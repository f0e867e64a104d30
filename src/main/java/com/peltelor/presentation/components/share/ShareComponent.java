/*
 * Entry point for sharing. It builds ShareParams for image or web-page shares. It then either
 * shows a ShareDialog with those params, or sets the platform and starts ShareActivity directly
 * once the platform's app is confirmed installed. It holds the single ShareListener that
 * ShareActivity reads and clears after each result. onAttach stores the context and installs the
 * Weibo SDK, which "sina" shares need first.
 */
package com.peltelor.presentation.components.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.peltelor.presentation.R;
import com.peltelor.presentation.components.AbsComponent;
import com.peltelor.presentation.utils.BitmapUtil;
import com.peltelor.presentation.utils.Check;
import com.peltelor.presentation.utils.DeviceUtils;
import com.peltelor.presentation.utils.FileHelper;
import com.peltelor.presentation.view.dialog.LoadingDialog;
import com.peltelor.presentation.view.toast.ExToast;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

public class ShareComponent extends AbsComponent {

    /**
     * Platform indices for platformName. 0 through 4 map to names, while TYPE_EXTRA (5) has no
     * case and falls to the default.
     */
    public static final int TYPE_WECHAT = 0;
    public static final int TYPE_WECHAT_PYQ = 1;
    public static final int TYPE_SINA = 2;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_QQZONE = 4;
    public static final int TYPE_EXTRA = 5;

    /**
     * Single slot shared with ShareActivity, which reads it when a result arrives and then sets it
     * back to null.
     */
    ShareListener listener;

    /**
     * Set in onAttach. installWeiboSdk and newImagePath depend on it.
     */
    Context context;

    private LoadingDialog loadingDialog;


    @Override
    public void onAttach(Context context) {
        this.context = context;
        // onAttach must run before any sina share, because it installs the Weibo SDK.
        installWeiboSdk();
    }

    private void installWeiboSdk() {
        // Registers the Weibo app key, the redirect URL and the "all" scope.
        WbSdk.install(context,new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "all"));
    }

    @Override
    public void release() {

    }

    public static ShareComponent create() {
        return new ShareComponent();
    }

    public void shareImage(final Activity activity, final String url) {
        // These params carry no platform when they reach the dialog.
        ShareParams params = buildImageParams("image", url);
        ShareDialog dialog = new ShareDialog(activity, false, params);
        dialog.show();
    }

    public void shareImageWithListener(final Activity activity, final String url, ShareListener listener) {
        ShareParams params = buildImageParams("image", url);
        ShareDialog dialog = new ShareDialog(activity, false, params);
        dialog.show();

        // The listener is stored after the dialog is shown. It is read only when ShareActivity
        // receives a result.
        setListener(listener);
    }


    public void shareToPlatform(final Activity activity, final String title, final String content, final String url, final String platform, String pathOrUrl) {
        ShareParams params = buildWebParams(activity, title, content, url, pathOrUrl);
        startOnPlatform(activity, params, platform);
    }

    public void shareImageToPlatform(final Activity activity, final String url, final String platform) {
        startOnPlatform(activity, buildImageParams("image", url), platform);
    }

    /**
     * A null platform already throws inside checkPlatformInstalled, through equals. An empty
     * string passes that check and reaches the explicit NullPointerException below.
     */
    private void startOnPlatform(final Activity activity, ShareParams params, final String platform) {
        final boolean installed = checkPlatformInstalled(activity, platform);

        if (!installed) {
            return;
        }
        params.platform = platform;
        if (Check.isEmpty(params.platform)) {
            throw new NullPointerException("platform is null");
        }
        ShareActivity.start(activity, ShareActivity.class, params);
    }

    private boolean checkPlatformInstalled(final Activity activity, String platform) {
        // Only "sina", "qq" and "qqzone" are checked. Any other platform, such as "wechat",
        // returns true.
        if (platform.equals("sina") && !DeviceUtils.isAppInstalled(activity, "com.sina.weibo")) {
            ExToast.makeText("请先安装微博", Toast.LENGTH_LONG).show();
            return false;
        } else if ((platform.equals("qq") || platform.equals("qqzone")) && !DeviceUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
            ExToast.makeText("请安装QQ", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    private ShareParams buildImageParams(String shareType, String url) {
        // Only shareType and imagePath are set. For direct shares, startOnPlatform adds the
        // platform.
        ShareParams params = new ShareParams();
        params.shareType = shareType;
        params.imagePath = url;
        return params;
    }


    /**
     * pathOrUrl may be null, in which case buildWebParams supplies the launcher icon as image
     * data.
     */
    public void shareWebPage(final Activity activity, final String title, final String content, final String url, @Nullable String pathOrUrl) {
        ShareParams params = buildWebParams(activity, title, content, url, pathOrUrl);
        ShareDialog dialog = new ShareDialog(activity, false, params);
        dialog.show();
    }

    public void shareWebPageWithTargets(final Activity activity, final String title, final String content, final String url, @Nullable String pathOrUrl,String targetMin,String targetPublic) {
        ShareParams params = buildWebParams(activity, title, content, url, pathOrUrl);
        // Same as shareWebPage, plus the two target fields stored in params.
        params.targetMin = targetMin;
        params.targetPublic = targetPublic;
        ShareDialog dialog = new ShareDialog(activity, false, params);
        dialog.show();
    }

    public ShareParams buildWebParams(Activity activity, String title, String content, String url, @Nullable String pathOrUrl) {
        ShareParams params = new ShareParams();
        params.title = title;
        params.description = content;
        // Without an image, the launcher icon becomes imageData and BaseShare skips the image
        // fetch.
        if (Check.isNotEmpty(pathOrUrl)) {
            params.imagePath = pathOrUrl;
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_launcher);
            params.imageData = BitmapUtil.drawableToBytes(drawable);
        }
        // Every ShareParams built here has shareType "web_page". As a result, QQShare builds its
        // share from title, description, imagePath and webpageUrl.
        params.shareType = "web_page";
        params.webpageUrl = url;
        return params;
    }

    private String newImagePath() {
        // Builds a path of the form cache-dir/<current millis>.jpg. Two calls within the same
        // millisecond return the same path.
        return FileHelper.getCacheDir(context).getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    public ShareListener getListener() {
        return listener;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Example: TYPE_SINA (2) returns "sina". TYPE_EXTRA and any unknown value keep the initial
     * name.
     */
    public String platformName(int platform) {
        String name = "";
        switch (platform) {
            case ShareComponent.TYPE_QQ:
                name = "qq";
                break;
            case ShareComponent.TYPE_QQZONE:
                name = "qqzone";
                break;
            case ShareComponent.TYPE_WECHAT:
                name = "wechat";
                break;
            case ShareComponent.TYPE_WECHAT_PYQ:
                name = "wechat_pyq";
                break;
            case ShareComponent.TYPE_SINA:
                name = "sina";
                break;
            default:
                break;
        }
        return name;
    }

}
