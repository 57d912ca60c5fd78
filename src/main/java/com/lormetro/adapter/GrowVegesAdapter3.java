package com.lormetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.Vegetable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of the vegetables that cannot be planted now: icon, name and price. A tap on a cell gives
 * the listener type -1 (details) with the item's cycleId.
 */
public class GrowVegesAdapter3 extends BaseAdapter {
    private Context context;
    private ArrayList<Vegetable.FarmPlantsLogics> mlist;
    private OnClickLitener mOnClickLitener;

    public interface OnClickLitener {
        void onClick(int position, int type, String cycleId);
    }

    public GrowVegesAdapter3(Context context, ArrayList<Vegetable.FarmPlantsLogics> list) {
        this.context = context;
        this.mlist = list;
    }

    public void setOnClickLitener(OnClickLitener onClickLitener) {
        this.mOnClickLitener = onClickLitener;
    }

    public void onRefresh(ArrayList<Vegetable.FarmPlantsLogics> list) {
        this.mlist = list;
        notifyDataSetChanged();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_grow_veges3, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Vegetable.FarmPlantsLogics item = mlist.get(position);
        if (TextUtils.isEmpty(item.plantsIcon)) {
            holder.image.setImageResource(R.mipmap.bg_vegetables_b);
        } else {
            Picasso.with(context).load(item.plantsIcon).fit().placeholder(R.mipmap.bg_vegetables_b).error(R.mipmap.bg_vegetables_b).into(holder.image);
        }
        holder.name.setText(item.plantsName);
        holder.price.setText("¥" + item.plantsPrice);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickLitener != null) {
                    mOnClickLitener.onClick(position, -1, item.cycleId);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private ImageView image;
        private TextView name, price;
    }
}
