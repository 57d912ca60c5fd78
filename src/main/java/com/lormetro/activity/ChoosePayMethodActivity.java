package com.lormetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetro.R;
import com.lormetro.globe.BaseApp;
import com.lormetro.tools.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Payment choice for an order the web page prepared: shows "amount", "orderNum" and "lands"; "微信支付"
 * hands the prepared order (prepayId, nonceStr, timeStamp, sign; async 2 carries no sign) to WeChat.
 * The payment outcome is WeChat's and the backend's business; this screen marks nothing paid.
 */
public class ChoosePayMethodActivity extends AppCompatActivity implements View.OnClickListener {

    /** WeChat Pay merchant id (placeholder, like the other app ids in the code). */
    private static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay_method);
        ((TextView) findViewById(R.id.amount)).setText("￥" + getIntent().getStringExtra("amount"));
        ((TextView) findViewById(R.id.orderNum)).setText("订单号：" + getIntent().getStringExtra("orderNum"));
        ((TextView) findViewById(R.id.lands)).setText(getIntent().getStringExtra("lands"));
        findViewById(R.id.rel_back).setOnClickListener(this);
        findViewById(R.id.wxPay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.wxPay:
                if (!Utils.isWeixinAvilible(this)) {
                    Toast.makeText(this, "您未安装微信，请先安装哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                PayReq req = new PayReq();
                req.appId = BaseApp.WX_APP_ID;
                req.partnerId = WX_PARTNER_ID;
                req.prepayId = getIntent().getStringExtra("prepayId");
                req.nonceStr = getIntent().getStringExtra("nonceStr");
                req.timeStamp = getIntent().getStringExtra("timeStamp");
                req.packageValue = "Sign=WXPay";
                req.sign = getIntent().getStringExtra("sign");
                if (!BaseApp.mWxApi.sendReq(req)) {
                    Toast.makeText(this, "微信支付请求未能发出", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
