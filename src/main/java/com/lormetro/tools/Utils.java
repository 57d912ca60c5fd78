/*
 * Static helpers used across the app. All the preference getters and setters go through sp, so
 * every key lives in one private file named config, and writes use commit. The version lookups
 * share packageInfo, which turns a failed lookup into 0 or an empty string. The other helpers
 * stand alone: unit conversion, connectivity, installed-app check, link routing, window dimming,
 * list measuring, and bitmap capture, compression and storage.
 */
package com.lormetro.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lormetro.globe.Url;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Small shared helpers: preferences (one file for every key), sizes, version, network, links, bitmaps.
 */
public class Utils {
    /**
     * Every preference helper reads and writes this one file, so renaming it would hide the values
     * stored earlier.
     */
    private static final String SP_NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when the key is absent. */
    public static String getStrFromSp(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void saveStrToSp(Context context, String key, String value) {
        // commit writes synchronously on the calling thread before it returns.
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanFromSp(Context context, String key) {
        // A missing key reads as false.
        return sp(context).getBoolean(key, false);
    }

    public static void saveBooleanToSp(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. 10 dp at density 1.5 is 15.0 +
        // 0.5, giving 15. 3 dp at 2.75 is 8.25 + 0.5, giving 8. 5 dp at 2.75 is 13.75 + 0.5,
        // giving 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 is returned when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Looks up the app's own package. NameNotFoundException is checked, so it must still
            // be caught.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network is checked. One that exists but is still connecting gives false.
        return info != null && info.isConnected();
    }

    /** Whether WeChat (package com.tencent.mm) is installed. */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // Only the presence of a package with this name is checked.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands a link that is not one of the backend's pages to the system, so other sites never load
     * in a WebView that has the app's bridge. Returns whether it did.
     */
    public static boolean openOutside(Context context, String url) {
        // Links under the backend's base URL return false so the caller loads them itself. This is
        // a plain prefix comparison, so scheme and case must match exactly, and url must not be
        // null.
        if (url.startsWith(Url.baseUrl)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Dims (alpha < 1) or restores (1) the activity's window, e.g. behind a popup. */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // An alpha of 1.0 is opaque, and 0.5 makes the window half transparent.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /** Gives a list inside a scrolling parent the height of all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // When the width is known, rows are measured no wider than the list. Before layout the
        // width is 0, so rows measure at their natural width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Rows built without a parent can lack LayoutParams, so they get a full-width,
            // wrap-content default that measure can read.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An unspecified height lets each row report its full content height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows. 3 rows of 100 px with 2 px dividers and 10 px padding
        // top and bottom give 300 + 4 + 20 = 324, and an empty adapter gives just the padding. The
        // list must already have LayoutParams.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /** Draws the whole content of the scroll view, including the part scrolled out of sight. */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // Summing the children's heights includes the part the scroll view clips out of sight.
            height += scrollView.getChildAt(i).getHeight();
        }
        // Math.max(1, …) keeps createBitmap from getting a zero size before layout. RGB_565 has no
        // alpha, hence the white fill first.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /** JPEG-compresses the bitmap to at most about 100 KB and returns the decoded result. */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Sizes are compared in whole KB. 103,000 bytes is 100 KB and stops the loop, while
        // 103,424 is 101 and goes on. Quality drops by 10 each round and stops at 10, so the
        // result can still be over 100 KB.
        while (baos.size() / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Returns a new bitmap decoded from the JPEG bytes; the input bitmap is not changed.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /** Stores the bitmap in the media store; the content Uri can be shared, null on failure. */
    public static Uri bitMap2File(Context context, Bitmap bitmap) {
        // insertImage returns the new item's content Uri as a string, or null when the insert
        // fails. The time in the title keeps the entries apart.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "share_" + System.currentTimeMillis(), null);
        return url == null ? null : Uri.parse(url);
    }
}
