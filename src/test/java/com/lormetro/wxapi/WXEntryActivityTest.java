/*
 * Robolectric test of WXEntryActivity handling WeChat's SendAuth reply. A response with errCode 0,
 * a code and a state makes the activity log in through the backend. It then stores uid "1001" and
 * a true real-name flag, and finishes. A new MainActivity can then switch to tab 4 without
 * launching anything else, and MineFragment loads the usercenter page for uid 1001.
 */
package com.lormetro.wxapi;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.MainActivity;
import com.lormetro.fragment.MineFragment;
import com.lormetro.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's reply logs the user in at the backend; the gated tabs then open. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aSuccessfulSendAuthReplyStoresTheBackendsUidAndOpensTheMineTab() {
        Support.backend();
        final WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        // In the WeChat SDK an errCode of 0 means success; the code is what gets exchanged at the
        // backend.
        resp.errCode = 0;
        resp.code = "wx-code-1001";
        resp.state = "llf_wx_login";
        entry.onResp(resp);
        // The login is answered asynchronously, so the test polls until the uid appears in
        // preferences.
        Support.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1001".equals(Utils.getStrFromSp(entry, "uid"));
            }
        });
        assertTrue(Utils.getBooleanFromSp(entry, "isrealname"));
        assertTrue(entry.isFinishing());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Drains whatever setup started, so the check after switching tabs sees only what the
        // switch itself launches.
        shadowOf(main).getNextStartedActivity();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(4);
        // Null means the mine tab opened without sending the user to log in, since the uid is now
        // stored.
        assertNull(shadowOf(main).getNextStartedActivity());
        WebView mine = Support.tabWeb(main, MineFragment.class);
        assertEquals(com.lormetro.globe.Url.usercenter + "1001", shadowOf(mine).getLastLoadedUrl());
    }
}
