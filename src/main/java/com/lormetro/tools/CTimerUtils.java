package com.lormetro.tools;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown shown on a "get code" button: "60s", "59s", ... while the button is disabled; the
 * original text comes back and the button is enabled again at the end.
 */
public class CTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private CharSequence mOriginalText;

    public CTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        mOriginalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mOriginalText);
        mTextView.setEnabled(true);
    }
}
