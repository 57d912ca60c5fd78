/*
 * Lists greenhouse names and draws the entry at index choosed in green and every other entry in
 * grey. setChoosed only stores the index. The caller must call notifyDataSetChanged before the
 * highlight moves.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.GreenhousesLandsF;

import java.util.ArrayList;

public class GreenHourseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GreenhousesLandsF.GreenhousesLands> greenhousesLandF;

    public GreenHourseAdapter(Context context, ArrayList<GreenhousesLandsF.GreenhousesLands> greenhousesLandF) {
        this.context=context;
        this.greenhousesLandF=greenhousesLandF;
    }

    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted by default. A
     * value outside the list highlights no row.
     */
    private int choosed;
    public void setChoosed(int choosed){
        this.choosed=choosed;
    }

    @Override
    public int getCount() {
        return  greenhousesLandF.size();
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
        // On reuse, this new holder is discarded in favour of the one tagged on the view.
        ViewHolder holder=new ViewHolder();
        if(convertView==null){
            convertView=View.inflate(context,R.layout.item_greenhourse,null);
            holder.greenHourse=(TextView)convertView.findViewById(R.id.greenHourse);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        holder.greenHourse.setText(greenhousesLandF.get(position).ghName);
        // Both colours are set on every bind so that a recycled row never keeps an old highlight.
        if(position==choosed){
            holder.greenHourse.setTextColor(Color.parseColor("#58972c"));
        }else {
            holder.greenHourse.setTextColor(Color.parseColor("#999999"));
        }
        return convertView;
    }

    class ViewHolder{
        TextView greenHourse;
    }
}
