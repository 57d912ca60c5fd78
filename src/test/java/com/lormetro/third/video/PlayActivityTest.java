/*
 * Robolectric tests of PlayActivity running on the EZUIPlayer stub, whose status is 0 before any
 * url, 2 when stopped and 3 when playing. The first test opens a plot tile from
 * ChooseAreaActivity. It checks the name, the watermark view's left margin and the watermark page
 * url. It then drives pause and play through both the buttons and the activity lifecycle. The
 * second test shows that playback starts only after a pending camera permission is granted. The
 * third shows that an empty url gives a toast and finishes the screen during create.
 */
package com.lormetro.third.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ezvizuikit.open.EZUIPlayer;
import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A plot's live video: name, watermark, pause/play. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Test
    public void aPlotsVideoPlaysWithItsNameAndWatermarkAndPausesAndResumes() {
        Support.backend();
        ChooseAreaActivity area = Support.chooseArea();
        // The tile clicked here leads to the plot shown as "一号大棚A区04" with the watermark code
        // V104.
        Support.tile(area, 0, 3, R.id.index).performClick();
        // PlayActivity is built from the intent ChooseAreaActivity started, so it gets that tile's
        // extras.
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(area).getNextStartedActivity()).setup();
        PlayActivity p = c.get();
        EZUIPlayer player = (EZUIPlayer) p.findViewById(R.id.player_ui);
        Support.idleUntil(() -> player.getStatus() == 3);
        assertEquals("一号大棚A区04", Support.text(p, R.id.nameView));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p.findViewById(R.id.fucengView).getLayoutParams();
        // The screen width is divided by 100 as an integer before multiplying by 50. For example,
        // a width of 1080 gives 10 * 50 = 500, not 540, and dp2px(75) is then subtracted.
        assertEquals(Utils.getScreenWidth(p) / 100 * 50 - Utils.dp2px(p, 75f), lp.leftMargin);
        // The watermark page is Url.vedioText with the plot's code appended.
        assertEquals(Url.vedioText + "V104", shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());

        View play = p.findViewById(R.id.btn_play);
        View pause = p.findViewById(R.id.btn_pause);
        // Pausing stops the player (status 2) and swaps the buttons; play goes back to status 3
        // and shows pause again.
        pause.performClick();
        assertEquals(2, player.getStatus());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        play.performClick();
        assertEquals(3, player.getStatus());
        assertEquals(View.VISIBLE, pause.getVisibility());

        // Stopping the activity stops playback, and coming back to resume plays again. After
        // destroy the status is 0, the value the stub's releasePlayer sets.
        c.pause().stop();
        assertEquals(2, player.getStatus());
        c.restart().start().resume();
        assertEquals(3, player.getStatus());
        c.pause().stop().destroy();
        assertEquals(0, player.getStatus());
    }

    @Test
    public void withPermissionsPendingTheVideoPlaysOnceTheyAreGranted() {
        // A pending permission is stored before create, so the player waits for the permission
        // answer rather than starting.
        Utils.saveStrToSp(RuntimeEnvironment.getApplication(), "permissionz", "Manifest.permission.CAMERA");
        PlayActivity p = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("appkey", "k")
                .putExtra("accesstoken", "t").putExtra("url", "ezopen://127.0.0.1/C1/1.live")).setup().get();
        EZUIPlayer player = (EZUIPlayer) p.findViewById(R.id.player_ui);
        // Request code 3 with CAMERA granted is the answer that lets playback reach status 3.
        p.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Support.idleUntil(() -> player.getStatus() == 3);
    }

    @Test
    public void withoutAPlayUrlTheScreenSaysSoAndCloses() {
        // A screen that finishes in onCreate goes straight to onDestroy, as on a device.
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, new Intent()
                .putExtra("appkey", "k").putExtra("accesstoken", "t").putExtra("url", "")).create();
        // With an empty url, create already shows this toast and marks the activity finishing.
        assertEquals("appkey,accesstoken or playUrl is null", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        c.destroy();
    }
}
