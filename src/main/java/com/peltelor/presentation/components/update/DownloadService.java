/*
 * Downloads an APK through the system DownloadManager and starts its installation when the
 * download finishes. Binding starts the download with the URL from the bind intent: a content
 * observer on the downloads provider schedules a repeated status query on an executor, and the
 * handler turns each result into a 0..1 fraction for the static progress listener. A broadcast
 * receiver for the enqueued download's id stops polling, launches the installer and reports either
 * the complete or the error value. onDestroy unregisters the receiver and observer and stops
 * polling.
 */
package com.peltelor.presentation.components.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.components.LLog;
import com.peltelor.presentation.utils.Constants;
import com.peltelor.presentation.utils.DialogUtil;
import com.peltelor.presentation.utils.FileHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    public static final String EXTRA_DOWNLOAD_URL = "download_url";

    /**
     * Static, so it is shared by every instance of the service; setOnProgressListener writes this
     * same field.
     */
    public static OnProgressListener progressListener;

    public static final int MSG_PROGRESS = 1;
    /**
     * Sent to the listener when a completion broadcast arrives but no URI can be resolved for the
     * downloaded file.
     */
    public static final float ERROR_PROGRESS = -2;
    public static final float COMPLETE_PROGRESS = 1.0f;

    private DownloadManager downloadManager;
    private DownloadBinder binder;
    /**
     * Id returned by enqueue; completion broadcasts carrying any other id are ignored.
     */
    private long downloadId;
    private DownloadChangeObserver changeObserver;
    private BroadcastReceiver completionReceiver;
    private ScheduledExecutorService executor;

    private String downloadUrl;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the service; it also
     * serves as the content observer's callback handler.
     */
    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        // arg1 holds bytes so far and arg2 the total size, both from queryDownloadStatus; for
        // example 512 of 2048 bytes reports 0.25.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressListener != null) {
                if (MSG_PROGRESS == msg.what) {
                    // Skips the query's default -1 values and a zero or unknown total, which would
                    // otherwise give a negative fraction or a division by zero.
                    if (msg.arg1 >= 0 && msg.arg2 > 0) {
                        Log.e("tag", msg.arg1 / (float) msg.arg2 + "..");
                        progressListener.onProgress(msg.arg1 / (float) msg.arg2);
                    }
                }
            }
        }
    };


    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        startDownload(downloadUrl);
        return binder;
    }

    /**
     * The observer is registered before enqueue so that the first provider changes for this
     * download start the polling; the receiver is registered after enqueue, once downloadId is
     * known.
     */
    private void startDownload(String url) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        changeObserver = new DownloadChangeObserver();
        registerDownloadObserver();
        // 通知栏点击暂时没有处理

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Saves to the app's external files directory under "apk", named after the package, e.g.
        // "<package>.apk".
        request.setDestinationInExternalFilesDir(PresentationApp.getInstance().getApplication(), "apk", PresentationApp.getInstance().getApplication().getPackageName() + ".apk");
        request.setTitle("元音");
        request.setDescription("正在下载，请稍等片刻哦～");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        downloadId = downloadManager.enqueue(request);
        registerCompletionReceiver();
    }

    private void registerCompletionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        completionReceiver = new DownLoadBroadcast();
        registerReceiver(completionReceiver, filter);
    }

    private void unregisterCompletionReceiver() {
        if (completionReceiver != null) {
            unregisterReceiver(completionReceiver);
            completionReceiver = null;
        }
    }

    private void registerDownloadObserver() {
        if (changeObserver != null) {
            // notifyForDescendants is false, so only notifications for this exact URI reach the
            // observer.
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads")
                    , false, changeObserver);
        }
    }

    private void unregisterDownloadObserver() {
        if (changeObserver != null) {
            getContentResolver().unregisterContentObserver(changeObserver);
        }
    }

    /**
     * Shutting the executor down stops the repeating poll; clearing the handler drops progress
     * messages still queued, so none arrive after completion.
     */
    private void stopProgressPolling() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 更新进度
     */
    private void reportProgress() {
        int[] bytesAndStatus = queryDownloadStatus(downloadId);
        // The status is passed as the message object, but the handler reads only arg1 and arg2.
        progressHandler.sendMessage(progressHandler.obtainMessage(MSG_PROGRESS
                , bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }

    private int[] queryDownloadStatus(long id) {
        // Defaults are bytes -1, total -1 and status 0; they are returned unchanged when no row
        // matches the id, and the handler filters them out.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // Sizes are read with getInt into the int array.
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }


    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCompletionReceiver();
        unregisterDownloadObserver();
        stopProgressPolling();
    }

    /**
     * 下载完成，安装
     */
    protected void installApk() {
        // Deletes the directory built from these constants before locating the new APK.
        FileHelper.deleteFile(Constants.ROOT_DIR + Constants.DOWNLOAD_DIR);
        try {
            Uri downLoadApkUri = downloadManager.getUriForDownloadedFile(downloadId);
            if (downLoadApkUri == null) {
                throw new Exception("downLoadApkUri == null");
            }
            LLog.log(TAG, "Download apk finish ,apkUri:" + downLoadApkUri.toString());
            // Turns the DownloadManager URI into a filesystem path so the file's existence can be
            // checked and the file can be shared again.
            String apkFilePath = resolveFilePath(this, downLoadApkUri);
            File apkFile = new File(apkFilePath);
            if (!apkFile.exists()) {
                throw new Exception("Apk file is not exist");
            }
            Intent install = new Intent();
            install.setAction(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                downLoadApkUri = FileProvider.getUriForFile(this, PresentationApp.getInstance().getApplication().getPackageName() + ".fileProvider", apkFile);
                install.setDataAndType(downLoadApkUri, "application/vnd.android.package-archive");
                LLog.log(TAG, "Install apk path1" + downLoadApkUri);
            } else {
                Uri path = Uri.fromFile(apkFile);
                install.setDataAndType(path, "application/vnd.android.package-archive");
                LLog.log(TAG, "Install apk path2" + path);
            }
            startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            LLog.e(TAG, "Start system install activity exception:" + e.getLocalizedMessage());
            if (L.Companion.getActivityMonitorComponent().currentActivity() != null) {
                DialogUtil.Companion.installAppDialog(L.Companion.getActivityMonitorComponent().currentActivity(), this::openUrlInBrowser);
            }
        }
    }

    /**
     * The Unit return type lets this method reference act as the dialog's Kotlin callback.
     */
    private Unit openUrlInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(downloadUrl);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return null;
    }

    /**
     * desc:通过 contentUri 获取文件路径.
     *
     * @return String 文件路径
     */
    private static String resolveFilePath(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String filePath = null;
        String uriString = contentUri.getScheme();
        if (uriString == null) {
            uriString = contentUri.getPath();
            filePath = uriString;
        } else if (ContentResolver.SCHEME_FILE.equals(uriString)) {
            filePath = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriString)) {
            Cursor cursor = context.getContentResolver().query(contentUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }


    private class DownLoadBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the broadcast has no download id, so an unmatched or missing
            // id never triggers an install.
            long receiverDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            switch (intent.getAction()) {
                case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                    break;
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE: {
                    if (downloadId == receiverDownloadId) {
                        if (receiverDownloadId == -1) {
                            return;
                        }
                        if (downloadManager == null) {
                            return;
                        }
                        // Polling is stopped before installing so that no late progress message
                        // follows the final value.
                        stopProgressPolling();
                        installApk();
                        if (progressListener != null) {
                            // The URI is queried again to decide what the listener is told,
                            // whatever happened during installApk.
                            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                            if (uri != null) {
                                progressListener.onProgress(COMPLETE_PROGRESS);
                            } else {
                                progressListener.onProgress(ERROR_PROGRESS);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    private class DownloadChangeObserver extends ContentObserver {

        /**
         * Creates the executor, so polling exists only once startDownload has constructed the
         * observer.
         */
        public DownloadChangeObserver() {
            super(progressHandler);
            executor = Executors.newScheduledThreadPool(5);
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                // Each change notification schedules another task that runs at once and then every
                // 600 ms until stopProgressPolling shuts the executor down; scheduling on a
                // shut-down executor throws, which is caught here.
                executor.scheduleAtFixedRate(progressPoller, 0, 600, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnProgressListener {
        void onProgress(float progress);
    }

}
