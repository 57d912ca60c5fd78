/*
 * Receives WeChat SDK callbacks for sign-in and sharing and closes itself once each one is
 * handled. onCreate and onNewIntent pass the intent to the shared API object, which calls onReq or
 * onResp, and an intent it cannot handle finishes the screen at once. A successful sign-in with
 * the expected state sends the grant code to the backend on the shared Volley queue and saves the
 * returned uid and isrealname. It finishes after the answer arrives. Every other response toasts
 * its outcome and finishes right away.
 */
package com.lormetro.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.BaseApp;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's reply screen. A granted sign-in ("llf_wx_login") is exchanged at the backend for the
 * user's uid and isrealname, which are stored; any other reply is toasted. Finishes either way.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!BaseApp.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest delivery.
        setIntent(intent);
        if (!BaseApp.mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // Both conditions must hold. A success code with any other state string falls through
            // to the failure toast.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && "llf_wx_login".equals(authResp.state)) {
                login(authResp.code);
                // Returns without finishing, so the screen stays until the login request answers;
                // both listeners below finish it.
                return;
            }
            Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消登录" : "微信登录失败",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Any reply that is not an auth reply is treated as a share result: success, user
            // cancel, or anything else as failure.
            Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消分享" : "分享失败",
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private void login(String code) {
        // The code is appended to Url.login as it is. With a null body, JsonObjectRequest sends a
        // GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.login + code, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // uid is saved before isrealname is read. If isrealname is missing or
                            // not a boolean, the uid stays stored while the failure toast shows.
                            Utils.saveStrToSp(WXEntryActivity.this, "uid", response.getString("uid"));
                            Utils.saveBooleanToSp(WXEntryActivity.this, "isrealname", response.getBoolean("isrealname"));
                            Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        // The request joins the queue held by BaseActivity, and its listeners run on the main
        // thread.
        mQueue.add(jsonObjectRequest);
    }
}
