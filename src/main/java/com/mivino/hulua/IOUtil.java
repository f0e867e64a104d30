/*
 * File helpers for installing packages. unzip extracts an archive stream into a directory,
 * building on createDir, checkInsideDir and copyStreamToFile. deleteDir, readFile and closeQuietly
 * handle removal, text reading, and closing while ignoring errors. Failures come back as a false
 * or empty return plus a log line, except in copyStreamToFile and copyStream, which throw
 * IOException.
 */
package com.mivino.hulua;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IOUtil {

    private static final int CHAR_BUFFER_SIZE = 2048;

    /**
     * One mebibyte, used both as the copy buffer and as the output buffer size.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    public static boolean unzipFile(File zipFile, String destDirPath) {
        if (zipFile == null) {
            LogUtil.logError("IOUtil: unZip: file is null !!!");
            return false;
        }

        if (!zipFile.exists() || zipFile.isDirectory()) {
            LogUtil.logError("IOUtil: unZip: file does not exist or is directory !!!");
            return false;
        }

        try {
            // unzip closes this stream on every path, so it needs no close here.
            InputStream in = new BufferedInputStream(new FileInputStream(zipFile));
            return unzip(in, destDirPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The passed stream is closed on every path except a null one.
     */
    public static boolean unzip(InputStream inputStream, String destDirPath) {
        if (inputStream == null) {
            LogUtil.logError("IOUtil: unZip: inputStream is null !!!");
            return false;
        }

        if (TextUtils.isEmpty(destDirPath)) {
            LogUtil.logError("IOUtil: unZip: destinationDirPath is empty !!!");
            closeQuietly(inputStream);
            return false;
        }

        if (!createDir(destDirPath)) {
            LogUtil.logError("IOUtil: unZip: createDir: " + destDirPath + " fail !!!");
            closeQuietly(inputStream);
            return false;
        }

        // Closing in during the finally block also closes the caller's stream, which meets the
        // contract stated above.
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(inputStream));
        try {
            // Resolved once, so each entry is compared against the real destination path rather
            // than the raw string.
            String canonicalDestDir = new File(destDirPath).getCanonicalPath();
            ZipEntry ze = in.getNextEntry();
            while (ze != null) {
                if (ze.isDirectory()) {
                    String dirName = destDirPath + File.separator + ze.getName();
                    checkInsideDir(new File(dirName), canonicalDestDir);
                    createDir(dirName);
                } else {
                    String fileName = destDirPath + File.separator + ze.getName();
                    File file = new File(fileName);
                    checkInsideDir(file, canonicalDestDir);
                    // copyStreamToFile reads only to the end of the current entry and does not
                    // close in, which lets the loop move on to the next entry.
                    copyStreamToFile(in, file);
                    LogUtil.logInfo("IOUtil: unZip: unzip file: " + fileName);
                }
                ze = in.getNextEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError("IOUtil: unZip: zup entry read/write fail !!!");
            return false;
        } finally {
            closeQuietly(in);
        }

        return true;
    }

    // Rejects zip entries whose path resolves outside the destination directory
    private static void checkInsideDir(File file, String canonicalDirPath) throws IOException {
        String path = file.getCanonicalPath();
        // Example: with destination /data/app/pkg, the entry ../x resolves to /data/app/x and
        // throws. Adding the separator to the prefix test also rejects a sibling such as
        // /data/app/pkg2.
        if (!path.equals(canonicalDirPath) && !path.startsWith(canonicalDirPath + File.separator)) {
            throw new IOException("zip entry outside destination: " + file);
        }
    }

    public static boolean createDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }

        File dir = new File(dirPath);
        // An existing directory counts as success, but an existing regular file at the path fails.
        if (dir.exists()) {

            if (!dir.isDirectory()) {
                LogUtil.logError("createDir: " + dirPath + " exists, but not a directory !!!");
                return false;
            }
        } else {

            try {
                if (!dir.mkdirs()) {
                    LogUtil.logError("createDir: " + dirPath + " mkdirs fail !!!");
                    return false;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                LogUtil.logError("createDir: " + dirPath + " mkdirs SecurityException !!!");
                return false;
            }
        }

        return true;
    }

    public static void copyStreamToFile(InputStream in, File destFile) throws IOException, SecurityException {
        // Parent directories are created only when the file is missing; an existing file is
        // truncated by the FileOutputStream below.
        if (!destFile.exists()) {
            createDir(destFile.getParentFile().getAbsolutePath());
            destFile.createNewFile();
        }

        BufferedOutputStream bos = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destFile);
            bos = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);
            copyStream(in, bos);
            bos.flush();
        } finally {
            // bos was flushed above, so closing the file stream first on the normal path loses no
            // buffered bytes.
            closeQuietly(fileOutputStream);
            closeQuietly(bos);
        }
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        long ret = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // Reads until -1; a zero-length read writes nothing and the loop continues. The returned
        // total is the number of bytes written.
        while ((count = in.read(buffer)) > -1) {
            out.write(buffer, 0, count);
            ret += count;
        }

        return ret;
    }

    /**
     * Short-circuits: if any child cannot be removed, dir itself is not deleted and the result is
     * false.
     */
    public static boolean deleteDir(File dir) {
        return deleteChildren(dir) && dir.delete();
    }

    public static boolean deleteChildren(File dir) {
        boolean ret = true;
        // listFiles returns null for a non-directory or on an I/O error, which counts as having no
        // children, so deleteDir on a plain file simply deletes it.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ret &= deleteDir(child);
                } else if (!child.delete()) {
                    ret = false;
                }
                if (!ret) {
                    LogUtil.logWarn("IOUtil: Failed to delete " + child);
                }
            }
        }
        return ret;
    }

    /**
     * Decodes with FileReader's default charset. Returns an empty string for a missing file, a
     * directory or any read error, so an empty file and a failure give the same result.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            LogUtil.logError("IOUtil: readFile: " + filePath + " does not exist or is directory !!!");
            return "";
        }

        StringBuilder ret = new StringBuilder();

        boolean ok = false;
        BufferedReader in = null;
        try {
            FileReader fileReader = new FileReader(file);
            in = new BufferedReader(fileReader, CHAR_BUFFER_SIZE);
            char[] buffer = new char[CHAR_BUFFER_SIZE];
            int count;
            while (-1 != (count = in.read(buffer))) {
                String NumString = new String(buffer, 0, count);
                ret.append(NumString);
            }
            ok = true;
        } catch (FileNotFoundException e) {
            LogUtil.logError("IOUtil: readFile: " + filePath + " does not exist or is directory !!!");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.logError("IOUtil: readFile: " + filePath + " io error: " + e.toString() + " !!!");
        } finally {
            IOUtil.closeQuietly(in);
        }

        return ok ? ret.toString() : "";
    }


    /**
     * Null is ignored and an IOException from close is swallowed, but other exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {

        }
    }
}
