/*
 * Reads every image path once from MediaStore and shows them in a grid, where the user ticks
 * paths. Bimp's photos plus the new ticks are kept at or below nine. Paths already in Bimp show
 * ticked and cannot be changed here. Nothing reaches Bimp until the done button, so going back
 * discards this visit's ticks.
 */
package com.lormetro.third.ninephotos.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.third.ninephotos.util.Bimp;
import com.lormetro.third.ninephotos.util.ImageItem;
import com.lormetro.third.ninephotos.util.Res;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's images (MediaStore) in a grid. Up to 9 photos in all, counting those already in
 * Bimp.tempSelectBitmap, can be ticked; "完成" adds the ticked ones to Bimp.tempSelectBitmap and
 * finishes. The opening screen refreshes itself from Bimp when it comes back.
 */
public class AlbumActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Limits Bimp's photos and this visit's ticks together, not the ticks alone.
     */
    private static final int MAX = 9;
    /**
     * Image paths, newest first, with no duplicates; grid positions index this list.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Paths ticked during this visit, in the order they will be appended to Bimp.
     */
    private ArrayList<String> chosen = new ArrayList<>();
    private TextView ok;
    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the first Res.getString, which showCount calls at the end of onCreate.
        Res.init(this);
        setContentView(R.layout.activity_album);
        findViewById(R.id.album_back).setOnClickListener(this);
        ok = (TextView) findViewById(R.id.album_ok);
        ok.setOnClickListener(this);
        // Loaded before the adapter is set so the grid's first getCount sees every path; with no
        // images the empty view shows instead.
        loadImages();
        GridView grid = (GridView) findViewById(R.id.album_grid);
        grid.setEmptyView(findViewById(R.id.album_empty));
        adapter = new AlbumAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // A photo already in Bimp cannot be unticked here.
                if (isInBimp(path)) {
                    return;
                }
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (Bimp.tempSelectBitmap.size() + chosen.size() >= MAX) {
                    Toast.makeText(AlbumActivity.this, Res.getString("album_max"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    chosen.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        showCount();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves paths empty rather than failing.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path are skipped, and contains keeps a path that appears twice from
                // showing twice.
                if (path != null && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private boolean isInBimp(String path) {
        for (ImageItem item : Bimp.tempSelectBitmap) {
            if (path.equals(item.getImagePath())) {
                return true;
            }
        }
        return false;
    }

    private void showCount() {
        // With 3 photos in Bimp and 2 ticked, this shows the done text followed by (5/9).
        ok.setText(Res.getString("album_done") + "(" + (Bimp.tempSelectBitmap.size() + chosen.size()) + "/" + MAX + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_back:
                finish();
                break;
            case R.id.album_ok:
                for (String path : chosen) {
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    Bimp.tempSelectBitmap.add(item);
                }
                finish();
                break;
        }
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused, so the image and tick are set on every call, not only when a row is
            // inflated.
            if (view == null) {
                view = View.inflate(AlbumActivity.this, R.layout.item_album, null);
            }
            ImageView image = (ImageView) view.findViewById(R.id.album_image);
            TextView tick = (TextView) view.findViewById(R.id.album_tick);
            String path = paths.get(position);
            Glide.with(AlbumActivity.this).load(new File(path)).centerCrop().into(image);
            // The tick covers both this visit's picks and Bimp's photos, matching the count in the
            // click handler.
            tick.setSelected(chosen.contains(path) || isInBimp(path));
            return view;
        }
    }
}
