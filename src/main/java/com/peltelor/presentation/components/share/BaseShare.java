/*
 * Prepares the image for a share and then hands the share to a subclass. share() looks at
 * params.imagePath. An empty path goes straight to dispatch. A path containing "http" is fetched
 * and decoded through Fresco. Anything else is decoded as a local file. The bitmap is encoded into
 * params.imageData before dispatch. Dispatch calls shareWechatMin for platform "wechat_min", and
 * otherwise the ShareTypeListener method that matches params.shareType. Outcomes pass through
 * buildResult and deliverResult to the ShareCallback. That callback must be set before share(),
 * because a failed local decode is reported synchronously.
 */
package com.peltelor.presentation.components.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.peltelor.presentation.utils.BitmapUtil;
import com.peltelor.presentation.utils.Check;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;

public abstract class BaseShare implements ShareTypeListener {

    /**
     * Package-private so subclasses such as QQShare can hand it to platform SDKs.
     */
    final Activity activity;
    /**
     * Shared with subclasses and changed here: shareBitmap overwrites imageData before dispatch.
     */
    protected ShareParams params;

    private ShareCallback callback;

    public BaseShare(Activity activity, ShareParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * When no callback has been set, results are dropped silently.
     */
    void deliverResult(ShareResult result) {
        if (callback == null) {
            return;
        }
        callback.onShareResult(result);
    }

    /**
     * SUCCESS, CANCEL and FAIL get fixed Chinese messages meaning shared, cancelled and failed.
     * Any other code keeps a null message.
     */
    protected ShareResult buildResult(final int what) {
        String msg = null;
        switch (what) {
            case ShareResult.SUCCESS:
                msg = "分享成功";
                break;
            case ShareResult.CANCEL:
                msg = "分享取消";
                break;
            case ShareResult.FAIL:
                msg = "分享失败";
                break;
            default:
                break;
        }
        return new ShareResult(what, msg);
    }

    public void share() {
        prepareImage();
    }

    /**
     * The "wechat_min" check takes priority over shareType. Any shareType other than "image_text",
     * "image" or "web_page" calls no handler. params.platform must be non-null, or equals throws.
     */
    private void shareByType() {
        if (params.platform.equals("wechat_min")) {
            shareWechatMin();
        } else {
            String type = params.shareType;
            if ("image_text".equals(type)) {
                onImageTextShare();
            } else if ("image".equals(type)) {
                onImageShare();
            } else if ("web_page".equals(type)) {
                onWebPageShare();
            }
        }
    }

    /**
     * Empty hook that subclasses override for the "wechat_min" platform.
     */
    protected void shareWechatMin() {

    }

    /**
     * Example: "/sdcard/a.jpg" contains no "http", so it is decoded with BitmapFactory. A missing
     * or undecodable file gives null, and the share ends with a FAIL result.
     */
    private void prepareImage() {
        String url = params.imagePath;
        if (Check.isEmpty(url)) {
            shareByType();
        } else {
            // This uses contains rather than a prefix test, so "https" URLs, and any path with
            // "http" anywhere in it, take the network route.
            if (url.contains("http")) {
                fetchImage(params.imagePath);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                if (bitmap == null) {
                    failShare();
                    return;
                }
                shareBitmap(bitmap);
            }
        }
    }

    /**
     * A different path applies when all three hold: the image is remote, the platform contains
     * "wechat", and the encoded thumb is over 32 KB in integer KB. In that case the bitmap is
     * recompressed by compressBitmap. Since 33000/1024 = 32, which is not over 32, the threshold
     * is 33792 bytes. In every other case the first encoding is used and the bitmap is recycled,
     * so callers must not touch it afterwards.
     */
    public void shareBitmap(Bitmap bitmap) {
        final byte[] thumb = BitmapUtil.bitmapToBytes(bitmap, 85, false);
        if (params.imagePath.contains("http") && params.platform.contains("wechat") && (thumb.length / 1024) > 32) {
            byte[] thumbTemp = compressBitmap(bitmap, true);
            params.imageData = thumbTemp;
        } else {
            params.imageData = thumb;
            bitmap.recycle();
        }
        shareByType();
    }

    /**
     * The image is decoded as RGB_565 and only its first frame is decoded, which keeps the bitmap
     * small.
     */
    public void fetchImage(String imageUrl) {
        if (Check.isEmpty(imageUrl)) {
            failShare();
            return;
        }
        final Uri imageUri = Uri.parse(imageUrl);
        final ImageDecodeOptionsBuilder builder = new ImageDecodeOptionsBuilder();
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.setDecodeAllFrames(false);
        final ImageDecodeOptions decodeOptions = new ImageDecodeOptions(builder);
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).setImageDecodeOptions(decodeOptions).build();
        Object key = new Object();
        // A fresh Object serves as the caller context. The subscriber runs on the UI thread
        // through UiThreadImmediateExecutorService.
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, key);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Any unfinished (intermediate) result is treated as a failure.
                if (!dataSource.isFinished()) {
                    failShare();
                    return;
                }
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    // The clone is the reference actually used. Both the clone and the original
                    // are closed in finally, so the pipeline can free the image.
                    CloseableReference<CloseableImage> closeableReference = imageReference.clone();
                    try {
                        CloseableImage closeableImage = closeableReference.get();
                        Bitmap scaled = null;
                        Bitmap bitmap = null;
                        if (closeableImage instanceof CloseableBitmap) {
                            CloseableBitmap closeableBitmap = (CloseableBitmap) closeableImage;
                            bitmap = closeableBitmap.getUnderlyingBitmap();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // Thumbnails are forced to 150x150 whatever the source aspect
                                // ratio.
                                scaled = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            }
                        }
                        if (bitmap == null) {
                            // fall back to the image file in Fresco's disk cache
                            FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(imageUri.toString()));
                            String imageFilePath = resource.getFile().getPath();
                            scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imageFilePath), 150, 150, true);
                        }
                        if (scaled != null) {
                            shareBitmap(scaled);
                        } else {
                            failShare();
                        }
                    } catch (Exception e) {
                        failShare();
                        CrashReport.postCatchedException(e);
                    } finally {
                        imageReference.close();
                        closeableReference.close();
                    }
                } else {
                    failShare();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Pipeline failures are reported to Bugly before FAIL is delivered.
                CrashReport.postCatchedException(dataSource.getFailureCause());
                failShare();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Re-encodes the bitmap as JPEG and lowers quality by 10 per pass until the output is under 32
     * KB. The first pass is at 100, then 90, 80, and so on. Example: 40 KB at 100 and 35 KB at 90
     * lead to a third pass at 80.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        int options = 90;
        while (output.toByteArray().length / 1024 >= 32) {
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
            options -= 10;
        }
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private void failShare() {
        deliverResult(buildResult(ShareResult.FAIL));
    }

    /**
     * Does nothing by default. ShareActivity calls it from onDestroy so that subclasses can free
     * their resources.
     */
    public void release() {
    }
}
