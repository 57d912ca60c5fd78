/*
 * Lists the lands of one product JSON object, reading its "lands" array afresh on every call. Each
 * row shows a title built from title1 and title2. A check mark comes from the parallel chooseds
 * list, and a sold look is used when the land's status is non-zero. Taps on the index image and on
 * the row background go to an OnClickLitener with the row position. The caller owns the selection
 * and passes a new list through setChoosed to redraw.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormetro.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GardenDetailsItemAdapter extends BaseAdapter {
    private Context context;
    private JSONObject product;
    /**
     * One flag per land, indexed like the lands array. getView reads it at position, so it needs
     * at least as many entries as there are lands.
     */
    private ArrayList<Boolean> chooseds = new ArrayList<>();
    public GardenDetailsItemAdapter(Context context, JSONObject product, ArrayList<Boolean> chooseds) {
        this.context=context;
        this.product=product;
        this.chooseds=chooseds;

    }

    /**
     * Stores the caller's list itself and redraws every row.
     */
    public void setChoosed(ArrayList<Boolean> choosed) {
        this.chooseds=choosed;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Stays 0 when product has no "lands" array, so the list shows empty.
        int count=0;
        try {
            count=product.getJSONArray("lands").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no state carries
        // over between rows.
        View view=View.inflate(context, R.layout.item_land2,null);
        try {
            JSONArray jsonArray =product.getJSONArray("lands");
            RelativeLayout rl_bg=(RelativeLayout)view.findViewById(R.id.rl_bg);
            ImageView index=(ImageView)view.findViewById(R.id.index);
            TextView name=(TextView)view.findViewById(R.id.name);
            TextView isCheckd=(TextView)view.findViewById(R.id.isCheckd);
            // Both listeners do nothing until setOnClickLitener has been called.
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickLitener!=null){
                        onClickLitener.onVideoClick(position);
                    }
                }
            });
            rl_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickLitener!=null){
                        onClickLitener.onProductClick(position);
                    }
                }
            });
            // title1 fills the first line. Each character of title2 then goes on its own line,
            // with no newline after the last one. Example: title1 "A1" with title2 "AB" gives
            // "A1\nA\nB".
            StringBuilder stringBuilder=new StringBuilder();
            if(!TextUtils.isEmpty(((JSONObject)jsonArray.get(position)).getString("title1"))){
                stringBuilder.append(((JSONObject)jsonArray.get(position)).getString("title1")+"\n");
            }
            if(!TextUtils.isEmpty(((JSONObject)jsonArray.get(position)).getString("title2"))){
                for(int x=0;x<((JSONObject)jsonArray.get(position)).getString("title2").length();x++){
                    if(x==((JSONObject)jsonArray.get(position)).getString("title2").length()-1){
                        stringBuilder.append(((JSONObject)jsonArray.get(position)).getString("title2").charAt(x));
                    }else {
                        stringBuilder.append(((JSONObject)jsonArray.get(position)).getString("title2").charAt(x)+"\n");
                    }
                }
            }
            name.setText(stringBuilder.toString());
            if(chooseds.get(position)){
                isCheckd.setBackgroundResource(R.mipmap.bj_circle_select);
            }else {
                isCheckd.setBackgroundResource(R.mipmap.bj_circle_none);
            }
            // Any non-zero status marks the land as sold. Both controls are disabled, the check
            // background is removed, the sold label is shown and shape_corner9 is used. Lands that
            // are still open use shape_corner10 when chosen and shape_corner8 otherwise.
            if(((JSONObject)jsonArray.get(position)).getInt("status")!=0){
                index.setEnabled(false);
                isCheckd.setEnabled(false);
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back
                // to setBackgroundDrawable.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
                    isCheckd.setBackgroundDrawable(null);
                }else{
                    isCheckd.setBackground(null);
                }
                isCheckd.setText("已售");
                rl_bg.setEnabled(false);
                rl_bg.setBackgroundResource(R.drawable.shape_corner9);
            }else {
                index.setEnabled(true);
                isCheckd.setEnabled(true);
                if(chooseds.get(position)){
                    rl_bg.setBackgroundResource(R.drawable.shape_corner10);
                }else {
                    rl_bg.setBackgroundResource(R.drawable.shape_corner8);
                }
            }

        } catch (JSONException e) {
            // A missing key or a wrong type stops filling the row part-way, and the partly filled
            // row is still returned.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Receives row taps. While it is null, taps are ignored.
     */
    private OnClickLitener onClickLitener;
    public void setOnClickLitener(OnClickLitener onClickLitener){
        this.onClickLitener=onClickLitener;
    }
    /**
     * onVideoClick fires from the index image and onProductClick from the row background. Both
     * receive the row position.
     */
    public interface OnClickLitener {
        void onVideoClick(int position);
        void onProductClick(int position);

    }
}
