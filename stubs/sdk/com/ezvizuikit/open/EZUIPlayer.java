// A plain stand-in of the EZVIZ UIKit's EZUIPlayer (com.ezvizuikit.open); no real service here.
// No camera is reached and nothing is decoded: setUrl prepares once an app key and token are set,
// startPlay/stopPlay switch the status and call the callbacks, and the view says no picture is shown.
package com.ezvizuikit.open;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Plays nothing. It keeps a status that setUrl, startPlay, stopPlay and releasePlayer move through
 * in that order, reads the app key and token from EZUIKit's static fields, and reports through the
 * one callback that was set. A startPlay before a successful setUrl gives onPlayFail with UE102,
 * and releasePlayer drops the callback along with any pending onPrepared.
 */
public class EZUIPlayer extends RelativeLayout {
    private static final String TAG = "EZUIPlayer";
    private static final int STATUS_INIT = 0;
    private static final int STATUS_STOP = 2;
    private static final int STATUS_PLAY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView message;
    private View loadingView;
    private EZUIPlayerCallBack callBack;
    private String url;
    private int status = STATUS_INIT;

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }

    public EZUIPlayer(Context context) {
        this(context, null);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(message, lp);
    }

    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = view;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setVisibility(GONE);
            addView(view);
        }
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    /** Prepares the url; onPrepared follows when EZUIKit has an app key and token, else onPlayFail. */
    public void setUrl(String url) {
        this.url = url;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(EZUIKit.appKey) || TextUtils.isEmpty(EZUIKit.accessToken)) {
            this.url = null;
            fail("UE101");
            return;
        }
        status = STATUS_STOP;
        message.setText("摄像头画面在此不可用 (no camera stream here)");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && status != STATUS_INIT) {
                    callBack.onPrepared();
                }
            }
        });
    }

    public void startPlay() {
        if (url == null) {
            fail("UE102");
            return;
        }
        if (status == STATUS_PLAY) {
            return;
        }
        status = STATUS_PLAY;
        if (EZUIKit.debug) {
            Log.d(TAG, "startPlay " + url);
        }
        if (callBack != null) {
            callBack.onPlaySuccess();
        }
    }

    public void stopPlay() {
        if (status != STATUS_PLAY) {
            return;
        }
        status = STATUS_STOP;
        if (callBack != null) {
            callBack.onPlayFinish();
        }
    }

    /** 2 = stopped, 3 = playing. */
    public int getStatus() {
        return status;
    }

    public void releasePlayer() {
        status = STATUS_INIT;
        url = null;
        callBack = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** Sizes the view; a height of 0 keeps 16:9 for the given width. */
    public void setSurfaceSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        // The division is on ints and rounds down, so a width of 1080 gives 1080 * 9 / 16 = 607,
        // not 607.5.
        lp.height = height == 0 ? width * 9 / 16 : height;
        setLayoutParams(lp);
    }

    private void fail(String code) {
        message.setText("摄像头画面在此不可用 (" + code + ")");
        if (callBack != null) {
            callBack.onPlayFail(new EZUIError(code));
        }
    }
}
