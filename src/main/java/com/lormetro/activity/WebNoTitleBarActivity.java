/*
 * Shows a full-screen WebView page given by the "url" intent extra, seeds its cookies from shared
 * preferences, and exposes a JavaScript bridge named "android" that lets the page drive native
 * navigation, sharing, payment screens, version checks and video playback. onCreate creates the
 * Tencent client and share listener, then webViewSet configures the WebView, writes the cookies
 * and loads the page. webViewSet runs again after a login result (request 111), and cookies are
 * rewritten on resume while the current page contains "searchCxe". Back presses, from the hardware
 * key or from the page's onBack call, are posted to the WebView and resolved from the current
 * page's file name. Before playing video, the activity may wait for runtime permissions; the names
 * still pending are kept as a semicolon-joined string under the "permissionz" preference and
 * trimmed as grants arrive.
 */
package com.lormetro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.BaseApp;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;
import com.lormetro.tools.DownloadUtil;
import com.lormetro.tools.TencentListener;
import com.lormetro.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Volley queue mQueue used by getAccessToken and versionCheck is not declared here, so it is
 * inherited through BaseActivity.
 */
public class WebNoTitleBarActivity extends BaseActivity {

    /**
     * Holds the starting address from the "url" extra. It is the domain for every setCookie call
     * and the page loaded by webViewSet and onResume, even after the user has navigated elsewhere.
     */
    private String url;

    /**
     * Created once in onCreate and used only by the QQ and Qzone share methods.
     */
    private Tencent mTencent;
    /**
     * Receives the results of the QQ and Qzone shares started from the share popup.
     */
    private TencentListener tencentListener;
    /**
     * The single WebView of this screen. The bridge, the back handling and the share popups all
     * act on it, and onDestroy destroys it.
     */
    private WebView webView;

    //gif
    private RelativeLayout rel_gif;


    /**
     * Set to true only after webViewSet has assigned cookieManager, so onResume can reuse the
     * manager without a null check.
     */
    private boolean isOpen = false;
    /**
     * Kept after webViewSet so onResume can rewrite the same cookie set without fetching the
     * instance again.
     */
    private CookieManager cookieManager;
    // 等待权限结果时要播放的视频
    private String playUrl, vId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, and webView must be assigned
        // before webViewSet runs, because webViewSet uses it directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_no_title_bar);
        rel_gif = (RelativeLayout) findViewById(R.id.rel_gif);
        // The loading overlay is hidden here, and no other code in this class changes its
        // visibility.
        rel_gif.setVisibility(View.GONE);
        // The animated loading image is attached even though its container starts hidden.
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into((ImageView) findViewById(R.id.gifImage));

        // On a new activity instance the field is always null, so one client is created per
        // instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("QQ_APP_ID", this);
        }
        tencentListener = new TencentListener(WebNoTitleBarActivity.this);

        // The address must be read before webViewSet, which uses it both as the cookie domain and
        // as the page to load.
        url = this.getIntent().getStringExtra("url");
        webView = (WebView) this.findViewById(R.id.webView);
        webViewSet();
    }

    /**
     * Returns the address of the WebView's current history entry by copying the back-forward list
     * and reading the item at its current index. If nothing has been committed yet, the index is
     * -1, getItemAtIndex returns null, and "" is returned. The back-handling code then falls
     * through to canGoBack or finish.
     */
    protected String getCurrentUrl() {
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        int index = mWebBackForwardList.getCurrentIndex();
        WebHistoryItem webHistoryItem = mWebBackForwardList.getItemAtIndex(index);
        if (webHistoryItem == null) return "";

        return webHistoryItem.getUrl();
    }

    /**
     * Configures the WebView, installs the bridge and clients, rewrites the cookies and loads url.
     * It runs from onCreate and again on every result for request 111, so each later call replaces
     * the clients, re-adds the "android" interface, clears and resets the cookies, and reloads the
     * starting address rather than the current page.
     */
    private void webViewSet() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for the page to call the "android" bridge methods at all.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The page reaches these methods as window.android. Calls arrive on the WebView's bridge
        // thread, not the main thread, so methods that touch views post their work to the UI
        // thread.
        webView.addJavascriptInterface(new WebAppInterface(), "android");

        // Wide viewport together with overview mode makes pages designed for a wider layout fit
        // the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        webSettings.setLoadsImagesAutomatically(true);

        //没网读缓存
        if (Utils.isNetworkConnected(this)) {
            // With a connection, the cache is bypassed so each load fetches fresh content. The
            // mode is chosen only when webViewSet runs and does not follow later connectivity
            // changes.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a substring test, so any address that contains the map host string
                // anywhere is loaded inside this WebView, for example one carrying it in a query
                // parameter.
                if (url.contains("http://map.baidu.com/")) {
                    view.loadUrl(url);
                    return true;
                }
                // Other sites go to the system, so they never load where the bridge is.
                if (Utils.openOutside(WebNoTitleBarActivity.this, url)) {
                    return true;
                }
                // The base WebViewClient returns false for this overload, so every remaining link
                // loads in this WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });

        // From here on, onResume may use cookieManager.
        isOpen = true;
        cookieManager = CookieManager.getInstance();
        // removeAllCookie clears the cookies of every site in the app's WebView store, not only
        // those for url, before the fixed set below is written again.
        cookieManager.removeAllCookie();
        // Each setCookie call adds one name=value pair for url. If the "cookies" extra is absent,
        // Java string concatenation writes the literal text "null" as its value.
        cookieManager.setCookie(url, "recommendCode=" + Utils.getStrFromSp(this, "recommendCode"));
        cookieManager.setCookie(url, "uid=" + Utils.getStrFromSp(this, "uid"));
        cookieManager.setCookie(url, "cookies=" + (this.getIntent().getStringExtra("cookies")));
        // Sends the app's version name to the page, so the server can tell which client build is
        // calling.
        cookieManager.setCookie(url, "version=" + (Utils.getVersionName(this)));
        cookieManager.setCookie(url, "picUrls=" + (Utils.getStrFromSp(this, "picUrls")));

        // onCreate and onActivityResult both run on the main thread, where runOnUiThread executes
        // the Runnable immediately, so the load starts right after the cookies are written.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);

            }
        });
    }

    /**
     * Shows a two-button popup that shares one fixed campaign message. The third constructor
     * argument, true, makes the popup focusable, so it takes touches and back presses until it is
     * dismissed.
     */
    private void showShare2() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout_share_weixin, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
        // Together with focusability, this lets a tap outside the popup dismiss it.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setContentView(contentView);

        // Each share button sends its request first and then dismisses the popup, so the message
        // is built while the popup is still showing.
        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toShareWx2();
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toShareCircle2();
                mPopWindow.dismiss();
            }
        });

        // Anchored to the bottom edge; with MATCH_PARENT width it spans the screen like a bottom
        // sheet.
        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shares a webpage link to the WeChat Moments timeline. The link is Url.bShare followed by the
     * stored uid, so each user shares a personalised address.
     */
    private void toShareCircle2() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = Url.bShare + Utils.getStrFromSp(this, "uid");
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = ("我正在参与6元抢购价值158元“绿色有机蔬菜”大礼包活动");
        msg.description = ("点击活动页面右下角为我助力；同时你也可以参与抢购！");
        // The launcher icon is decoded and scaled to 100x100 to keep the thumbnail inside the
        // request small.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is the type plus the current millisecond count, for example "webpage" followed
        // by the digits of System.currentTimeMillis(), so a response can be matched to its
        // request.
        req.transaction = buildTransaction2("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        BaseApp.mWxApi.sendReq(req);
    }

    /**
     * Same message and link as toShareCircle2, but it is sent to a single WeChat chat
     * (WXSceneSession) instead of the timeline.
     */
    private void toShareWx2() {

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = Url.bShare + Utils.getStrFromSp(this, "uid");
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = ("我正在参与6元抢购价值158元“绿色有机蔬菜”大礼包活动");
        msg.description = ("点击活动页面右下角为我助力；同时你也可以参与抢购！");

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction2("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        BaseApp.mWxApi.sendReq(req);
    }

    /**
     * Returns the current millisecond count, prefixed with type when type is non-null. It produces
     * the same result as buildTransaction.
     */
    private String buildTransaction2(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 开启视频播放界面
     */
    private void getAccessToken(final String playUrl, final String vId) {
        // With a null body, this Volley request is a GET to Url.getAccessToken. The response must
        // carry "AppKey" and "accessToken"; if either key is missing, getString throws, the
        // JSONException is printed, and no player opens.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.getAccessToken, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String AppKey;
                String accessToken;
                try {
                    AppKey = response.getString("AppKey");
                    accessToken = response.getString("accessToken");
                    // TextUtils.isEmpty is true for both null and "". So when this runs after the
                    // permission flow with no video ever stored, the token is fetched but nothing
                    // plays.
                    if (!TextUtils.isEmpty(playUrl)) {
                        //播放视频
                        PlayActivity.startPlayActivity(WebNoTitleBarActivity.this, AppKey, accessToken, playUrl, vId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures are only logged; the page gets no signal that playback
                // did not start.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the two-button WeChat popup for a caller-supplied packed string. The url parameter
     * shadows the field and is captured by both click handlers.
     */
    private void toCShare(String url) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout_share_weixin, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setContentView(contentView);

        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCShareWx(url);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCShareCircle(url);
                mPopWindow.dismiss();
            }
        });


        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void toCShareCircle(String urls) {
        // Both searches take the first "title". Without one, indexOf gives -1 and substring(0, -2)
        // throws StringIndexOutOfBoundsException, so no share happens.
        String surl = urls.substring(0, urls.indexOf("title") - 1);
        // The title ends at the last "&". If the description itself contains "&", part of the
        // content ends up in the title.
        String title = urls.substring(urls.indexOf("title") + 6, urls.lastIndexOf("&"));
        String content = urls.substring(urls.indexOf("content") + 8, urls.length());
        Log.e("adssa", surl + "---" + title + "---" + content);
        WXWebpageObject webpageObject = new WXWebpageObject();
        // surl is empty when "title" sits at index 1, for example "?title=A&content=B". In that
        // case the default Url.share link is shared.
        if (surl.equals("")) {
            webpageObject.webpageUrl = Url.share;
        } else {
            webpageObject.webpageUrl = surl;
        }

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = (title);
        msg.description = (content);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The non-2 builder is used here; it produces the same kind of tag as buildTransaction2.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        BaseApp.mWxApi.sendReq(req);
    }

    /**
     * Parses the string exactly as toCShareCircle does, but sends the result to a single chat
     * rather than the timeline.
     */
    private void toCShareWx(String urls) {
        String surl = urls.substring(0, urls.indexOf("title") - 1);
        String title = urls.substring(urls.indexOf("title") + 6, urls.lastIndexOf("&"));
        String content = urls.substring(urls.indexOf("content") + 8, urls.length());

        WXWebpageObject webpageObject = new WXWebpageObject();
        if (surl.equals("")) {
            webpageObject.webpageUrl = Url.share;
        } else {
            webpageObject.webpageUrl = surl;
        }

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = (title);
        msg.description = (content);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        BaseApp.mWxApi.sendReq(req);
    }

    /*
     * 分享的popWindow
     */
    private void showShare(String url) {
        // Inflates the four-target layout. Every target receives the same url, and each target
        // replaces an empty url with Url.share.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout_share, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setContentView(contentView);

        contentView.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toShareQQ(url);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toShareQzone(url);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toShareWx(url);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toShareCircle(url);
                mPopWindow.dismiss();
            }
        });

        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shares the fixed app title and slogan to the WeChat timeline. The url must be non-null,
     * because equals is called on it; an empty url falls back to Url.share.
     */
    private void toShareCircle(String url) {

        WXWebpageObject webpageObject = new WXWebpageObject();
        if (url.equals("")) {
            webpageObject.webpageUrl = Url.share;
        } else {
            webpageObject.webpageUrl = url;
        }

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = ("村小爱");
        msg.description = ("掌上田园，既开心又健康！");

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        BaseApp.mWxApi.sendReq(req);
    }

    /**
     * Same message as toShareCircle, sent to a single WeChat chat.
     */
    private void toShareWx(String url) {

        WXWebpageObject webpageObject = new WXWebpageObject();
        if (url.equals("")) {
            webpageObject.webpageUrl = Url.share;
        } else {
            webpageObject.webpageUrl = url;
        }

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = ("村小爱");
        msg.description = ("掌上田园，既开心又健康！");
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        BaseApp.mWxApi.sendReq(req);
    }

    /**
     * Qzone takes its images as a string list under "imageUrl", while toShareQQ passes a single
     * string under the same key. The Tencent client reports the outcome to tencentListener.
     */
    private void toShareQzone(String url) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "村小爱");
        params.putString("summary", "掌上田园，既开心又健康！");
        if (url.equals("")) {
            params.putString("targetUrl", Url.share);
        } else {
            params.putString("targetUrl", url);
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(Url.shareIcon);
        params.putStringArrayList("imageUrl", list);

        mTencent.shareToQzone(WebNoTitleBarActivity.this, params, tencentListener);
    }

    /**
     * Builds the QQ share bundle with the same fallback to Url.share for an empty url and the same
     * fixed title and summary as the other targets.
     */
    private void toShareQQ(String url) {
        final Bundle params = new Bundle();
        if (url.equals("")) {
            params.putString("targetUrl", Url.share);
        } else {

            params.putString("targetUrl", url);
        }
        params.putString("title", "村小爱");
        params.putString("imageUrl", Url.shareIcon);
        params.putString("summary", "掌上田园，既开心又健康！");
        params.putString("appName", "返回村小爱");

        mTencent.shareToQQ(WebNoTitleBarActivity.this, params, tencentListener);
    }

    /**
     * Tag builder for the url-based shares. An example result is "webpage" followed by the current
     * millisecond digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }

    /**
     * 定义对外接口类，java和javascript交互的桥梁
     */
    public class WebAppInterface {


        /**
         * The page's own back action. It is posted to the WebView because history and navigation
         * must be used on the UI thread. Its rules match onKeyDown, except that onKeyDown also
         * handles "sixpay2".
         */
        @JavascriptInterface
        public void onBack() {
            webView.post(new Runnable() {
                @Override
                public void run() {

                    // With the "backToHome" extra, every back action opens MainActivity without
                    // finishing this screen, and the history is never consulted.
                    if (getIntent().getBooleanExtra("backToHome", false)) {
                        Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if (getCurrentUrl().lastIndexOf('.') > getCurrentUrl().lastIndexOf('/')) {
                        // split("/")[2] is the host part, for example "h" in ["http:", "", "h",
                        // "a", "pay.html"]. An address with fewer than three parts, such as
                        // "a/b.c", makes this index throw.
                        if (getCurrentUrl().split("/")[2].equals("map.baidu.com")) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                finish();
                            }
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("agentOrder")) {
                            finish();
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("agentOrder2")) {
                            finish();
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("confirmorder")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("page")) {
                            finish();
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("pay")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("order")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("rentorders")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("listorders")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void checkLogin() {
            Intent intent = new Intent();
            if (!"".equals(Utils.getStrFromSp(WebNoTitleBarActivity.this, "uid"))) {

                if (!Utils.getBooleanFromSp(WebNoTitleBarActivity.this, "isrealname")) {
                    intent.setClass(WebNoTitleBarActivity.this, WebActivity.class);
                    intent.putExtra("title", "绑定手机号");
                    intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(WebNoTitleBarActivity.this, "uid"));
                    startActivityForResult(intent, 111);
                }

            } else {
                intent.setClass(WebNoTitleBarActivity.this, WeiXinLoginActivity.class);
                startActivityForResult(intent, 111);

            }
        }

        @JavascriptInterface
        public void toChooseArea() {
            Intent intent = new Intent(WebNoTitleBarActivity.this, ChooseAreaActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toLive() {
            Intent intent = new Intent(WebNoTitleBarActivity.this, ChooseAreaActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void onLoginOut() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    setResult(10, intent);
                    WebNoTitleBarActivity.this.finish();
                    Utils.saveStrToSp(WebNoTitleBarActivity.this, "uid", "");
                    Utils.saveBooleanToSp(WebNoTitleBarActivity.this, "isrealname", false);
                    Log.e("Code", "推出登陆");
                }
            }, 1000);

        }

        @JavascriptInterface
        public void toShare() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShare("");
                }
            });
        }

        @JavascriptInterface
        public void toShare(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShare(url);
                }
            });
        }

        @JavascriptInterface
        public void toCShareWXs(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toCShare(url);
                }
            });
        }

        @JavascriptInterface
        public void toVersionCheck() {
            versionCheck();
        }

        @JavascriptInterface
        public void toHome() {
            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toGrowRecord() {
            Intent intent = new Intent(WebNoTitleBarActivity.this, GrowVegesActivity.class);
            intent.putExtra("toGrowRecord", true);
            startActivity(intent);
            WebNoTitleBarActivity.this.finish();
        }

        @JavascriptInterface
        public void toReceiveRecord() {
            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
            intent.putExtra("toReceive", true);
            startActivity(intent);
            WebNoTitleBarActivity.this.finish();
        }

        @JavascriptInterface
        public void toGrowFood() {
            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
            intent.putExtra("toGrowFood", true);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toPay(String prepayId, String nonceStr, String timeStamp, String sign, String amount, String lands, String orderNum) {
            Intent intent = new Intent(WebNoTitleBarActivity.this, ChoosePayMethodActivity.class);
            intent.putExtra("async", 1);
            intent.putExtra("prepayId", prepayId);
            intent.putExtra("nonceStr", nonceStr);
            intent.putExtra("timeStamp", timeStamp);
            intent.putExtra("sign", sign);
            intent.putExtra("amount", amount);
            intent.putExtra("lands", lands);
            intent.putExtra("orderNum", orderNum);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toPay3(String prepayId, String nonceStr, String timeStamp, String sign, String amount, String lands, String orderNum) {
            Intent intent = new Intent(WebNoTitleBarActivity.this, ChoosePayMethodActivity.class);
            intent.putExtra("async", 3);
            intent.putExtra("prepayId", prepayId);
            intent.putExtra("nonceStr", nonceStr);
            intent.putExtra("timeStamp", timeStamp);
            intent.putExtra("sign", sign);
            intent.putExtra("amount", amount);
            intent.putExtra("lands", lands);
            intent.putExtra("orderNum", orderNum);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toPay4(String prepayId, String nonceStr, String timeStamp, String sign, String amount, String lands, String orderNum) {
            Intent intent = new Intent(WebNoTitleBarActivity.this, ChoosePayMethodActivity.class);
            intent.putExtra("async", 4);
            intent.putExtra("prepayId", prepayId);
            intent.putExtra("nonceStr", nonceStr);
            intent.putExtra("timeStamp", timeStamp);
            intent.putExtra("sign", sign);
            intent.putExtra("amount", amount);
            intent.putExtra("lands", lands);
            intent.putExtra("orderNum", orderNum);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toPay(String prepayId, String nonceStr, String timeStamp, String amount, String lands, String orderNum) {
            Intent intent = new Intent(WebNoTitleBarActivity.this, ChoosePayMethodActivity.class);
            intent.putExtra("async", 2);
            intent.putExtra("prepayId", prepayId);
            intent.putExtra("nonceStr", nonceStr);
            intent.putExtra("timeStamp", timeStamp);
            intent.putExtra("amount", amount);
            intent.putExtra("lands", lands);
            intent.putExtra("orderNum", orderNum);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toSetAdd(String page) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.goBackOrForward(-1);
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void toShare2() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShare2();
                }
            });
        }

        @JavascriptInterface
        public void toApplyPage() {
            Intent intent = new Intent(WebNoTitleBarActivity.this, ApplyActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toBackAndRefreshBasket(String page) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.goBackOrForward(-2);
                    webView.clearHistory();
                }
            });
        }

        @JavascriptInterface
        public void toStartTask(int type, String taskId) {
            Intent intent = new Intent();
            switch (type) {
                case 1:
                    intent.setClass(WebNoTitleBarActivity.this, SeedTaskActivity.class);
                    break;
                case 2:
                    intent.setClass(WebNoTitleBarActivity.this, BreedActivity.class);
                    break;
                case 3:
                    intent.setClass(WebNoTitleBarActivity.this, WebNoTitleBarActivity.class);
                    break;
                case 4:
                    intent.setClass(WebNoTitleBarActivity.this, DeliverFoodActivity.class);
                    break;
            }
            intent.putExtra("taskId", taskId);
            startActivityForResult(intent, 10);

        }

        @JavascriptInterface
        public void goVideo(final String playUrl, final String vId) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getAccessToken(playUrl, vId);
            } else {
                if (Utils.getStrFromSp(WebNoTitleBarActivity.this, "permissionz").equals("") || Utils.getStrFromSp(WebNoTitleBarActivity.this, "permissionz").split(";").length == 0) {
                    getAccessToken(playUrl, vId);
                } else {
                    // These fields let onRequestPermissionsResult start the same video once the
                    // last pending permission is granted.
                    WebNoTitleBarActivity.this.playUrl = playUrl;
                    WebNoTitleBarActivity.this.vId = vId;
                    requestPermissions();
                }
            }
        }

        @JavascriptInterface
        public void goHistoryVideo(String playUrl) {
            Intent intent = new Intent(WebNoTitleBarActivity.this, VideoActivity.class);
            intent.putExtra("url", playUrl);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            webView.post(new Runnable() {
                @Override
                public void run() {

                    Log.e("getCurrentUrl", getCurrentUrl());
                    if (getIntent().getBooleanExtra("backToHome", false)) {
                        Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if (getCurrentUrl().lastIndexOf('.') > getCurrentUrl().lastIndexOf('/')) {
                        if (getCurrentUrl().split("/")[2].equals("map.baidu.com")) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                finish();
                            }
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("agentOrder")) {
                            finish();
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("agentOrder2")) {
                            finish();
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("confirmorder")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("page")) {
                            finish();
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("pay")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("order")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("rentorders")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("listorders")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (getCurrentUrl().substring(getCurrentUrl().lastIndexOf('/') + 1, getCurrentUrl().lastIndexOf('.')).equals("sixpay2")) {
                            Intent intent = new Intent(WebNoTitleBarActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                }
            });
            // Returning true stops the default back behaviour, which would otherwise finish the
            // activity before the posted decision runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == 10) {
            webView.reload();
        } else if (requestCode == 111) {
            webViewSet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("H5页面");
        MobclickAgent.onResume(this);

        if (getCurrentUrl().contains("searchCxe")) {

            // onResume runs on the main thread, so both nested runOnUiThread calls execute
            // immediately, in order.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Guards the use of cookieManager, which exists only once webViewSet has run.
                    if (isOpen) {
                        cookieManager.removeAllCookie();
                        cookieManager.setCookie(url, "recommendCode=" + Utils.getStrFromSp(WebNoTitleBarActivity.this, "recommendCode"));
                        cookieManager.setCookie(url, "uid=" + Utils.getStrFromSp(WebNoTitleBarActivity.this, "uid"));
                        cookieManager.setCookie(url, "cookies=" + (WebNoTitleBarActivity.this.getIntent().getStringExtra("cookies")));
                        cookieManager.setCookie(url, "version=" + (Utils.getVersionName(WebNoTitleBarActivity.this)));
                        cookieManager.setCookie(url, "picUrls=" + (Utils.getStrFromSp(WebNoTitleBarActivity.this, "picUrls")));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("H5页面");
        MobclickAgent.onPause(this);
    }

    /*
     * 检测新版本
     */
    private void versionCheck() {
        // A GET to Url.getVersion that compares the server's integer "version" with the app's
        // version code. For example, a server value of 12 against 11 shows the update dialog with
        // the server's "url", while 11 shows the up-to-date toast. A missing key is printed and
        // nothing is shown.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.getVersion, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("version") > Utils.getVersionCode(WebNoTitleBarActivity.this)) {
                                showNoticeDialog(response.getString("url"));
                            } else {
                                Toast.makeText(WebNoTitleBarActivity.this, "当前已经是最新版本哦", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /**
     * 显示提示升级的窗口
     */
    protected void showNoticeDialog(final String url) {
        // Confirming closes this dialog and opens the download dialog for the same url. The close
        // and cancel buttons only dismiss it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(this, R.layout.dialog_update, null);
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                showUpdateDialog(url);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a progress dialog and starts downloading the package into the "lormetroUpdate"
     * directory at once. The install button stays hidden until a progress report of exactly 100
     * arrives.
     */
    private void showUpdateDialog(final String url) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(this, R.layout.dialog_upload, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final TextView progresss = (TextView) view.findViewById(R.id.progress);
        final TextView install = (TextView) view.findViewById(R.id.install);
        install.setVisibility(View.GONE);

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File apkFile = null;
                try {
                    // The path is rebuilt from the directory name and the url's file name, and it
                    // must match where DownloadUtil saved the file for exists() to pass.
                    apkFile = new File(DownloadUtil.isExistDir("lormetroUpdate"), DownloadUtil.getNameFromUrl(url));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (apkFile.exists()) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(WebNoTitleBarActivity.this, "com.lormetro.fileProvider", apkFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DownloadUtil.get().download(url, "lormetroUpdate", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {

            }

            @Override
            public void onDownloading(final int progress) {
                // Progress callbacks are moved onto the UI thread before the bar and label are
                // touched.
                WebNoTitleBarActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        progresss.setText(progress + "%");
                        if (progress == 100) {
                            install.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(Exception e) {

            }
        });
    }

    /*
     *  请求危险权限
     */
    private void requestPermissions() {
        // Builds the request array from the stored list. Each part must be one of three literal
        // "Manifest.permission.X" texts and is mapped to the real constant. For example,
        // "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE" becomes [CAMERA,
        // READ_PHONE_STATE]. An unknown part leaves a null slot.
        String[] unPer = new String[Utils.getStrFromSp(this, "permissionz").split(";").length];
        for (int i = 0; i < Utils.getStrFromSp(this, "permissionz").split(";").length; i++) {
            if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")) {
                unPer[i] = Manifest.permission.CAMERA;
            } else if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                unPer[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.READ_PHONE_STATE")) {
                unPer[i] = Manifest.permission.READ_PHONE_STATE;
            }
        }
        // Request code 3 ties this call to the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, unPer, 3);
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For each granted permission, it removes the matching literal name from the stored list
        // and saves the list again. Denied names stay, so the next goVideo asks again.
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.CAMERA")) {
                                finalPer2.remove(x);
                            }
                        }
                        // Rejoins the remaining names with ";" between them. ["A","B"] becomes
                        // "A;B", a single name has no separator, and an empty list gives "".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x)).append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                                finalPer2.remove(x);
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x)).append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.READ_PHONE_STATE")) {
                                finalPer2.remove(x);
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x)).append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    }
                }
            }
            // Once every stored name is granted, the list is saved empty and the video stored by
            // goVideo is fetched. For example, a stored "Manifest.permission.CAMERA" whose grant
            // arrives leaves "", and getAccessToken(playUrl, vId) runs.
            if (Utils.getStrFromSp(this, "permissionz").equals("") || Utils.getStrFromSp(this, "permissionz").split(";").length == 0) {
                getAccessToken(playUrl, vId);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
