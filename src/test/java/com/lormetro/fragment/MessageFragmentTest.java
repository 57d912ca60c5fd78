/*
 * Drives the message tab of MainActivity through its JavaScript bridge and its WebView client.
 * openTab logs in uid 1001, sets up the activity, clicks tab index 2 and keeps the WebView for
 * later checks. The tests cover three things: the unread count raised by a local broadcast and
 * cleared when the chat screen returns, the call button's permission handling kept in shared
 * preferences, and which links the WebView keeps.
 */
package com.lormetro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.MainActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.meiqia.meiqiasdk.util.MQConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab's page, the chat (Meiqia stand-in), the unread count and the phone call. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private MainActivity main;
    private WebView web;

    private MessageFragment.WebAppInterface openTab() {
        Support.login("1001", true);
        Support.backend();
        main = Robolectric.setupActivity(MainActivity.class);
        web = Support.clickTab(main, 2, MessageFragment.class);
        return Support.bridge(web);
    }

    @Test
    public void aChatMessageRaisesTheCountAndReturningFromTheChatClearsIt() {
        MessageFragment.WebAppInterface js = openTab();
        assertEquals(Url.news + "1001", shadowOf(web).getLastLoadedUrl());

        // A local broadcast with the new-message action and a message id acts as an incoming chat
        // message. Idling the main looper delivers it before the checks.
        LocalBroadcastManager.getInstance(main)
                .sendBroadcast(new Intent("new_msg_received_action").putExtra("msgId", "m1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The count reaches the page as a javascript: call with '1', and the red point on the tab
        // bar shows.
        assertEquals("javascript:toUploadReceive('1')", shadowOf(web).getLastLoadedUrl());
        View redPoint = main.findViewById(R.id.red_point);
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        js.toCService();
        ShadowActivity.IntentForResult chat = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MQConversationActivity.class.getName(), chat.intent.getComponent().getClassName());
        // The chat intent is built into the real activity so its close control can be clicked and
        // its result handed back by hand.
        MQConversationActivity conv = Robolectric.buildActivity(MQConversationActivity.class, chat.intent)
                .setup().get();
        clickClose(conv);
        shadowOf(main).receiveResult(chat.intent, shadowOf(conv).getResultCode(), shadowOf(conv).getResultIntent());

        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, main.getSharedPreferences("config", Activity.MODE_PRIVATE).getInt("unReadMsgCount", -1));
        assertEquals("javascript:toUploadReceive('0')", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void callingDialsWhenNoPermissionIsPendingAndOtherwiseOnceTheyAreAnswered() {
        MessageFragment.WebAppInterface js = openTab();
        // An empty permissionz value means no permission is pending, so the call goes straight to
        // the dialer.
        Utils.saveStrToSp(main, "permissionz", "");
        js.toCallPhone("4008001234");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // The value lists pending permissions, separated by semicolons and written as text with
        // the Manifest.permission. prefix. The request then asks for the matching constants.
        Utils.saveStrToSp(main, "permissionz", "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE");
        js.toCallPhone("4008001234");
        Intent after = shadowOf(main).getNextStartedActivity();
        // While the request is open, either nothing starts or at least no dial does.
        assertTrue(after == null || !Intent.ACTION_DIAL.equals(after.getAction()));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                asked.requestedPermissions);

        // Once the request is answered, even with a denial, the dialer opens.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Once answered, the dialer opens. Of the two entries, the granted camera permission is
        // dropped from permissionz and the denied one stays.
        assertEquals("tel:4008001234", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("Manifest.permission.READ_PHONE_STATE", Utils.getStrFromSp(main, "permissionz"));
    }

    @Test
    public void linksOnTheAppHostStayInThePageAndOthersGoToTheSystem() {
        openTab();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the app host returns true, yet the client loads it into the same WebView
        // itself, so the last loaded URL changes.
        assertTrue(client.shouldOverrideUrlLoading(web, Url.baseUrl + "html/news2.html"));
        assertEquals(Url.baseUrl + "html/news2.html", shadowOf(web).getLastLoadedUrl());
        // An outside link also returns true, but it goes to the system as ACTION_VIEW and the page
        // keeps its URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/a"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/a", out.getDataString());
        assertEquals(Url.baseUrl + "html/news2.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Clicks the last child of the chat layout's root, taken here as the close control. The chat
     * screen then sets the result that is handed back to the main activity.
     */
    private static void clickClose(Activity conv) {
        ViewGroup root = (ViewGroup) ((ViewGroup) conv.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
    }
}
