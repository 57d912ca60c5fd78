/*
 * Reads an ImageBean from the intent extras and pages over its imageList in a ViewPager. Each page
 * is an ImageView that Glide loads, and a counter shows the current page as index/total.
 */
package com.lormetro.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.bean.ImageBean;

/**
 * Full-screen photos of one growth record: pages over ImageBean.imageList (extra bundle key
 * "farmPlantingMsgFile"), starting at its position. A tap closes the screen.
 */
public class ImageDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_details);
        // getExtras() and the bean are used without checks, so the caller must always pass this
        // key.
        final ImageBean imageBean = (ImageBean) getIntent().getExtras().getSerializable("farmPlantingMsgFile");
        final TextView index = (TextView) findViewById(R.id.index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the list, so an empty list gives no pages.
                return imageBean.imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a fresh ImageView. The pager keeps only the pages near the
                // current one and drops the others through destroyItem.
                ImageView imageView = new ImageView(ImageDetailsActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Glide.with(ImageDetailsActivity.this).load(imageBean.imageList.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view undoes the addView in instantiateItem. This matches
                // isViewFromObject, because the page object is the view itself.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are counted from 1; for example, position 2 of 5 images shows 3/5.
                index.setText((position + 1) + "/" + imageBean.imageList.size());
            }
        });
        // Moves without animation, so the pager opens directly on the requested photo.
        viewPager.setCurrentItem(imageBean.position, false);
        // The counter is also set directly here, because no page change is reported when the start
        // position is 0.
        index.setText((viewPager.getCurrentItem() + 1) + "/" + imageBean.imageList.size());
    }
}
