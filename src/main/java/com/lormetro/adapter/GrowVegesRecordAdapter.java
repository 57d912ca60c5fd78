/*
 * Shows planting records, one RecordBean per row of item_grow_veges_record: vegetable name, "x"
 * plus the number, greenhouse and plot, and creation time, each written as text.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.RecordBean;

import java.util.List;

/**
 * Planting records: vegetable, number, greenhouse and plot, time.
 */
public class GrowVegesRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept as given, with no refresh method, so changes to it show after
     * notifyDataSetChanged.
     */
    private List<RecordBean> mlist;

    public GrowVegesRecordAdapter(Context context, List<RecordBean> list) {
        this.context = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The holder caches the four text views on the recycled row.
        if (view == null) {
            view = View.inflate(context, R.layout.item_grow_veges_record, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.number = (TextView) view.findViewById(R.id.number);
            holder.address = (TextView) view.findViewById(R.id.address);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RecordBean record = mlist.get(position);
        holder.name.setText(record.plantsname);
        // A number of 3 shows as "x3".
        holder.number.setText("x" + record.number);
        // Greenhouse and plot are joined by two spaces. A null field appears as the text "null".
        holder.address.setText(record.ghname + "  " + record.landname);
        // The time is shown as stored, with no formatting.
        holder.time.setText(record.createTime);
        return view;
    }

    class ViewHolder {
        private TextView name, number, address, time;
    }
}
