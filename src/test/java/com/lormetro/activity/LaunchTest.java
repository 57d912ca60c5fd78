/*
 * Robolectric tests follow the launch path. After three seconds of main-looper time, the welcome
 * screen goes to the guide on a first run, or to the ad screen when the fristEnter flag is already
 * set. The first test also checks that welcome sets the flag and finishes, that the enter button
 * on the last guide page opens the main screen, and that the tab bar shows five titles in order.
 * The second checks that the ad moves on to the main screen within five seconds and finishes.
 * findText reads each tab's title.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.cview.CTabItem;
import com.lormetro.cview.CTabView;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher splash leads through the guide (first run) or the ad (later runs) to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunGoesThroughTheGuideToTheFiveTabs() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Advances the main-looper clock three seconds so the delayed move off the welcome screen
        // runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent toGuide = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), toGuide.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
        // The flag is set during this first run, and the second test shows that a set flag sends
        // launches to the ad instead.
        assertTrue(Utils.getBooleanFromSp(welcome.get(), "fristEnter"));

        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, toGuide).setup().get();
        ViewPager pages = (ViewPager) navi.findViewById(R.id.viewPager);
        // The guide is paged to its last item before the enter button is clicked.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        navi.findViewById(R.id.btn_enter).performClick();
        Intent toMain = shadowOf(navi).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        CTabView tabs = (CTabView) main.findViewById(R.id.tab);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(findText((CTabItem) tabs.getChildAt(i))).append(' ');
        }
        assertEquals("首页 发现 消息 购物筐 我的", titles.toString().trim());
    }

    @Test
    public void laterRunsShowTheAdThenTheMainScreen() {
        // Setting fristEnter before the welcome screen is built makes this a later run.
        Utils.saveBooleanToSp(RuntimeEnvironment.getApplication(), "fristEnter", true);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent toAd = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), toAd.getComponent().getClassName());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, toAd).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    /**
     * Returns the text of the first TextView child of a tab item. It returns an empty string when
     * there is none, and then the joined titles do not match.
     */
    private static String findText(CTabItem item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof TextView) {
                return ((TextView) item.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }
}
