/*
 * Runs GrowVegesActivity for three users and checks its planting rules: choosing a land, adding
 * and removing vegetables in each cycle's grid within the land's free plots, adding through the
 * details screen, and checkout. open logs a user in, sets up the activity and idles until the
 * loading view is gone. cell then reaches one grid cell by cycle row and position. A successful
 * checkout starts the menu web page with the picks as URL-encoded JSON in a cookies extra, and
 * that page stores them as a cookie for Url.menu.
 */
package com.lormetro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.activity.ThumbUpActivity;
import com.lormetro.activity.WebActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.bean.Vegetable;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import static com.lormetro.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a land, pick vegetables per cycle within its free plots, check out to the menu page. */
@RunWith(RobolectricTestRunner.class)
public class GrowVegesFragmentTest {

    @Test
    public void pickedVegetablesOfTheChosenLandGoToTheConfirmMenuPage() throws Exception {
        final GrowVegesActivity grow = open("1001");
        ((ViewGroup) grow.findViewById(R.id.group)).getChildAt(1).performClick();   // 一号大棚 A-02, 2 free plots
        assertEquals("一号大棚  A-02", text(grow, R.id.name_top));
        assertEquals("空地:2", text(grow, R.id.zero));

        cell(grow, 0, 0, R.id.plus).performClick();                  // 小白菜 +1
        cell(grow, 0, 0, R.id.plus).performClick();                  // 小白菜 +1
        cell(grow, 1, 0, R.id.plus).performClick();                  // 番茄: land full
        assertEquals("这块地已经种满啦！", ShadowToast.getTextOfLatestToast());
        cell(grow, 0, 0, R.id.minus).performClick();                 // 小白菜 −1
        // Two adds, one refused add and one removal leave a single cabbage picked, so one of the
        // two free plots is still free.
        assertEquals("已种地:5", text(grow, R.id.already));
        assertEquals("空地:1", text(grow, R.id.zero));

        // id 0 returns the whole cell, and clicking it opens the details screen for a result.
        cell(grow, 1, 0, 0).performClick();                          // 番茄 details, then "种植"
        ShadowActivity.IntentForResult details = shadowOf(grow).getNextStartedActivityForResult();
        ThumbUpActivity thumb = Robolectric.buildActivity(ThumbUpActivity.class, details.intent).setup().get();
        thumb.findViewById(R.id.toPlant).performClick();
        // The details screen's result is handed back by hand; its plant action fills the last free
        // plot with one tomato.
        shadowOf(grow).receiveResult(details.intent, shadowOf(thumb).getResultCode(), shadowOf(thumb).getResultIntent());
        assertEquals("空地:0", text(grow, R.id.zero));
        assertEquals("1", text(cell(grow, 1, 0, R.id.count)));

        grow.findViewById(R.id.showPop).performClick();
        PopupWindow pop = Support.latestPopup();
        ListView chosen = (ListView) pop.getContentView().findViewById(R.id.listView_msg);
        // The pop-up lists the picked vegetables in pick order, cabbage first and then the tomato
        // at index 1.
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals("番茄", ((Vegetable.FarmPlantsLogics) chosen.getAdapter().getItem(1)).plantsName);

        grow.findViewById(R.id.toGrow).performClick();
        Intent toMenu = shadowOf(grow).getNextStartedActivity();
        assertEquals(WebNoTitleBarActivity.class.getName(), toMenu.getComponent().getClassName());
        assertEquals(Url.menu, toMenu.getStringExtra("url"));
        // The extra is URL-encoded, so it is decoded before comparing. The JSON holds the land id
        // and the land name with its spaces removed, then one entry per vegetable with its id,
        // name, count and price.
        assertEquals("{\"id1\":\"102\",\"kname1\":\"一号大棚A-02\",\"foos\":["
                        + "{\"id2\":\"v1\",\"kname2\":\"小白菜\",\"knum\":\"1\",\"kprice\":\"5\"},"
                        + "{\"id2\":\"v5\",\"kname2\":\"番茄\",\"knum\":\"1\",\"kprice\":\"8\"}]}",
                URLDecoder.decode(toMenu.getStringExtra("cookies"), "UTF-8"));
        // create alone is enough for the page to store the cookie, and the stored value is the
        // still-encoded extra.
        Robolectric.buildActivity(WebNoTitleBarActivity.class, toMenu).create();
        assertTrue(CookieManager.getInstance().getCookie(Url.menu).contains("cookies=" + toMenu.getStringExtra("cookies")));
    }

    @Test
    public void checkoutRefusesAnEmptyOrHalfFilledLandAndSendsUnboundUsersToBindTheirPhone() {
        GrowVegesActivity grow = open("1001");                        // 一号大棚 A-01, 2 free plots
        cell(grow, 0, 1, R.id.minus).performClick();                 // nothing to take away
        assertEquals("0", text(cell(grow, 0, 1, R.id.count)));
        // An empty land is refused with one toast. After one pick the land is only partly filled
        // and is refused with a second toast.
        grow.findViewById(R.id.toGrow).performClick();
        assertEquals("至少种一块地哦", ShadowToast.getTextOfLatestToast());
        cell(grow, 0, 1, R.id.plus).performClick();
        grow.findViewById(R.id.toGrow).performClick();
        assertEquals("至少种满一块地哦", ShadowToast.getTextOfLatestToast());
        // This pick in cycle 1 fills the land's second free plot, so the land is now full.
        cell(grow, 1, 2, R.id.plus).performClick();

        cell(grow, 0, 3, 0).performClick();                           // details of a full land: "种植" adds nothing
        ShadowActivity.IntentForResult details = shadowOf(grow).getNextStartedActivityForResult();
        // The result is built by hand with the extras the details screen returns, the vegetable's
        // position and its cycle as indexBig, and result code 10.
        Intent planted = new Intent().putExtra("position", 3).putExtra("indexBig", 0);
        shadowOf(grow).receiveResult(details.intent, 10, planted);
        assertEquals("这块地已经种满啦！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(cell(grow, 0, 3, R.id.count)));

        // Clearing isrealname turns an otherwise valid checkout into a trip to the phone-binding
        // page for uid 1001.
        Utils.saveBooleanToSp(grow, "isrealname", false);
        grow.findViewById(R.id.toGrow).performClick();
        Intent bind = shadowOf(grow).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(Url.informal01 + "1001", bind.getStringExtra("url"));
    }

    @Test
    public void aUserWithoutLandIsSentToChooseOne() {
        GrowVegesActivity grow = open("1002");
        // User 1002 has no land, so the content view stays hidden and checkout sends the user away
        // to choose one.
        assertEquals(View.GONE, grow.findViewById(R.id.content_all).getVisibility());
        grow.findViewById(R.id.toGrow).performClick();
        assertEquals("您还没有购买土地，请先去购买吧", ShadowToast.getTextOfLatestToast());
        assertTrue(grow.isFinishing());
        assertEquals(ChooseAreaActivity.class.getName(), shadowOf(grow).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Static so other tests can reuse it. It polls with idleUntil until rel_gif, the loading view,
     * is GONE, which is taken as the sign that the data has been shown.
     */
    static GrowVegesActivity open(String uid) {
        Support.backend();
        Support.login(uid, true);
        final GrowVegesActivity grow = Robolectric.buildActivity(GrowVegesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrowVegesActivity.class)).setup().get();
        Support.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grow.findViewById(R.id.rel_gif).getVisibility() == View.GONE;
            }
        });
        return grow;
    }

    /** The cell of a vegetable in a cycle's grid, or a view in it. */
    static View cell(Activity grow, int cycle, int position, int id) {
        // Idles the main looper first so pending updates from earlier clicks reach the grid before
        // its children are read.
        ShadowLooper.idleMainLooper();
        // The views container holds one child per cycle, each with its own gridView. A position
        // with no child gives null, and a nonzero id then throws a NullPointerException.
        GridView grid = (GridView) ((ViewGroup) grow.findViewById(R.id.views)).getChildAt(cycle).findViewById(R.id.gridView);
        View cell = grid.getChildAt(position);
        // 0 is no valid view id, so it is used to ask for the cell itself.
        return id == 0 ? cell : cell.findViewById(id);
    }
}
