/*
 * Shows one entry of the shared Bimp list, chosen by the index in extra ID. On delete it removes
 * that entry by index and lowers Bimp.max if it now exceeds the list size, then closes.
 */
package com.lormetro.third.ninephotos.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.third.ninephotos.util.Bimp;
import com.lormetro.third.ninephotos.util.ImageItem;

import java.io.File;

/**
 * Shows the chosen photo at extra "ID" of Bimp.tempSelectBitmap. "删除" removes it from Bimp and
 * finishes; the opening screen refreshes itself from Bimp when it comes back.
 */
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        id = getIntent().getIntExtra("ID", 0);
        // A missing extra means index 0. An empty list or an index out of range closes the screen
        // before any listener is set.
        if (id < 0 || id >= Bimp.tempSelectBitmap.size()) {
            finish();
            return;
        }
        findViewById(R.id.gallery_back).setOnClickListener(this);
        findViewById(R.id.gallery_delete).setOnClickListener(this);
        ((TextView) findViewById(R.id.gallery_title)).setText((id + 1) + "/" + Bimp.tempSelectBitmap.size());
        ImageView image = (ImageView) findViewById(R.id.gallery_image);
        ImageItem item = Bimp.tempSelectBitmap.get(id);
        // A bitmap already in memory is shown directly; otherwise the file at the path is loaded.
        if (item.getBitmap() != null) {
            image.setImageBitmap(item.getBitmap());
        } else {
            Glide.with(this).load(new File(item.getImagePath())).fitCenter().into(image);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_back:
                finish();
                break;
            case R.id.gallery_delete:
                Bimp.tempSelectBitmap.remove(id);
                // If max is 3 and 2 photos remain, max becomes 2; a max already at or below the
                // size stays.
                if (Bimp.max > Bimp.tempSelectBitmap.size()) {
                    Bimp.max = Bimp.tempSelectBitmap.size();
                }
                finish();
                break;
        }
    }
}
