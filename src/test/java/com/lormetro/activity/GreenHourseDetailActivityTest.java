/*
 * Robolectric tests open the greenhouse detail screen through the choose-area banner. They check
 * its EZUIPlayer across the activity lifecycle, its page URL and JS bridge, its link handling and
 * its runtime permission flow. Player state is read through getStatus as plain numbers: 3 after
 * setup, 2 after pause and stop, 3 again after restart and resume, and 0 after destroy. The second
 * test stores a pending list under permissionz before the screen opens; the screen then asks for
 * those permissions and holds the player at 0 until all of them are granted and it resumes.
 */
package com.lormetro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.ezvizuikit.open.EZUIPlayer;
import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The greenhouse banner opens its live camera and page. */
@RunWith(RobolectricTestRunner.class)
public class GreenHourseDetailActivityTest {

    /**
     * Returns the controller rather than the activity, so each test can drive pause, stop, restart
     * and destroy itself.
     */
    private static ActivityController<GreenHourseDetailActivity> fromBanner() {
        ChooseAreaActivity area = Support.chooseArea();
        area.findViewById(R.id.toGreentHourseD).performClick();
        return Robolectric.buildActivity(GreenHourseDetailActivity.class, shadowOf(area).getNextStartedActivity()).setup();
    }

    @Test
    public void theLiveVideoPlaysThePageLinksOpenTheWebScreenAndThePlayerStopsAndIsReleased() {
        Support.backend();
        ActivityController<GreenHourseDetailActivity> c = fromBanner();
        GreenHourseDetailActivity d = c.get();
        EZUIPlayer player = (EZUIPlayer) d.findViewById(R.id.player_ui);
        Support.idleUntil(() -> player.getStatus() == 3);
        // With nothing stored under permissionz, no permission request is made.
        assertNull(shadowOf(d).getLastRequestedPermission());
        WebView web = (WebView) d.findViewById(R.id.webView);
        assertEquals(Url.pengdetails + "?pid=1", shadowOf(web).getLastLoadedUrl());

        // A relative path passed to myOpen is joined to Url.baseUrl and opened in the no-title web
        // screen. An outside URL is taken over by the client and started as an intent whose data
        // is that URL.
        Support.<GreenHourseDetailActivity.WebAppInterface>bridge(web).myOpen("html/news.html");
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals(WebNoTitleBarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Url.baseUrl + "html/news.html", open.getStringExtra("url"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a"));
        assertEquals("https://example.com/a", shadowOf(d).getNextStartedActivity().getDataString());

        c.pause().stop();
        assertEquals(2, player.getStatus());
        c.restart().resume(); // back on the screen, the video plays again
        Support.idleUntil(() -> player.getStatus() == 3);
        c.pause().stop().destroy();
        assertEquals(0, player.getStatus());
    }

    @Test
    public void withPermissionsPendingTheRealOnesAreAskedAndTheVideoWaitsUntilTheyAreGranted() {
        Support.backend();
        // The stored list holds permission names as text separated by semicolons. The requested
        // array shows that the screen turns each name into the matching Manifest constant.
        String pending = "Manifest.permission.CAMERA;Manifest.permission.WRITE_EXTERNAL_STORAGE;Manifest.permission.READ_PHONE_STATE";
        Utils.saveStrToSp(RuntimeEnvironment.getApplication(), "permissionz", pending);
        ActivityController<GreenHourseDetailActivity> c = fromBanner();
        GreenHourseDetailActivity d = c.get();
        EZUIPlayer player = (EZUIPlayer) d.findViewById(R.id.player_ui);
        PermissionsRequest asked = shadowOf(d).getLastRequestedPermission();
        String[] real = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        assertArrayEquals(real, asked.requestedPermissions);
        assertEquals("请您先授权，否则无法正常显示哦", ShadowToast.getTextOfLatestToast());
        assertEquals(0, player.getStatus());

        int ok = PackageManager.PERMISSION_GRANTED;
        // Granting two of the three under request code 3 leaves only the third name stored.
        // Granting that one too and resuming lets the player reach status 3.
        d.onRequestPermissionsResult(3, new String[]{real[0], real[2]}, new int[]{ok, ok});
        assertEquals("Manifest.permission.WRITE_EXTERNAL_STORAGE", Utils.getStrFromSp(d, "permissionz"));
        d.onRequestPermissionsResult(3, new String[]{real[1]}, new int[]{ok});
        c.pause().resume();
        Support.idleUntil(() -> player.getStatus() == 3);
    }
}
