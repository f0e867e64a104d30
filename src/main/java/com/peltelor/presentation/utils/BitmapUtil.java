/*
 * Static helpers that encode bitmaps to JPEG or PNG bytes in memory, write a bitmap to a file in
 * the format its extension chooses, and turn zxing's BitMatrix into a QR bitmap. No method keeps
 * state between calls.
 */
package com.peltelor.presentation.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Bitmaps to bytes and files, and QR codes.
 */
public class BitmapUtil {

    /** JPEG bytes at the given quality; with recycle the bitmap is recycled afterwards. */
    public static byte[] bitmapToBytes(Bitmap bitmap, int quality, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality runs from 0 to 100; the bytes are in out before any recycling.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (recycle) {
            // After this the bitmap cannot be drawn or read, so the caller must not use it again.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** PNG bytes of the drawable at its own size. */
    public static byte[] drawableToBytes(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used at its own size and is never recycled here.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, and
            // createBitmap rejects 0 or less, so each side is at least 1 px.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds cover the whole canvas, so the drawable fills it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes the bitmap to path, as PNG for a ".png" path and JPEG otherwise. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The result is not checked; if the folder is missing, FileOutputStream throws and the
            // method returns false.
            parent.mkdirs();
        }
        // "a/b.PNG" gives PNG because the path is lowercased first; "a/b.webp" gives JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // The stream is closed even when compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A black-on-white QR code of the text, width x height px; null if it cannot be encoded. */
    public static Bitmap createQrCode(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order: with width 200, the module at x = 3, y = 2 sets
                    // pixels[403].
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // Callers must handle null.
            return null;
        }
    }

    public static void recycle(Bitmap bitmap) {
        // A null or already recycled bitmap is ignored, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
