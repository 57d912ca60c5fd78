package com.lormetro;

import android.os.Looper;

import com.lormetro.globe.BaseActivity;
import com.lormetro.stub.BackendStub;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the backend stand-in, reset to its seed data, and waiting for Volley's replies. */
public final class Support {

    private Support() {
    }

    /**
     * Starts the stand-in once per JVM, restores its seed data and drops the shared request queue:
     * an earlier test's answer that was never delivered (its looper was reset) would keep Volley
     * holding back every later request for the same URL.
     */
    public static void backend() {
        BackendStub.start();
        get("stub/reset");
        if (BaseActivity.mQueue != null) {
            BaseActivity.mQueue.stop();
            BaseActivity.mQueue = null;
        }
    }

    /** A GET to the stand-in, answered as text (e.g. "stub/sms?phone=13800138001"). */
    public static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(com.lormetro.globe.Url.baseUrl + path).openConnection();
            InputStream in = c.getInputStream();
            java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = s.hasNext() ? s.next() : "";
            in.close();
            return body;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with short pauses for the network threads, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 20 s");
    }
}
