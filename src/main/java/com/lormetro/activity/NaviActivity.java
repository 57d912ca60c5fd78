/*
 * Runs the first-run guide as a ViewPager over the images in PAGES, with one ImageView per page.
 * The enter button is shown only while the last page is on screen; it starts MainActivity and
 * finishes this screen.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lormetro.R;

/**
 * First-run guide: pages of pictures; the button on the last page enters MainActivity.
 */
public class NaviActivity extends AppCompatActivity {

    private static final int[] PAGES = {R.mipmap.navi_1, R.mipmap.navi_2, R.mipmap.navi_3};

    private Button btn_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        // Hidden at the start because the pager opens on page 0, and no page change is reported
        // for that first page.
        btn_enter.setVisibility(View.GONE);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NaviActivity.this, MainActivity.class));
                // Finishing here keeps the back key from returning to the guide.
                finish();
            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(NaviActivity.this);
                // FIT_XY stretches each picture to fill the page, without keeping its aspect
                // ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(PAGES[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, the button shows only at position 2 and hides again if the
                // user swipes back.
                btn_enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
