/*
 * Checks the planting-record tab of GrowVegesActivity in two cases: a user with plantings who
 * reaches it from the menu page's bridge, and a user with none who taps the tab. loaded polls
 * until the fragment tagged record has a view whose loading view is gone, and returns that view.
 */
package com.lormetro.fragment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.globe.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.lormetro.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The planting-record tab lists the user's plantings, newest first. */
@RunWith(RobolectricTestRunner.class)
public class GrowVegesRecordFragmentTest {

    @Test
    public void theMenuPagesToGrowRecordOpensTheRecordTabWithThePlantings() {
        Support.backend();
        Support.login("1001", false);
        WebNoTitleBarActivity menu = Robolectric.buildActivity(WebNoTitleBarActivity.class,
                new Intent().putExtra("url", Url.menu)).create().get();
        WebView web = (WebView) menu.findViewById(R.id.webView);
        // toGrowRecord finishes the menu page and starts GrowVegesActivity. That started intent is
        // then built into the activity, which shows the record fragment.
        Support.<WebNoTitleBarActivity.WebAppInterface>bridge(web).toGrowRecord();
        Intent toRecord = shadowOf(menu).getNextStartedActivity();
        assertTrue(menu.isFinishing());

        GrowVegesActivity grow = Robolectric.buildActivity(GrowVegesActivity.class, toRecord).setup().get();
        View record = loaded(grow);
        ListView rows = (ListView) record.findViewById(R.id.listview);
        assertEquals(8, rows.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the row can be read without
        // laying out the ListView.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("小白菜", text(first, R.id.name));
        assertEquals("x1", text(first, R.id.number));
        // The address joins the land's name and its plot with two spaces.
        assertEquals("一号大棚  A-01", text(first, R.id.address));
    }

    @Test
    public void aUserWithoutPlantingsSeesTheEmptyRecordTab() {
        Support.backend();
        Support.login("1003", false);
        // Built without an intent, the activity does not show the record tab, so the tab has to be
        // clicked.
        GrowVegesActivity grow = Robolectric.buildActivity(GrowVegesActivity.class).setup().get();
        grow.findViewById(R.id.tab_record).performClick();
        assertEquals(View.GONE, loaded(grow).findViewById(R.id.content_all).getVisibility());
    }

    private static View loaded(GrowVegesActivity grow) {
        // A one-element array, because the anonymous callback cannot assign a local variable but
        // can fill an array slot.
        final View[] record = new View[1];
        final GrowVegesActivity g = grow;
        Support.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment may not be added yet, or may have no view yet, so both cases give
                // null and the poll goes on.
                android.support.v4.app.Fragment f = g.getSupportFragmentManager().findFragmentByTag("record");
                record[0] = f == null ? null : f.getView();
                return record[0] != null && record[0].findViewById(R.id.rel_gif).getVisibility() == View.GONE;
            }
        });
        return record[0];
    }
}
