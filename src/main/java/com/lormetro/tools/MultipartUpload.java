/*
 * Builds and sends a multipart/form-data POST and returns the answer body as a string, wrapped in
 * an RxJava Observable. sendMultipart only defers the work, and post does it on whatever thread
 * the subscription runs. post writes every text field first, then every file, then the closing
 * boundary. copy streams file bytes into the request and answer bytes out of it. Calls share
 * nothing except the constant line ending.
 */
package com.lormetro.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * multipart/form-data POST over HttpURLConnection. The request is sent when the Observable is
 * subscribed to; the answer body arrives through onNext, then onCompleted. A network failure or
 * a non-2xx answer ends in onError.
 */
public class MultipartUpload {
    /**
     * Multipart headers, part contents and boundary lines are separated by CRLF, as the format
     * requires.
     */
    private static final String LINE_END = "\r\n";

    public static Observable<String> sendMultipart(final String url, final Map<String, String> fields,
                                                   final String filePartName, final List<File> files) {
        // fromCallable runs post once per subscription, so each subscriber sends its own request,
        // and an IOException thrown by post reaches onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return post(url, fields, filePartName, files);
            }
        });
    }

    private static String post(String url, Map<String, String> fields, String filePartName, List<File> files) throws IOException {
        // Every part starts with "--" plus this boundary, and the body ends with "--" boundary
        // "--". A part whose bytes held this sequence would end there. Using the clock makes the
        // boundary differ between calls made at different milliseconds.
        String boundary = "----lormetro" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // Timeouts are in milliseconds: 15 s to connect and 30 s between reads of the answer.
            // Hitting one raises SocketTimeoutException, which is an IOException, so it ends in
            // onError.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (fields != null) {
                for (Map.Entry<String, String> entry : fields.entrySet()) {
                    // A null value is sent as an empty field, not as the text "null".
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
                    out.write(value.getBytes("UTF-8"));
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (File file : files) {
                    // The content type is guessed from the file name's extension, so photo.jpg
                    // gives image/jpeg. An unknown extension falls back to
                    // application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + filePartName + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                            + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END + LINE_END).getBytes("UTF-8"));
                    // The file is closed in finally even when copying fails, before the exception
                    // leaves post.
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    // CRLF ends the part's content before the next boundary line.
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // The trailing "--" marks this as the last boundary of the body.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Asking for the status code completes the request and waits for the answer.
            int code = conn.getResponseCode();
            // Any status outside 200–299, such as 404 or 500, becomes an IOException naming the
            // code and URL, and the body is not read.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            // The whole answer is buffered in memory and decoded as UTF-8, whatever charset the
            // server declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect runs on every path, on success or on an exception.
            conn.disconnect();
        }
    }

    /**
     * Copies through an 8 KB buffer until read returns -1. It closes neither stream; that stays
     * with the caller.
     */
    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
