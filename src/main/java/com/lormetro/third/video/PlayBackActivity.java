/*
 * Plays a recording from the url in its extras, after initialising EZUIKit with the app key and
 * token from the same extras; if any of the three is empty the screen closes. Playback starts when
 * the player reports it is prepared. The play and pause buttons swap to match the player. Playback
 * stops in onStop and restarts in onResume only if it was not already stopped. The surface is
 * resized whenever the content view changes size.
 */
package com.lormetro.third.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.lormetro.R;
import com.lormetro.globe.BaseActivity;

import java.util.Calendar;

/**
 * 录像回放: the recorded-playback twin of PlayActivity on the EZUIPlayer.
 */
public class PlayBackActivity extends BaseActivity implements View.OnClickListener, WindowSizeChangeNotifier.OnWindowSizeChangedListener, EZUIPlayer.EZUIPlayerCallBack {

    private static final String TAG = "PlayBackActivity";

    private EZUIPlayer mEZUIPlayer;
    private Button mBtnPlay;
    private Button btn_pause;
    /**
     * Set in onStop when playback was not stopped, then read and cleared in onResume. It is still
     * false on the first resume, so the first start comes from onPrepared.
     */
    private boolean isResumePlay = false;

    /**
     * Packs the three values under the same keys that onCreate reads back.
     */
    public static void startPlayBackActivity(Context context, String appKey, String accessToken, String url) {
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra("appkey", appKey);
        intent.putExtra("accesstoken", accessToken);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate and setContentView, so the screen stays on
        // for the whole playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        findViewById(R.id.rel_back).setOnClickListener(this);
        String appkey = getIntent().getStringExtra("appkey");
        String accesstoken = getIntent().getStringExtra("accesstoken");
        String playUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(accesstoken) || TextUtils.isEmpty(playUrl)) {
            Toast.makeText(this, "暂无回放视频", Toast.LENGTH_LONG).show();
            // After this early finish mEZUIPlayer stays null, which is why onStop and onDestroy
            // check it.
            finish();
            return;
        }
        // Created after setContentView because the notifier attaches to the content view; this
        // activity is the listener.
        new WindowSizeChangeNotifier(this, this);
        mBtnPlay = (Button) findViewById(R.id.btn_play);
        btn_pause = (Button) findViewById(R.id.btn_pause);
        mBtnPlay.setOnClickListener(this);
        btn_pause.setOnClickListener(this);
        mEZUIPlayer = (EZUIPlayer) findViewById(R.id.player_ui);
        mEZUIPlayer.setLoadingView(initProgressBar());
        // Sized once here for the current orientation; later changes arrive through
        // onWindowSizeChanged.
        setSurfaceSize();

        EZUIKit.setDebug(true);
        // The kit gets its key and token, and the callback is registered, before setUrl, so
        // onPrepared reaches this activity.
        EZUIKit.initWithAppKey(getApplication(), appkey);
        EZUIKit.setAccessToken(accesstoken);
        mEZUIPlayer.setCallBack(this);
        mEZUIPlayer.setUrl(playUrl);
    }

    private ProgressBar initProgressBar() {
        ProgressBar mProgressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.video_progress));
        mProgressBar.setLayoutParams(lp);
        return mProgressBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isResumePlay) {
            isResumePlay = false;
            mEZUIPlayer.startPlay();
            showPlaying(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEZUIPlayer != null) {
            // 2: 播放已停止
            if (mEZUIPlayer.getStatus() != 2) {
                // Any status other than 2 counts as not stopped, so the next onResume starts
                // playback again.
                isResumePlay = true;
            }
            mEZUIPlayer.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEZUIPlayer != null) {
            mEZUIPlayer.releasePlayer();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rel_back) {
            finish();
        } else if (view == mBtnPlay) {
            // Play acts only when the status is 2, and pause only when it is 3, so taps in other
            // states do nothing.
            if (mEZUIPlayer.getStatus() == 2) {
                mEZUIPlayer.startPlay();
                showPlaying(true);
            }
        } else if (view == btn_pause) {
            if (mEZUIPlayer.getStatus() == 3) {
                mEZUIPlayer.stopPlay();
                showPlaying(false);
            }
        }
    }

    /**
     * Exactly one button is visible: pause while playing, play otherwise.
     */
    private void showPlaying(boolean playing) {
        mBtnPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
        btn_pause.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlaySuccess() {
        Log.d(TAG, "onPlaySuccess");
        showPlaying(true);
    }

    @Override
    public void onPlayFail(EZUIError error) {
        Log.d(TAG, "onPlayFail " + error.getErrorString());
        showPlaying(false);
        Toast.makeText(this, "未发现录像文件", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        Log.d(TAG, "onVideoSizeChange width = " + width + " height = " + height);
    }

    @Override
    public void onPrepared() {
        // This is where playback first starts after setUrl.
        mEZUIPlayer.startPlay();
        showPlaying(true);
    }

    @Override
    public void onPlayTime(Calendar calendar) {
    }

    @Override
    public void onPlayFinish() {
        showPlaying(false);
    }

    @Override
    public void onWindowSizeChanged(int w, int h, int oldw, int oldh) {
        // Resizes only once the player view has been found.
        if (mEZUIPlayer != null) {
            setSurfaceSize();
        }
    }

    /**
     * Portrait: full width, height from the video; landscape: the whole screen.
     */
    private void setSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A square or taller display counts as portrait.
        if (dm.widthPixels <= dm.heightPixels) {
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, 0);
        } else {
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, dm.heightPixels);
        }
    }
}
