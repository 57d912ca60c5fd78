package com.lormetro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetro.R;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.activity.ReceiveFoodActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.adapter.ReceiveFoodFragmentItemAdapter;
import com.lormetro.bean.ReceiveFoodBean;
import com.lormetro.cview.CListView;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFoodFragment extends Fragment implements View.OnClickListener {


    private int type = -1;// 0 : 选地 1 : 种菜
    private RelativeLayout content_all;
    private TextView toDo;
    private ImageView emptyImg;
    private CListView listview;
    private View contentView;
    private RelativeLayout rel_gif;
    /**
     * Holds the plots parsed from the last full reply; formatList reads it and changes each entry
     * in place.
     */
    private ArrayList<ReceiveFoodBean> list;
    /**
     * Flat rows for the adapter: each plot is followed by its planting orders, so an index into
     * this list is an adapter position.
     */
    private ArrayList<Object> mlist = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_receive_food, container, false);

        initView();
        initData();
        return contentView;
    }

    private void initData() {
        // GET request for this user's growth list, keyed by the uid kept in shared preferences.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.getgrowthlist + Utils.getStrFromSp(getActivity(), "uid"), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The loading overlay is hidden first, so it goes away even if a key
                            // read below throws.
                            rel_gif.setVisibility(View.GONE);
                            // hasLand is checked before hasPlant, so a user who has neither is
                            // sent to choose land first.
                            if (response.getInt("hasLand") == 0) {
                                type = 0;
                                content_all.setVisibility(View.GONE);
                                emptyImg.setBackgroundResource(R.mipmap.xuandi);
                                toDo.setText("去选地");
                            } else if (response.getInt("hasPlant") == 0) {
                                type = 1;
                                content_all.setVisibility(View.GONE);
                                emptyImg.setBackgroundResource(R.mipmap.zhongcai);
                                toDo.setText("去种菜");
                            } else {
                                //加载list数据
                                list = new Gson().fromJson(response.getJSONArray("getgrowthlist").toString(), new TypeToken<ArrayList<ReceiveFoodBean>>() {
                                }.getType());
                                formatList();
                                // A new adapter is built on each reply, so a reload drops any
                                // earlier selection along with the old row objects.
                                final ReceiveFoodFragmentItemAdapter adapter = new ReceiveFoodFragmentItemAdapter(getActivity(), contentView, mlist);
                                adapter.setOnClickLitener(new ReceiveFoodFragmentItemAdapter.OnClickLitener() {
                                    @Override
                                    public void onClick(int position) {
                                        ((ReceiveFoodBean.FarmPlantingOrderLogic) mlist.get(position)).isChoosed = !((ReceiveFoodBean.FarmPlantingOrderLogic) mlist.get(position)).isChoosed;
                                        // The toggled flag is read later by the toReceive case in
                                        // onClick.
                                        adapter.toRefresh(mlist);
                                    }

                                    @Override
                                    public void toRename(int position, String name) {
                                        toChangeName(position, name);
                                    }
                                });
                                listview.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped key ends here, with the overlay already hidden
                            // and the views left as they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rel_gif.setVisibility(View.GONE);
                Log.e("TAG", error.getMessage(), error);
            }
        });
        // The tag lets onDestroy cancel this request through cancelAll(this).
        jsonObjectRequest.setTag(this);
        ((ReceiveFoodActivity) getActivity()).mQueue.add(jsonObjectRequest);
    }

    /**
     * Renames the plot at position and reloads the whole list when the server reports success.
     */
    private void toChangeName(int position, String name) {
        String name_utf = null;
        try {
            // Percent-encodes the name so spaces and non-ASCII characters survive as a query
            // value; utf-8 is a charset every Java platform supports, so the catch is not expected
            // to run.
            name_utf = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The entry at position is cast to a plot, so position must point at a plot row; wid
        // carries the uid and id carries that plot's id.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.namedland + "wid=" + Utils.getStrFromSp(getActivity(), "uid") + "&id=" + ((ReceiveFoodBean) mlist.get(position)).id + "&name=" + name_utf, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (1 == response.getInt("result")) {
                                Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                                // Reloading rebuilds mlist and the adapter from the server, which
                                // shows the new name but clears any selections.
                                initData();
                            } else {
                                Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("TAG", error.getMessage(), error);
            }
        });
        jsonObjectRequest.setTag(this);
        ((ReceiveFoodActivity) getActivity()).mQueue.add(jsonObjectRequest);
    }

    /**
     * Flattens list into mlist. For example, plot A with two orders and plot B with one give [A,
     * a1, a2, B, b1], with types 0, 1, 1, 0, 1.
     */
    private void formatList() {
        // Cleared first, so a reload does not append a second copy of the rows.
        mlist.clear();
        for (int x = 0; x < list.size(); x++) {
            list.get(x).type = 0;
            // Copies the camera's play URL up to the plot, and uses an empty string when there is
            // no camera, so the field is never null.
            if (list.get(x).camera != null) {
                list.get(x).playUrl = list.get(x).camera.playUrl;
            } else {
                list.get(x).playUrl = "";
            }
            mlist.add(list.get(x));
            // Each order gets type 1, so the adapter can tell it from a plot row of type 0.
            for (int y = 0; y < list.get(x).farmPlantingOrderLogic.size(); y++) {
                list.get(x).farmPlantingOrderLogic.get(y).type = 1;
                mlist.add(list.get(x).farmPlantingOrderLogic.get(y));
            }
        }
    }

    private void initView() {
        rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);

        ImageView gifImage = (ImageView) contentView.findViewById(R.id.gifImage);
        // Loads the animated loading image shown inside rel_gif while requests run.
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into(gifImage);
        listview = (CListView) contentView.findViewById(R.id.listview);
        TextView toReceive = (TextView) contentView.findViewById(R.id.toReceive);
        toReceive.setOnClickListener(this);
        content_all = (RelativeLayout) contentView.findViewById(R.id.content_all);
        emptyImg = (ImageView) contentView.findViewById(R.id.emptyImg);
        toDo = (TextView) contentView.findViewById(R.id.toDo);
        // Both buttons route to onClick below, which tells them apart by view id.
        toDo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toDo:
                // finish only schedules the close, so getActivity() is still usable for the Intent
                // that follows.
                getActivity().finish();
                Intent intent = new Intent();
                // type 0 leads to area choice and type 1 to growing; any other value starts
                // nothing.
                if (type == 0) {
                    intent.setClass(getActivity(), ChooseAreaActivity.class);
                    startActivity(intent);
                } else if (type == 1) {
                    intent.setClass(getActivity(), GrowVegesActivity.class);
                    startActivity(intent);
                }


                break;
            case R.id.toReceive:
                //选中已成熟的蔬菜
                ArrayList<ReceiveFoodBean.FarmPlantingOrderLogic> foodList = new ArrayList<>();
                // Only planting-order rows can be chosen; plot rows in mlist are skipped by the
                // instanceof test.
                for (int x = 0; x < mlist.size(); x++) {
                    if (mlist.get(x) instanceof ReceiveFoodBean.FarmPlantingOrderLogic) {
                        ReceiveFoodBean.FarmPlantingOrderLogic foodItem = (ReceiveFoodBean.FarmPlantingOrderLogic) mlist.get(x);
                        if (foodItem.isChoosed) {
                            foodList.add(foodItem);
                        }
                    }
                }
                // With nothing chosen, no request is sent and the overlay stays hidden.
                if (foodList.size() == 0) {
                    Toast.makeText(getActivity(), "请选择相应成熟菜品", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay is shown here and hidden again by the reply handlers in toBasket.
                rel_gif.setVisibility(View.VISIBLE);
                toBasket(foodList);


                break;
        }
    }

    private void toBasket(final ArrayList<ReceiveFoodBean.FarmPlantingOrderLogic> foodList) {
        // POSTs the chosen orders as form fields. When flag is 1, it closes this screen and opens
        // Url.page in a web activity.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.addToBasket, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only flag 1 counts as success; any other value shows the failure toast and
                    // keeps the screen open.
                    if (1 == json.getInt("flag")) {
                        rel_gif.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "收进菜篮成功", Toast.LENGTH_SHORT).show();

                        getActivity().finish();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebNoTitleBarActivity.class);
                        // The page URL carries the uid and page=0 as query parameters.
                        intent.putExtra("url", Url.page + "uid=" + Utils.getStrFromSp(getActivity(), "uid") + "&page=0");
                        startActivity(intent);
                    } else {
                        rel_gif.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "收进菜篮失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rel_gif.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "收进菜篮失败", Toast.LENGTH_SHORT).show();
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these parameters as the request body.
                Map<String, String> map = new HashMap<String, String>();
                map.put("wId", Utils.getStrFromSp(getActivity(), "uid"));
                // foodIds is the JSON array of the selected order objects, serialized by Gson.
                map.put("foodIds", new Gson().toJson(foodList));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // Declares the body as form data, which matches how getParams is encoded.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };

        stringRequest.setTag(this);
        ((ReceiveFoodActivity) getActivity()).mQueue.add(stringRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so the analytics service can time
        // each visit to this page.
        MobclickAgent.onPageStart("收菜页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("收菜页面");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would find no activity.
        ((ReceiveFoodActivity) getActivity()).mQueue.cancelAll(this);
    }

}
