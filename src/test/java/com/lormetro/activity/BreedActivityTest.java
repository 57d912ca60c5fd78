/*
 * Robolectric tests for the farmer's task report screens, BreedActivity and its subclass
 * SeedTaskActivity, against the stub backend. start logs in farmer 1005, resets Bimp's static
 * photo state, opens the screen with a taskId extra and waits until the task has loaded. report
 * writes the remark, adds one camera photo through the nine-photo grid's add tile, submits and
 * waits for the screen to finish with result code 10. Each test then reads the plant's details
 * back from the stub to see what the report changed.
 */
package com.lormetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.third.ninephotos.util.Bimp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lormetro.Support.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The farmer's breeding and sowing task reports. */
@RunWith(RobolectricTestRunner.class)
public class BreedActivityTest {

    @Test
    public void aBreedingReportWithAPhotoReachesThePlantsGrowthRecord() throws Exception {
        BreedActivity breed = start(BreedActivity.class, "6001");
        GridView types = breed.findViewById(R.id.typeGridView);
        // The taps end on position 0; the growth record below reads back type 3 for this sequence.
        types.performItemClick(null, 0, 0);
        types.performItemClick(null, 1, 1);
        types.performItemClick(null, 0, 0);
        report(breed, "已浇水");
        // Task 6001's report shows up as the first growth record of plant 3003.
        JSONObject record = new JSONObject(Support.get("api/getPlantsDetails?wid=1001&id=3003"))
                .getJSONArray("growthDetails").getJSONObject(0);
        assertEquals(3, record.getInt("type"));
        // The single camera photo from report is the record's only file.
        assertEquals(1, record.getJSONArray("farmPlantingMsgFile").length());
    }

    @Test
    public void aSowingReportIsRefusedIncompleteAndMarksThePlantSownWhenComplete() throws Exception {
        SeedTaskActivity seed = start(SeedTaskActivity.class, "6002");
        assertEquals("播种任务", text(seed, R.id.taskTitle));
        ((GridView) seed.findViewById(R.id.typeGridView)).performItemClick(null, 0, 0);
        seed.findViewById(R.id.okTask).performClick();
        assertEquals("请选择作业类型、完善描述并上传图片", ShadowToast.getTextOfLatestToast());
        report(seed, "已播种");
        JSONObject plant = new JSONObject(Support.get("api/getPlantsDetails?wid=1001&id=3001"));
        // A complete sowing report moves plant 3001 to status "2" and adds a growth record of type
        // 1.
        assertEquals("2", plant.getJSONObject("plantsDetails").getString("plantsStatus"));
        assertEquals(1, plant.getJSONArray("growthDetails").getJSONObject(0).getInt("type"));
    }

    /** Farmer 1005 opens a task as the task page's toStartTask(1 or 2, id) does. */
    private static <T extends BreedActivity> T start(Class<T> screen, String taskId) {
        Support.backend();
        Support.login("1005", false);
        // Bimp's list and max are static and outlive each test, so they are cleared first or
        // photos from an earlier test would be counted.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        // The shadow environment reports external storage as mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        T task = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("taskId", taskId)).setup().get();
        // plantsName is filled only once the task details arrive from the stub.
        Support.idleUntil(() -> !text(task, R.id.plantsName).isEmpty());
        return task;
    }

    /** Writes the remark, adds a camera photo through the add tile and submits. */
    private static void report(BreedActivity task, String remark) {
        ((EditText) task.findViewById(R.id.remark)).setText(remark);
        GridView photos = task.findViewById(R.id.nineGridView);
        // With no photos yet, position 0 is the add tile, which opens the chooser popup.
        photos.performItemClick(null, 0, 0);
        Support.latestPopup().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(task).getNextStartedActivityForResult();
        // The camera result carries an 8×8 bitmap in the "data" extra, the form a camera thumbnail
        // takes.
        shadowOf(task).receiveResult(shot.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Two items: the new photo plus the add tile.
        assertEquals(2, photos.getAdapter().getCount());
        task.findViewById(R.id.okTask).performClick();
        Support.idleUntil(task::isFinishing);
        // 10 is the result code the screen sets on a successful submit.
        assertEquals(10, shadowOf(task).getResultCode());
    }
}
