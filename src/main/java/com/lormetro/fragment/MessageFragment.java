package com.lormetro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.MainActivity.OnReceiveLitener;
import com.lormetro.activity.MainActivity.OnSelectedMsgLitener;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {

    private WebView webView;
    private int unReadMun;
    private RelativeLayout rel_gif;
    private String phonenumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_message,
                container, false);
        rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);
        Glide.with(this).load(R.mipmap.gif_loading).asGif()
                .into((ImageView) contentView.findViewById(R.id.gifImage));
        webView = (WebView) contentView.findViewById(R.id.webView);
        webViewSet();
        setListener();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: the same name starts here and ends in onPause.
        MobclickAgent.onPageStart("消息页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息页面");
    }


    private void setListener() {
        ((MainActivity)getActivity()).setOnSelectedMsgLitener(new OnSelectedMsgLitener() {
            @Override
            public void onSelectedMsg() {
                // Reapplies settings and reloads the news page each time the message tab is
                // selected; the bridge is registered again under the same name "android".
                webViewSet();
            }
        });
        ((MainActivity) getActivity())
                .setOnReceiveLitener(new OnReceiveLitener() {
                    @Override
                    public void OnReceive() {
                        SharedPreferences share = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
                        unReadMun = share.getInt("unReadMsgCount", 0);
                        // Same push as after a page load, so the page shows a new count without
                        // reloading.
                        webView.loadUrl("javascript:toUploadReceive('" + unReadMun + "')");
                    }
                });
    }

    private void webViewSet() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(), "android");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // When online, always fetch fresh; when offline, serve the cached page if there is one.
        if (Utils.isNetworkConnected(getActivity())) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true stops the WebView from loading the URL itself: app hosts are
                // reloaded here, and any other URL goes to the system, or nowhere if no app
                // handles it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rel_gif.setVisibility(View.GONE);
                SharedPreferences share = view.getContext().getSharedPreferences("config", Activity.MODE_PRIVATE);
                unReadMun = share.getInt("unReadMsgCount", 0);
                // Every finished page, including reloads, gets the current unread count from the
                // "config" preferences; 0 when none is stored.
                webView.loadUrl("javascript:toUploadReceive('" + unReadMun + "')");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rel_gif.setVisibility(View.VISIBLE);
            }
        });
        // Runs at once when already on the UI thread, otherwise it is posted to it; the WebView
        // must be driven from that thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stored uid is appended directly to the news URL.
                webView.loadUrl(Url.news + Utils.getStrFromSp(getActivity(), "uid"));
            }
        });

    }

    private boolean isAppPage(String url) {
        // A relative or malformed URL has no host and counts as external.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Host names compare case-insensitively, so "Example.COM" matches "example.com".
        return host.equalsIgnoreCase(Uri.parse(Url.baseUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(Url.news).getHost());
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void toCService() {
            Intent intent = new MQIntentBuilder(getActivity()).build();
            // Request code 1 is checked in onActivityResult to clear the unread count.
            startActivityForResult(intent, 1);
        }

        @JavascriptInterface
        public void toCallPhone(String phoneNumber) {
            phonenumber = phoneNumber;
            // Runtime permissions start at API 23, so older versions dial straight away;
            // ACTION_DIAL only opens the dialer and places no call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenumber));
                startActivity(dialIntent);
            } else {
                // The stored list is non-empty and, split on ";", has at least one name; a value
                // made only of separators such as ";;" splits to length 0 and falls through to
                // dialing.
                if (!Utils.getStrFromSp(getActivity(), "permissionz").equals("") && Utils.getStrFromSp(getActivity(), "permissionz").split(";").length != 0) {
                    // When names are still stored, this requests them first; the number stays in
                    // phonenumber and the dialer opens once the request is answered.
                    requestPermissions();
                } else {
                    final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenumber));
                    startActivity(dialIntent);
                }
            }
        }

        @JavascriptInterface
        public void myOpen(String address) {
            Intent intent = new Intent(getActivity(), WebNoTitleBarActivity.class);
            // address is appended to baseUrl, so the page passes a path relative to it.
            intent.putExtra("url", Url.baseUrl + address);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The count is cleared for any result code once the customer service screen returns.
        if (requestCode == 1) {
            SharedPreferences sp = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putInt("unReadMsgCount", 0);
            // commit writes synchronously, so the zero is stored before updatePoint runs.
            editor.commit();
            webView.loadUrl("javascript:toUploadReceive('0')");
            ((MainActivity) getActivity()).updatePoint();
        }
    }

    // Maps the stored permission names to the system permission strings and requests them
    private void requestPermissions() {
        // Each stored name maps to the permission at the same index, so the request array matches
        // the stored list position by position.
        String[] unPer = new String[Utils.getStrFromSp(getActivity(), "permissionz").split(";").length];
        for (int i = 0; i < Utils.getStrFromSp(getActivity(), "permissionz").split(";").length; i++) {
            if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")) {
                unPer[i] = Manifest.permission.CAMERA;
            } else if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission" +
                    ".WRITE_EXTERNAL_STORAGE")) {
                unPer[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission" +
                    ".READ_PHONE_STATE")) {
                unPer[i] = Manifest.permission.READ_PHONE_STATE;
            }
        }
        requestPermissions(unPer, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            // permissions[i] and grantResults[i] refer to the same permission, so the index is
            // shared.
            for (int i = 0; i < grantResults.length; i++) {
                // Only granted permissions are removed from the stored list; denied ones stay, so
                // the next call to toCallPhone asks again.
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
                        // Rejoins without a trailing separator, e.g. "A;B;C" with B removed gives
                        // "A;C"; an empty list saves "".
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
            // ACTION_DIAL needs no permission, so the dialer opens whatever was answered.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenumber)));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
