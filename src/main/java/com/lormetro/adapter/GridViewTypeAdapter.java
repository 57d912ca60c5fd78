/*
 * Shows each work type as a grid cell styled by the isChoosed flag on its WorkTypes entry. The
 * adapter keeps no selection of its own. Callers change the flags, or pass a new list to
 * notifyItem, which swaps the list and redraws. getCount, getItem and getItemId treat a null list
 * as empty.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.BreedBean;

import java.util.List;

public class GridViewTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<BreedBean.WorkTypes> channeList;
    /**
     * Holder of the cell bound most recently, reassigned on every getView call.
     */
    ViewHolder holder = null;

    public GridViewTypeAdapter(Context context, List<BreedBean.WorkTypes> channeList) {
        super();
        mContext = context;
        this.channeList = channeList;
    }

    @Override
    public int getCount() {
        if(channeList!=null){
            return channeList.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (channeList != null) {
            return channeList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change when the list is replaced or reordered.
        if (channeList != null) {
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Recycled cells reuse the TextView that was found when the cell was first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_gridview_type, null);
            holder.textView = (TextView) convertView.findViewById(R.id.text_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(channeList.get(position).name);
        //如果WorkTypes中的isChoosed为true则白字绿底
        //否则绿字并使用描边背景
        if (channeList.get(position).isChoosed) {
            holder.textView.setTextColor(Color.parseColor("#ffffff"));
            holder.textView.setBackgroundColor(Color.parseColor("#87d357"));
        }else {
            holder.textView.setTextColor(Color.parseColor("#87d357"));
            // The stroked background replaces the solid colour, so a recycled cell that was chosen
            // before does not keep it.
            holder.textView.setBackgroundResource(R.drawable.stroke_all4);
        }
        return convertView;
    }

    /**
     * 更新栏目列表
     */
    public void notifyItem(List<BreedBean.WorkTypes>list) {
        // Stores the caller's list itself, so later changes to it show after the next redraw.
        channeList = list;
        notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView textView;
    }
}
