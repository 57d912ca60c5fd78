/*
 * Robolectric tests for ChooseAreaActivity's greenhouse plot grid, using the Support helpers
 * chooseArea, tile and text against the stub backend. The first test, as a logged-in user,
 * switches to the second greenhouse tab, adds a plot to the server cart, buys, opens a plot's
 * video and returns from the cart, after which the tabs reload with the second one still marked.
 * The second test, without login, stores chosen plots locally under the ULSCF preference key,
 * counts them in the badge and sends buy and cart to WeiXinLoginActivity; after a later login, buy
 * opens the binding page. badge and next are small readers used by both.
 */
package com.lormetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;
import com.lormetro.tools.Utils;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static com.lormetro.Support.chooseArea;
import static com.lormetro.Support.login;
import static com.lormetro.Support.text;
import static com.lormetro.Support.tile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choose greenhouse plots; cart, buy, banner, video. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAreaActivityTest {

    /**
     * The cart count shown on the red_point view.
     */
    private static String badge(Activity a) {
        return text(a, R.id.red_point);
    }

    /**
     * Class name of the next started activity; with none started there is no intent, and this
     * throws.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLoggedInUserChoosesPlotsOfTheSecondGreenhouseAddsBuysAndComesBackFromTheCart() {
        Support.backend();
        login("1001", true);
        ChooseAreaActivity a = chooseArea();
        HorizontalListView tabs = (HorizontalListView) a.findViewById(R.id.listview);
        tabs.performItemClick(tabs.getChildAt(1), 1, 0);
        // The first tile's name beginning with "C区" marks the second greenhouse's plots as loaded.
        Support.idleUntil(() -> "C区".equals(text(tile(a, 0, 0, R.id.name)).substring(0, 2)));

        tile(a, 0, 1, R.id.rl_bg).performClick();
        // The view held by tile (0,2) before the add; adding rebuilds the grid, so a different
        // view there shows the reload is done.
        View shown = tile(a, 0, 2, R.id.rl_bg);
        a.findViewById(R.id.addBuy).performClick();
        // Both conditions are awaited: badge "1" alone could come before the grid is rebuilt.
        Support.idleUntil(() -> "1".equals(badge(a)) && tile(a, 0, 2, R.id.rl_bg) != shown);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // After the reload, the buy intent's cookies hold only this plot's id, [203].
        tile(a, 0, 2, R.id.rl_bg).performClick();
        a.findViewById(R.id.toBuy).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(WebNoTitleBarActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(Url.around + "uid=1001", buy.getStringExtra("url"));
        assertEquals("[203]", buy.getStringExtra("cookies"));

        // The index area of a tile with a video starts PlayActivity, passing the plot's full name.
        tile(a, 0, 1, R.id.index).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("二号大棚C区02", video.getStringExtra("name"));

        a.findViewById(R.id.toShopCar).performClick();
        IntentForResult cart = shadowOf(a).getNextStartedActivityForResult();
        // The cart opens for result with request code 11.
        assertEquals(11, cart.requestCode);
        assertEquals(Url.landCart, cart.intent.getStringExtra("url"));
        ListAdapter before = tabs.getAdapter();
        // A RESULT_OK return reloads the tab list, so the wait compares against the old adapter
        // and needs both tabs drawn again.
        shadowOf(a).receiveResult(cart.intent, Activity.RESULT_OK, null);
        Support.idleUntil(() -> tabs.getAdapter() != before && tabs.getChildCount() == 2);
        TextView second = (TextView) tabs.getChildAt(1).findViewById(R.id.greenHourse);
        // The second tab keeps the highlight colour after the reload, so the chosen greenhouse
        // survives the return.
        assertEquals(Color.parseColor("#58972c"), second.getCurrentTextColor());
        a.findViewById(R.id.toGreentHourseD).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GreenHourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the current greenhouse's pid, "2".
        assertEquals("2", detail.getStringExtra("pid"));
    }

    @Test
    public void withoutAVerifiedLoginPlotsGoToTheLocalCartAndBuyingIsGated() {
        Support.backend();
        ChooseAreaActivity a = chooseArea();
        assertEquals("0", badge(a));
        a.findViewById(R.id.addBuy).performClick();
        // Adding with no plot selected is refused.
        assertEquals("请先选择菜园", ShadowToast.getTextOfLatestToast());
        tile(a, 0, 3, R.id.rl_bg).performClick();
        a.findViewById(R.id.addBuy).performClick();
        // Without a verified login the plot id goes to the local list under ULSCF, not to the
        // server.
        assertEquals("104", Utils.getStrFromSp(a, "ULSCF"));
        tile(a, 0, 5, R.id.rl_bg).performClick();
        a.findViewById(R.id.addBuy).performClick();
        // Ids are joined with commas in the order added, and the badge counts them.
        assertEquals("104,106", Utils.getStrFromSp(a, "ULSCF"));
        assertEquals("2", badge(a));
        tile(a, 0, 4, R.id.index).performClick();
        // Tile (0,4) has no video, so a toast shows instead of starting PlayActivity.
        assertEquals("暂无视频", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.toBuy).performClick();
        assertEquals(WeiXinLoginActivity.class.getName(), next(a));
        a.findViewById(R.id.toShopCar).performClick();
        assertEquals(WeiXinLoginActivity.class.getName(), next(a));
        // A new chooseArea screen reads the same local list, so the count persists.
        assertEquals("2", badge(chooseArea()));

        login("1002", false);
        a.findViewById(R.id.toBuy).performClick();
        Intent bind = shadowOf(a).getNextStartedActivity();
        // After login("1002", false), buying opens the informal01 page with the user id appended
        // instead of the login screen.
        assertEquals(Url.informal01 + "1002", bind.getStringExtra("url"));
    }
}
