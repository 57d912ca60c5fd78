/*
 * Lists the vegetables chosen for planting, one FarmPlantsLogics per row of item_pop_msg: name,
 * "x" plus count, and "¥" plus price. The price is the item's own price, not multiplied by the
 * count; for example, count 2 at price 3 shows "x2" and "¥3".
 */
package com.lormetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.Vegetable;

import java.util.ArrayList;

/**
 * The vegetables chosen for planting: name, count and price.
 */
public class PopMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept as given.
     */
    private ArrayList<Vegetable.FarmPlantsLogics> mlist;

    public PopMsgAdapter(Context context, ArrayList<Vegetable.FarmPlantsLogics> list) {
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
        // The holder caches the three text views on the recycled row.
        if (view == null) {
            view = View.inflate(context, R.layout.item_pop_msg, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Vegetable.FarmPlantsLogics item = mlist.get(position);
        holder.name.setText(item.plantsName);
        // Shows the count, for example "x2" for a count of 2.
        holder.count.setText("x" + item.count);
        // Shows the unit price, not a total.
        holder.price.setText("¥" + item.plantsPrice);
        return view;
    }

    class ViewHolder {
        private TextView name, count, price;
    }
}
