/*
 * Renders a two-level list of the user's land from one mixed list: each land (a ReceiveFoodBean)
 * becomes a header row, and each crop (a FarmPlantingOrderLogic) becomes a crop row. The runtime
 * type of each element picks the layout, and the two view types let the ListView recycle header
 * rows and crop rows separately. Tapping a header fetches a video access token over Volley and
 * opens live video. The change-name icon opens a rename popup. Tapping a crop opens its details,
 * or for a harvestable crop reports the position to the registered OnClickLitener, which also
 * receives the rename text. The host owns the list and swaps it in through toRefresh.
 */
package com.lormetro.adapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lormetro.R;
import com.lormetro.activity.FoodMsgActivity;
import com.lormetro.bean.ReceiveFoodBean;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;
import com.lormetro.third.video.PlayBackActivity;
import com.lormetro.tools.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFoodFragmentItemAdapter extends BaseAdapter {
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Host callback for selection and rename. It is null until setOnClickLitener is called, and
     * every call site checks for null, so taps before registration are dropped silently.
     */
    private OnClickLitener onClickLitener;

    @Override
    public int getCount() {
        return mlist.size();
    }
    private Activity context;
    private ArrayList<Object> mlist;
    /**
     * Anchor for the rename popup. showAtLocation needs a window token, so this view must be
     * attached to a window when showChangeNamePop runs.
     */
    private final View contentView;

    public ReceiveFoodFragmentItemAdapter(Activity context, final View contentView,ArrayList<Object> mlist) {
        this.context = context;
        this.contentView = contentView;
        this.mlist = mlist;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * on the next redraw. notifyDataSetChanged makes the ListView bind its visible rows again.
     */
    public void toRefresh(ArrayList<Object> mlist) {
        this.mlist = mlist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {                  //返回0 是分类   返回1就是那个item
        // Any element that is not a crop is treated as a header and later cast to ReceiveFoodBean,
        // so the list may hold only these two types.
        return mlist.get(position) instanceof ReceiveFoodBean.FarmPlantingOrderLogic ? TYPE_ITEM : TYPE_CATEGORY;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns. The ListView keeps one
        // recycle pool per type, which is what makes the convertView casts below valid.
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
        ViewHolder viewHolder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CATEGORY:
                // Header rows use no holder, so their child views are looked up on every bind.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.listview_category, null);
                }
                RelativeLayout ll_view = (RelativeLayout) convertView.findViewById(R.id.ll_view);
                TextView nickName = (TextView) convertView.findViewById(R.id.nickName);
                TextView address = (TextView) convertView.findViewById(R.id.address);
                // The ghName and landName are joined with no separator, and a null field appears
                // as the text "null".
                address.setText(((ReceiveFoodBean) mlist.get(position)).ghName + ((ReceiveFoodBean) mlist.get(position)).landName);
                ImageView changeName = (ImageView) convertView.findViewById(R.id.changeName);
                // A land with no nickname shows a placeholder label and reveals the change-name
                // icon. Once named, the icon is hidden, so renaming from this row is offered only
                // while tdnickname is null.
                if (((ReceiveFoodBean) mlist.get(position)).tdnickname != null) {
                    nickName.setText(((ReceiveFoodBean) mlist.get(position)).tdnickname);
                }else {
                    nickName.setText("未命名");
                }
                if (((ReceiveFoodBean) mlist.get(position)).tdnickname != null) {
                    changeName.setVisibility(View.GONE);
                }else {
                    changeName.setVisibility(View.VISIBLE);
                }
                // Listeners are set again on each bind so that a recycled header always acts on
                // its current position.
                ll_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 requests live video of the land tapped, even if the list is
                        // refreshed before the response arrives.
                        getAccessToken(1,position);
                    }
                });
                changeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChangeNamePop(position);
                    }
                });
                break;
            case TYPE_ITEM:
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.listview_item, null);
                    viewHolder.toCheck = (RelativeLayout) convertView.findViewById(R.id.toCheck);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.image);

                    viewHolder.toDetails = (LinearLayout) convertView.findViewById(R.id.toDetails);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                    viewHolder.img_point = (ImageView) convertView.findViewById(R.id.img_point);
                    viewHolder.bottom_status = (TextView) convertView.findViewById(R.id.bottom_status);
                    viewHolder.right_status = (TextView) convertView.findViewById(R.id.right_status);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // This cast holds only because getItemViewType sent this position to the crop
                // branch.
                final ReceiveFoodBean.FarmPlantingOrderLogic farm = (ReceiveFoodBean.FarmPlantingOrderLogic) mlist.get(position);
                // A crop counts as harvestable only when plantsStatus is 5 and pNumber is nonzero.
                // The same test picks both the checkbox artwork and whether taps are forwarded.
                // For example, status 5 with pNumber 0 shows the disabled image, and a tap only
                // logs.
                if (farm.plantsStatus == 5 && farm.pNumber != 0) {
                    // The adapter only reads isChoosed. The image changes only after the host
                    // flips the flag and rebinds the list.
                    if (farm.isChoosed) {
                        viewHolder.image.setBackgroundResource(R.mipmap.bj_square_selected);
                    } else {
                        viewHolder.image.setBackgroundResource(R.mipmap.bj_square_choosable);
                    }
                } else {
                    viewHolder.image.setBackgroundResource(R.mipmap.bj_square_cannot);
                }
                if (farm.plantsStatus == 5 && farm.pNumber != 0) {
                    // Both branches set a listener, so a recycled row that was harvestable before
                    // does not keep forwarding taps.
                    viewHolder.toCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("plantsStatus1",position + "--" + farm.plantsStatus);
                            if (onClickLitener != null) {
                                onClickLitener.onClick(position);
                            }
                        }
                    });
                }else {
                    viewHolder.toCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("plantsStatus2",position + "--" + farm.plantsStatus);
                        }
                    });
                }

                // Opens the detail screen with the uid stored in preferences, plus the crop's
                // fpid, fglid and id as extras.
                viewHolder.toDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("farm.id",farm.id + "--" + farm.fglid);
                        Intent intent = new Intent(context, FoodMsgActivity.class);
                        intent.putExtra("wid", Utils.getStrFromSp(context, "uid"));
                        intent.putExtra("pid", farm.fpid);
                        intent.putExtra("glid", farm.fglid);
                        intent.putExtra("id", farm.id);
                        context.startActivity(intent);
                    }
                });

                viewHolder.name.setText(farm.plantsname);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewHolder.img_point.getLayoutParams());
                // The track width is the screen width minus 200 dp, and szbfb is read as a
                // percentage along it. Example: on a 1080 px screen where 200 dp is 600 px, the
                // track is 480 px. An szbfb of 50 puts the marker 240 px in, and 150 gives 720,
                // which the check below caps at 480.
                int baseLeft = (int)((Utils.getScreenWidth(context) - Utils.dp2px(context,200)) * farm.szbfb / 100.0);
                if (baseLeft > (Utils.getScreenWidth(context) - Utils.dp2px(context,200))) {
                    baseLeft = Utils.getScreenWidth(context) - Utils.dp2px(context,200);
                }
                lp.setMargins(baseLeft, 0, 0, 0);
                viewHolder.img_point.setLayoutParams(lp);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(viewHolder.bottom_status.getLayoutParams());
                // The status label trails the marker by a fixed 32 dp, so the two move together.
                int left2 = baseLeft + Utils.dp2px(context,32);
                lp2.setMargins(left2,  0, 0, 0);
                viewHolder.bottom_status.setLayoutParams(lp2);
                Log.e("eee",farm.szbfb + "-" + (Utils.getScreenWidth(context) - Utils.dp2px(context,200)) + "-" + baseLeft + "-" + left2);
                // Statuses 3 and 4 share one label, and only status 5 adds the harvested amount in
                // kilograms from pNumber. Any other value clears both labels, so recycled rows
                // never keep old text.
                if (farm.plantsStatus == 1) {
                    viewHolder.bottom_status.setText("待播种");
                    viewHolder.right_status.setText("待播种");
                } else if (farm.plantsStatus == 2) {
                    viewHolder.bottom_status.setText("播种中");
                    viewHolder.right_status.setText("播种中");
                } else if (farm.plantsStatus == 3 ){
                    viewHolder.bottom_status.setText("生长中");
                    viewHolder.right_status.setText("生长中");
                } else if (farm.plantsStatus == 4 ){
                    viewHolder.bottom_status.setText("生长中");
                    viewHolder.right_status.setText("生长中");
                } else if (farm.plantsStatus == 5 ){
                    viewHolder.bottom_status.setText("已成熟" + farm.pNumber + "公斤");
                    viewHolder.right_status.setText("已成熟");
                } else if (farm.plantsStatus == 6) {
                    viewHolder.bottom_status.setText("已换季");
                    viewHolder.right_status.setText("已换季");
                }else {
                    viewHolder.bottom_status.setText("");
                    viewHolder.right_status.setText("");
                }
                break;
        }
        return convertView;
    }
    /**
     * Holds the crop row's child views. It is attached with setTag, so findViewById runs only when
     * a row is first inflated.
     */
    private class ViewHolder {
        private RelativeLayout toCheck;
        private ImageView image;
        private LinearLayout toDetails;
        private TextView name;
        private ImageView img_point;
        private TextView bottom_status;
        private TextView right_status;
    }

    /**
     * Builds a new popup on every call. The focusable flag lets the EditText take keyboard input,
     * and setOutsideTouchable lets a tap outside dismiss it.
     */
    private void showChangeNamePop(final int position) {
        View popView;
        final PopupWindow popWnd;
        popView = LayoutInflater.from(context).inflate(R.layout.pop_change_name, null);
        popWnd = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popWnd.setOutsideTouchable(true);

        final EditText name = (EditText) popView.findViewById(R.id.name);
        TextView cancle = (TextView) popView.findViewById(R.id.cancle);
        TextView sure = (TextView) popView.findViewById(R.id.sure);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs. The trimmed text, which may be empty,
                // is passed on. The adapter never sets tdnickname itself, so the host must store
                // the name and refresh.
                popWnd.dismiss();
                if (onClickLitener != null) {
                    onClickLitener.toRename(position, name.getText().toString().trim());
                }
            }
        });

        // Shown at the top of the anchor's window, pushed 50 dp down.
        popWnd.showAtLocation(contentView, Gravity.TOP, 0, Utils.dp2px(context,50));
    }

    /**
     * Both callbacks receive the adapter position. onClick fires only for harvestable crop rows,
     * and toRename only from the popup's confirm button.
     */
    public interface OnClickLitener{
        void onClick(int position);
        void toRename(int position, String name);
    }

    public void setOnClickLitener(OnClickLitener onClickLitener){
        this.onClickLitener = onClickLitener;
    }

    /**
     * Fetches an AppKey and access token with a bodiless JsonObjectRequest, which Volley sends as
     * a GET on the queue shared through BaseActivity. Type 0 opens playback and type 1 opens live
     * video, both using the land's playUrl; this adapter only passes 1.
     */
    private void getAccessToken(final int type, final int position) {
        // The position must point at a header; a crop at that position would fail this cast.
        final ReceiveFoodBean land = (ReceiveFoodBean) mlist.get(position);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Url.getAccessToken, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String AppKey = response.getString("AppKey");
                            String accessToken = response.getString("accessToken");

                            if (type == 0) {//回放
                                PlayBackActivity.startPlayBackActivity(context, AppKey, accessToken, land.playUrl);
                            } else if (type == 1) { //播放直播
                                // An empty playUrl shows a toast instead of starting the player.
                                // equals is called on playUrl, so it must not be null.
                                if (land.playUrl.equals("")) {
                                    Toast.makeText(context, "暂无相关菜地视频", Toast.LENGTH_SHORT).show();
                                } else {
                                    PlayActivity.startPlayActivity(context, AppKey, accessToken, land.playUrl);
                                }
                            }

                        } catch (JSONException e) {
                            // Reached when AppKey or accessToken is missing from the response;
                            // nothing is opened and only a stack trace is printed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and the user gets no toast here.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        BaseActivity.mQueue.add(jsonObjectRequest);
    }
}
