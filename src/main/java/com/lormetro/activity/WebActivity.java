package com.lormetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

/**
 * A web page under a title bar: extras "title" (shown in the bar) and "url" (loaded, JavaScript on).
 * Its JS bridge {@code android}, given to the backend's pages only, lets the bind-phone page hand the bound user back to the screen that
 * opened it (see {@link WebAppInterface#phoneBound()}).
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.rel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            // The cart page knows the user by the uid cookie, as on the basket tab; outside pages get
            // neither the cookie nor the bridge.
            if (url.startsWith(Url.baseUrl)) {
                webView.addJavascriptInterface(new WebAppInterface(), "android");
                CookieManager.getInstance().setCookie(url, "uid=" + Utils.getStrFromSp(this, "uid"));
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Bridge object exposed to page JavaScript. Its methods run on a WebView background thread,
     * not on the UI thread.
     */
    public class WebAppInterface {
        /** Called by the bind-phone page once the phone is bound: the user counts as bound from now on. */
        @JavascriptInterface
        public void phoneBound() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.saveBooleanToSp(WebActivity.this, "isrealname", true);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
