/*
 * Shows one banner image for each URL in imageLists, loaded with Picasso. A tap on a banner
 * becomes navigation described by the JSON object at the same index of response. The two lists are
 * matched by position, so response needs an object for every image. The target is read from the
 * JSON when the tap happens, not when the row is bound.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lormetro.R;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.GardenDetailsActivity;
import com.lormetro.activity.GreenHourseDetailActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFarmAdapter extends BaseAdapter {
    private List<String> imageLists;
    private Context mContext;
    /**
     * Holder of the row bound most recently, reassigned by every getView call.
     */
    private ViewHolder holder;
    /**
     * Banner descriptions, one JSONObject per image index. They are read only when a banner is
     * tapped.
     */
    private JSONArray response;
    public HomeFarmAdapter(Context context, List<String> imageLists, JSONArray response) {
        super();
        mContext = context;
        this.imageLists=imageLists;
        this.response=response;
    }
    @Override
    public int getCount() {
        return imageLists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_home_farm, null);
            holder.bg_iamge = (ImageView) convertView.findViewById(R.id.bg_iamge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // set on every bind so recycled views open the entry at their current position
        holder.bg_iamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty linkUrl wins and opens in the web page (JSON null counts as none).
                // Otherwise appPage chooses the target: 1 is the area chooser, 2 is garden details
                // with pageId, and 3 is the greenhouse player. Any other value does nothing.
                try {
                    // getString throws when the linkUrl key is absent. For such an entry the catch
                    // below is reached and no navigation happens, not even through appPage.
                    String linkUrl = ((JSONObject) response.get(position)).getString("linkUrl");
                    if(!TextUtils.isEmpty(linkUrl) && !((JSONObject) response.get(position)).isNull("linkUrl")){
                        Intent intent=new Intent(mContext, WebNoTitleBarActivity.class);
                        intent.putExtra("url",linkUrl);
                        mContext.startActivity(intent);
                    }else {
                        if(((JSONObject) response.get(position)).getInt("appPage")==1){
                            Intent  intent=new Intent(mContext,ChooseAreaActivity.class);
                            mContext.startActivity(intent);
                        }else if(((JSONObject) response.get(position)).getInt("appPage")==2){
                            Intent intent=new Intent(mContext,GardenDetailsActivity.class);
                            intent.putExtra("pageId",((JSONObject) response.get(position)).getString("pageId"));
                            mContext.startActivity(intent);
                        }else if(((JSONObject) response.get(position)).getInt("appPage")==3){
                            // The player needs AppKey, accessToken, playUrl and pageId. If any of
                            // these keys is missing, getString throws and nothing opens.
                            GreenHourseDetailActivity.startPlayActivity(mContext,
                                    ((JSONObject) response.get(position)).getString("AppKey"),
                                    ((JSONObject) response.get(position)).getString("accessToken"),
                                    ((JSONObject) response.get(position)).getString("playUrl"),
                                    ((JSONObject) response.get(position)).getString("pageId"));
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed, and the tap then does nothing.
                    e.printStackTrace();
                }
            }
        });
        // Caps the banner image width at 700 pixels.
        holder.bg_iamge.setMaxWidth(700);
        // The placeholder and the error image are the same bj_banner_grey resource, so a failed
        // load looks the same as one still loading.
        Picasso.with(mContext).load(imageLists.get(position)).placeholder(R.mipmap.bj_banner_grey).error(R.mipmap.bj_banner_grey).into(holder.bg_iamge);
        return convertView;
    }

    static class ViewHolder {
        ImageView bg_iamge;
    }
}
