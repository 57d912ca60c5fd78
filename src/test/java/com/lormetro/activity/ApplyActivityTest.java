/*
 * Robolectric tests drive ApplyActivity's agent application form against the stub backend that
 * Support.backend prepares. Each test calls start to log in and fill the text fields, then uses
 * regionPopup and pickPhoto for the region and the two photo slots before tapping nextStep. The
 * first test follows the code button's countdown, reads the code the stub SMS endpoint issued, and
 * checks that submission opens the agent order page. The second checks that a bad number, a
 * missing second photo and a wrong code are each refused. pickPhoto writes into the tmp rule's
 * folder, so it is an instance method.
 */
package com.lormetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.globe.Url;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.lormetro.Support.latestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent application: SMS code with countdown, region popup, two photos, submit. */
@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

    /**
     * Fresh folder per test; pickPhoto creates the picked JPEG files in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aCompleteApplicationIsAcceptedAndOpensTheAgentOrderPage() throws Exception {
        ApplyActivity apply = start();
        TextView getCode = apply.findViewById(R.id.getCode);
        getCode.performClick();
        // The button is disabled only once the code request has gone through, so the test waits
        // for that instead of asserting right after the click.
        Support.idleUntil(() -> !getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        // Advancing the main looper 61 seconds, one past the 60 shown, lets the countdown run out
        // and the label return to its first text.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", getCode.getText().toString());
        // The code comes from the stub's sms endpoint for the same number start typed, so it is
        // the one the server checks at submit.
        type(apply, R.id.code, new JSONObject(Support.get("stub/sms?phone=13800138001")).getString("code"));

        // A row of the second tab, then, reopened, the first row of the first tab.
        ListView rows = regionPopup(apply);
        // turnRanges switches the popup to its second tab; rows is the same ListView, now holding
        // that tab's rows, so position 1 picks its second row.
        latestPopup().getContentView().findViewById(R.id.turnRanges).performClick();
        rows.performItemClick(null, 1, 1);
        TextView region = apply.findViewById(R.id.caddress3);
        assertEquals("温泉镇", region.getText().toString());
        // A reopened popup starts on the first tab again, so position 0 replaces the second-tab
        // choice with the first tab's first row.
        regionPopup(apply).performItemClick(null, 0, 0);
        assertEquals("朝阳区", region.getText().toString());

        pickPhoto(apply, R.id.getPhoto1, "front.jpg");
        pickPhoto(apply, R.id.getPhoto2, "back.jpg");
        apply.findViewById(R.id.nextStep).performClick();
        // The intent the screen started after the accepted submission.
        Intent next = Support.started(apply);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(WebNoTitleBarActivity.class.getName(), next.getComponent().getClassName());
        // The url carries the new application's id, which begins with AG.
        assertTrue(next.getStringExtra("url").startsWith(Url.agentOrder + "?agApplyforId=AG"));
    }

    @Test
    public void badNumbersFewPhotosAndWrongCodesAreRefused() throws Exception {
        ApplyActivity apply = start();
        type(apply, R.id.phone, "12345");
        TextView getCode = apply.findViewById(R.id.getCode);
        getCode.performClick();
        // The five-digit number makes the request fail, so the failure toast appears and the
        // button stays enabled, with no countdown.
        Support.waitForToast("获取失败，请稍候重试");
        assertTrue(getCode.isEnabled());

        type(apply, R.id.phone, "13800138001");
        // A region is set so that the photo check is the only thing left to fail.
        regionPopup(apply).performItemClick(null, 1, 1);
        pickPhoto(apply, R.id.getPhoto1, "front.jpg");
        apply.findViewById(R.id.nextStep).performClick();
        // Only the first slot has a photo, so submission stops here, before the code is checked.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        pickPhoto(apply, R.id.getPhoto2, "back.jpg");
        // Not the code the stub issued for this number.
        type(apply, R.id.code, "000000");
        apply.findViewById(R.id.nextStep).performClick();
        Support.waitForToast("验证码错误");
        // A wrong code starts no other screen.
        assertNull(shadowOf(apply).getNextStartedActivity());
    }

    /** Logged in as 1001 with the form's text fields filled. */
    private static ApplyActivity start() {
        // The stub backend must be running before login and before the activity makes its first
        // requests.
        Support.backend();
        Support.login("1001", false);
        // setupActivity takes the activity through create, start and resume.
        ApplyActivity apply = Robolectric.setupActivity(ApplyActivity.class);
        type(apply, R.id.realName, "张三");
        type(apply, R.id.phone, "13800138001");
        type(apply, R.id.email, "zhangsan@example.com");
        type(apply, R.id.detailedAddress, "幸福路8号");
        return apply;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the region field; waits for the popup of the server's ranges. */
    private static ListView regionPopup(ApplyActivity apply) {
        // The popup shown before the tap, if any; waiting for a different one that is showing
        // keeps a reopened popup from returning the stale list.
        PopupWindow before = latestPopup();
        apply.findViewById(R.id.caddress3).performClick();
        Support.idleUntil(() -> latestPopup() != before && latestPopup().isShowing());
        return latestPopup().getContentView().findViewById(R.id.listview);
    }

    /** Picks a new image for a photo slot through the chooser's "photos". */
    private void pickPhoto(ApplyActivity apply, int slot, String name) throws Exception {
        // The slot's click opens a chooser popup whose photos entry starts the picker.
        apply.findViewById(slot).performClick();
        latestPopup().getContentView().findViewById(R.id.photos).performClick();
        // The for-result record keeps the intent that receiveResult must answer; the plain
        // started-activity queue is read separately to check the pick action.
        ShadowActivity.IntentForResult pick = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, shadowOf(apply).getNextStartedActivity().getAction());
        File photo = Support.jpeg(tmp.newFile(name));
        // Delivers RESULT_OK with the file Uri to the activity's result handling, as if the picker
        // had returned it.
        shadowOf(apply).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }
}
