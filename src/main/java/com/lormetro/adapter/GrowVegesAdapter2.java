/*
 * Binds a list of Vegetable.FarmPlantsLogics to grid cells and reports taps to one listener as
 * (position, type, cycleId): type -1 is a tap on the cell, 0 is minus and 1 is plus. The cell
 * layout is a constructor argument. The public constructor uses item_grow_veges2, and a subclass
 * may pass a layout without a count view; for that layout getView stops after the icon, name,
 * price and cell tap. getView only displays item.count; nothing here changes it. toRefresh swaps
 * in a new list and redraws.
 */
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
 * Grid of the vegetables of one planting cycle: icon, name, price, chosen count and "−"/"+".
 * The listener gets type -1 for a tap on the cell (details), 0 for "−" and 1 for "+", with the
 * item's cycleId. GrowVegesAdapter3 shows the same cells greyed, without the count and "−"/"+".
 */
public class GrowVegesAdapter2 extends BaseAdapter {
    private Context context;
    private final int layout;
    private ArrayList<Vegetable.FarmPlantsLogics> mlist;
    /**
     * When this is null, every tap is ignored.
     */
    private OnClickLitener mOnClickLitener;

    public interface OnClickLitener {
        void onClick(int position, int type, String cycleId);
    }

    public GrowVegesAdapter2(Context context, ArrayList<Vegetable.FarmPlantsLogics> list) {
        this(context, list, R.layout.item_grow_veges2);
    }

    /**
     * The layout needs image, name and price views. count, minus and plus are used only when a
     * count view is present.
     */
    protected GrowVegesAdapter2(Context context, ArrayList<Vegetable.FarmPlantsLogics> list, int layout) {
        this.context = context;
        this.mlist = list;
        this.layout = layout;
    }

    public void setOnClickLitener(OnClickLitener onClickLitener) {
        this.mOnClickLitener = onClickLitener;
    }

    /**
     * The adapter keeps the caller's list itself, not a copy.
     */
    public void toRefresh(ArrayList<Vegetable.FarmPlantsLogics> list) {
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
        // The holder caches the view lookups on the recycled cell.
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, layout, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.minus = view.findViewById(R.id.minus);
            holder.plus = view.findViewById(R.id.plus);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Vegetable.FarmPlantsLogics item = mlist.get(position);
        // A null or empty icon URL gets the placeholder directly, with no load.
        if (TextUtils.isEmpty(item.plantsIcon)) {
            holder.image.setImageResource(R.mipmap.bg_vegetables_b);
        } else {
            // fit() scales the image to the ImageView's size. The placeholder shows while loading
            // and on error.
            Picasso.with(context).load(item.plantsIcon).fit().placeholder(R.mipmap.bg_vegetables_b).error(R.mipmap.bg_vegetables_b).into(holder.image);
        }
        holder.name.setText(item.plantsName);
        // The raw price follows a yuan sign; for example, 3.5 becomes "¥3.5".
        holder.price.setText("¥" + item.plantsPrice);
        // Listeners are set on every bind and replace those left by the recycled cell's earlier
        // item, so the position and cycleId always match this row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickLitener != null) {
                    mOnClickLitener.onClick(position, -1, item.cycleId);
                }
            }
        });
        // Layouts without a count view, such as item_grow_veges3, end here without the count or
        // the buttons.
        if (holder.count == null) {
            return view;
        }
        holder.count.setText(String.valueOf(item.count));
        // Type 0 means minus.
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickLitener != null) {
                    mOnClickLitener.onClick(position, 0, item.cycleId);
                }
            }
        });
        // Type 1 means plus.
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickLitener != null) {
                    mOnClickLitener.onClick(position, 1, item.cycleId);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private ImageView image;
        private TextView name, price, count;
        private View minus, plus;
    }
}
