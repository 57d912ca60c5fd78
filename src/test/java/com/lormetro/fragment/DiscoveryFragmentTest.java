/*
 * Drives the discovery tab inside MainActivity through its JavaScript bridge and checks where each
 * bridge call leads. openTab sets up the activity, clicks tab index 1 and fetches the bridge from
 * the tab's WebView. The main and web fields it sets are what next and the assertions read
 * afterwards. next takes the next unchecked started intent off the queue, so screens must be
 * checked in the order the calls start them.
 */
package com.lormetro.fragment;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.WebActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.activity.WeiXinLoginActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab's page and its JS bridge (uid gate, choose area, myOpen, map without the uid cookie, other sites outside). */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    private MainActivity main;
    private WebView web;

    /**
     * Must run before anything reads main or web, because it is what sets both fields.
     */
    private DiscoveryFragment.WebAppInterface openTab() {
        Support.backend();
        main = Robolectric.setupActivity(MainActivity.class);
        web = Support.clickTab(main, 1, DiscoveryFragment.class);
        return Support.bridge(web);
    }

    /**
     * Fails with a NullPointerException when no activity was started, because
     * getNextStartedActivity then returns null.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void thePageGetsTheUidAndOpensChooseAreaPagesAndTheMap() {
        Support.login("1001", true);
        DiscoveryFragment.WebAppInterface js = openTab();
        assertEquals(Url.find + "?uid=1001", shadowOf(web).getLastLoadedUrl());

        // For a logged-in, bound user, uid() starts no screen and instead loads a javascript: URL
        // that calls the page's uid function with the id.
        js.uid();
        assertEquals("javascript:uid('1001')", shadowOf(web).getLastLoadedUrl());

        js.toChooseAreaPage();
        next(ChooseAreaActivity.class);
        js.myOpen("html/page.html?id=3");
        // myOpen resolves the relative path against Url.baseUrl, so html/page.html?id=3 arrives in
        // the url extra as Url.baseUrl + html/page.html?id=3.
        assertEquals(Url.baseUrl + "html/page.html?id=3", next(WebNoTitleBarActivity.class).getStringExtra("url"));

        js.openMap("http://map.baidu.com/?q=farm");
        // The map intent is built into a real WebActivity to check the screen's title, the URL it
        // loads, that it has no cookie for that URL and that its WebView has no bridge named
        // android.
        WebActivity map = Robolectric.buildActivity(WebActivity.class, next(WebActivity.class)).setup().get();
        assertEquals("地图展示", Support.text(map, R.id.title));
        assertEquals("http://map.baidu.com/?q=farm",
                shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("http://map.baidu.com/?q=farm"));
        assertNull(shadowOf((WebView) map.findViewById(R.id.webView)).getJavascriptInterface("android"));

        // A link to another site goes to the system, not into the page that has the bridge.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/a", out.getDataString());
        // A link on the app's own base URL returns false, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Url.baseUrl + "html/find2.html"));
    }

    @Test
    public void theUidGateSendsGuestsToLoginAndUnboundUsersToBindThePhone() {
        DiscoveryFragment.WebAppInterface js = openTab();
        // With no one logged in, the uid parameter is empty.
        assertEquals(Url.find + "?uid=", shadowOf(web).getLastLoadedUrl());
        js.uid();
        next(WeiXinLoginActivity.class);

        // A uid saved straight to shared preferences, with no bound login, makes uid() open the
        // phone-binding page, whose URL is Url.informal01 followed by the id.
        Utils.saveStrToSp(main, "uid", "1002");
        js.uid();
        Intent bind = next(WebActivity.class);
        assertEquals("绑定手机号", bind.getStringExtra("title"));
        assertEquals(Url.informal01 + "1002", bind.getStringExtra("url"));
        // Saving the uid does not reload the page, which still carries the guest URL.
        assertEquals(Url.find + "?uid=", shadowOf(web).getLastLoadedUrl());
    }
}
