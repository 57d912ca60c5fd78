/*
 * Hosts two fragments in one container and switches between them by adding a fragment the first
 * time its tab is shown, then only showing and hiding it. Neither fragment is recreated on a tab
 * switch. Subclasses pass a layout and the name of a boolean extra to the constructor, and create
 * each tab's fragment in newTab. onCreate first takes back any fragments the FragmentManager
 * restored under the tags "main" and "record", then picks the start tab from the saved "tab" value
 * or from the extra. onSaveInstanceState stores currentTab so that a recreated activity returns to
 * the same tab.
 */
package com.lormetro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.globe.BaseActivity;

/**
 * A back button over two tabs (tab_main, tab_record) whose fragments stay added once shown
 * (show/hide), so a tab switch keeps what the first one has picked so far. The boolean extra
 * named by the subclass opens the record tab.
 */
public abstract class TwoTabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by tab number. The tags let onCreate find restored fragments, so showTab shows them
     * instead of adding a second copy.
     */
    private static final String[] TAGS = {"main", "record"};

    private final int layout;
    private final String recordExtra;
    /**
     * Null until that tab is first shown, or until onCreate finds a restored fragment with its
     * tag.
     */
    private final Fragment[] fragments = new Fragment[2];
    private final TextView[] tabs = new TextView[2];
    /**
     * The last tab passed to showTab; this is the value written to the saved state.
     */
    private int currentTab;

    protected TwoTabActivity(int layout, String recordExtra) {
        this.layout = layout;
        this.recordExtra = recordExtra;
    }

    /** The fragment of tab 0 (main) or 1 (record). */
    protected abstract Fragment newTab(int tab);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        findViewById(R.id.rel_back).setOnClickListener(this);
        tabs[0] = (TextView) findViewById(R.id.tab_main);
        tabs[1] = (TextView) findViewById(R.id.tab_record);
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < 2; i++) {
            tabs[i].setOnClickListener(this);
            // findFragmentByTag gives null on a fresh start. After recreation it gives the
            // restored fragment.
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        // Saved state wins over the extra, so an activity opened on record but switched to main
        // comes back on main after rotation.
        if (savedInstanceState != null) {
            showTab(savedInstanceState.getInt("tab"));
        } else {
            // A missing extra counts as false, which means tab 0 (main).
            showTab(getIntent().getBooleanExtra(recordExtra, false) ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.tab_main:
                showTab(0);
                break;
            case R.id.tab_record:
                showTab(1);
                break;
        }
    }

    /**
     * tab must be 0 or 1, and 1 - tab is the other index: for tab 1, fragments[1] is added or
     * shown and fragments[0] is hidden if it exists.
     */
    private void showTab(int tab) {
        currentTab = tab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The first showing calls newTab and adds the result into fl_content under its tag.
        if (fragments[tab] == null) {
            fragments[tab] = newTab(tab);
            ft.add(R.id.fl_content, fragments[tab], TAGS[tab]);
        } else {
            ft.show(fragments[tab]);
        }
        // The other fragment may not exist yet; for example, opening on record leaves main null
        // until its tab is tapped.
        if (fragments[1 - tab] != null) {
            ft.hide(fragments[1 - tab]);
        }
        // commit runs asynchronously, while the tab selection below changes at once.
        ft.commit();
        // Exactly one of the two tab views is marked selected.
        tabs[0].setSelected(tab == 0);
        tabs[1].setSelected(tab == 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }
}
