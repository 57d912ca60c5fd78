/*
 * Lists the objects of a JSONArray as rows of item_address, each showing the object's "name"
 * string. getItem returns the JSONObject at that position.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetro.R;

import org.json.JSONArray;

/**
 * Rows of the region objects' "name".
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    private JSONArray array;

    public AddressAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null when the entry at that position is not an object.
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are recycled, so a new one is inflated only when there is no view to reuse.
            view = View.inflate(context, R.layout.item_address, null);
        }
        TextView name = (TextView) view.findViewById(R.id.name);
        // optString gives an empty string when "name" is missing.
        name.setText(array.optJSONObject(position).optString("name"));
        return view;
    }
}
