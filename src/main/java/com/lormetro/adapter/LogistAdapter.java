/*
 * Shows logistics entries in a list using two row layouts chosen by expressType. A value of 0 gets
 * the full layout with route cities and arrival time; any other value gets a shorter layout with
 * only company, tracking number and delivery time. Each getView call first asks getItemViewType
 * for the row, then reuses or inflates the matching layout and fills it from mlist. toRefresh
 * replaces the list and redraws.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.LogistBean;

import java.util.ArrayList;

public class LogistAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LogistBean> mlist;

    public LogistAdapter(Context context, ArrayList<LogistBean> logistList) {
        this.context = context;
        this.mlist = logistList;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * Must return 0 or 1 because getViewTypeCount is 2, so every expressType other than 0 is 1.
     */
    @Override
    public int getItemViewType(int position) {
        return mlist.get(position).expressType == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // With two types declared, ListView keeps a recycle pool for each, so the view passed back
        // to getView was inflated for the same type and its tagged holder has the fields that
        // branch reads.
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == 0) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.item_logist1, null);
                viewHolder.company = (TextView) view.findViewById(R.id.company);
                viewHolder.number = (TextView) view.findViewById(R.id.number);
                viewHolder.startCity = (TextView) view.findViewById(R.id.startCity);
                viewHolder.endCity = (TextView) view.findViewById(R.id.endCity);
                viewHolder.startTime = (TextView) view.findViewById(R.id.startTime);
                viewHolder.endTime = (TextView) view.findViewById(R.id.endTime);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.company.setText(mlist.get(position).companyName);
            viewHolder.number.setText(mlist.get(position).expressNo);
            viewHolder.startCity.setText(mlist.get(position).startCity);
            viewHolder.endCity.setText(mlist.get(position).endCity);
            viewHolder.startTime.setText(mlist.get(position).deliveryTime);
            viewHolder.endTime.setText(mlist.get(position).arriveTime);
        } else {
            // This branch finds only three of the holder's views; startCity, endCity and endTime
            // stay null, so they must never be written for this type.
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.item_logist2, null);
                viewHolder.company = (TextView) view.findViewById(R.id.company);
                viewHolder.number = (TextView) view.findViewById(R.id.number);
                viewHolder.startTime = (TextView) view.findViewById(R.id.startTime);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.company.setText(mlist.get(position).companyName);
            viewHolder.number.setText(mlist.get(position).expressNo);
            viewHolder.startTime.setText(mlist.get(position).deliveryTime);
        }
        return view;
    }

    /**
     * Swaps the list reference rather than copying it, so later changes the caller makes to that
     * list show up at the next redraw.
     */
    public void toRefresh(ArrayList<LogistBean> logistList) {
        this.mlist = logistList;
        notifyDataSetChanged();
    }

    /**
     * One holder class serves both layouts; which fields are set depends on the layout it was made
     * for.
     */
    class ViewHolder {
        private TextView company, number, startTime, startCity, endCity, endTime;
    }
}
