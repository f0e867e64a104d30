package com.peltelor.presentation.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File and folder work on paths, and the app's own folders. init must run before the folder
 * getters are used.
 */
public class FileHelper {

    private static Context context;

    public static void init(Context context) {
        FileHelper.context = context.getApplicationContext();
    }

    /** The folder the bundled sounds are unpacked into. */
    public static File getSoundResDir() {
        return mkdirs(new File(context.getFilesDir(), "sound"));
    }

    /** A cache folder other apps can read from, the internal one when there is no external one. */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return mkdirs(dir != null ? dir : context.getCacheDir());
    }

    /** A named folder in the app's external files (internal files when there are none). */
    public static File getDir(String name) {
        File dir = context.getExternalFilesDir(name);
        return mkdirs(dir != null ? dir : new File(context.getFilesDir(), name));
    }

    /** The engine config the live wallpaper starts from (written by the app, read by the wallpaper). */
    public static File getEngineConfigFile() {
        return new File(getWallpaperDir(), "engine_config.json");
    }

    public static File getSoundConfigFile() {
        return new File(getWallpaperDir(), "sound_config.json");
    }

    public static File getParticleConfigFile() {
        return new File(getWallpaperDir(), "particle_config.json");
    }

    /** Marks that the wallpaper was touched on the desktop; the app reads and deletes it. */
    public static File getDesktopFile() {
        return new File(getWallpaperDir(), "desktop_touched");
    }

    private static File getWallpaperDir() {
        return mkdirs(new File(context.getFilesDir(), "wallpaper"));
    }

    /**
     * A new empty file with this name in the shared pictures folder, null when it cannot be made.
     */
    public static File createFile(String name) {
        File dir = mkdirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        File file = new File(dir, name);
        try {
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Lets the gallery see the file. */
    public static void addToMediaStore(Context context, String mimeType, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false if anything stays.
     */
    public static boolean deleteFile(String path) {
        return path != null && deleteTree(new File(path));
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Moves a file or folder, replacing what stands at the destination.
     */
    public static boolean move(String from, String to) throws IOException {
        File src = new File(from);
        File dest = new File(to);
        deleteTree(dest);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        copy(src, dest);
        return deleteTree(src);
    }

    /**
     * Copies a file (or folder) to the destination path, replacing it. Throws if it cannot.
     */
    public static void copyFile(String from, String to) throws IOException {
        File dest = new File(to);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        copy(new File(from), dest);
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dest, child.getName()));
                }
            }
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Makes the parent folders of path and, with deleteOld, removes a file already there.
     */
    public static void prepareFile(String path, boolean deleteOld) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (deleteOld && file.exists()) {
            deleteTree(file);
        }
    }

    /** The extension with its dot, e.g. ".png"; "" without one. */
    public static String getFileSuffix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** Reads the whole text and closes the reader. */
    public static String read(BufferedReader reader) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /** Writes the text as UTF-8, replacing the file and making its folders. */
    public static void writeFile(String path, String content) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
        }
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
