/*
 * Shows a list of photo files loaded by URL with Glide, with an optional selection overlay on each
 * row. showChoosed turns the overlay on for all rows. Tapping a row's overlay flips that entry's
 * isChecked flag, adds or removes its fileUrl in choosedList, and redraws. hiddenChoosed empties
 * choosedList, clears every isChecked flag and hides the overlay, which keeps the flags and the
 * URL list in step. The flags live on the list passed to the constructor, so whoever holds that
 * list sees the changes.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.bean.FoodMsgBean;

import java.util.ArrayList;

public class FoodMsgItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holder of the row bound most recently. getView reassigns it on every call, so it only has
     * meaning during that call.
     */
    private ViewHolder holder;
    /**
     * Whether the selection overlay is shown. It stays false until showChoosed is called.
     */
    private boolean isShowChoosed;
    private ArrayList<FoodMsgBean.GrowthDetails.FarmPlantingMsgFile> farmPlantingMsgFile;
    /**
     * URLs of the entries checked through the overlay, in the order they were checked. Removal
     * uses equals, so if two entries share a URL, unchecking either one removes the first matching
     * string.
     */
    private ArrayList<String> choosedList=new ArrayList<>();

    public FoodMsgItemAdapter(Context mContext, ArrayList<FoodMsgBean.GrowthDetails.FarmPlantingMsgFile> farmPlantingMsgFile) {
        this.context= mContext;
        this.farmPlantingMsgFile = farmPlantingMsgFile;
    }

    @Override
    public int getCount() {
        return farmPlantingMsgFile.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_foodmsgitem, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.play = (RelativeLayout) convertView.findViewById(R.id.play);
            holder.choosed = (RelativeLayout) convertView.findViewById(R.id.choosed);
            holder.radioButton = (ImageView) convertView.findViewById(R.id.radioButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row may still carry the other state.
        if (isShowChoosed) {
            holder.choosed.setVisibility(View.VISIBLE);
        } else {
            holder.choosed.setVisibility(View.GONE);
        }
        if(farmPlantingMsgFile.get(position).isChecked){
            holder.radioButton.setBackgroundResource(R.mipmap.bj_circle_select);
        }else {
            holder.radioButton.setBackgroundResource(R.mipmap.bj_circle_none);
        }
        Glide.with(context).load(farmPlantingMsgFile.get(position).fileUrl).placeholder(R.mipmap.ic_launcher).fitCenter().into(holder.image);
        // The play marker is hidden on every row of this list.
        holder.play.setVisibility(View.GONE);
        holder.choosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on each bind, so on a recycled row it toggles the entry
                // that row shows now.
                farmPlantingMsgFile.get(position).isChecked= !farmPlantingMsgFile.get(position).isChecked;
                if(farmPlantingMsgFile.get(position).isChecked){
                    choosedList.add(farmPlantingMsgFile.get(position).fileUrl);
                    Log.e("选中图片链接集合",choosedList.toString());
                }else {
                    choosedList.remove(farmPlantingMsgFile.get(position).fileUrl);
                    Log.e("选中图片链接集合",choosedList.toString());
                }
               // Redraw so that the radio image shows the new flag.
               notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        RelativeLayout play;
        ImageView radioButton;
        RelativeLayout choosed;
    }

    public void showChoosed() {
        isShowChoosed = true;
        notifyDataSetChanged();
    }

    public void hiddenChoosed() {
        // URLs and flags are cleared before the redraw, so no row is drawn with a stale check.
        choosedList.clear();
        isShowChoosed = false;
        reSetChoosedDate();
        notifyDataSetChanged();
    }

    private void reSetChoosedDate() {
        for(int x=0;x<farmPlantingMsgFile.size();x++){
            farmPlantingMsgFile.get(x).isChecked=false;
        }
    }

    /**
     * Returns the live list, not a copy. Later toggles and hiddenChoosed change what the caller
     * holds.
     */
    public ArrayList<String> getChoosedList(){
        return choosedList;
    }
}
