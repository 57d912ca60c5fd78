/*
 * Runs MainActivity's home tab and checks its banners, tiles, farm list, version-check dialogs and
 * buttons. start logs a user in, creates the activity, hooks a listener into the shared Volley
 * queue, runs the rest of the lifecycle and keeps the home tab's view. waitFor then idles until a
 * given URL has finished, and tap clicks a home view and takes the intent it started. After each
 * test the listener is removed and the activity paused.
 */
package com.lormetro.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.GardenDetailsActivity;
import com.lormetro.activity.GreenHourseDetailActivity;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.ReceiveFoodActivity;
import com.lormetro.activity.WebActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.activity.WeiXinLoginActivity;
import com.lormetro.adapter.HomeFarmAdapter;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.DownloadUtil;
import com.lormetro.tools.Utils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, update, island dialog, home buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Synchronized because queue callbacks fill it while the polling loop reads it.
     */
    private final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records the URL of every finished request, whether it succeeded or failed, so a test can
     * wait on a request even when it changes nothing visible.
     */
    private final RequestQueue.RequestFinishedListener<Object> recorder = new RequestQueue.RequestFinishedListener<Object>() {
        @Override
        public void onRequestFinished(Request<Object> request) {
            finished.add(request.getUrl());
        }
    };
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View home;

    private void start(String uid, boolean bound) {
        Support.backend();
        Support.login(uid, bound);
        controller = Robolectric.buildActivity(MainActivity.class).create();
        // Hooked in between create and start, so requests issued by the later lifecycle steps are
        // recorded.
        BaseActivity.mQueue.addRequestFinishedListener(recorder);
        main = controller.start().postCreate(null).resume().visible().get();
        home = Support.tab(main, HomeFragment.class);
    }

    @After
    public void stop() {
        BaseActivity.mQueue.removeRequestFinishedListener(recorder);
        controller.pause();
    }

    private void waitFor(final String url) {
        Support.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.contains(url);
            }
        });
    }

    /**
     * Returns null if the click started nothing.
     */
    private Intent tap(int id) {
        home.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, String url, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void homeShowsIndexBannersTilesAndFarmsAndEachTapOpensItsPage() throws Exception {
        start("", false);
        waitFor(Url.index);
        ViewPager banners = (ViewPager) home.findViewById(R.id.viewpager);
        // Two indicator dots, one for each of the two banners.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.indicator)).getChildCount());
        List<String> opened = new ArrayList<>();
        // The pager's children need not be in banner order, so each banner's title and URL are
        // collected and sorted before comparing.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            opened.add(web.getStringExtra("title") + " " + web.getStringExtra("url"));
        }
        Collections.sort(opened);
        assertEquals("[发现好菜园 " + Url.find + ", 开春种菜季 " + Url.baseUrl + "html/news.html]", opened.toString());

        assertTrue(Support.text(home, R.id.text_1).endsWith("+直播图像"));
        assertOpens(WebNoTitleBarActivity.class, Url.searchCxe + "2", tap(R.id.image_2_2));
        // For a guest, the tile tap also sends a statistics request with type=3 and an empty uid,
        // and waiting on it proves the request was sent.
        waitFor(Url.statistical + "type=3&uid=");

        ListView farms = (ListView) home.findViewById(R.id.listView);
        List<Intent> taps = new ArrayList<>();
        // Each farm row is inflated fresh and its image clicked. Rows 0 to 3 open choose area,
        // garden details with pageId 11, the greenhouse view with pid 1 and an ezopen URL, and the
        // find page.
        for (int i = 0; i < farms.getAdapter().getCount(); i++) {
            farms.getAdapter().getView(i, null, farms).findViewById(R.id.bg_iamge).performClick();
            taps.add(shadowOf(main).getNextStartedActivity());
        }
        assertEquals(ChooseAreaActivity.class.getName(), taps.get(0).getComponent().getClassName());
        assertEquals(GardenDetailsActivity.class.getName(), taps.get(1).getComponent().getClassName());
        assertEquals("11", taps.get(1).getStringExtra("pageId"));
        assertEquals(GreenHourseDetailActivity.class.getName(), taps.get(2).getComponent().getClassName());
        assertEquals("1", taps.get(2).getStringExtra("pid"));
        assertTrue(taps.get(2).getStringExtra("url").startsWith("ezopen://"));
        assertOpens(WebNoTitleBarActivity.class, Url.find, taps.get(3));
        // A row built by hand with a null linkUrl and appPage 1 still opens ChooseAreaActivity
        // from appPage alone.
        new HomeFarmAdapter(main, Collections.singletonList(Url.baseUrl + "img/cnjp-1.png"), new JSONArray("[{\"linkUrl\": null, \"appPage\": 1}]"))
                .getView(0, null, farms).findViewById(R.id.bg_iamge).performClick();
        assertEquals(ChooseAreaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedToTheEndThenInstallShows() throws Exception {
        start("", false);
        // The update offer appears on its own after start, so the test only waits for a dialog
        // with that text.
        Support.idleUntil(() -> !Support.dialogsSaying("发现新版本").isEmpty());
        Support.dialogsSaying("发现新版本").get(0).findViewById(R.id.sure).performClick();
        // Tapping sure opens the download dialog, which shows its install button once the download
        // ends.
        final Dialog upload = Support.dialogsSaying("正在下载新版本").get(0);
        Support.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.findViewById(R.id.install).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("100%", Support.text(upload.findViewById(R.id.progress)));
        // The whole download must be on disk, so the file length is compared with 262144 bytes.
        assertEquals(262144, new File(DownloadUtil.isExistDir("lormetroUpdate"), "lormetro-2.apk").length());
        // The stand-in's file is no APK signed like this app: the installer is not started.
        upload.findViewById(R.id.install).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSameVersionOffersNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting this package's versionCode to 2 before start makes the installed version equal
        // to the one offered, so no dialog may appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        start("", false);
        // Waiting for the version request to finish makes sure the check has run before asserting
        // that no dialog was shown.
        waitFor(Url.getVersion);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aUserWithLandIsAskedToGrowAndSentToGrowVegetables() {
        start("1001", true);
        Support.idleUntil(() -> !Support.dialogsSaying("您已经拥有土地了，快去种菜吧！").isEmpty());
        Support.dialogsSaying("您已经拥有土地了，快去种菜吧！").get(0).findViewById(R.id.sure).performClick();
        Intent grow = shadowOf(main).getNextStartedActivity();
        assertEquals(GrowVegesActivity.class.getName(), grow.getComponent().getClassName());
        GrowVegesActivity screen = Robolectric.buildActivity(GrowVegesActivity.class, grow).setup().get();
        // The intent from the land dialog opens GrowVegesActivity with its main tab selected.
        assertTrue(screen.findViewById(R.id.tab_main).isSelected());
    }

    @Test
    public void homeButtonsOpenChooseAreaGrowReceiveUserCenterAndNews() {
        start("1001", true);
        // Uid 1001 is logged in and bound, so none of these buttons is gated.
        assertEquals(ChooseAreaActivity.class.getName(), tap(R.id.toChooseArea).getComponent().getClassName());
        assertEquals(GrowVegesActivity.class.getName(), tap(R.id.toGrowFoods).getComponent().getClassName());
        assertEquals(ReceiveFoodActivity.class.getName(), tap(R.id.toReceiveFoods).getComponent().getClassName());
        assertOpens(WebNoTitleBarActivity.class, Url.usercenter + "1001", tap(R.id.userCenter));
        assertOpens(WebNoTitleBarActivity.class, Url.news + "1001", tap(R.id.toNews));
    }

    @Test
    public void receiveUserCenterAndNewsAskForLoginThenForPhoneBinding() {
        start("", false);
        // Receive food, user center and news are the buttons gated first on login and then on
        // phone binding.
        int[] gated = {R.id.toReceiveFoods, R.id.userCenter, R.id.toNews};
        for (int id : gated) {
            assertEquals(WeiXinLoginActivity.class.getName(), tap(id).getComponent().getClassName());
        }
        // With a uid but no binding, each gated button opens the phone-binding page for that uid.
        Utils.saveStrToSp(main, "uid", "1002");
        for (int id : gated) {
            Intent bind = tap(id);
            assertOpens(WebActivity.class, Url.informal01 + "1002", bind);
            assertEquals("绑定手机号", bind.getStringExtra("title"));
        }
    }
}
