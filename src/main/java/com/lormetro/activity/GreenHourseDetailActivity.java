/*
 * Shows a greenhouse detail screen that plays a live video stream through the EZUIKit player above
 * a WebView page of details for one pid. A static starter packs the app key, access token, stream
 * url and pid into the Intent, and initView reads them back. Playback is set up in preparePlay
 * only when a semicolon-separated list of pending permission names, kept in shared preferences
 * under "permissionz", is empty or the device is below Android M. The permission result handler
 * removes granted names from that list. The player's size follows the window's shape, and the web
 * page can open another screen through a JavaScript bridge.
 */
package com.lormetro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.lormetro.R;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.third.video.WindowSizeChangeNotifier;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//大棚详情
public class GreenHourseDetailActivity extends BaseActivity implements WindowSizeChangeNotifier
        .OnWindowSizeChangedListener,EZUIPlayer.EZUIPlayerCallBack,View.OnClickListener{

    private EZUIPlayer mEZUIPlayer;
    /**
     * The app key, token and stream url come from the launching Intent and are passed unchanged to
     * EZUIKit in preparePlay.
     */
    private String appkey;
    private String accesstoken;
    private String playUrl;
    /**
     * Created in initView before setSurfaceSize runs, because setSurfaceSize asks it whether the
     * screen is wider than tall.
     */
    private MyOrientationDetector mOrientationDetector;
    private String pid;
    private WebView webView;

    /**
     * The extra keys "appkey", "accesstoken", "url" and "pid" must match the keys that initView
     * reads back.
     */
    public static void startPlayActivity(Context context, String appkey, String accesstoken, String url,String pid){
        Intent intent = new Intent(context,GreenHourseDetailActivity.class);
        intent.putExtra("appkey",appkey);
        intent.putExtra("accesstoken", accesstoken);
        intent.putExtra("url", url);
        intent.putExtra("pid",pid);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SENSOR lets the screen follow the device's rotation, and the detector below resets to
        // this whenever a fixed portrait or landscape request is in place.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // "".split(";") returns one empty element, not zero, so the equals("") test is what
        // catches an empty list; the dialog is requested only when names remain.
        if (!(Utils.getStrFromSp(this, "permissionz").equals("") || Utils.getStrFromSp(this, "permissionz").split(";").length == 0)) {
            requestPermissions();
        }
        setContentView(R.layout.activity_green_hourse_detail);
        initView();
    }

    /**
     * 请求6.0限权
     */
    private void requestPermissions(){
        // Each stored token is the literal text "Manifest.permission.X" and is mapped here to the
        // real permission constant at the same index.
        String[] mPermissionList = new String[Utils.getStrFromSp(this, "permissionz").split(";").length];
        for(int i = 0 ;i< Utils.getStrFromSp(this, "permissionz").split(";").length;i++){
            if(Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")){
                mPermissionList[i] = Manifest.permission.CAMERA;
            }else if(Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")){
                mPermissionList[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }else if(Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.READ_PHONE_STATE")){
                mPermissionList[i] = Manifest.permission.READ_PHONE_STATE;
            }
        }
        // Request code 3 ties this dialog to the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,mPermissionList,3);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For each granted permission, the matching "Manifest.permission.X" token is removed from
        // the stored list and the rest is joined again with ';'; the three branches differ only in
        // the token they remove.
        if (requestCode == 3) {
            for( int i  = 0  ;  i < grantResults.length;  i ++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if(permissions[i].equals("android.permission.CAMERA")){
                        // For example, a stored
                        // "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE" with
                        // CAMERA granted is saved back as "Manifest.permission.READ_PHONE_STATE".
                        String[] finalPer  = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2  = new ArrayList<String>();
                        for(int j = 0;j<finalPer.length;j++){
                            finalPer2.add(finalPer[j]);
                        }
                        for(int k = 0 ;k<finalPer2.size();k++){
                            if(finalPer2.get(k).equals("Manifest.permission.CAMERA")){
                                finalPer2.remove(k);
                            }
                        }
                        // The separator goes only between items, so a single remaining item is
                        // saved without a trailing ';', and an empty list is saved as "".
                        StringBuilder stringBuilder = new StringBuilder();
                        for(int y = 0 ;y<finalPer2.size();y++){
                            if(y == finalPer2.size()-1){
                                stringBuilder.append(finalPer2.get(y));
                            }else{
                                stringBuilder.append(finalPer2.get(y));
                                stringBuilder.append(";");
                            }

                        }
                        // Writing the shortened list back is what lets onResume see an empty list
                        // later and start preparePlay.
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    }else if(permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                        String[] finalPer  = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2  = new ArrayList<String>();
                        for(int j = 0;j<finalPer.length;j++){
                            finalPer2.add(finalPer[j]);
                        }
                        for(int k = 0 ;k<finalPer2.size();k++){
                            if(finalPer2.get(k).equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")){
                                finalPer2.remove(k);
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for(int y = 0 ;y<finalPer2.size();y++){
                            if(y == finalPer2.size()-1){
                                stringBuilder.append(finalPer2.get(y));
                            }else{
                                stringBuilder.append(finalPer2.get(y));
                                stringBuilder.append(";");
                            }

                        }
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    }else if(permissions[i].equals("android.permission.READ_PHONE_STATE")){
                        String[] finalPer  = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2  = new ArrayList<String>();
                        for(int j = 0;j<finalPer.length;j++){
                            finalPer2.add(finalPer[j]);
                        }
                        for(int k = 0 ;k<finalPer2.size();k++){
                            if(finalPer2.get(k).equals("Manifest.permission.READ_PHONE_STATE")){
                                finalPer2.remove(k);
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for(int y = 0 ;y<finalPer2.size();y++){
                            if(y == finalPer2.size()-1){
                                stringBuilder.append(finalPer2.get(y));
                            }else{
                                stringBuilder.append(finalPer2.get(y));
                                stringBuilder.append(";");
                            }

                        }
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    }
                }
            }
        }
        // Results with any other request code skip the list handling and go only to the base
        // class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Reads the Intent extras, wires the player, the size listener and the WebView, then prepares
     * playback if the permission gate allows it.
     */
    private void initView(){
        findViewById(R.id.rel_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        Intent intent = getIntent();
        appkey = intent.getStringExtra("appkey");
        accesstoken = intent.getStringExtra("accesstoken");
        playUrl = intent.getStringExtra("url");
        pid = intent.getStringExtra("pid");
        // A missing key, token or url shows only a toast and does not return early, so the WebView
        // page still loads.
        if (TextUtils.isEmpty(appkey)
                || TextUtils.isEmpty(accesstoken)
                || TextUtils.isEmpty(playUrl)) {
                Toast.makeText(GreenHourseDetailActivity.this, "暂无视频", Toast.LENGTH_LONG).show();
        }
        // The notifier is given this activity as its size-change listener, so onWindowSizeChanged
        // resizes the player.
        mOrientationDetector = new MyOrientationDetector(this);
        //监听窗口大小变化
        new WindowSizeChangeNotifier(this, this);
        //播放控件
        mEZUIPlayer = (EZUIPlayer) findViewById(R.id.player_ui);
        //加载视频播放加载框
        mEZUIPlayer.setLoadingView(initProgressBar());

        webViewSet();

        // Below Android M, runtime permissions do not apply, so playback is prepared without
        // checking the stored list.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            preparePlay();
        }else{
            if(Utils.getStrFromSp(this, "permissionz").equals("")||Utils.getStrFromSp(this, "permissionz").split(";").length==0){
                preparePlay();
            }else{
                Toast.makeText(this,"请您先授权，否则无法正常显示哦",Toast.LENGTH_LONG).show();
            }
        }


        //设置播放控件大小
        setSurfaceSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("大棚详情页面");
        MobclickAgent.onResume(this);
        mOrientationDetector.enable();
        // This gate repeats the one in initView, so that when the activity resumes after the
        // permission dialog and the list is now empty, playback gets set up.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            preparePlay();
        }else{
            if(Utils.getStrFromSp(this, "permissionz").equals("")||Utils.getStrFromSp(this, "permissionz").split(";").length==0){
                preparePlay();
            }else{
                Toast.makeText(this,"请您先授权，否则无法正常显示哦",Toast.LENGTH_LONG).show();
            }
        }
        //设置播放控件大小
        setSurfaceSize();
    }
    @Override
    public void onPause(){
        super.onPause();
        mOrientationDetector.disable();
        MobclickAgent.onPageEnd("大棚详情页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped whenever the screen is hidden, and onResume sets the url again. The
        // player is released only in onDestroy.
        mEZUIPlayer.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEZUIPlayer.releasePlayer();
    }
    /**
     * The key and token are set on EZUIKit before the url is given to the player, and the callback
     * is set first so that onPrepared can start playback.
     */
    private void preparePlay(){
        //开启调试log
        EZUIKit.setDebug(true);
        //初始化appkey
        EZUIKit.initWithAppKey(getApplication(), appkey);
        //设置token
        EZUIKit.setAccessToken(accesstoken);
        //设置播放代理
        mEZUIPlayer.setCallBack(this);
        //设置播放源
        mEZUIPlayer.setUrl(playUrl);
    }

    /**
     * Builds a spinner centred in its parent with a custom drawable, used as the player's loading
     * view.
     */
    private ProgressBar initProgressBar() {
        ProgressBar mProgressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.video_progress));
        mProgressBar.setLayoutParams(lp);
        return mProgressBar;
    }

    @Override
    public void onWindowSizeChanged(int w, int h, int oldw, int oldh) {
        // The null check guards calls that arrive before initView has found the player.
        if (mEZUIPlayer != null)
            //设置播放控件大小
            setSurfaceSize();
    }

    /**
     * Sizes the player from the display metrics and the detector's shape check.
     */
    private void setSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        boolean isWideScrren = mOrientationDetector.isWideScrren();
        // In portrait only the width is given and the height is passed as 0. For example, a
        // 1080x1920 screen gives (1080, 0), while in landscape 1920x1080 gives (1920, 1080).
        if (!isWideScrren) {
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, 0);
        } else {
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * Success, failure, size, time and finish callbacks take no action; only onPrepared drives
     * playback.
     */
    @Override
    public void onPlaySuccess() {

    }

    @Override
    public void onPlayFail(EZUIError ezuiError) {

    }

    @Override
    public void onVideoSizeChange(int width, int height) {

    }

    @Override
    public void onPrepared() {
        //准备就绪后开始播放
        mEZUIPlayer.startPlay();
    }

    @Override
    public void onPlayTime(Calendar calendar) {

    }

    @Override
    public void onPlayFinish() {

    }

    /**
     * Rounds raw sensor angles to one of four quarter turns and lifts any fixed orientation
     * request as soon as the rounded angle changes.
     */
    public class MyOrientationDetector extends OrientationEventListener {
        @SuppressWarnings("deprecation")
        private WindowManager mWindowManager;

        /**
         * Holds the last rounded angle in degrees (0, 90, 180 or 270). It starts at 0, so the
         * first change is detected only after the device leaves the 315–45 band.
         */
        private int mLastOrientation = 0;
        public MyOrientationDetector(Context context) {
            super(context);
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        @SuppressWarnings("deprecation")
        public boolean isWideScrren() {
            Display display = mWindowManager.getDefaultDisplay();
            Point pt = new Point();
            display.getSize(pt);
            // A square display counts as not wide, so it gets the portrait sizing.
            return pt.x > pt.y;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int value = getCurentOrientationEx(orientation);
            if (value != mLastOrientation) {
                mLastOrientation = value;
                // Only a fixed PORTRAIT or LANDSCAPE request is reset to SENSOR; any other
                // requested mode is left as it is.
                int nReq = getRequestedOrientation();
                if (nReq == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || nReq == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }

        private int getCurentOrientationEx(int orientation) {

            // Each band is 90 degrees wide and centred on its result, for example 100 gives 90 and
            // 200 gives 180. The unknown value -1 falls under "< 45" and gives 0.
            if (orientation >= 315 || orientation < 45) {
                return 0;
            } else if (orientation >= 45 && orientation < 135) {
                return 90;
            } else if (orientation >= 135 && orientation < 225) {
                return 180;
            } else if (orientation >= 225 && orientation < 315) {
                return 270;
            }
            return 0;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the back button is handled, and it closes this screen.
            case R.id.rel_back:
                finish();
                break;
        }
    }

    /**
     * Sets up the details page with JavaScript, file access and DOM storage turned on, and exposes
     * WebAppInterface to page scripts as the object "android".
     */
    private void webViewSet(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许JavaScript执行
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(), "android");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // With a network connection the cache is skipped so the page is always fresh. Offline,
        // cached copies are used when present.
        if (Utils.isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other sites go to the system, so they never load where the bridge is.
                if (Utils.openOutside(GreenHourseDetailActivity.this, url)) {
                    return true;
                }
                // Links that Utils.openOutside does not take are left to the default WebViewClient
                // handling.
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

        // The page url is the details address plus "?pid=" and the pid taken from the Intent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(Url.pengdetails+"?pid="+pid);
            }
        });
    }
    public class WebAppInterface {

        @JavascriptInterface
        public void myOpen(String address) {
            Intent intent = new Intent(GreenHourseDetailActivity.this, WebNoTitleBarActivity.class);
            // The address is appended directly to Url.baseUrl, so the page must pass a relative
            // path. For example, "a/b" opens baseUrl+"a/b" in WebNoTitleBarActivity.
            intent.putExtra("url", Url.baseUrl+address);
            startActivity(intent);
        }
    }
}
