package com.lormetro.activity;

import android.support.v4.app.Fragment;

import com.lormetro.R;
import com.lormetro.fragment.GrowVegesFragment;
import com.lormetro.fragment.GrowVegesRecordFragment;

/**
 * Hosts the grow tab (GrowVegesFragment) and the planting-record tab (GrowVegesRecordFragment).
 * Both stay added once shown, because GrowVegesFragment keeps the picks made so far.
 * Extra "toGrowRecord" true opens the record tab.
 */
public class GrowVegesActivity extends TwoTabActivity {

    public GrowVegesActivity() {
        super(R.layout.activity_grow_veges, "toGrowRecord");
    }

    @Override
    protected Fragment newTab(int tab) {
        return tab == 0 ? new GrowVegesFragment() : new GrowVegesRecordFragment();
    }
}
