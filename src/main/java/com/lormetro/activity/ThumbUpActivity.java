/*
 * Loads the vegetable details web page by appending the "foodId" extra to Url.plantsDetails. The
 * plant button is shown only when the caller asks for it, and tapping it sends the caller's two
 * indices back as the result.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormetro.R;
import com.lormetro.globe.Url;

/**
 * Details page of one vegetable (extra "foodId"). With "isClick" true the "种植" button returns
 * result 10 with the "position" and "indexBig" it was given, so the grow page adds one plant.
 */
public class ThumbUpActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumb_up);
        findViewById(R.id.rel_back).setOnClickListener(this);
        View toPlant = findViewById(R.id.toPlant);
        toPlant.setOnClickListener(this);
        toPlant.setVisibility(getIntent().getBooleanExtra("isClick", false) ? View.VISIBLE : View.GONE);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on, and the WebViewClient keeps link navigation inside this WebView
        // instead of handing it to an outside browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Url.plantsDetails + getIntent().getStringExtra("foodId"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.toPlant:
                Intent data = new Intent();
                // If the caller did not pass these extras, both come back as -1.
                data.putExtra("position", getIntent().getIntExtra("position", -1));
                data.putExtra("indexBig", getIntent().getIntExtra("indexBig", -1));
                setResult(10, data);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView once the screen ends releases its resources.
        webView.destroy();
    }
}
