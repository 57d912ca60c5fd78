/*
 * Robolectric tests for DeliverFoodActivity, the delivery task screen, against the stub backend.
 * start logs in farmer 1005, resets Bimp's static photo state, registers the Images provider
 * holding two temporary JPEGs, opens task 5001 and waits for it to load. addLogistics and
 * returnLogistics work as a pair through the toEntry field: the first opens the entry screen the
 * app asked for, and the second must follow to confirm it and hand its result back. The tests
 * cover a door entry filled by the QR scanner plus a city entry, album and gallery photo handling,
 * and refusal without photos. One test pre-seeds an entry of another type through the stub.
 */
package com.lormetro.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.third.ninephotos.activity.AlbumActivity;
import com.lormetro.third.ninephotos.activity.GalleryActivity;
import com.lormetro.third.ninephotos.util.Bimp;
import com.lormetro.third.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery task: logistics by door (with the scanner) and by city, photos, submit. */
@RunWith(RobolectricTestRunner.class)
public class DeliverFoodActivityTest {

    /**
     * Holds the JPEGs that the Images provider lists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aDeliveryWithScannedAndCityLogisticsAndAPhotoCompletesTheTask() throws Exception {
        ActivityController<DeliverFoodActivity> c = start();
        DeliverFoodActivity deliver = c.get();
        ((RadioGroup) deliver.findViewById(R.id.radioGroup)).check(R.id.door);
        DoorActivity door = (DoorActivity) addLogistics(deliver, DoorActivity.class);
        door.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult toScan = next(door, CaptureActivity.class);
        // Registers camera 0 so that both the scanner and the Camera.open below find a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScan.intent).setup().get();
        // The test opens the camera itself only to read the preview size, so the frame it builds
        // matches what the scanner expects.
        Camera camera = Camera.open();
        scanner.onPreviewFrame(qrFrame("SF1234567890", camera.getParameters().getPreviewSize()), camera);
        // Decoding happens off the preview callback; the scanner finishes once it has read the
        // code.
        Support.idleUntil(scanner::isFinishing);
        // Passes the scanner's result to the door screen as if it had returned, filling the number
        // field.
        shadowOf(door).receiveResult(toScan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("SF1234567890", ((EditText) door.findViewById(R.id.number)).getText().toString());
        returnLogistics(deliver, door);

        ((RadioGroup) deliver.findViewById(R.id.radioGroup)).check(R.id.city);
        CityActivity city = (CityActivity) addLogistics(deliver, CityActivity.class);
        ((EditText) city.findViewById(R.id.endCity)).setText("北京");
        returnLogistics(deliver, city);
        // One row per confirmed entry: door, then city.
        assertEquals(2, ((ListView) deliver.findViewById(R.id.listView)).getAdapter().getCount());

        // Two photos from the album, one deleted in the gallery.
        GridView photos = deliver.findViewById(R.id.nineGridView);
        // Position 0 is the add tile while no photos exist; its popup's Photo entry opens
        // AlbumActivity.
        photos.performItemClick(null, 0, 0);
        Support.latestPopup().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // The delivery screen is paused and stopped while the album runs, as on a device;
        // restarting and resuming lets it pick up Bimp's new images.
        c.pause().stop();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, next(deliver, AlbumActivity.class).intent).setup().get();
        GridView images = album.findViewById(R.id.album_grid);
        images.performItemClick(null, 0, 0);
        images.performItemClick(null, 1, 1);
        album.findViewById(R.id.album_ok).performClick();
        c.restart().resume();
        // Bimp.max reaches 2 once both chosen images are loaded.
        Support.idleUntil(() -> Bimp.max == 2);
        // Three items: two photos plus the add tile.
        assertEquals(3, photos.getAdapter().getCount());
        // With photos present, position 0 is a photo, and tapping it opens GalleryActivity.
        photos.performItemClick(null, 0, 0);
        c.pause().stop();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next(deliver, GalleryActivity.class).intent).setup().get();
        // Deletes the shown image, leaving one photo for the submit.
        gallery.findViewById(R.id.gallery_delete).performClick();
        c.restart().resume();

        deliver.findViewById(R.id.okTask).performClick();
        Support.idleUntil(deliver::isFinishing);
        // 10 is the result code the screen sets after a successful submit.
        assertEquals(10, shadowOf(deliver).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject task = new JSONObject(Support.get("api/getDelivery?uid=1005&id=5001"));
        // The stub records the task as done with one photo and the two logistics entries in the
        // order they were added.
        assertEquals(1, task.getInt("status"));
        assertEquals(1, task.getJSONArray("photos").length());
        JSONArray express = task.getJSONArray("farmExpress");
        assertEquals("SF1234567890", express.getJSONObject(0).getString("expressNo"));
        assertEquals("北京", express.getJSONObject(1).getString("endCity"));
    }

    @Test
    public void aFormWithoutPhotosIsRefusedAndOnlyBackLeaves() throws Exception {
        DeliverFoodActivity deliver = start().get();
        // A city entry confirmed with no fields filled still adds a row; the refusal comes from
        // the missing photos and description.
        returnLogistics(deliver, addLogistics(deliver, CityActivity.class));
        deliver.findViewById(R.id.okTask).performClick();
        assertEquals("请完善描述或上传图片", ShadowToast.getTextOfLatestToast());

        // Keys other than back are not consumed; back is consumed and finishes the screen.
        assertFalse(deliver.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(deliver.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(deliver.isFinishing());
    }

    @Test
    public void aLogisticsEntryOfAnotherTypeTakesTheShortRowAndMoreCanBeAdded() throws Exception {
        // Used only for the backend and login; the activity it opens is not used further.
        start();
        // Seeds task 5001 through the stub with one logistics entry of type 2, URL-encoded as a
        // JSON array, so the reopened screen starts with it.
        Support.get("api/overDeliveryTask?id=5001&details=x&logistList=" + URLEncoder.encode("[{\"type\": 2, \"company\": \"自提\"}]", "UTF-8"));
        DeliverFoodActivity deliver = Robolectric.buildActivity(DeliverFoodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeliverFoodActivity.class).putExtra("taskId", "5001")).setup().get();
        // Support.rows is given the expected row count: 1 for the seeded entry, 2 after one more
        // is added.
        ListView list = Support.rows((ListView) deliver.findViewById(R.id.listView), 1);
        returnLogistics(deliver, addLogistics(deliver, CityActivity.class));
        Support.rows(list, 2);
        // The type-2 entry's company shows in the first row.
        assertEquals("自提", Support.text(list, 0, R.id.company));
    }

    /** Farmer 1005 opens task 5001 as toStartTask(4, "5001") does; two images in the album. */
    private ActivityController<DeliverFoodActivity> start() throws Exception {
        Support.backend();
        Support.login("1005", false);
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        // Registers Images under the "media" authority, which MediaStore uris use, and fills its
        // paths after creation, before any query.
        Robolectric.buildContentProvider(Images.class).create("media").get().paths = new String[]{image("a.jpg"), image("b.jpg")};
        ActivityController<DeliverFoodActivity> c = Robolectric.buildActivity(DeliverFoodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeliverFoodActivity.class).putExtra("taskId", "5001")).setup();
        TextView taskId = c.get().findViewById(R.id.taskId);
        // The taskId view shows "1001" only after the task details arrive.
        Support.idleUntil(() -> "1001".equals(taskId.getText().toString()));
        return c;
    }

    /** The device's images as AlbumActivity reads them. */
    public static class Images extends ContentProvider {
        String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                c.addRow(new Object[]{path});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private String image(String name) throws Exception {
        return Support.jpeg(tmp.newFile(name)).getPath();
    }

    /** The activity just started, of the given class. */
    private static ShadowActivity.IntentForResult next(Activity from, Class<?> target) {
        ShadowActivity.IntentForResult r = Support.startedForResult(from);
        assertEquals(target.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    /**
     * Set by addLogistics and read by returnLogistics; each add overwrites it, so the two must
     * alternate.
     */
    private ShadowActivity.IntentForResult toEntry;

    /** Taps "add logistics" and opens the entry screen the app asks for. */
    private Activity addLogistics(DeliverFoodActivity deliver, Class<? extends Activity> entry) {
        deliver.findViewById(R.id.addLogist).performClick();
        toEntry = next(deliver, entry);
        return Robolectric.buildActivity(entry, toEntry.intent).setup().get();
    }

    /** Confirms the entry screen and hands its result back. */
    private void returnLogistics(DeliverFoodActivity deliver, Activity entry) {
        // sureAdd sets the entry screen's result and finishes it; that result is then delivered to
        // the delivery screen.
        entry.findViewById(R.id.sureAdd).performClick();
        shadowOf(deliver).receiveResult(toEntry.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
    }

    /** An NV21 preview frame showing a QR code of the text. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The QR matrix is drawn at the full preview size, one module pixel per frame pixel.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by half as many chroma bytes; for 640×480
        // that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written: dark modules 0, light 0xff; the chroma bytes
                // stay zero.
                frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        return frame;
    }
}
