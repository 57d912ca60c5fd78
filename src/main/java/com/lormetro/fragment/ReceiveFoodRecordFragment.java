/*
 * Loads the user's harvest records and shows them as one list split into three groups. initData
 * fetches three arrays from the server. If all of them are empty, the scroll view is hidden.
 * Otherwise formatData flattens them into mlist, with a number marker before each non-empty group,
 * and gives the result to the adapter. The host activity must be a ReceiveFoodActivity, whose
 * queue sends the request.
 */
package com.lormetro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetro.R;
import com.lormetro.activity.ReceiveFoodActivity;
import com.lormetro.adapter.ReceiveFoodRecordFragmentAdapter;
import com.lormetro.bean.CollectRecord;
import com.lormetro.cview.CListView;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFoodRecordFragment extends Fragment{


    private View contentView;
    private ScrollView scrollview_all;
    private CListView listview;
    /**
     * Mixed rows for the adapter: Integer markers 1, 2 or 3, and CollectRecord items tagged with
     * the same number as their marker.
     */
    private ArrayList<Object> mlist = new ArrayList<>();
    private RelativeLayout rel_gif;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_receive_food_record, container, false);

        initView();
        initData();
        return contentView;
    }

    private void initData() {
        // GET request keyed by the uid stored in shared preferences.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.collectRecord+Utils.getStrFromSp(getActivity(),"uid"), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // Hidden before parsing, so the overlay goes away even when a key is
                            // missing.
                            rel_gif.setVisibility(View.GONE);
                            // The three arrays come from the keys collectRecord, collectRecord2
                            // and collectRecord3; a missing key throws and skips the rest of the
                            // handler.
                            List<CollectRecord> list_1 = new Gson().fromJson(response.getJSONArray("collectRecord").toString(),new TypeToken<ArrayList<CollectRecord>>() {
                            }.getType());
                            List<CollectRecord> list_2 = new Gson().fromJson(response.getJSONArray("collectRecord2").toString(),new TypeToken<ArrayList<CollectRecord>>() {
                            }.getType());
                            List<CollectRecord> list_3 = new Gson().fromJson(response.getJSONArray("collectRecord3").toString(),new TypeToken<ArrayList<CollectRecord>>() {
                            }.getType());
                            // The whole scroll view is hidden only when all three groups are
                            // empty; no other path here hides it.
                            if (list_1.size()==0&&list_2.size()==0&&list_3.size()==0){
                                scrollview_all.setVisibility(View.GONE);
                            }else{
                                formatData(list_1,list_2,list_3);
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only removes the overlay; the list stays empty.
                rel_gif.setVisibility(View.GONE);
            }
        });
        ((ReceiveFoodActivity)getActivity()).mQueue.add(jsonObjectRequest);
    }

    /**
     * Builds mlist group by group and attaches a new adapter. For example, group sizes 2, 0 and 1
     * give [1, r, r, 3, r], with no marker for the empty second group.
     */
    private void formatData(List<CollectRecord> list_1, List<CollectRecord> list_2, List<CollectRecord> list_3) {
        // Cleared first, so a repeated call does not keep old rows.
        mlist.clear();
        if (list_1.size()>0){
            mlist.add(1);
            for(int x =0; x<list_1.size();x++){
                // The type set on each record matches the marker placed before its group.
                list_1.get(x).type = 1;
                mlist.add(list_1.get(x));
            }
        }
        if (list_2.size()>0){
            mlist.add(2);
            for(int x =0; x<list_2.size();x++){
                list_2.get(x).type = 2;
                mlist.add(list_2.get(x));
            }
        }
        if (list_3.size()>0){
            mlist.add(3);
            for(int x =0; x<list_3.size();x++){
                list_3.get(x).type = 3;
                mlist.add(list_3.get(x));
            }
        }
        ReceiveFoodRecordFragmentAdapter adapter = new  ReceiveFoodRecordFragmentAdapter(getActivity(),mlist);
        listview.setAdapter(adapter);
    }

    private void initView() {
        rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);

        ImageView gifImage = (ImageView) contentView.findViewById(R.id.gifImage);
        // Loads the animated loading image shown inside rel_gif.
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into(gifImage);
        scrollview_all = (ScrollView) contentView.findViewById(R.id.scrollview_all);
        listview =  (CListView) contentView.findViewById(R.id.listview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visit is timed.
        MobclickAgent.onPageStart("收菜记录页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("收菜记录页面");
    }
}
