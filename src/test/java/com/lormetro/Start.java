/*
 * Drives the app from launch to its main screen under Robolectric and saves a PNG of each screen.
 * start opens the package's launch intent and advances the main looper so that the next screen
 * starts. It then turns the guide to its last page, taps enter, and waits for the main list to
 * fill from the backend before the last capture. open builds and fully sets up whichever activity
 * an intent names. shot lays out and draws a window at the display's size into target/screens.
 */
package com.lormetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lormetro.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; asserts nothing): starts the backend stand-in, launches the app from its
 * LAUNCHER activity under Robolectric, walks splash, guide and main screen, and writes a PNG of each
 * screen to target/screens/. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Started first, so requests made by the screens below have a server to reach.
        BackendStub.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Resolves whichever activity the manifest marks as launcher, so the walk follows manifest
        // changes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        shot(screen, "1-welcome");
        // Moves the main looper's clock forward 3 s so delayed work due by then runs. The next
        // screen must be started by then; otherwise getNextStartedActivity gives null and open
        // throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = open(shadowOf(app).getNextStartedActivity());
        shot(screen, "2-guide");
        ViewPager guide = (ViewPager) screen.findViewById(R.id.viewPager);
        // Turns the guide to its last page before tapping enter; the index comes from the
        // adapter's page count.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        screen.findViewById(R.id.btn_enter).performClick();
        final Activity main = open(shadowOf(app).getNextStartedActivity());
        // Polls until the list has an adapter with at least one row. The rows come from network
        // replies, so a single idle is not enough.
        Support.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView farms = (ListView) main.findViewById(R.id.listView);
                return farms.getAdapter() != null && farms.getAdapter().getCount() > 0;
            }
        });
        // More looper time, a real pause for worker threads and another idle let late replies
        // reach the main thread before the capture.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        shot(main, "3-main");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name so that any activity an intent names can be built. An intent
        // without an explicit component throws here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is ready to
        // draw.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out at exactly the display's size. 360 x 640 dp at
        // xhdpi (density 2) gives 720 x 1280 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates target/screens relative to the working directory; an existing folder is left as
        // it is.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
