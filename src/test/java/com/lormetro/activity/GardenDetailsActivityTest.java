/*
 * Robolectric tests open a product's garden screen from the first product card on the choose-area
 * screen. They exercise its detail tab, plot grid, cart badge, buy button and per-plot video link,
 * once for a logged-in user and once without a login. open also clicks button2 and waits until the
 * grid shows six plots, so tests can address plots by position; plot then finds a view inside one
 * grid cell. The asserts show that positions 3, 4 and 5 carry the plot ids 104, 105 and 106.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lormetro.Support.login;
import static com.lormetro.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's garden page: tabs, plots, cart, buy, video. */
@RunWith(RobolectricTestRunner.class)
public class GardenDetailsActivityTest {

    /**
     * Blocks until the grid reports six children; the tests index plots 3 to 5 and rely on that
     * count.
     */
    private static GardenDetailsActivity open() {
        ChooseAreaActivity area = Support.chooseArea();
        ((RecyclerView) area.findViewById(R.id.product)).getChildAt(0)
                .findViewById(R.id.toProductD).performClick();
        Intent intent = shadowOf(area).getNextStartedActivity();
        GardenDetailsActivity g = Robolectric.buildActivity(GardenDetailsActivity.class, intent).setup().get();
        g.findViewById(R.id.button2).performClick();
        Support.idleUntil(() -> ((GridView) g.findViewById(R.id.gridView)).getChildCount() == 6);
        return g;
    }

    private static View plot(GardenDetailsActivity g, int i, int id) {
        return ((GridView) g.findViewById(R.id.gridView)).getChildAt(i).findViewById(id);
    }

    @Test
    public void aLoggedInUserAddsTwoPlotsToTheServerCartThenBuysAnotherAndWatchesOne() {
        Support.backend();
        login("1001", true);
        GardenDetailsActivity g = open();
        assertEquals("￥398元", text(g, R.id.price));
        assertEquals("配送时间:周二,周五", text(g, R.id.four));
        assertEquals("0", text(g, R.id.red_point));
        WebView web = (WebView) g.findViewById(R.id.webView);
        // Only the prefix is compared because the URL ends with a width value after pid=11. The
        // web view stays hidden until button1 switches to it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Url.productdetails + "?pid=11&width="));
        assertEquals(View.GONE, web.getVisibility());
        g.findViewById(R.id.button1).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());

        // Plots 3 and 5 are selected and added to the server cart. The badge change from 0 to 2 is
        // awaited because it is not updated within the click.
        plot(g, 3, R.id.rl_bg).performClick();
        plot(g, 5, R.id.rl_bg).performClick();
        g.findViewById(R.id.addBuy).performClick();
        Support.idleUntil(() -> "2".equals(text(g, R.id.red_point)));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // After the add the selection is empty, so buy first asks for a plot. Selecting plot 4
        // alone then sends "[105]" as the cookies extra to the web buy page.
        g.findViewById(R.id.toBuy).performClick();
        assertEquals("请先选择菜园", ShadowToast.getTextOfLatestToast());
        plot(g, 4, R.id.rl_bg).performClick();
        g.findViewById(R.id.toBuy).performClick();
        Intent buy = shadowOf(g).getNextStartedActivity();
        assertEquals(WebNoTitleBarActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("[105]", buy.getStringExtra("cookies"));

        // Clicking a plot's index view opens the player with that plot's name. The cart button
        // then starts the landCart page for a result.
        plot(g, 3, R.id.index).performClick();
        Intent video = shadowOf(g).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("一号大棚A区04", video.getStringExtra("name"));
        g.findViewById(R.id.toShopCar).performClick();
        assertEquals(Url.landCart, shadowOf(g).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    @Test
    public void loggedOutPlotsJoinTheLocalCartWithoutDuplicatesAndBuyingAsksForLogin() {
        Support.backend();
        // A local cart already holding 104 is stored under ULSCF before the screen opens, so the
        // badge starts at 1.
        Utils.saveStrToSp(RuntimeEnvironment.getApplication(), "ULSCF", "104");
        GardenDetailsActivity g = open();
        assertEquals("1", text(g, R.id.red_point));
        plot(g, 3, R.id.rl_bg).performClick();
        plot(g, 5, R.id.rl_bg).performClick();
        // Adding plots 3 (104) and 5 (106) gives "104,106": the existing 104 is not repeated, and
        // the badge counts 2.
        g.findViewById(R.id.addBuy).performClick();
        assertEquals("104,106", Utils.getStrFromSp(g, "ULSCF"));
        assertEquals("2", text(g, R.id.red_point));
        // The first add cleared the selection, so a second add gets the choose-a-plot prompt. Plot
        // 4 has no video, and buy without a login opens WeChat login.
        g.findViewById(R.id.addBuy).performClick();
        assertEquals("请先选择菜园", ShadowToast.getTextOfLatestToast());
        plot(g, 4, R.id.index).performClick();
        assertEquals("暂无视频", ShadowToast.getTextOfLatestToast());
        g.findViewById(R.id.toBuy).performClick();
        assertEquals(WeiXinLoginActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }
}
