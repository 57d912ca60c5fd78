package com.lormetro.activity;

import android.support.v4.app.Fragment;

import com.lormetro.R;
import com.lormetro.fragment.ReceiveFoodFragment;
import com.lormetro.fragment.ReceiveFoodRecordFragment;

/**
 * Hosts the receive tab (ReceiveFoodFragment) and the collect-record tab (ReceiveFoodRecordFragment),
 * kept added once shown so a tab switch keeps the ripe plantings picked so far.
 * Extra "toReceive" true opens the record tab.
 */
public class ReceiveFoodActivity extends TwoTabActivity {

    public ReceiveFoodActivity() {
        super(R.layout.activity_receive_food, "toReceive");
    }

    @Override
    protected Fragment newTab(int tab) {
        return tab == 0 ? new ReceiveFoodFragment() : new ReceiveFoodRecordFragment();
    }
}
