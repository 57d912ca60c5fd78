package com.lormetro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.cview.CTabView;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the mine tab's page and its JS bridge (myOpen, logout, share, version check). */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private MainActivity main;
    private WebView web;

    private MineFragment.WebAppInterface openTab() {
        Context ctx = RuntimeEnvironment.getApplication();
        Utils.saveStrToSp(ctx, "uid", "1001");
        Utils.saveBooleanToSp(ctx, "isrealname", true);
        Support.backend();
        main = Robolectric.setupActivity(MainActivity.class);
        ((CTabView) main.findViewById(R.id.tab)).getChildAt(4).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                web = (WebView) f.getView().findViewById(R.id.webView);
            }
        }
        return (MineFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("android");
    }

    private int page() {
        return ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void aPageOpenedFromMineThatLogsOutReturnsToHome() {
        MineFragment.WebAppInterface js = openTab();
        assertEquals(Url.usercenter + "1001", shadowOf(web).getLastLoadedUrl());
        assertEquals(4, page());

        js.myOpen("html/setting.html");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Url.baseUrl + "html/setting.html", open.intent.getStringExtra("url"));
        ActivityController<WebNoTitleBarActivity> screen = Robolectric.buildActivity(WebNoTitleBarActivity.class,
                open.intent).create();
        WebNoTitleBarActivity setting = screen.get();
        WebView settingWeb = (WebView) setting.findViewById(R.id.webView);
        // Robolectric's WebView keeps no history of its own; a real one holds the page it loaded.
        shadowOf(settingWeb).pushEntryToHistory(open.intent.getStringExtra("url"));
        screen.start().postCreate(null).resume().visible();
        ((WebNoTitleBarActivity.WebAppInterface) shadowOf(settingWeb).getJavascriptInterface("android")).onLoginOut();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(open.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals(0, page());
        assertEquals("", Utils.getStrFromSp(main, "uid"));
    }

    @Test
    public void logoutFromMineWaitsASecondThenForgetsTheUserAndShowsHome() {
        MineFragment.WebAppInterface js = openTab();
        js.onLoginOut();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals("1001", Utils.getStrFromSp(main, "uid"));
        assertEquals(4, page());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, page());
        assertEquals("", Utils.getStrFromSp(main, "uid"));
        assertFalse(Utils.getBooleanFromSp(main, "isrealname"));
    }

    @Test
    public void shareToQqAnswersAFailureAndANewerVersionIsOffered() {
        final MineFragment.WebAppInterface js = openTab();
        js.toShare();
        android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isShowing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // The home tab offers the update at start; the mine page's check offers it again.
        Support.idleUntil(updateDialogs(1));
        js.toVersionCheck();
        Support.idleUntil(updateDialogs(2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Callable<Boolean> updateDialogs(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = 0;
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    ArrayList<View> found = new ArrayList<>();
                    d.getWindow().getDecorView().findViewsWithText(found, "发现新版本", View.FIND_VIEWS_WITH_TEXT);
                    n += found.isEmpty() ? 0 : 1;
                }
                return n == count;
            }
        };
    }
}
