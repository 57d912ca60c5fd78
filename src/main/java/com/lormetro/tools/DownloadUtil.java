/*
 * Keeps one shared instance that starts a new thread for each download. That thread opens the url
 * and rejects responses outside 2xx. It streams the body to a file named after the url's last path
 * segment, in a folder on external storage. Progress, success and failure all reach the listener
 * on that thread.
 */
package com.lormetro.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (the app update) on a background thread into a folder on external storage,
 * reporting the percentage as it goes.
 */
public class DownloadUtil {
    /**
     * Created on the first call to get and kept from then on.
     */
    private static DownloadUtil downloadUtil;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
    }

    /**
     * Saves url to isExistDir(saveDir)/getNameFromUrl(url). onDownloading is called with each new
     * percentage up to exactly 100, then onDownloadSuccess; any failure calls onDownloadFailed.
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream fos = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 15 s to connect and 30 s between reads; a timeout throws and ends in
                    // onDownloadFailed.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    // This is -1 when the server sends no length, and then no progress is reported
                    // until the final 100.
                    long total = conn.getContentLength();
                    File file = new File(isExistDir(saveDir), getNameFromUrl(url));
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    int last = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Capped at 99 so that 100 comes only after the length check below.
                            // For a 1000-byte file, 995 bytes and 1000 bytes both give 99. A value
                            // is reported only when it changes.
                            int progress = (int) Math.min(99, sum * 100 / total);
                            if (progress != last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                    fos.close();
                    // Closed here so the file is complete before success is reported, then nulled
                    // so the finally block does not close it again.
                    fos = null;
                    // A stream that ends early, such as 800 of 1000 bytes, counts as a failure.
                    if (total > 0 && sum != total) {
                        throw new IOException("incomplete download: " + sum + " of " + total + " bytes");
                    }
                    listener.onDownloading(100);
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /** The folder saveDir on external storage, created when missing. */
    public static String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs also returns false when the folder already exists, so isDirectory tells that case
        // from a real failure.
        if (!downloadFile.mkdirs() && !downloadFile.isDirectory()) {
            throw new IOException("cannot create " + downloadFile);
        }
        return downloadFile.getAbsolutePath();
    }

    /** The last path segment of the url (without a query). */
    public static String getNameFromUrl(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
