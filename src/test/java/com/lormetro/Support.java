package com.lormetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.cview.CTabView;
import com.lormetro.globe.BaseActivity;
import com.lormetro.stub.BackendStub;
import com.lormetro.tools.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in, reset to its seed data, waiting for Volley's replies, and the
 * small steps many tests share (log in, the main screen's tabs, lists, popups, dialogs, started screens).
 */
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

    /** Logs a user in as the login job leaves it: the uid and whether a phone number is bound. */
    public static void login(String uid, boolean bound) {
        Utils.saveStrToSp(RuntimeEnvironment.getApplication(), "uid", uid);
        Utils.saveBooleanToSp(RuntimeEnvironment.getApplication(), "isrealname", bound);
    }

    /** The view of the main screen's fragment of that class (the last one found), or null. */
    public static View tab(FragmentActivity main, Class<? extends Fragment> type) {
        View view = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                view = f.getView();
            }
        }
        return view;
    }

    /** The WebView of a main-screen tab's fragment. */
    public static WebView tabWeb(FragmentActivity main, Class<? extends Fragment> type) {
        return (WebView) tab(main, type).findViewById(R.id.webView);
    }

    /** Taps tab {@code index} of the main screen and returns the WebView of its fragment. */
    public static WebView clickTab(FragmentActivity main, int index, Class<? extends Fragment> type) {
        ((CTabView) main.findViewById(R.id.tab)).getChildAt(index).performClick();
        return tabWeb(main, type);
    }

    /** The page's JS bridge {@code android}, as the page calls it. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(WebView web) {
        return (T) shadowOf(web).getJavascriptInterface("android");
    }

    /**
     * Opens WebNoTitleBarActivity as its callers do; the page enters the WebView's history, as on a device
     * (Robolectric's WebView loads nothing and keeps no history of its own).
     */
    public static WebNoTitleBarActivity openPage(Intent intent) {
        ActivityController<WebNoTitleBarActivity> c = Robolectric.buildActivity(WebNoTitleBarActivity.class, intent).create();
        shadowOf((WebView) c.get().findViewById(R.id.webView)).pushEntryToHistory(intent.getStringExtra("url"));
        return c.start().postCreate(null).resume().visible().get();
    }

    public static WebNoTitleBarActivity openPage(String url) {
        return openPage(new Intent(RuntimeEnvironment.getApplication(), WebNoTitleBarActivity.class).putExtra("url", url));
    }

    /** Opens the plot chooser (no extras, as its callers do) once its plots are shown. */
    public static ChooseAreaActivity chooseArea() {
        final ChooseAreaActivity a = Robolectric.setupActivity(ChooseAreaActivity.class);
        idleUntil(() -> ((RecyclerView) a.findViewById(R.id.product)).getChildCount() > 0);
        return a;
    }

    /** View id (rl_bg tile, index video, name) of plot y of product x of the plot chooser. */
    public static View tile(Activity a, int x, int y, int id) {
        RecyclerView product = (RecyclerView) a.findViewById(R.id.product);
        View row = product.findViewHolderForAdapterPosition(x).itemView;
        return ((ViewGroup) row.findViewById(R.id.views)).getChildAt(y).findViewById(id);
    }

    /** Waits until the activity's list (R.id.listview) shows that many rows. */
    public static ListView rows(Activity act, int rows) {
        return rows((ListView) act.findViewById(R.id.listview), rows);
    }

    /** Waits until the list shows that many rows. */
    public static ListView rows(final ListView list, final int rows) {
        idleUntil(() -> {
            layOut(list);
            return list.getChildCount() == rows;
        });
        return list;
    }

    /** Lays the list out tall enough (a CListView at its full height) that every row is a child. */
    public static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** View id of the list's row at that position. */
    public static View row(ListView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    /** The text of a TextView. */
    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    public static String text(ListView list, int position, int id) {
        return text(row(list, position, id));
    }

    /** Waits until the latest toast says the text. */
    public static void waitForToast(final String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next screen the activity starts and takes it off the list. */
    public static Intent started(final Activity act) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> {
            started[0] = shadowOf(act).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** The next screen started for a result (also taken off the plain list, where Robolectric keeps it too). */
    public static IntentForResult startedForResult(Activity a) {
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The latest popup window shown. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The dialogs shown and still showing with a TextView saying exactly the text, the first shown first. */
    public static List<Dialog> dialogsSaying(String text) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && says(d.getWindow().getDecorView(), text)) {
                found.add(d);
            }
        }
        return found;
    }

    private static boolean says(View v, String text) {
        if (v instanceof TextView && text.equals(text(v))) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (says(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Writes a small (8 x 8) jpeg to the file. */
    public static File jpeg(File file) throws IOException {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
