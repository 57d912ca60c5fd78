/*
 * Robolectric tests reach the video screen through the web screen's goHistoryVideo bridge call. A
 * given URL is set on the VideoView and started; an empty one shows a toast and finishes the
 * screen. fromPage builds the web screen with create only, calls the bridge registered as android,
 * and returns the intent it started for VideoActivity.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.lormetro.R;
import com.lormetro.globe.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's recorded video plays; without one the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private static Intent fromPage(String playUrl) {
        Intent page = new Intent().putExtra("url", Url.baseUrl + "html/collect.html");
        // Created only: Robolectric's WebView history throws where a device's returns null (onResume).
        WebNoTitleBarActivity web = Robolectric.buildActivity(WebNoTitleBarActivity.class, page).create().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        ((WebNoTitleBarActivity.WebAppInterface) shadowOf(view).getJavascriptInterface("android")).goHistoryVideo(playUrl);
        Intent video = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        return video;
    }

    @Test
    public void theRecordedVideoOfThePageIsPlayed() {
        String file = Url.baseUrl + "files/pick-7001.mp4";
        // The URL passed to the bridge reaches the VideoView unchanged, and after setup the view
        // is in the START state.
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, fromPage(file)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) v.findViewById(R.id.videoView));
        assertEquals(file, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void withoutAVideoTheScreenSaysSoAndCloses() {
        // Only create runs here, yet with an empty URL the screen has already shown its toast and
        // is finishing.
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, fromPage("")).create().get();
        assertEquals("暂无相关视频", ShadowToast.getTextOfLatestToast());
        assertTrue(v.isFinishing());
    }
}
