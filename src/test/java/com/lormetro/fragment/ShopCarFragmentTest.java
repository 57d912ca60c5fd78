package com.lormetro.fragment;

import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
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
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J10: the basket tab loads the cart page with the signed-in user's uid as a cookie. */
@RunWith(RobolectricTestRunner.class)
public class ShopCarFragmentTest {

    @Test
    public void theBasketTabLoadsTheCartWithTheUidCookieAndOpensItsLinks() {
        Support.backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Utils.saveStrToSp(main, "uid", "1001");
        Utils.saveBooleanToSp(main, "isrealname", true);
        ((CTabView) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        WebView web = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopCarFragment) {
                web = (WebView) f.getView().findViewById(R.id.webView);
            }
        }
        assertEquals("uid=1001", CookieManager.getInstance().getCookie(Url.landCart));
        assertEquals(Url.landCart, shadowOf(web).getLastLoadedUrl());

        ((ShopCarFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("android"))
                .myOpen("html/productdetails.html?id=5");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebNoTitleBarActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(Url.baseUrl + "html/productdetails.html?id=5", open.intent.getStringExtra("url"));
    }
}
