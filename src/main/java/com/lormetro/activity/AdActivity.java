/*
 * Shows a splash whose skip button is labelled with the seconds left. A main-thread Handler counts
 * down once a second and opens MainActivity when the count reaches zero; a tap on the button opens
 * it at once. Both paths go through enterMain, whose flag lets the hand-over happen only once.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lormetro.R;

/**
 * Splash shown on later launches: counts down a few seconds (or is skipped), then enters MainActivity.
 */
public class AdActivity extends AppCompatActivity {

    private static final int SECONDS = 3;

    private final Handler handler = new Handler();
    private TextView skip;
    private int left = SECONDS;
    /**
     * Set by enterMain so that a tap and the last tick cannot both start MainActivity.
     */
    private boolean entered = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Starting from 3, the label reads 跳过 2 after one second and 跳过 1 after two; the third
            // tick reaches 0 and enters MainActivity.
            left--;
            if (left <= 0) {
                enterMain();
            } else {
                skip.setText("跳过 " + left);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        skip = (TextView) findViewById(R.id.skip);
        skip.setText("跳过 " + left);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMain();
            }
        });
        handler.postDelayed(tick, 1000);
    }

    private void enterMain() {
        if (entered) {
            return;
        }
        entered = true;
        handler.removeCallbacks(tick);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so it cannot run after the screen is gone.
        handler.removeCallbacks(tick);
    }
}
