package com.lormetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lormetro.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner pager: page p shows views.get(p % size). The same view may be asked for again
 * at another position, so it is detached from its old parent before it is added. A tap opens the
 * banner's link in WebActivity with its title; a banner without a link does nothing.
 */
public class MainBannerPagerAdapter extends PagerAdapter {
    private Context context;
    private List<View> views;
    private ArrayList<String> linkUrls;
    private ArrayList<String> titles;

    public MainBannerPagerAdapter(Context context, List<View> views, ArrayList<String> linkUrls, ArrayList<String> titles) {
        this.context = context;
        this.views = views;
        this.linkUrls = linkUrls;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int index = position % views.size();
        View view = views.get(index);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = linkUrls.get(index);
                if (url == null || url.equals("")) {
                    return;
                }
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", titles.get(index));
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Left attached: with few banners the same view may already show at a neighbouring
        // position; instantiateItem detaches it when it is needed again.
    }
}
