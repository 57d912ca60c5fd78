/*
 * Lists picking records as video rows: a record with an empty cameraId is a replay that shows its
 * date and play time, and any other record is a live stream. Tapping a row's play area calls
 * getAccessToken with 0 for a replay or 1 for live. That method sends a Volley request on the
 * shared BaseActivity.mQueue and, when the reply holds both expected keys, opens VideoActivity
 * with the record's fileUrl for a replay. Records are looked up in mlist by position at bind time
 * and again when the reply arrives.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lormetro.R;
import com.lormetro.activity.VideoActivity;
import com.lormetro.bean.PickingRecordsBean;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PickRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<PickingRecordsBean> mlist;

    public PickRecordAdapter(Context mContext, List<PickingRecordsBean> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.itempicrecord, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.playType = (TextView) convertView.findViewById(R.id.playType);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.totalTime = (TextView) convertView.findViewById(R.id.totalTime);
            holder.lastText = (TextView) convertView.findViewById(R.id.lastText);
            holder.toPlay = (LinearLayout) convertView.findViewById(R.id.toPlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty or null cameraId selects the replay layout. Every view whose visibility differs
        // between the two branches is set in both, because a recycled row may come from the other
        // kind.
        if (TextUtils.isEmpty(mlist.get(position).cameraId)) {
            holder.title.setText("回顾视频:" + mlist.get(position).title);
            Picasso.with(mContext)
                    .load(mlist.get(position).coverUrl)
                    .fit()
                    .placeholder(R.mipmap.bj_banner_grey)     //设置占位图
                    .error(R.mipmap.bj_banner_grey)      //设置错误资源图
                    .into(holder.photo);
            holder.playType.setText("历史视频播放");
            holder.time.setVisibility(View.VISIBLE);
            holder.totalTime.setVisibility(View.VISIBLE);
            // createTime must be a decimal count of epoch milliseconds, which SimpleDateFormat
            // formats as that instant in the device's time zone; a non-numeric or null value makes
            // Long.parseLong throw during binding.
            holder.time.setText(new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(mlist.get(position).createTime)));
            holder.totalTime.setText(mlist.get(position).playTime);
            holder.lastText.setVisibility(View.GONE);
            // The listener is replaced on every bind so the captured position belongs to the
            // record now shown.
            holder.toPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAccessToken(0, position);
                }
            });
        } else {
            holder.title.setText("直播中:" + mlist.get(position).title);
            Picasso.with(mContext)
                    .load(mlist.get(position).coverUrl)
                    .fit()
                    .placeholder(R.mipmap.bj_banner_grey)     //设置占位图
                    .error(R.mipmap.bj_banner_grey)      //设置错误资源图
                    .into(holder.photo);
            holder.playType.setText("实时视频直播");
            holder.time.setVisibility(View.GONE);
            holder.totalTime.setVisibility(View.GONE);
            holder.lastText.setVisibility(View.GONE);
            holder.toPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAccessToken(1, position);
                }
            });
        }

        return convertView;
    }

    /**
     * JsonObjectRequest with a null body and no method argument issues a GET; Volley delivers both
     * listeners on the main thread, which is why Toast and startActivity can be called from them.
     */
    private void getAccessToken(final int type, final int position) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Url.getAccessToken, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The values are not kept, but getString throws JSONException when either key
                    // is missing, so a reply without both goes straight to the failure toast.
                    response.getString("AppKey");
                    response.getString("accessToken");
                    if (type == 0) {
                        // A replay without a fileUrl shows a notice instead of starting
                        // VideoActivity, which receives the address as the url extra.
                        if (!TextUtils.isEmpty(mlist.get(position).fileUrl)){
                            Intent intent=new Intent(mContext,VideoActivity.class);
                            intent.putExtra("url",mlist.get(position).fileUrl);
                            mContext.startActivity(intent);
                        }else{
                            Toast.makeText(mContext,"暂无相关视频",Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == 1) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext,"加载失败",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and server errors are only logged; the user sees no message.
                Log.e("TAG", error.getMessage(), error);
            }

        });
        BaseActivity.mQueue.add(jsonObjectRequest);
    }

    static class ViewHolder {
        private TextView title, playType, time, totalTime, lastText;
        private ImageView photo;
        private LinearLayout toPlay;
    }
}
