/*
 * Binds one product's plots to list rows: each row shows the plot's titles stacked one character
 * per line, a selection marker taken from the parallel chooseds list, and a sold state whenever
 * landStatus is non-zero. The plot list and the selection list are matched by position, so
 * chooseds must have an entry for every plot. setChoosed swaps in a new selection list and
 * redraws. Taps on the video image and on the row background are only forwarded by position to the
 * listener set through setOnClickLitener; this class never changes a selection itself.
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
import com.lormetro.bean.GreenhousesLandsF;

import java.util.ArrayList;

public class LandAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GreenhousesLandsF.GreenhousesLands.FarmProductLogic.FarmGreenhousesLandLogics> farmGreenhousesLandLogics;
    /**
     * Selection flags indexed like the plot list; getView unboxes each entry, so a null entry or a
     * list shorter than the plots throws.
     */
    private ArrayList<Boolean> chooseds = new ArrayList<>();
    public LandAdapter(Context context,ArrayList<Boolean> choosed ,ArrayList<GreenhousesLandsF.GreenhousesLands.FarmProductLogic.FarmGreenhousesLandLogics> farmGreenhousesLandLogics) {
        this.context = context;
        this.chooseds = choosed;
        this.farmGreenhousesLandLogics= farmGreenhousesLandLogics;
    }
    /**
     * Replaces the whole selection list rather than editing it, then asks the attached list to
     * call getView again so markers and backgrounds follow the new flags.
     */
    public void setChoosed(ArrayList<Boolean> choosed){
        this.chooseds=choosed;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return farmGreenhousesLandLogics.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return farmGreenhousesLandLogics.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = View.inflate(context, R.layout.item_land, null);
            holder.index = (ImageView) view.findViewById(R.id.index);
            holder.rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
            holder.isCheckd = (TextView) view.findViewById(R.id.isCheckd);
            holder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The marker is drawn from the flag first; for a sold plot the block below clears it
        // again, so this order must stay.
        if(chooseds.get(position)){
            holder.isCheckd.setBackgroundResource(R.mipmap.bj_circle_select);
        }else{
            holder.isCheckd.setBackgroundResource(R.mipmap.bj_circle_none);
        }
        // Builds the label with title1 on its own line and each character of title2 on a separate
        // line, with no trailing newline: title1 "A" and title2 "12" give "A\n1\n2".
        StringBuilder stringBuilder=new StringBuilder();
        if(!TextUtils.isEmpty(farmGreenhousesLandLogics.get(position).title1)){
            stringBuilder.append(farmGreenhousesLandLogics.get(position).title1).append("\n");
        }
        if(!TextUtils.isEmpty(farmGreenhousesLandLogics.get(position).title2)){
            for (int y=0;y<farmGreenhousesLandLogics.get(position).title2.length();y++){
                if(y==farmGreenhousesLandLogics.get(position).title2.length()-1){
                    stringBuilder.append(farmGreenhousesLandLogics.get(position).title2.charAt(y));
                }else{
                    stringBuilder.append(farmGreenhousesLandLogics.get(position).title2.charAt(y)).append("\n");
                }
            }
        }
        holder.name.setText(stringBuilder.toString());
        // Any non-zero landStatus counts as sold: the row and its controls are disabled so touches
        // no longer reach the click listeners, the marker background is removed, and a fixed label
        // takes its place.
        if (farmGreenhousesLandLogics.get(position).landStatus!=0){
            holder.index.setEnabled(false);
            holder.isCheckd.setEnabled(false);
            // setBackground only exists from API 16 (Jelly Bean); older releases need the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
                holder.isCheckd.setBackgroundDrawable(null);
            } else {
                holder.isCheckd.setBackground(null);
            }
            holder.isCheckd.setText("已售");
            holder.rl_bg.setEnabled(false);
            holder.rl_bg.setBackgroundResource(R.drawable.shape_corner9);
        }else {
            holder.index.setEnabled(true);
            holder.isCheckd.setEnabled(true);
            // A recycled row may still carry the sold label and disabled state from another plot,
            // so each of them is reset here.
            holder.isCheckd.setText("");
            holder.rl_bg.setEnabled(true);
            if (chooseds.get(position)){
                holder.rl_bg.setBackgroundResource(R.drawable.shape_corner10);
            }else {
                holder.rl_bg.setBackgroundResource(R.drawable.shape_corner8);
            }
        }
        // Listeners are set on every bind so the captured position matches the plot now shown in
        // the recycled row; with no listener set, taps do nothing.
        holder.index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickLitener!=null){
                    onClickLitener.onVideoClick(position);
                }
            }
        });
        holder.rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickLitener!=null){
                    onClickLitener.onProductClick(position);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView index;
        RelativeLayout rl_bg;
        TextView isCheckd, name;

    }

    private OnClickLitener onClickLitener;

    public void setOnClickLitener(OnClickLitener onClickLitener) {
        this.onClickLitener = onClickLitener;
    }

    /**
     * Callbacks receive the adapter position, which indexes both the plot list and the selection
     * list.
     */
    public interface OnClickLitener {
        void onVideoClick(int position);
        void onProductClick(int position);
    }
}
