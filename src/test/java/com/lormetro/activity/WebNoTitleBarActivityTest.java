/*
 * Robolectric tests open the full-screen web page with Support.openPage and drive it mainly
 * through the JS bridge object registered as android. They check what each call starts, finishes,
 * stores or reloads. web finds the WebView, bridge returns its interface, and next returns the
 * short class name of the next started intent, or null. Tests mostly read the next started intent
 * right after each call; when several are queued, as with the four pay calls, the latest comes
 * first.
 */
package com.lormetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.lormetro.Support.login;
import static com.lormetro.Support.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen web page and its JS bridge `android`. */
@RunWith(RobolectricTestRunner.class)
public class WebNoTitleBarActivityTest {

    private static final String PAGE = Url.baseUrl + "html/myorder.html";

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    private static WebNoTitleBarActivity.WebAppInterface bridge(Activity a) {
        return Support.bridge(web(a));
    }

    /**
     * Removes the next started intent, so two calls read two different starts; null means nothing
     * was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    @Test
    public void thePageGetsTheUserCookiesAndItsLiveVideoCallPlaysTheStandInCamera() {
        Support.backend();
        login("1001", true);
        final WebNoTitleBarActivity web = openPage(PAGE);
        assertEquals(PAGE, shadowOf(web(web)).getLastLoadedUrl());
        // The page is loaded at the given URL, and the cookies for that URL contain the logged-in
        // uid and a version value.
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        assertTrue(cookies, cookies.contains("uid=1001") && cookies.contains("version=1.0"));

        // goVideo with an ezopen address and a video id starts the player with appkey and
        // accesstoken extras and the id as vId. The player built from that intent does not finish.
        bridge(web).goVideo("ezopen://127.0.0.1/C1/1.live", "v1");
        Intent play = Support.started(web);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("stub-ezviz-appkey", play.getStringExtra("appkey"));
        assertEquals("stub-ezviz-token-0001", play.getStringExtra("accesstoken"));
        assertEquals("v1", play.getStringExtra("vId"));
        assertFalse(Robolectric.buildActivity(PlayActivity.class, play).setup().get().isFinishing());
    }

    @Test
    public void theBridgesForwardingCallsOpenTheirScreensWithTheirExtras() {
        Support.backend();
        login("1001", true);
        WebNoTitleBarActivity web = openPage(PAGE);
        WebNoTitleBarActivity.WebAppInterface js = bridge(web);
        js.toHome();
        assertEquals(".activity.MainActivity", next(web));
        js.toApplyPage();
        assertEquals(".activity.ApplyActivity", next(web));
        js.goHistoryVideo("http://v/1.mp4");
        assertEquals("http://v/1.mp4", shadowOf(web).getNextStartedActivity().getStringExtra("url"));

        // Task types 1 to 4 map in order to these four screens, and each start carries its task id
        // and request code 10.
        String[] tasks = {".activity.SeedTaskActivity", ".activity.BreedActivity",
                ".activity.WebNoTitleBarActivity", ".activity.DeliverFoodActivity"};
        for (int type = 1; type <= 4; type++) {
            js.toStartTask(type, "T" + type);
            ShadowActivity.IntentForResult task = Support.startedForResult(web);
            assertEquals(tasks[type - 1], task.intent.getComponent().getShortClassName());
            assertEquals("T" + type, task.intent.getStringExtra("taskId"));
            assertEquals(10, task.requestCode);
        }
        // A result delivered for the DeliverFoodActivity start, which used request code 10,
        // reloads the page exactly once.
        int reloads = shadowOf(web(web)).getReloadInvocations();
        shadowOf(web).receiveResult(new Intent(web, DeliverFoodActivity.class), 10, null);
        assertEquals(reloads + 1, shadowOf(web(web)).getReloadInvocations());

        // The four pay entry points set async from 1 to 4. The overload without the s argument is
        // the one that sets async 2.
        js.toPay("p", "n", "t", "s", "1.00", "L", "O1");
        js.toPay("p", "n", "t", "1.00", "L", "O2");
        js.toPay3("p", "n", "t", "s", "1.00", "L", "O3");
        js.toPay4("p", "n", "t", "s", "1.00", "L", "O4");
        for (int async = 4; async >= 1; async--) { // the latest first
            Intent pay = shadowOf(web).getNextStartedActivity();
            assertEquals(".activity.ChoosePayMethodActivity", pay.getComponent().getShortClassName());
            assertEquals(async, pay.getIntExtra("async", 0));
            assertEquals("O" + async, pay.getStringExtra("orderNum"));
        }

        // A running main screen receives the bridge's intents through newIntent. Whatever it
        // starts on its own at setup is drained first, so next reads only what the forwarded
        // intents cause.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the main screen opens by itself is not this test's business
        }
        // toGrowFood leads, through the main screen, to GrowVegesActivity and keeps the page open.
        // toReceiveRecord finishes the page, and the main screen then opens ReceiveFoodActivity
        // with toReceive set.
        js.toGrowFood();
        main.newIntent(shadowOf(web).getNextStartedActivity());
        assertEquals(".activity.GrowVegesActivity", next(main.get()));
        assertFalse(web.isFinishing());
        js.toReceiveRecord();
        assertTrue(web.isFinishing());
        main.newIntent(shadowOf(web).getNextStartedActivity());
        Intent receive = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(".activity.ReceiveFoodActivity", receive.getComponent().getShortClassName());
        assertTrue(receive.getBooleanExtra("toReceive", false));
        // toGrowRecord starts GrowVegesActivity straight from the page, with toGrowRecord set.
        js.toGrowRecord();
        Intent record = shadowOf(web).getNextStartedActivity();
        assertEquals(".activity.GrowVegesActivity", record.getComponent().getShortClassName());
        assertTrue(record.getBooleanExtra("toGrowRecord", false));
    }

    @Test
    public void checkLoginSendsGuestsToWeChatAndUnboundUsersToBindPhoneThenReloadsAndLogoutClearsTheUser() {
        // No login has been made, so checkLogin starts WeChat login for request 111.
        WebNoTitleBarActivity web = openPage(PAGE);
        bridge(web).checkLogin();
        ShadowActivity.IntentForResult login = Support.startedForResult(web);
        assertEquals(".activity.WeiXinLoginActivity", login.intent.getComponent().getShortClassName());
        assertEquals(111, login.requestCode);

        login("1001", false);
        bridge(web).checkLogin();
        ShadowActivity.IntentForResult bind = Support.startedForResult(web);
        assertEquals(".activity.WebActivity", bind.intent.getComponent().getShortClassName());
        assertEquals(Url.informal01 + "1001", bind.intent.getStringExtra("url"));
        assertEquals(111, bind.requestCode);

        // For a bound user checkLogin starts nothing, and the cookie still lacks the uid. The uid
        // appears once a result for the 111 request comes back, even a cancelled one.
        login("1001", true);
        bridge(web).checkLogin();
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(CookieManager.getInstance().getCookie(PAGE).contains("uid=1001"));
        shadowOf(web).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("uid=1001"));

        bridge(web).onLoginOut();
        // onLoginOut finishes the page between 900 and 1000 ms of looper time, with result code
        // 10, after uid and isrealname have been cleared.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertFalse(web.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(web.isFinishing());
        assertEquals(10, shadowOf(web).getResultCode());
        assertEquals("", Utils.getStrFromSp(web, "uid"));
        assertFalse(Utils.getBooleanFromSp(web, "isrealname"));
    }

    @Test
    public void backFinishesAgentAndListPagesSendsOrderAndPayPagesHomeAndElseGoesBackInTheHistory() {
        // For each page name, back either finishes the page (agentOrder, agentOrder2, page and
        // myorder) or opens the main screen without finishing (every other name); home holds which
        // case is expected.
        for (String page : new String[]{"agentOrder", "agentOrder2", "page", "confirmorder", "pay", "order",
                "rentorders", "listorders", "sixpay2", "myorder"}) {
            WebNoTitleBarActivity web = openPage(Url.baseUrl + "html/" + page + ".html");
            web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            boolean home = !page.startsWith("agentOrder") && !page.equals("page") && !page.equals("myorder");
            assertEquals(page, home ? ".activity.MainActivity" : null, next(web));
            assertEquals(page, !home, web.isFinishing());
        }
        // With nothing after the base URL, back via onKeyDown and then onBack leaves the screen
        // finished.
        WebNoTitleBarActivity bare = openPage(Url.baseUrl); // no dot after the last '/'
        bare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        bridge(bare).onBack();
        ShadowLooper.idleMainLooper();
        assertTrue(bare.isFinishing());
        WebNoTitleBarActivity web = openPage(PAGE);
        // With an extra history entry pushed, onBack goes back once in the WebView instead of
        // finishing.
        shadowOf(web(web)).pushEntryToHistory(Url.baseUrl + "html/orderdetail.html");
        bridge(web).onBack();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(web(web)).getGoBackInvocations());
        assertFalse(web.isFinishing());
    }

    @Test
    public void linksToOtherSitesGoToTheSystemAndNeverLoadBesideTheBridge() {
        WebNoTitleBarActivity web = openPage(PAGE);
        WebViewClient client = shadowOf(web(web)).getWebViewClient();
        // Pages under Url.baseUrl load in place, so the method returns false. Other hosts are
        // handed to the system as ACTION_VIEW with the link as data.
        assertFalse(client.shouldOverrideUrlLoading(web(web), Url.baseUrl + "html/news2.html"));
        assertTrue(client.shouldOverrideUrlLoading(web(web), "https://example.com/a"));
        Intent out = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/a", out.getDataString());
    }

    @Test
    public void shareOpensTheSharePopupAndVersionCheckOffersTheNewerVersion() throws Exception {
        Support.backend();
        final WebNoTitleBarActivity web = openPage(PAGE);
        WebNoTitleBarActivity.WebAppInterface js = bridge(web);
        Throwable[] thrown = new Throwable[1];
        // Any exception from the four share calls is kept in thrown and checked after join,
        // because an exception on another thread would not fail the test by itself.
        Thread bridgeThread = new Thread(() -> { // not the UI thread, as on a device
            js.toShare2();
            js.toCShareWXs(PAGE + "?title=t&content=c");
            js.toShare("");
            js.toShare();
        });
        bridgeThread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        bridgeThread.start();
        bridgeThread.join();
        assertNull(thrown[0]);
        // Idling the main looper runs what the bridge thread posted. The latest popup is the share
        // popup, and QQ reports failure and closes it.
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow share = Support.latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_qq).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(share.isShowing());
        assertEquals("分享失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The version check dialog appears only after the check completes, so the test waits for a
        // latest dialog and then looks for its sure button.
        bridge(web).toVersionCheck();
        Support.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
    }
}
