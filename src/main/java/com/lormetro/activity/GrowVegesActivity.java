package com.lormetro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.fragment.GrowVegesFragment;
import com.lormetro.fragment.GrowVegesRecordFragment;
import com.lormetro.globe.BaseActivity;

/**
 * Hosts the grow tab (GrowVegesFragment) and the planting-record tab (GrowVegesRecordFragment).
 * Both stay added once shown (show/hide), because GrowVegesFragment keeps the picks made so far.
 * Extra "toGrowRecord" true opens the record tab.
 */
public class GrowVegesActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG_GROW = "grow";
    private static final String TAG_RECORD = "record";

    private TextView tab_grow;
    private TextView tab_record;
    private Fragment growFragment;
    private Fragment recordFragment;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_veges);
        findViewById(R.id.rel_back).setOnClickListener(this);
        tab_grow = (TextView) findViewById(R.id.tab_grow);
        tab_record = (TextView) findViewById(R.id.tab_record);
        tab_grow.setOnClickListener(this);
        tab_record.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        growFragment = fm.findFragmentByTag(TAG_GROW);
        recordFragment = fm.findFragmentByTag(TAG_RECORD);
        if (savedInstanceState != null) {
            showTab(savedInstanceState.getInt("tab"));
        } else {
            showTab(getIntent().getBooleanExtra("toGrowRecord", false) ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.tab_grow:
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
            if (growFragment == null) {
                growFragment = new GrowVegesFragment();
                ft.add(R.id.fl_content, growFragment, TAG_GROW);
            } else {
                ft.show(growFragment);
            }
            if (recordFragment != null) {
                ft.hide(recordFragment);
            }
        } else {
            if (recordFragment == null) {
                recordFragment = new GrowVegesRecordFragment();
                ft.add(R.id.fl_content, recordFragment, TAG_RECORD);
            } else {
                ft.show(recordFragment);
            }
            if (growFragment != null) {
                ft.hide(growFragment);
            }
        }
        ft.commit();
        tab_grow.setSelected(tab == 0);
        tab_record.setSelected(tab == 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }
}
