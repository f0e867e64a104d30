/*
 * Streams an HTTP response body into a local file in 1024-byte chunks, reporting progress as a
 * percentage of the Content-Length header. download and downloadWithListener build a GET from a
 * URL, run it on the calling thread and report failure as -1, while downloadCall runs a
 * caller-built Call and reports failure through the listener. In both paths the listener, when
 * present, gets process after every chunk and end once the body is exhausted.
 */
package com.peltelor.presentation.utils;

import android.util.Log;

import com.mivino.hulua.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

	public static final String LOG_TAG = "X_Download";

	/**
	 * OkHttp matches header names without regard to case, so this lowercase name finds
	 * Content-Length.
	 */
	private static final String CONTENT_LENGTH_HEADER = "content-length";

	public static int download(OkHttpClient client, String url, File output) {
		return downloadWithListener(client, url, output, null);
	}
	public interface DownloadListener {

		public void process(int percent);

        void end() throws FileNotFoundException;

        void error(String message);
	}

	/**
	 * Returns the Content-Length value, not the bytes actually read. Any failure, including a
	 * missing or non-numeric Content-Length, is logged and gives -1, and listener.error is never
	 * called here. end runs before the finally block closes the streams.
	 */
	public static int downloadWithListener(OkHttpClient client, String url, File file, DownloadListener listener) {
		InputStream is = null;
		OutputStream output = null;
		try {
			Response response = client.newCall(new Request.Builder().url(url).build()).execute();
			// The body is taken first so that the finally block closes the response on every path.
			is = response.body().byteStream();
			// An error status (e.g. a 404 page) is a failure, not the file.
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			int length = Integer.parseInt(response.header(CONTENT_LENGTH_HEADER));
			output = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int count;
			Double total = 0d;
			while ((count = is.read(data)) != -1) {
				output.write(data, 0, count);
				output.flush();
				if (listener != null) {
					total += count;
					// The percent is computed in double and then truncated: with a length of 2048,
					// the first 1024-byte read reports 50.
					listener.process((int) (total / length * 100));
				}
			}
			if (listener != null) {
				listener.end();
			}

			return length;

		} catch (Throwable e) {
			Log.i(LOG_TAG, "fail to download", e);
			return -1;
		} finally {
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(output);
		}
	}

	/**
	 * Failures go to listener.error and are swallowed, including an HTTP error status and a
	 * FileNotFoundException thrown by end.
	 */
	public static void downloadCall(Call call, File file, DownloadListener listener) throws IOException {
		InputStream is = null;
		OutputStream output = null;
		try {
			Response response = call.execute();
			is = response.body().byteStream();
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			int length = Integer.parseInt(response.header(CONTENT_LENGTH_HEADER));
			FileHelper.prepareFile(file.getAbsolutePath(), true);
			output = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int count;
			Double total = 0d;
			while ((count = is.read(data)) != -1) {
				output.write(data, 0, count);
				output.flush();
				if (listener != null) {
					total += count;
					listener.process((int) (total / length * 100));
				}
			}
			// Both streams are released before end runs, unlike downloadWithListener, where end
			// runs with them still open.
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(output);
			if (listener != null) {
				listener.end();
			}
		} catch (Exception e) {
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(output);
			e.printStackTrace();
			if (listener != null) {
				listener.error(e.getMessage());
			}
		}
	}

}
