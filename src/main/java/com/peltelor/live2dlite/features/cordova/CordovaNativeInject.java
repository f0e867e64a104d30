package com.peltelor.live2dlite.features.cordova;

import android.content.Context;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Injects scripts from the app's assets into a loaded page, so that a remote page gets the Cordova
 * scripts it does not bring itself.
 */
public class CordovaNativeInject {
    private static final String TAG = "CordovaNativeInject";

    /** Evaluates each named asset file in the page, in order; a file that cannot be read is skipped. */
    public static void injectCordova(CordovaWebViewEngine engine, List<String> fileNames) {
        Context context = engine.getView().getContext();
        for (String name : fileNames) {
            try (InputStream in = context.getAssets().open(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                engine.evaluateJavascript(new String(out.toByteArray(), StandardCharsets.UTF_8), null);
            } catch (IOException e) {
                LOG.e(TAG, "cannot inject " + name, e);
            }
        }
    }
}
