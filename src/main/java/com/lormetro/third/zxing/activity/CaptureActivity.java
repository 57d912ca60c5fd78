/*
 * Opens the camera in onResume and starts the preview once both the camera and the surface exist,
 * whichever comes last. Each frame comes from a one-shot callback and is decoded on a separate
 * thread. The result is posted back to the main thread, which either returns the text and finishes
 * or asks for the next frame. onPause releases the camera and quits the decode thread, and
 * onResume recreates both.
 */
package com.lormetro.third.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lormetro.R;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫: camera preview whose frames are decoded with zxing; the first code found is returned
 * in extra "qr_scan_result" with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Records the surface's state because surfaceCreated can arrive before or after onResume has
     * opened the camera.
     */
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler mainHandler;
    /**
     * One reader is reused for every frame; it runs only on the decode thread, one frame at a
     * time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.rel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        mainHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If there is no camera or opening fails, a toast shows and the screen closes.
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before the camera is stopped and released, and camera is set
            // to null, which the result runnable checks.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The screen is fixed to portrait, so the preview is turned 90 degrees; this does not
            // turn the frame data, which is why decode rotates it.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Only one frame is delivered; the next is asked for only after this frame's decode
            // has finished.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (camera == null || decodeHandler == null || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    /**
     * Runs on the decode thread. The preview is NV21 (luminance first) in the sensor's landscape
     * orientation; it is turned upright to match the portrait screen, so barcodes held level on
     * screen are read across.
     */
    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the luminance plane, are copied. Source pixel (x, y)
        // goes to row x, column height-1-y of an image height wide and width tall, a clockwise
        // quarter turn. With width 4 and height 2, pixel (0,0) lands at index 1 and (3,1) at index
        // 6.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        // Width and height are swapped here to describe the rotated image, and the crop covers all
        // of it.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // nothing in this frame
        } finally {
            // Reset after every attempt, whether a code was found or not, so no state carries into
            // the next frame.
            reader.reset();
        }
        final Result found = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result can arrive after onPause has released the camera; the null check drops
                // it then.
                if (camera == null) {
                    return;
                }
                if (found != null) {
                    Intent intent = new Intent();
                    intent.putExtra("qr_scan_result", found.getText());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    camera.setOneShotPreviewCallback(CaptureActivity.this);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                startPreview();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }
}
