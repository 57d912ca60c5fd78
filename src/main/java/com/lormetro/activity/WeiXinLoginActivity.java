/*
 * Shows a WeChat login screen. When WeChat is installed, the login button sends an authorization
 * request through the shared BaseApp.mWxApi client and closes the screen; otherwise a toast asks
 * the user to install WeChat. The back control only finishes the activity, and onResume/onPause
 * report page views and time on page to MobclickAgent under one page name.
 */
package com.lormetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.BaseApp;
import com.lormetro.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

public class WeiXinLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static WeiXinLoginActivity instance = null;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_xin_login);
		rel_gif = (RelativeLayout) findViewById(R.id.rel_gif);
		// The loading GIF container starts hidden and is made visible only on the branch that
		// sends a login request.
		rel_gif.setVisibility(View.GONE);
		Glide.with(this).load(R.mipmap.gif_loading).asGif()
				.into((ImageView) findViewById(R.id.gifImage));
		instance = this;
		findViewById(R.id.rel_back).setOnClickListener(this);
		findViewById(R.id.wxLogin).setOnClickListener(this);
	}
	private RelativeLayout rel_gif;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			finish();
			break;
		case R.id.wxLogin:
			if (Utils.isWeixinAvilible(this)) {
				SendAuth.Req req = new SendAuth.Req();
				// Asks for user-info scope; the state value is carried with the request unchanged.
				req.scope = "snsapi_userinfo";
				req.state = "llf_wx_login";
				BaseApp.mWxApi.sendReq(req);
				finish();
	            rel_gif.setVisibility(View.VISIBLE);
			}else{
				// Shown when WeChat is not installed; no request is sent and the screen stays
				// open.
				Toast.makeText(this, "您未安装微信，请先安装哦", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("微信登陆页面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("微信登陆页面");
		MobclickAgent.onPause(this);
	}
}
