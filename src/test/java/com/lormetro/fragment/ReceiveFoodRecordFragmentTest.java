/*
 * Robolectric tests of the collect-record tab in ReceiveFoodActivity, whose list mixes section
 * headers ("即将采摘", "采摘中", "已采摘") with record rows. In the first test, MainActivity receives a
 * toReceive extra and starts the screen. User 1001's four rows are then checked, and the video
 * link on each row is opened. A row view is also reused for a record with no time. The second test
 * shows that a user with no records gets the list hidden. It then shows that basketing planting
 * 3005 adds a coming record whose live link is a disabled fixed-time label.
 */
package com.lormetro.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.ReceiveFoodActivity;
import com.lormetro.activity.VideoActivity;
import com.lormetro.adapter.ReceiveFoodRecordFragmentAdapter;
import com.lormetro.bean.CollectRecord;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static com.lormetro.Support.login;
import static com.lormetro.Support.row;
import static com.lormetro.Support.rows;
import static com.lormetro.Support.started;
import static com.lormetro.Support.text;
import static com.lormetro.Support.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The collect records, grouped as coming / being picked / picked, each with its video. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFoodRecordFragmentTest {

    @Test
    public void theRecordLinkOpensTheRecordTabWhoseRowsPlayLiveAndRecordedVideo() {
        Support.backend();
        login("1001", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears earlier launches so the next started activity is the one caused by newIntent.
        shadowOf(main.get()).clearNextStartedActivities();
        // Delivers the toReceive extra to the already running MainActivity rather than creating a
        // new one.
        main.newIntent(new Intent(main.get(), MainActivity.class).putExtra("toReceive", true));
        ReceiveFoodActivity act = Robolectric.buildActivity(ReceiveFoodActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ListView list = rows(act, 4);
        // Row 0 is the "采摘中" header, and row 1 is a record showing its name and address.
        assertEquals("采摘中", text(list, 0, R.id.title));
        assertEquals("油麦菜 一号大棚A-01", text(list, 1, R.id.name) + " " + text(list, 1, R.id.address));
        assertEquals("已采摘", text(list, 2, R.id.title));
        // Row 3 is under the "已采摘" header, and its link reads "观看".
        assertEquals("萝卜 观看", text(list, 3, R.id.name) + " " + text(list, 3, R.id.urll));

        // A record being picked opens the live ezopen stream in PlayActivity.
        row(list, 1, R.id.urll).performClick();
        Intent live = started(act);
        assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("ezopen://127.0.0.1/573003923/1.live", live.getStringExtra("url"));
        // A picked record opens VideoActivity with a file url under Url.baseUrl.
        row(list, 3, R.id.urll).performClick();
        Intent recorded = started(act);
        assertEquals(VideoActivity.class.getName(), recorded.getComponent().getClassName());
        assertEquals(Url.baseUrl + "files/pick-7001.mp4", recorded.getStringExtra("url"));

        // This record has type 3 and no time. It is bound into row 1's existing view, and the time
        // text must come out empty so the earlier row's time does not carry over.
        CollectRecord undated = new CollectRecord();
        undated.type = 3;
        View reused = new ReceiveFoodRecordFragmentAdapter(act, new ArrayList<Object>(Collections.singletonList(undated))).getView(0, list.getChildAt(1), list);
        assertEquals("", text(reused, R.id.time));
    }

    @Test
    public void noRecordsHideTheListAndABasketedPlantingComesWithAFixedLiveTime() {
        Support.backend();
        login("1003", true);
        // An intent carrying toReceive opens the screen on the records directly.
        ReceiveFoodActivity none = Robolectric.buildActivity(ReceiveFoodActivity.class,
                new Intent().putExtra("toReceive", true)).setup().get();
        final View all = none.findViewById(R.id.scrollview_all);
        // User 1003 has no records, so scrollview_all becomes GONE.
        Support.idleUntil(() -> all.getVisibility() == View.GONE);

        Support.backend();
        login("1001", true);
        ReceiveFoodActivity receive = Robolectric.setupActivity(ReceiveFoodActivity.class);
        // Checks planting 3005 (row 7 of user 1001's 11 rows) and puts it into the basket, so that
        // a record for it exists.
        row(rows(receive, 11), 7, R.id.toCheck).performClick();
        receive.findViewById(R.id.toReceive).performClick();
        waitForToast("收进菜篮成功");
        ReceiveFoodActivity records = Robolectric.setupActivity(ReceiveFoodActivity.class);
        // Switches to the record tab; idling the main looper lets the fragment be added before it
        // is looked up by the tag "record".
        records.findViewById(R.id.tab_record).performClick();
        ShadowLooper.idleMainLooper();
        // The record list now has 6 rows.
        ListView list = rows((ListView) records.getSupportFragmentManager().findFragmentByTag("record").getView().findViewById(R.id.listview), 6);
        assertEquals("即将采摘", text(list, 0, R.id.title));
        // The basketed planting's row shows "固定直播时间" in place of a video link, and that link is
        // disabled.
        assertEquals("黄瓜 固定直播时间", text(list, 1, R.id.name) + " " + text(list, 1, R.id.urll));
        assertFalse(row(list, 1, R.id.urll).isEnabled());
    }
}
