/*
 * Robolectric tests of ReceiveFoodActivity's list of the user's lands and plantings, with data
 * served after Support.backend for users 1001, 1002 and 1003. For user 1001 the list holds the 11
 * rows named in the comment on ROWS, so the tests reach rows by position: 0 is land 101, 7 and 8
 * are the ripe plantings 3005 and 3006, and 10 is land 201. The tests cover renaming through a
 * popup, opening a land's video and a planting's details, and putting checked plantings into the
 * basket. They also cover the empty states that send the user elsewhere, refused renames, a basket
 * request made from a stale screen, and a reply that arrives after the screen is destroyed.
 */
package com.lormetro.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.FoodMsgActivity;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.ReceiveFoodActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.adapter.ReceiveFoodFragmentItemAdapter;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lormetro.Support.latestPopup;
import static com.lormetro.Support.layOut;
import static com.lormetro.Support.login;
import static com.lormetro.Support.row;
import static com.lormetro.Support.rows;
import static com.lormetro.Support.started;
import static com.lormetro.Support.text;
import static com.lormetro.Support.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receive tab lists the user's lands and plantings; ripe ones go into the basket. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFoodFragmentTest {
    // rows of user 1001: land 101 (unnamed), 3001, 3002, 3003, 3008, land 102, 3004, 3005 (ripe), 3006 (ripe), 3007, land 201
    private static final int ROWS = 11;

    @Test
    public void ripePlantingsGoIntoTheBasketAndLandsCanBeRenamedWatchedAndDetailed() {
        Support.backend();
        login("1001", true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clears earlier launches so the next started activity is the one opened by the
        // toReceiveFoods click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.toReceiveFoods).performClick();
        // The screen is built from that started intent so it receives the same extras.
        ReceiveFoodActivity act = Robolectric.buildActivity(ReceiveFoodActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = rows(act, ROWS);

        // With nothing checked, toReceive only answers with the toast asking the user to pick ripe
        // items.
        act.findViewById(R.id.toReceive).performClick();
        assertEquals("请选择相应成熟菜品", ShadowToast.getTextOfLatestToast());

        // The name is padded with spaces, yet the row ends up showing it without them.
        rename(list, 0, " 阳台小园 ");
        // The list is laid out again on each poll so the rows are rebound once the rename reply
        // has updated the data.
        Support.idleUntil(() -> {
            layOut(list);
            return "阳台小园".equals(text(list, 0, R.id.nickName));
        });
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After a successful rename, row 0's changeName button is hidden.
        assertEquals(View.GONE, row(list, 0, R.id.changeName).getVisibility());

        // Clicking a land row opens PlayActivity with that land's ezopen live url.
        row(list, 0, R.id.ll_view).performClick();
        Intent video = started(act);
        assertEquals(PlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("ezopen://127.0.0.1/573003923/1.live", video.getStringExtra("url"));

        // Row 7 is planting 3005, and its details intent carries "3005" as the id.
        row(list, 7, R.id.toDetails).performClick();
        Intent details = shadowOf(act).getNextStartedActivity();
        assertEquals(FoodMsgActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3005", details.getStringExtra("id"));

        // Rows 7 and 8 are the two ripe plantings, so both can be checked before submitting.
        row(list, 7, R.id.toCheck).performClick();
        row(list, 8, R.id.toCheck).performClick();
        act.findViewById(R.id.toReceive).performClick();
        // A successful basket request toasts, finishes this screen and opens the basket page at
        // Url.page with uid 1001 and page 0.
        Intent basket = started(act);
        assertEquals("收进菜篮成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertEquals(WebNoTitleBarActivity.class.getName(), basket.getComponent().getClassName());
        assertEquals(Url.page + "uid=1001&page=0", basket.getStringExtra("url"));
    }

    @Test
    public void withoutLandOrPlantsTheScreenLeadsToChoosingLandOrGrowing() {
        Support.backend();
        login("1002", true);
        // User 1002's screen hides content_all and offers "去选地"; its click finishes the screen and
        // opens ChooseAreaActivity.
        final ReceiveFoodActivity noLand = Robolectric.setupActivity(ReceiveFoodActivity.class);
        Support.idleUntil(() -> "去选地".equals(text(noLand, R.id.toDo)));
        assertEquals(View.GONE, noLand.findViewById(R.id.content_all).getVisibility());
        noLand.findViewById(R.id.toDo).performClick();
        assertTrue(noLand.isFinishing());
        assertEquals(ChooseAreaActivity.class.getName(), shadowOf(noLand).getNextStartedActivity().getComponent().getClassName());

        // Support.backend is called again before switching users. User 1003's screen then offers
        // "去种菜", which leads to GrowVegesActivity.
        Support.backend();
        login("1003", true);
        final ReceiveFoodActivity noPlants = Robolectric.setupActivity(ReceiveFoodActivity.class);
        Support.idleUntil(() -> "去种菜".equals(text(noPlants, R.id.toDo)));
        noPlants.findViewById(R.id.toDo).performClick();
        assertEquals(GrowVegesActivity.class.getName(), shadowOf(noPlants).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedRenamesAndPlantingsTakenElsewhereKeepTheScreen() {
        Support.backend();
        login("1001", true);
        ReceiveFoodActivity first = Robolectric.setupActivity(ReceiveFoodActivity.class);
        // Two screens load the same data. After the first one baskets 3005, the second one's list
        // is stale.
        ReceiveFoodActivity second = Robolectric.setupActivity(ReceiveFoodActivity.class);
        ListView list = rows(first, ROWS);
        ListView stale = rows(second, ROWS);

        // A name made only of spaces is refused, and row 0 keeps showing "未命名".
        rename(list, 0, "   ");
        waitForToast("修改失败");
        assertEquals("未命名", text(list, 0, R.id.nickName));

        row(list, 7, R.id.toCheck).performClick();
        first.findViewById(R.id.toReceive).performClick();
        waitForToast("收进菜篮成功");
        // The stale screen asks again for 3005, which the first screen has already taken. The
        // reply is a failure toast, and the screen stays open with its rel_gif view hidden.
        row(stale, 7, R.id.toCheck).performClick();
        second.findViewById(R.id.toReceive).performClick();
        waitForToast("收进菜篮失败");
        assertFalse(second.isFinishing());
        assertEquals(View.GONE, second.findViewById(R.id.rel_gif).getVisibility());

        // The adapter's data is replaced right after the click, yet the started intent still
        // carries land 201's url. So the url is taken when the row is clicked.
        row(stale, 10, R.id.ll_view).performClick();
        ((ReceiveFoodFragmentItemAdapter) stale.getAdapter()).toRefresh(new ArrayList<>());
        assertEquals("ezopen://127.0.0.1/573003924/1.live", started(second).getStringExtra("url"));
    }

    @Test
    public void leavingWhileThePlantingsGoIntoTheBasketDropsTheLateReply() {
        Support.backend();
        login("1001", true);
        ActivityController<ReceiveFoodActivity> screen = Robolectric.buildActivity(ReceiveFoodActivity.class).setup();
        ListView list = rows(screen.get(), ROWS);
        final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        // Records the url of every request that finishes on the shared BaseActivity.mQueue, so the
        // test can tell when the basket request's reply has come back.
        BaseActivity.mQueue.<Object>addRequestFinishedListener(request -> finished.add(request.getUrl()));
        row(list, 7, R.id.toCheck).performClick();
        screen.get().findViewById(R.id.toReceive).performClick();
        // The screen is destroyed while the basket request is in flight. The test passes if the
        // late reply is handled without an exception once it arrives.
        screen.pause().stop().destroy();
        Support.idleUntil(() -> finished.contains(Url.addToBasket));
    }

    /**
     * Opens the rename popup for the row, types the name and confirms. The popup must close on
     * confirm whatever the reply turns out to be.
     */
    private static void rename(ListView list, int position, String name) {
        row(list, position, R.id.changeName).performClick();
        PopupWindow pop = latestPopup();
        ((EditText) pop.getContentView().findViewById(R.id.name)).setText(name);
        pop.getContentView().findViewById(R.id.sure).performClick();
        assertFalse(pop.isShowing());
    }
}
