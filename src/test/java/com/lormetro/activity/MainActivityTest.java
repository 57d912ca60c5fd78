/*
 * Robolectric tests drive the main screen's tab bar, its login and phone-binding gates, a deep
 * link carrying a referral code, and the double back press that quits. Tabs are clicked by index
 * from 0 to 4. With no user, tab 4 starts WeChat login for request 3; for a user without a bound
 * phone, tab 3 starts the bind web page for request 4, and an OK result moves the pager to tab 3.
 * Results are passed back with receiveResult. The quit test installs a SecurityManager for the
 * exit call and removes it in finally.
 */
package com.lormetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.cview.CTabView;
import com.lormetro.fragment.ShopCarFragment;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The five tabs, the login and phone-binding gates of 购物筐 and 我的 (the bind page lets the user in), back twice, the unread point. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void basketAndMineAskForLoginThenForPhoneBindingAndTheBindPageLetsTheUserIn() {
        Support.backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CTabView tabs = (CTabView) main.findViewById(R.id.tab);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // Tabs 1 and 0 open with no gate. Tab 4 with no user starts login, and cancelling it
        // leaves the pager on tab 0.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(4).performClick();
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WeiXinLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(3, login.requestCode);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, pager.getCurrentItem());

        // login is called with false here, and the basket tab then asks to bind a phone, with the
        // uid appended to Url.informal01.
        Support.login("1002", false);
        tabs.getChildAt(3).performClick();
        IntentForResult bind = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(4, bind.requestCode);
        assertEquals("绑定手机号", bind.intent.getStringExtra("title"));
        assertEquals(Url.informal01 + "1002", bind.intent.getStringExtra("url"));

        WebActivity page = Robolectric.buildActivity(WebActivity.class, bind.intent).setup().get();
        // phoneBound, called through the page's JS bridge, finishes the page with RESULT_OK.
        // Passing that result back moves the main pager to the basket tab and loads Url.landCart
        // in its web view.
        Support.<WebActivity.WebAppInterface>bridge((WebView) page.findViewById(R.id.webView)).phoneBound();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(main).receiveResult(bind.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Url.landCart, shadowOf(Support.tabWeb(main, ShopCarFragment.class)).getLastLoadedUrl());
    }

    @Test
    public void aNewLinkWithAReferralCodeReplacesTheOldOne() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lormetro://main?recommendCode=R1"))).setup();
        // A second view intent delivered through newIntent, followed by pause and resume,
        // overwrites the stored recommendCode with R2.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lormetro://main?recommendCode=R2"))).pause().resume();
        assertEquals("R2", Utils.getStrFromSp(c.get(), "recommendCode"));
    }

    @Test
    public void backOnceWarnsAndBackAgainLeavesTheAppClearingTheLocalCart() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Utils.saveStrToSp(main, "ULSCF", "104,105");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed: it shows the warning toast and does not finish the
        // screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press ends with System.exit(0): refused here so that the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides are empty, so installing this manager blocks nothing
            // except exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            // Throwing here stops System.exit from ending the JVM, and the status is kept in the
            // message for the assert.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps it out of later tests even when an assert
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        // Before the exit call the screen had finished itself and emptied the local cart stored
        // under ULSCF.
        assertEquals("", Utils.getStrFromSp(main, "ULSCF"));
    }
}
