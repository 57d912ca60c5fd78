/*
 * Shows picking records grouped into sections. Integer markers in the list become section headers,
 * and CollectRecord entries become rows with a name, location, date and watch button. Each marker
 * value chooses the header captions, and each record's type decides whether its button is
 * disabled, opens live video or opens a recorded clip. A watch tap first fetches an AppKey and
 * access token over Volley, and the response callback starts the matching screen. The list is
 * given once, at construction.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lormetro.R;
import com.lormetro.activity.VideoActivity;
import com.lormetro.bean.CollectRecord;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFoodRecordFragmentAdapter extends BaseAdapter{
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_ITEM = 1;
    @Override
    public int getCount() {
        return list.size();
    }

    private final Context context;

    /**
     * Holds Integer section markers and CollectRecord rows in display order. The reference is
     * kept, not copied.
     */
    private List<Object> list;

    public ReceiveFoodRecordFragmentAdapter(Context context, ArrayList<Object> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {                  //返回0 是分类   返回1就是那个item
        // Anything that is not a CollectRecord is a header, and header binding compares it with
        // the Integers 1 and 2.
        return list.get(position) instanceof CollectRecord ? TYPE_ITEM : TYPE_CATEGORY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CATEGORY:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.listview_re2_category, null);
                }
                // equals(1) matches only an Integer 1 after autoboxing, so a Long or String marker
                // falls through to the last branch. Marker 1 captions an upcoming-picking section
                // and 2 an in-progress one; any other value gets the picked captions.
                if (list.get(position).equals(1)) {
                    ((TextView) convertView.findViewById(R.id.title)).setText("即将采摘");
                    ((TextView) convertView.findViewById(R.id.time)).setText("预计采摘时间");
                    ((TextView) convertView.findViewById(R.id.urll)).setText("直播时间");
                } else if (list.get(position).equals(2)) {
                    ((TextView) convertView.findViewById(R.id.title)).setText("采摘中");
                    ((TextView) convertView.findViewById(R.id.time)).setText("采摘时间");
                    ((TextView) convertView.findViewById(R.id.urll)).setText("进入直播");
                } else {
                    ((TextView) convertView.findViewById(R.id.title)).setText("已采摘");
                    ((TextView) convertView.findViewById(R.id.time)).setText("采摘时间");
                    ((TextView) convertView.findViewById(R.id.urll)).setText("现场视频");
                }

                convertView.findViewById(R.id.lookAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case TYPE_ITEM:
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.listview_re2_item, null);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                    viewHolder.address = (TextView) convertView.findViewById(R.id.address);
                    viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    viewHolder.urll = (TextView) convertView.findViewById(R.id.urll);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final CollectRecord collectRecord = (CollectRecord) list.get(position);
                viewHolder.name.setText(collectRecord.plantsname);
                // The two location names are joined with no separator, and a null field shows as
                // "null".
                viewHolder.address.setText(collectRecord.fgname + collectRecord.fglname);
                // preTime holds epoch milliseconds as a decimal string. It is parsed to a Long and
                // shown as year-month-day in the device's default time zone. An empty or null
                // value clears the text so a recycled row shows no old date.
                if (!TextUtils.isEmpty(collectRecord.preTime)) {
                    SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
                    long preTimeMillis = new Long(collectRecord.preTime);
                    String date = sdr.format(preTimeMillis);
                    viewHolder.time.setText(date);
                } else {
                    viewHolder.time.setText("");
                }
                // Type 1 records have a fixed live time, so the button only shows a label and is
                // disabled. Types 2 and 3 turn it into an enabled watch button: 2 for live video,
                // 3 for a recorded clip.
                if (collectRecord.type == 1) {
                    viewHolder.urll.setText("固定直播时间");
                    viewHolder.urll.setEnabled(false);
                }else {
                    viewHolder.urll.setText("观看");
                    // a recycled row may have been disabled for type 1
                    viewHolder.urll.setEnabled(true);
                    if (collectRecord.type == 2) {
                        // The listener captures this row's record at bind time, and its playurl is
                        // read when the tap happens.
                        viewHolder.urll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getAccessToken(1,position,collectRecord.playurl);
                            }
                        });
                    } else if (collectRecord.type == 3) {
                        viewHolder.urll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getAccessToken(0,position,collectRecord.playurl);
                            }
                        });
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Holds the record row's child views, attached with setTag so lookups run only when a row is
     * first inflated.
     */
    private class ViewHolder {
        private TextView urll;
        private TextView time;
        private TextView address;
        private TextView name;

    }

    /**
     * Requests AppKey and accessToken, then routes by type. Type 0 starts VideoActivity with the
     * url alone, but it still waits for the token response. Type 1 passes the key, token and url
     * to PlayActivity.
     */
    private void getAccessToken(final int type, final int position, final String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Url.getAccessToken, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String AppKey = response.getString("AppKey");
                            String accessToken = response.getString("accessToken");

                            if (type == 0) {
                                // An empty or null url shows a toast instead of opening the video
                                // screen.
                                if (!TextUtils.isEmpty(url)) {
                                    Intent intent = new Intent(context, VideoActivity.class);
                                    intent.putExtra("url",url);
                                    context.startActivity(intent);
                                }else {
                                    Toast.makeText(context, "暂无观看视频哦", Toast.LENGTH_SHORT).show();
                                }

                            } else if (type == 1) { //播放直播
                                PlayActivity.startPlayActivity(context, AppKey, accessToken,url);
                            }

                        } catch (JSONException e) {
                            // Reached when either key is missing from the response; nothing opens
                            // and a stack trace is printed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // Unlike the JSON failure path, a network error also shows a load-failed toast.
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
        BaseActivity.mQueue.add(jsonObjectRequest);
    }
}
