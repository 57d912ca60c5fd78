/*
 * Shows the cart web page inside a WebView and lets that page open further pages. onCreateView
 * binds the views and calls webViewSet, which configures the WebView, sets a uid cookie for
 * Url.landCart and loads that URL. setListener makes MainActivity call webViewSet again whenever
 * the shop is selected, which reloads the page. Pages call back through WebAppInterface, exposed
 * to JavaScript as "android"; its myOpen opens a path under Url.baseUrl in WebNoTitleBarActivity.
 * The host activity must be a MainActivity.
 */
package com.lormetro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lormetro.R;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

public class ShopCarFragment extends Fragment {
    private WebView webView;
    private RelativeLayout rel_gif;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("购物车页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("购物车页面");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_car, container, false);
        rel_gif = (RelativeLayout) view.findViewById(R.id.rel_gif);

        webView = (WebView) view.findViewById(R.id.webView);
        webViewSet();
        setListener();
        return view;
    }

    private void setListener() {
        ((MainActivity)getActivity()).setOnShopSelectedkLitener(new MainActivity.OnShopSelectedkLitener() {
            @Override
            public void onShopSelected() {
                webViewSet();
            }
        });
    }

    private void webViewSet() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.requestDisallowInterceptTouchEvent(true);//通知parentView不要拦截相应事件
                // Returning false lets the WebView still handle the touch itself after it asks the
                // parent not to intercept.
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Pages reach this object's methods marked @JavascriptInterface as window.android.
        webView.addJavascriptInterface(new WebAppInterface(), "android");
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 页面缩放至适应屏幕宽度
        webSettings.setLoadWithOverviewMode(true);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // The cache mode is chosen once per setup, from the network state at that moment.
        if (Utils.isNetworkConnected(getActivity())) {
            //有网络时不使用缓存，无网络时优先使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this same WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageStarted shows the overlay and this method hides it, so the overlay covers
                // each page load, including followed links.
                rel_gif.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rel_gif.setVisibility(View.VISIBLE);
            }

        });
        CookieManager cm = CookieManager.getInstance();
        // Clears every cookie in the WebView store before setting only the uid cookie for the cart
        // URL.
        cm.removeAllCookie();
        cm.setCookie(Url.landCart, "uid=" + Utils.getStrFromSp(getActivity(), "uid"));
        // 加载远程网页
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(Url.landCart);
            }
        });
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void myOpen(String address) {
            Log.e("asdsada", "asfdsafsdf");
            // address is treated as a path relative to baseUrl. The result opens only if its parsed
            // host still equals baseUrl's host, ignoring case.
            String target = Url.baseUrl + address;
            if (!isSameHost(target, Url.baseUrl)) {
                return;
            }
            Intent intent = new Intent(getActivity(), WebNoTitleBarActivity.class);
            intent.putExtra("url", target);
            startActivityForResult(intent, 0);
        }

        /**
         * Compares the parsed hosts without regard to case; a null host for url gives false, and a
         * null base host also gives false because equalsIgnoreCase(null) returns false.
         */
        private boolean isSameHost(String url, String base) {
            String host = Uri.parse(url).getHost();
            String baseHost = Uri.parse(base).getHost();
            return host != null && host.equalsIgnoreCase(baseHost);
        }
    }
}
