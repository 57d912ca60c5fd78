/*
 * Plays a stream through the EZUIKit player, with a WebView below it that loads the page
 * Url.vedioText plus the video id, and a name overlay placed from the watermark value. Callers
 * launch the screen through the startPlayActivity overloads, and onCreate reads their intent
 * extras back. Without an app key, access token and play URL the screen closes at once. Playback
 * is prepared either directly or once every name stored under "permissionz" in shared preferences
 * has been granted, and onPrepared then starts it. onStop and onResume pause and resume the
 * player, and orientation and window-size changes resize its surface.
 */
package com.lormetro.third.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.lormetro.R;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.NormalPostRequest;
import com.lormetro.tools.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, window-size listener and player callback, so all player
 * events arrive on the methods below.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener, WindowSizeChangeNotifier.OnWindowSizeChangedListener, EZUIPlayer.EZUIPlayerCallBack {

    private static final String TAG = "PlayActivity";

    private Button mBtnPlay;
    private EZUIPlayer mEZUIPlayer;
    private Button btn_pause;
    private WebView webView;
    private String playUrl;
    private String appkey;
    private String accesstoken;
    private String name;
    private String vId;
    /**
     * A percentage of screen width used for the overlay margin in onCreate; it stays -1 when the
     * launching intent carried no "watermark" extra.
     */
    private int watermark;
    private MyOrientationDetector mOrientationDetector;
    /**
     * Set in onStop when the player was not already stopped, and consumed in onResume so playback
     * restarts only if it was running before the screen was hidden.
     */
    private boolean isResumePlay = false;

    //普通参数
    public static void startPlayActivity(Context context, String appkey, String accesstoken, String url) {
        // The extra keys written here must match the ones onCreate reads. The extras not set here
        // come back as null strings and a watermark of -1.
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("appkey", appkey);
        intent.putExtra("accesstoken", accesstoken);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * name must be non-null, because toString is called on it before it is stored.
     */
    public static void startPlayActivity(Context context, String appkey, String accesstoken, String url, String name, int watermark) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("appkey", appkey);
        intent.putExtra("accesstoken", accesstoken);
        intent.putExtra("url", url);
        intent.putExtra("name", name.toString());
        intent.putExtra("watermark", watermark);
        context.startActivity(intent);
    }

    /**
     * This overload is the only one that passes every extra onCreate reads.
     */
    public static void startPlayActivity(Context context, String appkey, String accesstoken, String url, String name, int watermark, String vId) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("appkey", appkey);
        intent.putExtra("accesstoken", accesstoken);
        intent.putExtra("url", url);
        intent.putExtra("name", name.toString());
        intent.putExtra("watermark", watermark);
        intent.putExtra("vId", vId);
        context.startActivity(intent);
    }

    /**
     * With no name or watermark, the overlay text is empty and its margin is computed from -1.
     */
    public static void startPlayActivity(Context context, String appkey, String accesstoken, String url, String vId) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("appkey", appkey);
        intent.putExtra("accesstoken", accesstoken);
        intent.putExtra("url", url);
        intent.putExtra("vId", vId);
        context.startActivity(intent);
    }

    /**
     * The orientation request and keep-screen-on flag are set before super.onCreate, so the window
     * starts with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //根据方向感应器变化切换横竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        //在播放时保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // After finish() here, the activity goes straight to onDestroy without onResume or onStop,
        // which is why onDestroy checks the player for null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        findViewById(R.id.rel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // A missing extra yields null here, and TextUtils.isEmpty treats null and "" alike in the
        // check below.
        vId = intent.getStringExtra("vId");
        appkey = intent.getStringExtra("appkey");
        accesstoken = intent.getStringExtra("accesstoken");
        playUrl = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        watermark = intent.getIntExtra("watermark", -1);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(accesstoken) || TextUtils.isEmpty(playUrl)) {
            Toast.makeText(this, "appkey,accesstoken or playUrl is null", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The detector must exist before setSurfaceSize runs a few lines down, since that
            // method asks it whether the screen is wide.
            mOrientationDetector = new MyOrientationDetector(this);

            // The activity passes itself as both context and listener, and its onWindowSizeChanged
            // recalculates the player surface.
            new WindowSizeChangeNotifier(this, this);

            mBtnPlay = (Button) findViewById(R.id.btn_play);
            btn_pause = (Button) findViewById(R.id.btn_pause);

            mEZUIPlayer = (EZUIPlayer) findViewById(R.id.player_ui);


            // The progress bar built by initProgressBar is handed to the player to show while a
            // stream loads.
            mEZUIPlayer.setLoadingView(initProgressBar());

            mBtnPlay.setOnClickListener(this);
            btn_pause.setOnClickListener(this);

            webView = (WebView) findViewById(R.id.webview);
            webViewSet();
            setSurfaceSize();
            LinearLayout fucengView = (LinearLayout) findViewById(R.id.fucengView);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fucengView.getLayoutParams();
            // Integer division runs first: on a 1080 px wide screen with watermark 50, 1080 / 100
            // = 10, times 50 gives 500, minus 75 dp (225 px at density 3) gives a left margin of
            // 275 px. A watermark of -1 gives -10 - 225.
            lp.setMargins((Utils.getScreenWidth(this)) / 100 * watermark - Utils.dp2px(this, 75f), 0, 0, 0);
            fucengView.setLayoutParams(lp);
            TextView nameView = (TextView) findViewById(R.id.nameView);
            nameView.setText(name);
            // Below Android M, or when the stored list is "" or holds only separators
            // (";".split(";") has length 0), playback is prepared at once. Otherwise the listed
            // permissions are requested, and onRequestPermissionsResult prepares playback later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                preparePlay();
            } else if (Utils.getStrFromSp(PlayActivity.this, "permissionz").equals("") ||
                    Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";").length == 0) {//授权了之后不用再授权
                preparePlay();
            } else {
                requestPermissions();
            }
        }
    }
    /**
     * Posts a capture request to the open.ys7.com API with a fixed token, serial and channel. The
     * returned picture URL is saved under the current vId in the "picUrls" JSON map, and the
     * activity then finishes.
     */
    public void getPlayUrlandFinish() {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        String httpurl = "https://open.ys7.com/api/lapp/device/capture";
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", "YOUR_ACCESS_TOKEN");
        params.put("deviceSerial", "573003923");
        params.put("channelNo", "1");
        Request<JSONObject> request = new NormalPostRequest(httpurl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                JSONObject jsonObject;
                                // An empty or missing stored value starts a fresh map, so entries
                                // for other video ids saved earlier are kept.
                                if (TextUtils.isEmpty(Utils.getStrFromSp(PlayActivity.this, "picUrls"))) {
                                    jsonObject = new JSONObject();
                                } else {
                                    jsonObject = new JSONObject(Utils.getStrFromSp(PlayActivity.this, "picUrls"));
                                }
                                // The current time in milliseconds is appended after "&", so each
                                // capture stores a different string even when picUrl repeats.
                                jsonObject.put(vId, response.getJSONObject("data").getString("picUrl")+"&"+System.currentTimeMillis());
                                Utils.saveStrToSp(PlayActivity.this,"picUrls",jsonObject.toString());
                                // Only a code of 200 reaches this finish; any other code leaves
                                // the activity open, while a JSON or network error below also
                                // finishes it.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley failure just logs the error and closes the screen, and nothing is
                // written to preferences.
                Log.e(TAG, error.getMessage(), error);
                finish();
            }
        }, params);
        requestQueue.add(request);
    }
    /**
     * Configures and loads the WebView shown under the player; the page is Url.vedioText followed
     * by the video id.
     */
    private void webViewSet() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持脚本语言
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片

        // With a network connection the cache is bypassed, and offline the cached copy is used
        // when there is one.
        if (Utils.isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 通过判断url是否包含 http://map.baidu.com/来判读是否是跳转百度地图
                boolean override = true;
                // URLs containing the map address are loaded again inside this WebView, and
                // override stays true so the host does not handle them. Every other URL falls back
                // to WebViewClient's default decision.
                if (url.contains("http://map.baidu.com/")) {
                    // 重新加载原来的url地址并不跳转至百度地图App
                    view.loadUrl(url);
                } else {
                    override = super.shouldOverrideUrlLoading(view, url);
                }
                return override;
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

        // The load is posted to the UI thread. If no vId extra was given, string concatenation
        // appends the text "null".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("url",Url.vedioText + vId);
                webView.loadUrl(Url.vedioText + vId);
            }
        });
    }

    /**
     * 设置加载进度条
     */
    private ProgressBar initProgressBar() {

        // The layout params use RelativeLayout rules, so the bar is centered in the player's
        // loading area with its own size.
        ProgressBar mProgressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.video_progress));
        mProgressBar.setLayoutParams(lp);
        return mProgressBar;
    }

    /**
     * The kit is initialised with the app key and token before the URL is set. The callback is
     * registered first, so onPrepared on this activity starts playback once the URL is prepared.
     */
    private void preparePlay() {
        EZUIKit.setDebug(true);
        EZUIKit.initWithAppKey(getApplication(), appkey);
        EZUIKit.setAccessToken(accesstoken);
        mEZUIPlayer.setCallBack(this);
        mEZUIPlayer.setUrl(playUrl);
    }

    /**
     * The detector is enabled only while the activity is in the foreground and disabled again in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mOrientationDetector.enable();
        Log.d(TAG, "onResume");
        // The flag is cleared before startPlay, so one onStop leads to exactly one automatic
        // restart.
        if (isResumePlay) {
            isResumePlay = false;
            mEZUIPlayer.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationDetector.disable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A status other than 2 means the player was still active, so it is marked for restart
        // before stopPlay is always called.
        Log.d(TAG, "onStop + " + mEZUIPlayer.getStatus());
        // 2: 播放已停止
        if (mEZUIPlayer.getStatus() != 2) {
            isResumePlay = true;
        }
        mEZUIPlayer.stopPlay();
    }

    @Override
    protected void onDestroy() {
        // Releases the player's resources; the null check covers the early finish in onCreate,
        // where the player is never looked up.
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mEZUIPlayer != null) {
            mEZUIPlayer.releasePlayer();
        }
    }

    @Override
    public void onPlaySuccess() {
        Log.d(TAG, "onPlaySuccess");
    }

    @Override
    public void onPlayFail(EZUIError error) {
        Log.d(TAG, "onPlayFail");
        // The toast appears only when the error string equals "UE108", in any letter case; every
        // other error is only logged.
        if (!error.getErrorString().equals("UE104") && error.getErrorString().equalsIgnoreCase("UE108")) {
            Toast.makeText(this, "未发现录像文件", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        Log.d(TAG, "onVideoSizeChange  width = " + width + "   height = " + height);
    }

    /**
     * Playback begins automatically once the URL set in preparePlay is prepared, with no button
     * press needed.
     */
    @Override
    public void onPrepared() {
        Log.d(TAG, "onPrepared");
        mEZUIPlayer.startPlay();
    }

    @Override
    public void onPlayTime(Calendar calendar) {
        Log.d(TAG, "onPlayTime");
        // The calendar may be null, so the time is logged only when one is supplied.
        if (calendar != null) {
            Log.d(TAG, "onPlayTime calendar = " + calendar.getTime().toString());
        }
    }

    @Override
    public void onPlayFinish() {
        Log.d(TAG, "onPlayFinish");
    }

    /**
     * Each button acts only in the matching player state and then swaps which of the two buttons
     * is visible, so only one is shown at a time.
     */
    @Override
    public void onClick(View view) {
        if (view == mBtnPlay) {
            // 2: 已停止, 3: 播放中
            if (mEZUIPlayer.getStatus() == 2) {
                mEZUIPlayer.startPlay();
                mBtnPlay.setVisibility(View.GONE);
                btn_pause.setVisibility(View.VISIBLE);
            }
        } else if (view == btn_pause) {
            if (mEZUIPlayer.getStatus() == 3) {
                mEZUIPlayer.stopPlay();
                mBtnPlay.setVisibility(View.VISIBLE);
                btn_pause.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 屏幕方向监听器
     */
    public class MyOrientationDetector extends OrientationEventListener {

        /**
         * Used to read the current display size for isWideScrren.
         */
        private WindowManager mWindowManager;
        private int mLastOrientation = 0;  //0 表示正立, 90 表示向左, 180 表示反向, 270 表示向右

        public MyOrientationDetector(Context context) {
            super(context);
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        //用于判断当前方向是横屏还是竖屏
        public boolean isWideScrren() {
            // Width greater than height means landscape; a square display counts as portrait.
            Display display = mWindowManager.getDefaultDisplay();
            Point pt = new Point();
            display.getSize(pt);
            if (pt.x > pt.y)
                return true;
            else
                return false;
        }

        /**
         * Sensor angles are grouped into four 90-degree bands, and a change of band unlocks a
         * fixed portrait or landscape request back to sensor-driven rotation.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            int value = getCurentOrientationEx(orientation);
            if (value != mLastOrientation) {
                mLastOrientation = value;
                // Only a locked portrait or landscape request is replaced; any other requested
                // orientation is left as it is.
                int current = PlayActivity.this.getRequestedOrientation();
                if (current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    PlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        /**
         * Example: 100 gives 90, 200 gives 180, and 350 or 10 gives 0. The unknown value -1 that
         * OrientationEventListener reports when the device lies flat also falls into the 0 band.
         */
        private int getCurentOrientationEx(int orientation) {
            int value = 0;
            if (orientation >= 45 && orientation < 135) {
                value = 90;
            } else if (orientation >= 135 && orientation < 225) {
                value = 180;
            } else if (orientation >= 225 && orientation < 315) {
                value = 270;
            } else {
                value = 0;
            }
            return value;
        }
    }

    /**
     * A rotation handled in place still changes the display size, so the player surface is
     * recalculated here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        setSurfaceSize();
    }

    /**
     * 设置播放窗口大小
     */
    private void setSurfaceSize() {
        // In portrait the player gets the full display width and a height of 0. In landscape it
        // gets the full width and height in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        boolean isWideScreen = mOrientationDetector.isWideScrren();
        if (!isWideScreen)  //竖屏
        {
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, 0);
        } else { //横屏
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * The null check skips resizing if this fires before onCreate has found the player.
     */
    @Override
    public void onWindowSizeChanged(int w, int h, int oldW, int oldH) {
        //窗口大小变化
        if (mEZUIPlayer != null) {
            setSurfaceSize();
        }
    }

    private void requestPermissions() {
        // The array is sized to the number of ';'-separated entries, and slot i matches entry i.
        String[] unPer = new String[Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";").length];
        // Only the three known "Manifest.permission.*" names are mapped to platform permission
        // strings.
        for (int i = 0;i < Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";").length ;i++){
            if (Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")){
                unPer[i] = "android.permission.CAMERA";
            }else if (Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";")[i].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")){
                unPer[i] = "android.permission.WRITE_EXTERNAL_STORAGE";
            }else if (Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";")[i].equals("Manifest.permission.READ_PHONE_STATE")){
                unPer[i] = "android.permission.READ_PHONE_STATE";
            }
        }
        // The request code 0x03 is matched again in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, unPer, 0x03);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each granted permission has its "Manifest.permission.*" entry taken off the stored list.
        // Once the list is empty, playback is prepared here, and onCreate plays without asking.
        if (requestCode == 0x03) {
            // permissions[i] and grantResults[i] describe the same permission. Denied entries are
            // skipped, so their names stay in the stored list.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals("android.permission.CAMERA")) {
                        String[] finalPer = Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.CAMERA")) {
                                finalPer2.remove(x);
                            }
                        }

                        // The remaining names are joined with ';' between them and none after the
                        // last, for example ["A", "B"] gives "A;B", and an empty list gives "".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x));
                                stringBuilder.append(";");
                            }
                        }
                        // The stored list is rewritten after each granted permission, so the next
                        // branch reads the already shortened value.
                        Utils.saveStrToSp(PlayActivity.this,"permissionz",stringBuilder.toString());

                    }
                    else if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        String[] finalPer = Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";");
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
                        Utils.saveStrToSp(PlayActivity.this,"permissionz",stringBuilder.toString());
                    }
                    else if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                        String[] finalPer = Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";");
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
                        Utils.saveStrToSp(PlayActivity.this,"permissionz",stringBuilder.toString());
                    }
                }
            }
            // This uses the same emptiness test as onCreate. If any name remains, playback is not
            // prepared here and the next launch asks again.
            if (Utils.getStrFromSp(PlayActivity.this, "permissionz").equals("") ||
                    Utils.getStrFromSp(PlayActivity.this, "permissionz").split(";").length == 0) {
                preparePlay();
            }
        }
        // The superclass callback is called for every request code, including ones other than
        // 0x03.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
