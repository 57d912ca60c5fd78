/*
 * Collects a carrier, a tracking number, the start and end cities and two times from text fields,
 * and hands them back together as one LogistBean. Back and cancel close the screen without setting
 * a result.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lormetro.R;
import com.lormetro.bean.LogistBean;
import com.umeng.analytics.MobclickAgent;

// 城际物流信息: the full logistics entry (cities and times) for the delivery task page
public class CityActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText companyName, expressNo, startCity, endCity, deliveryTime, arriveTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        findViewById(R.id.rel_back).setOnClickListener(this);
        companyName = findViewById(R.id.company);
        expressNo = findViewById(R.id.number);
        startCity = findViewById(R.id.startCity);
        endCity = findViewById(R.id.endCity);
        deliveryTime = findViewById(R.id.startTime);
        arriveTime = findViewById(R.id.endTime);
        findViewById(R.id.sureAdd).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sureAdd:
                // The caller reads "logistBean" under result code 55; type 0 is shown with
                // item_logist1.
                LogistBean logistBean = new LogistBean();
                logistBean.expressType = 0;
                // Every field is trimmed but none is required, so a blank entry comes back as an
                // empty string.
                logistBean.companyName = companyName.getText().toString().trim();
                logistBean.expressNo = expressNo.getText().toString().trim();
                logistBean.startCity = startCity.getText().toString().trim();
                logistBean.endCity = endCity.getText().toString().trim();
                logistBean.deliveryTime = deliveryTime.getText().toString().trim();
                logistBean.arriveTime = arriveTime.getText().toString().trim();
                Intent intent = new Intent();
                // Put in as an extra, so LogistBean has to be Serializable or Parcelable.
                intent.putExtra("logistBean", logistBean);
                setResult(55, intent);
                finish();
                break;
            case R.id.rel_back:
            // Both close without calling setResult, so the caller gets RESULT_CANCELED and no
            // data.
            case R.id.cancle:
                finish();
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause under the same name, so the
        // two strings must match.
        MobclickAgent.onPageStart("城际物流页面");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("城际物流页面");
        MobclickAgent.onPause(this);
    }
}
