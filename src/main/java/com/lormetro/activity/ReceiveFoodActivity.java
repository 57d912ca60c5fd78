package com.lormetro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.fragment.ReceiveFoodFragment;
import com.lormetro.fragment.ReceiveFoodRecordFragment;
import com.lormetro.globe.BaseActivity;

/**
 * Hosts the receive tab (ReceiveFoodFragment) and the collect-record tab (ReceiveFoodRecordFragment),
 * kept added once shown (show/hide) so a tab switch keeps the ripe plantings picked so far.
 * Extra "toReceive" true opens the record tab.
 */
public class ReceiveFoodActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG_RECEIVE = "receive";
    private static final String TAG_RECORD = "record";

    private TextView tab_receive;
    private TextView tab_record;
    private Fragment receiveFragment;
    private Fragment recordFragment;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_food);
        findViewById(R.id.rel_back).setOnClickListener(this);
        tab_receive = (TextView) findViewById(R.id.tab_receive);
        tab_record = (TextView) findViewById(R.id.tab_record);
        tab_receive.setOnClickListener(this);
        tab_record.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        receiveFragment = fm.findFragmentByTag(TAG_RECEIVE);
        recordFragment = fm.findFragmentByTag(TAG_RECORD);
        if (savedInstanceState != null) {
            showTab(savedInstanceState.getInt("tab"));
        } else {
            showTab(getIntent().getBooleanExtra("toReceive", false) ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.tab_receive:
                showTab(0);
                break;
            case R.id.tab_record:
                showTab(1);
                break;
        }
    }

    private void showTab(int tab) {
        currentTab = tab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tab == 0) {
            if (receiveFragment == null) {
                receiveFragment = new ReceiveFoodFragment();
                ft.add(R.id.fl_content, receiveFragment, TAG_RECEIVE);
            } else {
                ft.show(receiveFragment);
            }
            if (recordFragment != null) {
                ft.hide(recordFragment);
            }
        } else {
            if (recordFragment == null) {
                recordFragment = new ReceiveFoodRecordFragment();
                ft.add(R.id.fl_content, recordFragment, TAG_RECORD);
            } else {
                ft.show(recordFragment);
            }
            if (receiveFragment != null) {
                ft.hide(receiveFragment);
            }
        }
        ft.commit();
        tab_receive.setSelected(tab == 0);
        tab_record.setSelected(tab == 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }
}
