/*
 * Implements the QQ SDK's UI callback for a share by showing a short toast for each outcome:
 * completed, error or cancelled. Every toast uses the Context passed to the constructor.
 */
package com.lormetro.tools;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Answer of a QQ / Qzone share, shown as a toast.
 */
public class TencentListener implements IUiListener {
    private Context mContext;

    public TencentListener(Context context) {
        mContext = context;
    }

    @Override
    public void onComplete(Object o) {
        // The response object is not inspected, so any completion counts as success.
        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
    }
}
