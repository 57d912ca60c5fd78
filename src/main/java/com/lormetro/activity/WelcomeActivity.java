/*
 * Shows a splash layout without a title bar for 3000 ms, then routes the user. On the first
 * launch, detected by the boolean "fristEnter" being unset in shared preferences, it stores a
 * permission list string under "permissionz", sets the flag and opens NaviActivity. On later
 * launches it opens AdActivity. The delayed runnable finishes the splash after starting the next
 * screen.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.lormetro.R;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends AppCompatActivity {

	/**
	 * Created as the activity is constructed, so it is tied to the main thread's looper and the
	 * delayed routing runs on the UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		disMiss();
	}

	private void disMiss() {
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(!Utils.getBooleanFromSp(WelcomeActivity.this, "fristEnter")){
            		Utils.saveStrToSp(WelcomeActivity.this,"permissionz", "Manifest.permission.CAMERA;Manifest.permission.WRITE_EXTERNAL_STORAGE;Manifest.permission.READ_PHONE_STATE");
                    // Setting the flag here means every later launch takes the AdActivity branch.
                    Utils.saveBooleanToSp(WelcomeActivity.this,"fristEnter",true);
                    startActivity(new Intent(WelcomeActivity.this,NaviActivity.class));
            	}else{
            		startActivity(new Intent(WelcomeActivity.this,AdActivity.class));
            	}
            	// Finishing after starting the next screen removes the splash from the back stack.
            	finish();
            }
        }, 3000);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("欢迎页面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("欢迎页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the splash cancels the next screen.
		handler.removeCallbacksAndMessages(null);
	}
}
