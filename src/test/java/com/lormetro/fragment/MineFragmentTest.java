/*
 * Robolectric tests of MineFragment's page and its JavaScript bridge: opening a relative page,
 * logging out, sharing, checking for a newer version and resuming an update once permissions are
 * answered. openTab is the shared setup. It logs in as uid 1001, calls Support.backend, creates
 * MainActivity, clicks tab 4 and returns the bridge of that tab's WebView. It also fills the main
 * and web fields that page() and the assertions read, so every test calls it first. Where the code
 * posts work or waits on replies, the tests move the main looper forward explicitly with idle,
 * idleFor or Support.idleUntil.
 */
package com.lormetro.fragment;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's page and its JS bridge (myOpen, logout, share, version check, update after permissions). */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Set only by openTab; page() dereferences it, so calling page() before openTab throws.
     */
    private MainActivity main;
    private WebView web;

    /**
     * The uid given to login here is the one later checked in the loaded usercenter url and in the
     * "uid" preference.
     */
    private MineFragment.WebAppInterface openTab() {
        Support.login("1001", true);
        Support.backend();
        main = Robolectric.setupActivity(MainActivity.class);
        web = Support.clickTab(main, 4, MineFragment.class);
        return Support.bridge(web);
    }

    /**
     * Reads the ViewPager's current index: 4 is the mine tab opened by openTab and 0 is home.
     */
    private int page() {
        return ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void aPageOpenedFromMineThatLogsOutReturnsToHome() {
        MineFragment.WebAppInterface js = openTab();
        // The mine page's url is Url.usercenter with the uid appended directly, with no separator.
        assertEquals(Url.usercenter + "1001", shadowOf(web).getLastLoadedUrl());
        assertEquals(4, page());

        // A relative path is passed; the started intent's "url" extra shows it is prefixed with
        // Url.baseUrl.
        js.myOpen("html/setting.html");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Url.baseUrl + "html/setting.html", open.intent.getStringExtra("url"));
        // The page is built from the intent MainActivity started for a result, so it sees the same
        // extras.
        WebNoTitleBarActivity setting = Support.openPage(open.intent);
        Support.<WebNoTitleBarActivity.WebAppInterface>bridge((WebView) setting.findViewById(R.id.webView)).onLoginOut();
        // The logout on that page is delayed; one second covers the delay measured in the next
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(setting.isFinishing());
        // Robolectric does not route results by itself, so the setting page's result code and
        // intent are handed back to MainActivity. That result is what switches the pager to 0.
        shadowOf(main).receiveResult(open.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals(0, page());
        // Logging out leaves an empty string under "uid".
        assertEquals("", Utils.getStrFromSp(main, "uid"));
    }

    @Test
    public void logoutFromMineWaitsASecondThenForgetsTheUserAndShowsHome() {
        MineFragment.WebAppInterface js = openTab();
        js.onLoginOut();
        // At 900 ms nothing has changed yet; the extra 100 ms makes 1000 ms, after which home
        // shows and the user is forgotten. So the delay lies above 900 ms and at most 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals("1001", Utils.getStrFromSp(main, "uid"));
        assertEquals(4, page());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, page());
        assertEquals("", Utils.getStrFromSp(main, "uid"));
        // The real-name flag is cleared along with the uid.
        assertFalse(Utils.getBooleanFromSp(main, "isrealname"));
    }

    @Test
    public void shareToQqAnswersAFailureAndANewerVersionIsOffered() {
        final MineFragment.WebAppInterface js = openTab();
        js.toShare();
        android.widget.PopupWindow share = Support.latestPopup();
        assertTrue(share.isShowing());
        // Choosing QQ in the share popup closes it and answers with the toast "分享失败".
        share.getContentView().findViewById(R.id.share_qq).performClick();
        // Lets the click's posted work run before checking the popup and toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isShowing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // The home tab offers the update at start; the mine page's check offers it again.
        Support.idleUntil(() -> Support.dialogsSaying("发现新版本").size() == 1);
        js.toVersionCheck();
        // The count rising from 1 to 2 shows that toVersionCheck opens a new dialog and does not
        // reuse the one home opened.
        Support.idleUntil(() -> Support.dialogsSaying("发现新版本").size() == 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUpdateAskedWhilePermissionsArePendingDownloadsOnceTheyAreAnswered() {
        MineFragment.WebAppInterface js = openTab();
        // A pending permission is stored under the "permissionz" key before the update is
        // accepted, so accepting it leads to a permission request.
        Utils.saveStrToSp(main, "permissionz", "Manifest.permission.WRITE_EXTERNAL_STORAGE");
        Support.idleUntil(() -> Support.dialogsSaying("发现新版本").size() == 1);
        js.toVersionCheck();
        Support.idleUntil(() -> Support.dialogsSaying("发现新版本").size() == 2);
        // Index 1 is the dialog opened by toVersionCheck; confirming it produces the permission
        // request read next.
        Support.dialogsSaying("发现新版本").get(1).findViewById(R.id.sure).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The request is answered by hand with its own request code and permissions, granting the
        // single permission asked for.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, a "正在下载新版本" dialog exists; the test waits until its install button
        // becomes visible.
        final Dialog upload = Support.dialogsSaying("正在下载新版本").get(0);
        Support.idleUntil(() -> upload.findViewById(R.id.install).getVisibility() == View.VISIBLE);
    }
}
