/*
 * Fetches the user's planting records with Volley, parses the plantingOrder array into RecordBean
 * objects with Gson, and shows them in a ListView, with a GIF overlay covering the wait. initView
 * has to run before initData, because the response callbacks use the views it finds.
 */
package com.lormetro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetro.R;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.adapter.GrowVegesRecordAdapter;
import com.lormetro.bean.RecordBean;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowVegesRecordFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("种菜记录页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("种菜记录页面");
	}

	private View contentView;
	private RelativeLayout rel_gif;
	private LinearLayout content_all;
	private ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_grow_veges_record,
				container, false);
		initView();
		initData();

		return contentView;
	}

	private void initData() {
		// The stored uid is appended directly to Url.record; passing a null body makes this a GET
		// request.
		String url = Url.record
				+ Utils.getStrFromSp(getActivity(), "uid");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The overlay is hidden before parsing, so it also disappears when
							// plantingOrder is missing and getJSONArray throws.
							rel_gif.setVisibility(View.GONE);
							Gson gson = new Gson();
							JSONArray jsonArray = response
									.getJSONArray("plantingOrder");
							List<RecordBean> list = gson
									.fromJson(
											jsonArray.toString(),
											new TypeToken<ArrayList<RecordBean>>() {
											}.getType());
							// An empty list hides the whole content area rather than showing an
							// empty ListView.
							if (list.size() > 0) {
								GrowVegesRecordAdapter adapter = new GrowVegesRecordAdapter(
										getActivity(), list);
								listview.setAdapter(adapter);
							} else {
								content_all.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the overlay is hidden; the content area stays as it was
						// laid out.
						rel_gif.setVisibility(View.GONE);
						Log.e("TAG", error.getMessage(), error);
					}
				});
		// The request goes on the static queue in GrowVegesActivity, which has to be set before
		// this view is created.
		GrowVegesActivity.mQueue.add(jsonObjectRequest);
	}

	private void initView() {
		rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);

		/** 设置加载动画 **/
		ImageView gifImage = (ImageView) contentView
				.findViewById(R.id.gifImage);
		Glide.with(this).load(R.mipmap.gif_loading).asGif().into(gifImage);

		content_all = (LinearLayout) contentView
				.findViewById(R.id.content_all);
		listview = (ListView) contentView.findViewById(R.id.listview);

	}
}
