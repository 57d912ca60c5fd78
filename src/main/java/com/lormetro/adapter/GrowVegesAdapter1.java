/*
 * Draws useLimit image slots for one greenhouse land using Picasso. Slots below usableLimit show
 * bg_vegetables_b. Slots from usableLimit on show the icons in smallVaIconList, shifted by
 * usableLimit. After onCFresh, the first pressed slots below usableLimit show icons from
 * smallVaIconList2 instead. The remaining slots below usableLimit keep bg_vegetables_b.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormetro.R;
import com.lormetro.bean.SmallVaIconBean;
import com.lormetro.bean.Vegetable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GrowVegesAdapter1 extends RecyclerView.Adapter {
    private Context context;
    private Vegetable.Greenhouseland greenhouseland;
    /**
     * Number of leading slots that show icons from smallVaIconList2 once refresh mode is on. It is
     * 0 until onCFresh is called.
     */
    private int pressed = 0;
    /**
     * False until the first onCFresh. After that it never goes back to false, so the refresh
     * branch runs on every later bind.
     */
    private boolean isRefresh = false;
    private ArrayList<SmallVaIconBean> smallVaIconList = new ArrayList<>();
    /**
     * Icons for the first pressed slots, indexed from 0 like the slots. It must hold at least
     * min(pressed, usableLimit) entries.
     */
    private ArrayList<SmallVaIconBean> smallVaIconList2 = new ArrayList<>();

    public GrowVegesAdapter1(Context context, Vegetable.Greenhouseland greenhouseland, ArrayList<SmallVaIconBean> smallVaIconList) {
        this.context = context;
        this.greenhouseland = greenhouseland;
        this.smallVaIconList = smallVaIconList;
    }

    /**
     * Stores the count and the list without copying them, turns refresh mode on, and redraws every
     * slot.
     */
    public void onCFresh(int pressed, ArrayList<SmallVaIconBean> smallVaIconList) {
        this.pressed = pressed;
        isRefresh = true;
        smallVaIconList2 = smallVaIconList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grow_veges1, parent, false);
        return new CViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // smallVaIconList must hold useLimit minus usableLimit icons, because slot p at or past
        // usableLimit reads index p - usableLimit. Example: useLimit 10 and usableLimit 6 make
        // slots 6 to 9 read icons 0 to 3.
        if (position < greenhouseland.usableLimit) {
            ((CViewHolder) holder).image.setBackgroundResource(0);
            Picasso.with(context).load(R.mipmap.bg_vegetables_b).fit().placeholder(R.mipmap.bg_vegetables_b).error(R.mipmap.bg_vegetables_b).into(((CViewHolder) holder).image);
        } else {
            ((CViewHolder) holder).image.setBackgroundResource(R.mipmap.bg_vegetables_a);
            Picasso.with(context).load(smallVaIconList.get(position - greenhouseland.usableLimit).plantsIcon).fit().placeholder(R.mipmap.bg_vegetables_b).error(R.mipmap.bg_vegetables_b).into(((CViewHolder) holder).image);
        }
        // In refresh mode the slot is drawn again, and the later Picasso request into the same
        // ImageView takes over. Example: usableLimit 6 and pressed 2 put smallVaIconList2 icons 0
        // and 1 into slots 0 and 1, and bg_vegetables_b into slots 2 to 5.
        if (isRefresh) {
            if (position < greenhouseland.usableLimit) {
                if (position < pressed) {
                    ((CViewHolder) holder).image.setBackgroundResource(R.mipmap.bg_vegetables_a);
                    Picasso.with(context).load(smallVaIconList2.get(position).plantsIcon).fit().placeholder(R.mipmap.bg_vegetables_b).error(R.mipmap.bg_vegetables_b).into(((CViewHolder) holder).image);
                }else {
                    Picasso.with(context).load(R.mipmap.bg_vegetables_b).fit().placeholder(R.mipmap.bg_vegetables_b).error(R.mipmap.bg_vegetables_b).into(((CViewHolder) holder).image);
                }
            } else {
                ((CViewHolder) holder).image.setBackgroundResource(R.mipmap.bg_vegetables_a);
                Picasso.with(context).load(smallVaIconList.get(position - greenhouseland.usableLimit).plantsIcon).fit().placeholder(R.mipmap.bg_vegetables_b).error(R.mipmap.bg_vegetables_b).into(((CViewHolder) holder).image);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The slot count comes from useLimit, not from the size of either icon list.
        return greenhouseland.useLimit;
    }

    class CViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public CViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
