package com.lormetro.adapter;

import android.content.Context;

import com.lormetro.R;
import com.lormetro.bean.Vegetable;

import java.util.ArrayList;

/**
 * Grid of the vegetables that cannot be planted now: icon, name and price, greyed. A tap on a cell
 * gives the listener type -1 (details) with the item's cycleId.
 */
public class GrowVegesAdapter3 extends GrowVegesAdapter2 {

    public GrowVegesAdapter3(Context context, ArrayList<Vegetable.FarmPlantsLogics> list) {
        super(context, list, R.layout.item_grow_veges3);
    }

    public void onRefresh(ArrayList<Vegetable.FarmPlantsLogics> list) {
        toRefresh(list);
    }
}
