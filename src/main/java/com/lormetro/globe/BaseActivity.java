package com.lormetro.globe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the screens: owns the one Volley request queue that screens and their fragments use.
 */
public class BaseActivity extends AppCompatActivity {
    public static RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
    }
}
