/*
 * Shows the growth record of one crop. onCreate sets up the views, then initData requests plant
 * details from Url.getPlantsDetails using the wid, pid, glid and id strings from the launching
 * intent. Gson parses the JSON response into a FoodMsgBean, which fills both a header view (name,
 * location, count, dates, progress) and the FoodMsgAdapter list below it. The loading GIF overlay
 * is hidden on both success and error. The share button opens a bottom popup that builds one share
 * URL from the same four extras and passes it to QQ, Qzone or WX senders, dimming the page until
 * the popup closes.
 */
package com.lormetro.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lormetro.R;
import com.lormetro.adapter.FoodMsgAdapter;
import com.lormetro.bean.FoodMsgBean;
import com.lormetro.cview.CircleProgressBar;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.BaseApp;
import com.lormetro.globe.Url;
import com.lormetro.tools.TencentListener;
import com.lormetro.tools.Utils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 某种普通蔬菜的生长历程的页面
 */
public class FoodMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the loading overlay, shown from creation until the details request succeeds or
     * fails.
     */
    private RelativeLayout rel_gif;
    private ListView listView;
    private Tencent mTencent;
    private TencentListener tencentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_msg);
        // QQ share client. tencentListener receives the result callbacks for both QQ and Qzone
        // shares.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        tencentListener = new TencentListener(this);// 分享后回调
        // initView must run before initData, because the response callbacks use rel_gif and
        // listView.
        initView();
        initData();
    }

    /**
     * 接口说明：获取种植过程详情
     * 页面说明：展示作物的图片、名称、地点、亩数、种植日期等日期和阶段图片等
     */
    private void initData() {
        // "wid=" is appended straight onto Url.getPlantsDetails, so that base must already end
        // with '?' or '&'. A missing extra is concatenated as the text "null". With a null body,
        // Volley sends this request as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.getPlantsDetails + "wid=" + getIntent().getStringExtra("wid") + "&pid=" + getIntent().getStringExtra("pid") + "&glid=" + getIntent().getStringExtra("glid") + "&id=" + getIntent().getStringExtra("id"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                rel_gif.setVisibility(View.GONE);
                FoodMsgBean foodMsgBean = new Gson().fromJson(response.toString(), FoodMsgBean.class);
                FoodMsgAdapter foodMsgAdapter = new FoodMsgAdapter(FoodMsgActivity.this, foodMsgBean);
                // The header is added before setAdapter, because older ListView versions reject
                // addHeaderView once an adapter is set.
                initHeader(foodMsgBean);
                listView.setAdapter(foodMsgAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rel_gif.setVisibility(View.GONE);
                Log.e("TAG", error.getMessage(), error);
            }
        });
        // mQueue is the Volley request queue inherited from BaseActivity; both callbacks run on
        // the main thread.
        mQueue.add(jsonObjectRequest);
    }

    private void initHeader(FoodMsgBean foodMsgBean) {
        View header1 = View.inflate(this, R.layout.item_foodmsg1, null);
        TextView name = header1.findViewById(R.id.name);
        name.setText(foodMsgBean.plantsDetails.plantsName);
        TextView address = header1.findViewById(R.id.address);
        // The two location parts are joined with no separator.
        address.setText(foodMsgBean.plantsDetails.fgname + foodMsgBean.plantsDetails.fglname);
        TextView count = header1.findViewById(R.id.count);
        count.setText(foodMsgBean.plantsDetails.pnumber);
        TextView time1 = header1.findViewById(R.id.time1);
        // sowtime holds epoch milliseconds as a decimal string. An empty value shows the
        // awaiting-sowing text; a non-numeric value makes new Long throw NumberFormatException.
        // Dates are formatted in the device's default time zone.
        if (TextUtils.isEmpty(foodMsgBean.plantsDetails.sowtime)) {
            time1.setText("待播种");
        } else {
            time1.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Long(foodMsgBean.plantsDetails.sowtime)));
        }
        TextView time2 = header1.findViewById(R.id.time2);
        // An empty growthCycle leaves the layout's default text in place; otherwise the number is
        // shown with a days suffix.
        if (!TextUtils.isEmpty(foodMsgBean.plantsDetails.growthCycle)) {
            time2.setText(foodMsgBean.plantsDetails.growthCycle + "天");
        }
        TextView time3 = header1.findViewById(R.id.time3);
        if (!TextUtils.isEmpty(foodMsgBean.plantsDetails.expecttime2)) {
            time3.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Long(foodMsgBean.plantsDetails.expecttime2)));
        }
        TextView progress = header1.findViewById(R.id.progress);
        // szbfb is parsed as a double, truncated to int and capped at 100. For example, "87.6"
        // shows "87%" and "130" shows "100%".
        if (new Double(foodMsgBean.plantsDetails.szbfb).intValue() > 100) {
            progress.setText("100%");
        } else {
            progress.setText(new Double(foodMsgBean.plantsDetails.szbfb).intValue() + "%");
        }
        ImageView image = header1.findViewById(R.id.image);
        // fit() scales the image to the ImageView's measured size, and the launcher icon is shown
        // while loading and on failure.
        Picasso.with(this).load(foodMsgBean.plantsDetails.plantsUrl).fit()
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
                .into(image);
        CircleProgressBar circleProgressBar = header1.findViewById(R.id.progressBar);
        // The ring uses the same truncation and 100 cap as the percentage text, so the two always
        // agree.
        if (new Double(foodMsgBean.plantsDetails.szbfb).intValue() > 100) {
            circleProgressBar.setPercent(100);
        } else {
            circleProgressBar.setPercent(new Double(foodMsgBean.plantsDetails.szbfb).intValue());
        }
        listView.addHeaderView(header1);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        rel_gif = (RelativeLayout) findViewById(R.id.rel_gif);
        ImageView gifImage = (ImageView) findViewById(R.id.gifImage);
        // Glide plays the loading GIF inside the overlay until rel_gif is hidden.
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into(gifImage);
        findViewById(R.id.rel_back).setOnClickListener(this);
        findViewById(R.id.toShare).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.toShare:
                showShare();
                break;
        }
    }

    // 弹出分享面板
    private void showShare() {
        // The share link carries the same four extras as the details request, so the shared page
        // shows this record. Url.baseUrl must end with '/' for the "html/" path to join correctly.
        final String shareUrl = Url.baseUrl + "html/cxeShare.html?wid=" + getIntent().getStringExtra("wid") + "&pid=" + getIntent().getStringExtra("pid") + "&glid=" + getIntent().getStringExtra("glid") + "&id=" + getIntent().getStringExtra("id");
        //加载自定义布局分享
        final View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout_share, null);
        // Passing true as the focusable argument lets the popup take the back key and, together
        // with setOutsideTouchable, close on outside taps.
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setContentView(contentView);
        contentView.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share option starts its share and then dismisses the popup, which triggers
                // the listener that restores the background.
                toShareQQ(shareUrl);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareQzone(shareUrl);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareWx(shareUrl);
                mPopWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareCircle(shareUrl);
                mPopWindow.dismiss();
            }
        });
        //显示PopupWindow
        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // The page is dimmed to 70% after showing. The dismiss listener restores full opacity on
        // every close path: cancel, outside tap, back key or a share button.
        Utils.setBackgroundAlpha(FoodMsgActivity.this, (float) 0.7);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(FoodMsgActivity.this, (float) 1);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void toShareCircle(String shareUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "村小爱";
        msg.description = "掌上田园，既开心又健康！";
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        //设置缩略图
        msg.setThumbImage(thumbBmp);
        //构造一个Req 需要唯一的transaction字段
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag lets the WX callback match its response to this request;
        // buildTransaction makes it unique per millisecond.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        BaseApp.mWxApi.sendReq(req);
    }

    @SuppressWarnings("deprecation")
    private void toShareWx(String shareUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "村小爱";
        msg.description = "掌上田园，既开心又健康！";
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        new WXImageObject(thumbBmp);
        //设置缩略图
        msg.setThumbImage(thumbBmp);
        //构造一个Req 需要唯一的transaction字段
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseApp.mWxApi.sendReq(req);
    }

    /**
     * This is a Qzone share with req_type 1. The thumbnail must be passed as a list, here holding
     * only Url.shareIcon. Results arrive through tencentListener.
     */
    private void toShareQzone(String shareUrl) {
        Bundle params = new Bundle();
        // 消息类型
        params.putInt("req_type", 1);
        // 消息标题
        params.putString("title", "村小爱");
        // 消息摘要
        params.putString("summary", "掌上田园，既开心又健康！");
        // 分享链接
        params.putString("targetUrl", shareUrl);
        // 消息缩略图
        ArrayList<String> list = new ArrayList<>();
        list.add(Url.shareIcon);
        params.putStringArrayList("imageUrl", list);
        mTencent.shareToQzone(FoodMsgActivity.this, params, tencentListener);
    }

    /**
     * This is a QQ share; unlike Qzone, imageUrl is a single string. appName is the label QQ shows
     * for returning to the app.
     */
    private void toShareQQ(String shareUrl) {
        Bundle params = new Bundle();
        // 分享链接
        params.putString("targetUrl", shareUrl);
        // 消息标题
        params.putString("title", "村小爱");
        // 消息缩略图
        params.putString("imageUrl", Url.shareIcon);
        // 消息摘要
        params.putString("summary", "掌上田园，既开心又健康！");
        params.putString("appName", "返回村小爱");
        mTencent.shareToQQ(FoodMsgActivity.this, params, tencentListener);
    }

    private String buildTransaction(final String type) {
        // The tag is the type followed by the current milliseconds. For example, "webpage" at
        // millis 1234 gives "webpage1234", and a null type gives just "1234".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 友盟统计SDK
     */
    public void onResume() {
        super.onResume();
        // This page label is paired with onPageEnd in onPause so the analytics SDK can time the
        // visit.
        MobclickAgent.onPageStart("菜品生长轨迹页面");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        // This closes the analytics page session started in onResume under the same label.
        MobclickAgent.onPageEnd("菜品生长轨迹页面");
        MobclickAgent.onPause(this);
    }

}
