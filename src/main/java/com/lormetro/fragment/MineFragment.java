/*
 * Shows the user-centre web page for the stored uid in a WebView and lets that page call back into
 * native code. A loading GIF overlay is shown when each page starts and hidden when it finishes.
 * The page reaches native code through the "android" JavaScript bridge (WebAppInterface), which
 * can open pages in a separate activity, log out, open share sheets and start a version check.
 * Sharing goes either to WX sessions or timeline through BaseApp.mWxApi, or to QQ and Qzone
 * through the Tencent instance created in onCreateView. An update runs in order: versionCheck,
 * then the notice dialog, then an optional permission request, then showUpdateDialog; the url
 * field carries the download link across the permission callback.
 */
package com.lormetro.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.globe.BaseApp;
import com.lormetro.globe.Url;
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

public class MineFragment extends Fragment {
    private WebView webView;
    /**
     * Download link saved by versionCheck, so that onRequestPermissionsResult, which gets no link
     * of its own, can pass it to showUpdateDialog. It stays null until a newer version has been
     * reported.
     */
    private String url;
    /**
     * Created in onCreateView and used by toShareQQ and toShareQzone; tencentListener receives the
     * callbacks of those shares.
     */
    private Tencent mTencent;
    private TencentListener tencentListener;
    /**
     * Overlay that holds the loading GIF. onPageStarted shows it and onPageFinished hides it.
     */
    private RelativeLayout rel_gif;

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so that the analytics start and
        // end events pair up.
        MobclickAgent.onPageStart("我的");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        // The Tencent instance must exist before any QQ or Qzone share runs, so it is created
        // together with the view.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        tencentListener = new TencentListener(getActivity());
        rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into((ImageView) contentView.findViewById(R.id.gifImage));
        webView = (WebView) contentView.findViewById(R.id.webView);
        // webViewSet both configures the WebView and loads the page. setListener then makes every
        // later tab selection repeat that work.
        webViewSet();
        setListener();
        return contentView;
    }

    /**
     * Registers a callback with the host, which must be a MainActivity or the cast throws
     * ClassCastException. Each onSelected call reruns webViewSet, which reapplies the settings and
     * reloads the user centre with the uid stored at that moment, so a login or logout is shown on
     * the next selection.
     */
    private void setListener() {
        ((MainActivity) getActivity()).setOnSelectedkLitener(new MainActivity.OnSelectedkLitener() {
            @Override
            public void onSelected() {
                webViewSet();
            }
        });
    }

    /**
     * Called from onCreateView and on every tab reselection, so any setting added here is
     * reapplied each time and each call also triggers a fresh page load.
     */
    private void webViewSet() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes the @JavascriptInterface methods of WebAppInterface to page scripts as
        // window.android. This depends on JavaScript being enabled above.
        webView.addJavascriptInterface(new WebAppInterface(), "android");
        // Wide viewport combined with overview mode makes the page fit the screen width instead of
        // rendering at device-pixel scale.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // The cache mode is chosen only when this method runs, not when connectivity changes.
        // Online, every load bypasses the cache; offline, cached copies are used even if stale,
        // with the network as a fallback.
        if (Utils.isNetworkConnected(getActivity())) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates on its own.
                // App-host pages are loaded explicitly into this view, and any other link goes to
                // an external activity via ACTION_VIEW. If no app can handle the link, it is only
                // logged and the current page stays.
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("TAG", "no activity for " + url, e);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rel_gif.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rel_gif.setVisibility(View.VISIBLE);
            }
        });
        // loadUrl must run on the UI thread, and runOnUiThread runs the task at once if already
        // there. The stored uid is appended to Url.usercenter directly, with no separator added.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(Url.usercenter + Utils.getStrFromSp(getActivity(), "uid"));
            }
        });
    }

    /**
     * Returns true only for http or https links whose host matches, ignoring case, the host of
     * Url.usercenter or Url.baseUrl. Port and path are ignored. A "tel:" or "mailto:" link fails
     * the scheme test, and a link with no host gives null and also returns false, so both open
     * externally.
     */
    private boolean isAppPage(String link) {
        Uri target = Uri.parse(link);
        String scheme = target.getScheme();
        String host = target.getHost();
        if (host == null || scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(Url.usercenter).getHost())
                || host.equalsIgnoreCase(Uri.parse(Url.baseUrl).getHost());
    }

    /**
     * Share sheet for a link supplied by the page. The same combined string goes to whichever WX
     * target is tapped, and the popup closes after sending. The popup is focusable, so back
     * presses and outside touches dismiss it.
     */
    private void toCShare(final String url) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popuplayout_share_weixin, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setContentView(contentView);
        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCShareWx(url);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCShareCircle(url);
                mPopWindow.dismiss();
            }
        });
        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void toCShareCircle(String urls) {
        // Expects a string like "u?title=A&content=B". indexOf("title") is 2, so surl =
        // substring(0, 1) = "u", dropping the separator before "title". The title starts 6
        // characters past "title" (skipping "title="), giving index 8, and runs to the last "&" at
        // index 9, so it is "A". The content starts 8 characters past "content" (skipping
        // "content="), giving index 18, and runs to the end, so it is "B".
        String surl = urls.substring(0, urls.indexOf("title") - 1);
        String title = urls.substring(urls.indexOf("title") + 6, urls.lastIndexOf("&"));
        String content = urls.substring(urls.indexOf("content") + 8, urls.length());
        WXWebpageObject webpageObject = new WXWebpageObject();
        // A string that begins directly with the title part leaves surl empty, and the fixed share
        // link is used instead.
        if (surl.equals("")) {
            webpageObject.webpageUrl = Url.share;
        } else {
            webpageObject.webpageUrl = surl;
        }
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The thumbnail is the launcher icon scaled to 100x100 pixels with filtering.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current time in milliseconds, so each
        // request gets its own id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Timeline scene. Apart from this scene, toCShareWx builds the same message and sends it
        // to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        BaseApp.mWxApi.sendReq(req);
    }

    /**
     * Uses the same parsing and message as toCShareCircle but sends to a chat session. Any change
     * to the string format must be made in both methods.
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
        msg.title = title;
        msg.description = content;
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
     * Share sheet with fixed content and four targets: QQ, Qzone, WX session and WX timeline. Each
     * tap sends the share and then closes the popup.
     */
    private void showShare() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popuplayout_share, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setContentView(contentView);
        contentView.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareQQ();
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareQzone();
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareWx();
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareCircle();
                mPopWindow.dismiss();
            }
        });
        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shares the fixed title, description and Url.share link to the timeline, using the launcher
     * icon as the thumbnail.
     */
    private void toShareCircle() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = Url.share;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "村小爱";
        msg.description = "掌上田园，既开心又健康！";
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
     * Same message as toShareCircle, sent to a chat session instead of the timeline.
     */
    private void toShareWx() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = Url.share;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "村小爱";
        msg.description = "掌上田园，既开心又健康！";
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
     * Qzone takes its image as a string list even when there is only one icon, unlike toShareQQ,
     * which passes a single string. req_type is sent as the int 1.
     */
    private void toShareQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "村小爱");
        params.putString("summary", "掌上田园，既开心又健康！");
        params.putString("targetUrl", Url.share);
        ArrayList<String> list = new ArrayList<>();
        list.add(Url.shareIcon);
        params.putStringArrayList("imageUrl", list);
        mTencent.shareToQzone(getActivity(), params, tencentListener);
    }

    /**
     * Builds the QQ share bundle from the same fixed title, summary, link and icon as the other
     * shares. appName is the label of the control that returns to this app.
     */
    private void toShareQQ() {
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", Url.share);
        bundle.putString("title", "村小爱");
        bundle.putString("imageUrl", Url.shareIcon);
        bundle.putString("summary", "掌上田园，既开心又健康！");
        bundle.putString("appName", "返回村小爱");
        mTencent.shareToQQ(getActivity(), bundle, tencentListener);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp; otherwise the type is prefixed to it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Queues a GET on the host activity's Volley queue, whose callbacks run on the main thread.
     * The response needs an int "version" and a string "url". If version is greater than the
     * installed version code, the link is stored in the url field and the notice dialog opens;
     * otherwise a toast says the app is current. A missing key throws JSONException, which is only
     * printed, so nothing is shown. Network errors are only logged.
     */
    private void versionCheck() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.getVersion, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("version") > Utils.getVersionCode(getActivity())) {
                        url = response.getString("url");
                        showNoticeDialog(response.getString("url"));
                    } else {
                        Toast.makeText(getActivity(), "当前已经是最新版本哦", Toast.LENGTH_SHORT).show();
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
        ((MainActivity) getActivity()).mQueue.add(jsonObjectRequest);
    }

    /**
     * Notice dialog that asks the user to update. Before Android M there are no runtime
     * permissions, so "sure" starts the download at once. On M and later, the "permissionz"
     * preference holds ";"-separated names still to request; if it is empty the download starts
     * directly, otherwise permissions are requested first and the download starts from
     * onRequestPermissionsResult.
     */
    protected void showNoticeDialog(final String url) {
        final Dialog bottomDialog = new Dialog(getActivity());
        bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomDialog.setCanceledOnTouchOutside(false);
        View contentView = View.inflate(getActivity(), R.layout.dialog_update, null);
        contentView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showUpdateDialog(url);
                } else {
                    if (Utils.getStrFromSp(getActivity(), "permissionz").equals("")) {
                        showUpdateDialog(url);
                    } else {
                        // Java split drops trailing empty strings, so a stored value of ";" splits
                        // into a zero-length array and the download starts without any request.
                        if (Utils.getStrFromSp(getActivity(), "permissionz").split(";").length != 0) {
                            requestPermissions();
                        } else {
                            showUpdateDialog(url);
                        }
                    }
                }
            }
        });
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
            }
        });
        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
            }
        });
        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.show();
    }

    /**
     * Turns each stored name, such as "Manifest.permission.CAMERA", into the matching Android
     * permission constant at the same position. Request code 3 links this call to the branch in
     * onRequestPermissionsResult.
     */
    private void requestPermissions() {
        String[] unPer = new String[Utils.getStrFromSp(getActivity(), "permissionz").split(";").length];
        for (int i = 0; i < Utils.getStrFromSp(getActivity(), "permissionz").split(";").length; i++) {
            if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")) {
                unPer[i] = Manifest.permission.CAMERA;
            } else if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                unPer[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission.READ_PHONE_STATE")) {
                unPer[i] = Manifest.permission.READ_PHONE_STATE;
            }
        }
        requestPermissions(unPer, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        String[] finalPer = Utils.getStrFromSp(getActivity(), "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.CAMERA")) {
                                finalPer2.remove(x);
                            }
                        }
                        // Rejoins the remaining names with no trailing separator, so ["X","Y"]
                        // becomes "X;Y". An empty list saves an empty string, which
                        // showNoticeDialog treats as nothing left to request.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x));
                                stringBuilder.append(";");
                            }
                        }
                        Utils.saveStrToSp(getActivity(), "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String[] finalPer = Utils.getStrFromSp(getActivity(), "permissionz").split(";");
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
                                stringBuilder.append(finalPer2.get(x));
                                stringBuilder.append(";");
                            }
                        }
                        Utils.saveStrToSp(getActivity(), "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        String[] finalPer = Utils.getStrFromSp(getActivity(), "permissionz").split(";");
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
                                stringBuilder.append(finalPer2.get(x));
                                stringBuilder.append(";");
                            }
                        }
                        Utils.saveStrToSp(getActivity(), "permissionz", stringBuilder.toString());
                    }
                }
            }
            // The download starts once per result, even if every permission was denied, using the
            // link saved by versionCheck.
            showUpdateDialog(url);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows a progress dialog and starts the download into "lormetroUpdate" at once. The install
     * button stays hidden until the download reports 100 percent. Tapping it finds the file
     * through the same directory and the name derived from the url, and launches the package
     * installer only if that file exists.
     */
    private void showUpdateDialog(final String url) {
        final Dialog bottomDialog = new Dialog(getActivity());
        bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(getActivity(), R.layout.dialog_upload, null);
        final ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        final TextView progresss = (TextView) contentView.findViewById(R.id.progress);
        final TextView install = (TextView) contentView.findViewById(R.id.install);
        install.setVisibility(View.GONE);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File apkFile = null;
                try {
                    apkFile = new File(DownloadUtil.isExistDir("lormetroUpdate"), DownloadUtil.getNameFromUrl(url));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (apkFile != null && apkFile.exists()) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // From Android N on, file URIs cannot be handed to other apps, so a content
                    // URI is built through FileProvider. Its authority must match the provider
                    // declared for the app, and the read-grant flag lets the installer open the
                    // file. Older versions use a plain file URI started as a new task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.lormetro.fileProvider", apkFile);
                        i.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(i);

                }
            }
        });
        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.show();
        // The listener only touches views through runOnUiThread, so its callbacks may arrive on
        // any thread.
        DownloadUtil.get().download(url, "lormetroUpdate", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
            }

            @Override
            public void onDownloading(final int progress) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        progresss.setText(progress + "%");
                        // onDownloadSuccess does nothing, so the install button appears only if
                        // progress is reported as exactly 100.
                        if (progress == 100) {
                            install.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e("pppppp", e + "");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomDialog.dismiss();
                        Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 10) {
            ((MainActivity) getActivity()).switchFragment(0);
        }
    }

    /**
     * Bridge object that page scripts call as window.android. Its methods run on a WebView
     * background thread, so any method that touches views or dialogs posts that work to the UI
     * thread.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void myOpen(String address) {
            Intent intent = new Intent(getActivity(), WebNoTitleBarActivity.class);
            intent.putExtra("url", Url.baseUrl + address);
            startActivityForResult(intent, 0);
        }

        @JavascriptInterface
        public void onLoginOut() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).switchFragment(0);
                            Utils.saveStrToSp(getActivity(), "uid", "");
                            Utils.saveBooleanToSp(getActivity(), "isrealname", false);
                        }
                    });
                }
            }, 1000);
        }

        @JavascriptInterface
        public void toShare() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShare();
                }
            });
        }

        @JavascriptInterface
        public void toVersionCheck() {
            versionCheck();
        }

        @JavascriptInterface
        public void toCShareWXs(final String url) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toCShare(url);
                }
            });
        }
    }
}
