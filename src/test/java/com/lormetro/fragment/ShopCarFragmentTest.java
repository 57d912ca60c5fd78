/*
 * Robolectric test of ShopCarFragment: the user logs in after MainActivity is already running.
 * Clicking tab 3 then starts no other activity, sets the cookie "uid=1001" for Url.landCart and
 * loads that url in the tab's WebView. The page's bridge opens relative links in
 * WebNoTitleBarActivity for a result, with the url prefixed by Url.baseUrl.
 */
package com.lormetro.fragment;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lormetro.Support;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.globe.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The basket tab loads the cart page with the signed-in user's uid as a cookie. */
@RunWith(RobolectricTestRunner.class)
public class ShopCarFragmentTest {

    @Test
    public void theBasketTabLoadsTheCartWithTheUidCookieAndOpensItsLinks() {
        Support.backend();
        // The activity is created before login, so the uid used below must be read when the tab is
        // clicked, not when the activity is created.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Support.login("1001", true);
        WebView web = Support.clickTab(main, 3, ShopCarFragment.class);
        // Null means clicking the tab launched no other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The cookie is read back from the shared CookieManager for the cart url itself.
        assertEquals("uid=1001", CookieManager.getInstance().getCookie(Url.landCart));
        assertEquals(Url.landCart, shadowOf(web).getLastLoadedUrl());

        // The relative link, query string included, is appended to Url.baseUrl in the started
        // intent.
        Support.<ShopCarFragment.WebAppInterface>bridge(web).myOpen("html/productdetails.html?id=5");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebNoTitleBarActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(Url.baseUrl + "html/productdetails.html?id=5", open.intent.getStringExtra("url"));
    }
}
