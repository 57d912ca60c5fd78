/*
 * ListView adapter over one FoodMsgBean, with one row per growthDetails entry showing its title,
 * its creation date and a sentence naming the farmer, the plant and the work done. Each row has a
 * photo grid backed by its own FoodMsgItemAdapter. Tapping a photo opens ImageDetailsActivity with
 * all the row's photo URLs and the tapped index. The share control switches the row into a pick
 * mode with cancel and update buttons. Update sends the picked URLs to the sharing endpoint
 * through the shared Volley queue and, when the response flag is true, returns the row to its
 * normal state.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lormetro.R;
import com.lormetro.activity.ImageDetailsActivity;
import com.lormetro.bean.FoodMsgBean;
import com.lormetro.bean.ImageBean;
import com.lormetro.cview.CGridView;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodMsgAdapter extends BaseAdapter {
	private FoodMsgBean foodMsgBean;
	private Context mContext;

	public FoodMsgAdapter(Context context, FoodMsgBean foodMsgBean) {
		mContext = context;
		this.foodMsgBean = foodMsgBean;
	}

	@Override
	public int getCount() {
		// The row count is the size of growthDetails; plantsDetails supplies the plant name for
		// every row.
		return foodMsgBean.growthDetails.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(mContext, R.layout.item_foodmsg2, null);
			holder.title = (TextView) contentView.findViewById(R.id.title);

			holder.share = (RelativeLayout) contentView.findViewById(R.id.share);
			holder.cAU = (LinearLayout) contentView.findViewById(R.id.cAU);
			holder.cancle = (RelativeLayout) contentView.findViewById(R.id.cancle);
			holder.update = (RelativeLayout) contentView.findViewById(R.id.update);

			holder.gridView = (CGridView) contentView.findViewById(R.id.gridView);

			holder.times = (TextView) contentView.findViewById(R.id.times);
			holder.content = (TextView) contentView.findViewById(R.id.content);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		holder.title.setText(foodMsgBean.growthDetails.get(position).title);
		// createTime is wrapped in a Long and treated as epoch milliseconds, then formatted as
		// year-month-day by a fresh SimpleDateFormat in the device's default time zone.
		holder.times.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Long(foodMsgBean.growthDetails.get(position).createTime)));
		// type picks the action: 1 sow, 2 cultivate, 3 water, 4 weed, 5 fertilize, 10 pack. Any
		// other type, such as 6, shows that the farmer is busy instead.
		if (foodMsgBean.growthDetails.get(position).type == 1) {
			holder.content.setText("农夫" + foodMsgBean.growthDetails.get(position).farmername + "为您的"
					+ foodMsgBean.plantsDetails.plantsName + "播种");
		} else if (foodMsgBean.growthDetails.get(position).type == 2) {
			holder.content.setText("农夫" + foodMsgBean.growthDetails.get(position).farmername + "为您的"
					+ foodMsgBean.plantsDetails.plantsName + "培育");
		} else if (foodMsgBean.growthDetails.get(position).type == 3) {
			holder.content.setText("农夫" + foodMsgBean.growthDetails.get(position).farmername + "为您的"
					+ foodMsgBean.plantsDetails.plantsName + "浇水");
		} else if (foodMsgBean.growthDetails.get(position).type == 4) {
			holder.content.setText("农夫" + foodMsgBean.growthDetails.get(position).farmername + "为您的"
					+ foodMsgBean.plantsDetails.plantsName + "除草");
		} else if (foodMsgBean.growthDetails.get(position).type == 5) {
			holder.content.setText("农夫" + foodMsgBean.growthDetails.get(position).farmername + "为您的"
					+ foodMsgBean.plantsDetails.plantsName + "施肥");
		} else if (foodMsgBean.growthDetails.get(position).type == 10) {
			holder.content.setText("农夫" + foodMsgBean.growthDetails.get(position).farmername + "为您的"
					+ foodMsgBean.plantsDetails.plantsName + "打包");
		}else{
			holder.content.setText("农夫" + foodMsgBean.growthDetails.get(position).farmername + "正在忙，请稍候");
		}

		// A new photo adapter is built on every bind, so a rebound row leaves share mode and the
		// photos picked in it are lost.
		final FoodMsgItemAdapter foodMsgItemAdapter = new FoodMsgItemAdapter(mContext, 
				foodMsgBean.growthDetails.get(position).farmPlantingMsgFile);
		holder.gridView.setAdapter(foodMsgItemAdapter);
		// Each bind starts the row in normal mode, with share visible and the cancel/update group
		// hidden.
		holder.share.setVisibility(View.VISIBLE);
		holder.cAU.setVisibility(View.GONE);
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                Bundle mBundle = new Bundle();
                ImageBean imageBean = new ImageBean();
                ArrayList<String> imageList = new ArrayList<>();
                // Copies every file URL of this row so the detail screen can page through them; i
                // is the tapped cell, such as 2 for the third photo.
                for (int x=0;x<foodMsgBean.growthDetails.get(position).farmPlantingMsgFile.size();x++){
                	imageList.add(foodMsgBean.growthDetails.get(position).farmPlantingMsgFile.get(x).fileUrl);
                }
                imageBean.position = i;
                imageBean.imageList = imageList;
                mBundle.putSerializable("farmPlantingMsgFile", imageBean);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
		
		
		// Final copy of the holder so the click listeners below can reach this row's views.
		final ViewHolder holder2 = holder;
		
		// Enters pick mode by swapping share for the cancel/update group and telling the photo
		// adapter to show its selection marks.
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder2.share.setVisibility(View.GONE);
				holder2.cAU.setVisibility(View.VISIBLE);
				foodMsgItemAdapter.showChoosed();
			}
		});
				
		// Leaves pick mode and hides the selection marks without sending anything.
		holder.cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder2.share.setVisibility(View.VISIBLE);
				holder2.cAU.setVisibility(View.GONE);
				foodMsgItemAdapter.hiddenChoosed();
			}
		});
		
		holder.update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> list=foodMsgItemAdapter.getChoosedList();
				Log.e("选中图片链接集合",list.toString());
				// An empty pick list sends no request and only shows a prompt.
				if(list.size()>0){
					toUpdate(position,list,holder2,foodMsgItemAdapter);
				}else{
					Toast.makeText(mContext, "请选择要分享的内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return contentView;
	}
	
	/**
	 * 
	 * 执行分享
	 * */
	private void toUpdate(int position, ArrayList<String> list, final ViewHolder viewHolder, final FoodMsgItemAdapter foodMsgItemAdapter) {
		// Query string: wid is the "uid" stored in shared preferences, fpmId is the growth record
		// id, and shareIds is the picked URLs as a JSON array, so two URLs become ["u1","u2"].
		// Volley sends this as a GET because the body is null.
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Url.sharing
				+"?wid="+Utils.getStrFromSp(mContext, "uid")
				+"&fpmId="+foodMsgBean.growthDetails.get(position).id
				+"&shareIds="+new Gson().toJson(list)
				, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a true flag resets the row. A false flag keeps pick mode so the
							// user can retry, and a missing flag throws a JSONException that is
							// only printed.
							if(response.getBoolean("flag")){
								Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
								
								viewHolder.share.setVisibility(View.VISIBLE);
								viewHolder.cAU.setVisibility(View.GONE);
								foodMsgItemAdapter.hiddenChoosed();
							}else{
								Toast.makeText(mContext, "分享失败，请稍候重试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged, and the row stays in pick mode.
				Log.e("TAG", error.getMessage(), error);
			}
		});
		// Queued on BaseActivity's static queue; Volley delivers both callbacks on the main
		// thread, so they can touch the views directly.
		BaseActivity.mQueue.add(mJsonObjectRequest);
	}
	
	/**
	 * Per-row views, found once when the row is inflated and reused through the view tag.
	 */
	class ViewHolder {
		private TextView title;
		private TextView times;
		private TextView content;
		
		private RelativeLayout share;
		private LinearLayout cAU;
		private RelativeLayout cancle;
		private RelativeLayout update;
		private CGridView gridView;
	}

}
