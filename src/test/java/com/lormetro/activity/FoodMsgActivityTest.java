/*
 * Robolectric tests drive the planting track screen, opened either from a receive-list row or from
 * a hand-built intent, and check its header and record rows, the image viewer a record photo
 * opens, choosing photos to share, and the QQ and WeChat share popup. Both tests call
 * Support.backend() and login("1001", true) before building any activity. The list and its rows
 * are reached through Support.rows, row and text. layOut is called on the list after share is
 * toggled and before a photo's choose box is clicked.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lormetro.R;
import com.lormetro.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lormetro.Support.latestPopup;
import static com.lormetro.Support.layOut;
import static com.lormetro.Support.login;
import static com.lormetro.Support.row;
import static com.lormetro.Support.rows;
import static com.lormetro.Support.text;
import static com.lormetro.Support.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A planting's growth track: header, farmers' records with photos, photo sharing, share to QQ/WeChat. */
@RunWith(RobolectricTestRunner.class)
public class FoodMsgActivityTest {

    @Test
    public void aPlantingsTrackShowsItsRecordsWhosePhotosOpenAndShare() {
        Support.backend();
        login("1001", true);
        ReceiveFoodActivity receive = Robolectric.setupActivity(ReceiveFoodActivity.class);
        // Row 7's details button starts the track screen, and that started intent is passed to
        // buildActivity, so the track opens with the extras the receive screen put in it.
        row(rows(receive, 11), 7, R.id.toDetails).performClick();
        FoodMsgActivity act = Robolectric.buildActivity(FoodMsgActivity.class,
                shadowOf(receive).getNextStartedActivity()).setup().get();
        // Row 0 holds the planting header (name, plot and progress) and row 1 the first farmer
        // record, as the two asserts below read them.
        ListView list = rows((ListView) act.findViewById(R.id.listView), 2);
        assertEquals("黄瓜 一号大棚A-02 100%", text(list, 0, R.id.name) + " " + text(list, 0, R.id.address) + " " + text(list, 0, R.id.progress));
        assertEquals("人工除草 农夫王师傅为您的黄瓜除草", text(list, 1, R.id.title) + " " + text(list, 1, R.id.content));

        GridView photos = (GridView) row(list, 1, R.id.gridView);
        // Grid position 1 is shown as "2/3" in the viewer, so the index it displays counts from
        // one.
        photos.performItemClick(photos.getChildAt(1), 1, 0);
        Intent image = shadowOf(act).getNextStartedActivity();
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, image).setup().get();
        assertEquals("2/3", text(details, R.id.index));

        // Share switches row 1 to choosing, photo 2 is ticked and update sends the choice; after
        // the success toast the cAU view is gone.
        row(list, 1, R.id.share).performClick();
        layOut(list);
        photos.getChildAt(2).findViewById(R.id.choosed).performClick();
        row(list, 1, R.id.update).performClick();
        waitForToast("分享成功");
        assertEquals(View.GONE, row(list, 1, R.id.cAU).getVisibility());

        // The toolbar share button opens a popup. Choosing QQ reports failure, closes the popup
        // and leaves the window alpha at 1, so the window is not left dimmed.
        act.findViewById(R.id.toShare).performClick();
        PopupWindow pop = latestPopup();
        pop.getContentView().findViewById(R.id.share_qq).performClick();
        waitForToast("分享失败");
        assertFalse(pop.isShowing());
        assertEquals(1f, act.getWindow().getAttributes().alpha, 0f);
        act.findViewById(R.id.toShare).performClick();
        pop = latestPopup();
        // Toasts are reset so that the count below covers only the WeChat click, which closes the
        // popup without showing any toast.
        ShadowToast.reset();
        pop.getContentView().findViewById(R.id.share_wx).performClick();
        assertFalse(pop.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void sharingNeedsAChosenPhotoAndCancellingDropsTheChoice() {
        Support.backend();
        login("1001", true);
        // The intent is built by hand with wid, pid, glid and id extras, which skips the receive
        // screen.
        Intent open = new Intent().putExtra("wid", "1001").putExtra("pid", "v3").putExtra("glid", "101").putExtra("id", "3003");
        FoodMsgActivity act = Robolectric.buildActivity(FoodMsgActivity.class, open).setup().get();
        ListView list = rows((ListView) act.findViewById(R.id.listView), 3);
        row(list, 1, R.id.share).performClick();
        // Update with nothing chosen shows the choose-content toast and leaves cAU visible, so
        // choosing mode stays on.
        row(list, 1, R.id.update).performClick();
        assertEquals("请选择要分享的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(list, 1, R.id.cAU).getVisibility());

        layOut(list);
        ((GridView) row(list, 1, R.id.gridView)).getChildAt(0).findViewById(R.id.choosed).performClick();
        // A photo is ticked and then cancel is pressed, and share shows again. After choosing mode
        // is entered again, update still finds nothing chosen, so cancel dropped the earlier tick.
        row(list, 1, R.id.cancle).performClick();
        assertEquals(View.VISIBLE, row(list, 1, R.id.share).getVisibility());
        row(list, 1, R.id.share).performClick();
        ShadowToast.reset();
        row(list, 1, R.id.update).performClick();
        assertEquals("请选择要分享的内容", ShadowToast.getTextOfLatestToast());
    }
}
