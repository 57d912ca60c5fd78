/*
 * Checks, in a Robolectric run where the login app is not installed, that tapping the login button
 * shows a toast asking the user to install it first.
 */
package com.lormetro.activity;

import com.lormetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeiXinLoginActivityTest {

    @Test
    public void withoutWeChatTheLoginButtonAsksToInstallIt() {
        WeiXinLoginActivity activity = Robolectric.setupActivity(WeiXinLoginActivity.class);
        activity.findViewById(R.id.wxLogin).performClick();
        assertEquals("您未安装微信，请先安装哦", ShadowToast.getTextOfLatestToast());
    }
}
