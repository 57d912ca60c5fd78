/*
 * Shows the photos in the static list Bimp.tempSelectBitmap, plus an add tile at index size()
 * while fewer than MAX photos are chosen. The list is read on every call rather than copied, so
 * changes made elsewhere show after notifyDataSetChanged. getItem returns null for the add tile.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.third.ninephotos.util.Bimp;
import com.lormetro.third.ninephotos.util.ImageItem;

import java.io.File;

/**
 * Grid over Bimp.tempSelectBitmap, followed by an "add" tile at index size() while fewer than 9
 * photos are chosen.
 */
public class NinePhotoAdapter extends BaseAdapter {
    /**
     * The most cells the grid shows.
     */
    private static final int MAX = 9;
    private Context context;

    public NinePhotoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        int size = Bimp.tempSelectBitmap.size();
        // With 4 photos there are 5 cells, the last being the add tile. With 9 or more there are
        // exactly 9 cells and no add tile.
        return size < MAX ? size + 1 : MAX;
    }

    @Override
    public Object getItem(int position) {
        // The add tile position has no item and gives null.
        return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_nine_photo, null);
        }
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Clears any Glide load still pending on a recycled cell, so an earlier photo cannot land
        // in this one.
        Glide.clear(image);
        // With 9 or more photos, position never reaches size, so no add tile is drawn.
        if (position == Bimp.tempSelectBitmap.size()) {
            image.setImageResource(R.mipmap.bj_addphoto);
        } else {
            ImageItem item = Bimp.tempSelectBitmap.get(position);
            // A bitmap already in memory is used directly; otherwise the file at the image path is
            // loaded with a center crop.
            if (item.getBitmap() != null) {
                image.setImageBitmap(item.getBitmap());
            } else {
                Glide.with(context).load(new File(item.getImagePath())).centerCrop().into(image);
            }
        }
        return view;
    }
}
