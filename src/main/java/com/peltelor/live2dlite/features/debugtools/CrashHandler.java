/*
 * Routes uncaught exceptions to one registered callback through two paths: main-thread throwables
 * are caught by re-running the main looper inside a catch loop, and other threads are covered by
 * the default uncaught exception handler. A singleton stores the callback that both paths read.
 * The main-thread path starts only after the posted runnable runs on the main looper.
 */
package com.peltelor.live2dlite.features.debugtools;

import android.os.Handler;
import android.os.Looper;

public class CrashHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static CrashHandler sInstance = new CrashHandler();

    private ICrashHandler mCrashHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public interface ICrashHandler {
        void uncaughtException(Thread thread, Throwable ex);
    }

    public void init(ICrashHandler handler) {
        setCrashHandler(handler);
    }

    private void setCrashHandler(final ICrashHandler crashHandler) {
        this.mCrashHandler = crashHandler;
        // Posting runs the loop nested inside the main looper's current dispatch. Each throwable
        // ends Looper.loop, goes to the callback, and the while loop starts the looper again, so
        // the main thread keeps running after a crash.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        // The callback can be null if init was given null; the throwable is then
                        // dropped and the loop restarts.
                        if (null != mCrashHandler) {
                            mCrashHandler.uncaughtException(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            }
        });

        // Replaces the process-wide default handler; the previously installed one is not called
        // from here.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (null != mCrashHandler) {
                    mCrashHandler.uncaughtException(t, e);
                }
            }
        });
    }

}
