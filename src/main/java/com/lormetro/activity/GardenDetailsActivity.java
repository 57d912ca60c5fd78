/*
 * Shows one garden product's details and lets the user pick plots from it. onCreate reads the
 * "gId" and "pageId" extras and binds the views, and every onResume refetches the product JSON
 * through Volley. A successful response first resizes the selection list from the "lands" array
 * and then fills the text views, the grid adapter and the WebView. The chooseds list holds one
 * flag per land: grid taps toggle it, and the add-to-cart and buy buttons turn set flags back into
 * landId values through jsonArray by index. Adding to the cart either merges ids into the
 * comma-separated "ULSCF" preference (no uid or no real-name flag) or sends them to the server.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.adapter.GardenDetailsItemAdapter;
import com.lormetro.cview.CGridView;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.third.video.PlayActivity;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜园精选详情页
 */
public class GardenDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView name,plantnumber,price;
    private TextView one,two,three,four;
    private TextView gardenName,red_point, button1, button2;
    private WebView webView;
    private LinearLayout dataView;
    private CGridView gridView;
    /**
     * One flag per entry of the "lands" array, in the same order as jsonArray and the grid. The
     * adapter receives this same list object, and initConfig rebuilds it on every successful load.
     */
    private ArrayList<Boolean> chooseds = new ArrayList<>();
    private GardenDetailsItemAdapter gardenAdapter;
    private RelativeLayout toShopCar;
    private TextView addBuy, toBuy;
    /**
     * Both come from the intent extras and go into the request URLs as they are. pageId is also
     * the pid of the web page URL.
     */
    private String pageId, gId;
    /**
     * Holds the "lands" array from the last successful response and stays null before one. The
     * button handlers only index it for set flags, and chooseds is empty until a load succeeds.
     */
    private JSONArray jsonArray;
    /**
     * Loading overlay with an animated GIF. The WebViewClient shows it when a page starts and
     * hides it when the page finishes.
     */
    private RelativeLayout rel_gif;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_details);
        // The extras are read only once. A missing extra is null, and string concatenation then
        // puts the text "null" into the URLs.
        gId = getIntent().getStringExtra("gId");
        pageId = getIntent().getStringExtra("pageId");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("菜园精选页面");
        MobclickAgent.onResume(GardenDetailsActivity.this);
        // The data is fetched on every resume, not in onCreate, so coming back from login or the
        // cart reloads the badge count and clears all selections.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("菜园精选页面");
        MobclickAgent.onPause(GardenDetailsActivity.this);
    }

    private void initData(){
        // The wid parameter is the uid stored in preferences, which is an empty string when nobody
        // is logged in, as the other "".equals checks show.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.productDetail+"wid="+ Utils.getStrFromSp(this, "uid")+"&pid="+pageId+"&gId="+gId, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only result 1 is handled. Any other result, or a JSON error, leaves the
                    // screen as it was.
                    if (response.getInt("result")==1){
                        // jsonArray is stored and initConfig runs before initDataConfig, so the
                        // flag list already has one entry per land when the adapter is built on
                        // it.
                        jsonArray = response.getJSONObject("product").getJSONArray("lands");
                        initConfig(response.getJSONObject("product"));
                        initDataConfig(response.getJSONObject("product"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, and no message is shown to the user.
                Log.e("TAG", error.getMessage(), error);
            }

        });
        mQueue.add(jsonObjectRequest);
    }

    private void initDataConfig(final JSONObject product){
        try {
            name.setText(product.getString("name"));
            plantnumber.setText("可种"+product.getString("plantnumber")+"种菜");
            // The price string is parsed as a double and cut to an int, so "39.9" shows as 39.
            price.setText("￥"+(Double.valueOf(product.getString("price"))).intValue()+"元");
            one.setText("面积:"+product.getString("name"));
            two.setText("配送次数:"+product.getString("delivernumber")+"次/周");
            three.setText("种植种类:"+product.getString("plantnumber")+"种/"+product.getString("name"));
            StringBuilder stringBuilder = new StringBuilder();
            // Joins the "times" entries with commas and adds no comma after the last one:
            // ["Mon","Thu"] becomes "Mon,Thu". An empty array leaves only the label.
            for (int x = 0;x<product.getJSONArray("times").length();x++){
               if (x  == product.getJSONArray("times").length()-1) {
                   stringBuilder.append(product.getJSONArray("times").get(x));
               } else {
                   stringBuilder.append(product.getJSONArray("times").get(x));
                   stringBuilder.append(",");
               }
            }
            four.setText("配送时间:"+stringBuilder);
            gardenName.setText(product.getString("ghName"));
            // Without a uid, the badge counts the locally stored ids, so "A,B,C" gives 3 and an
            // empty store gives 0. A logged-in user gets the server's "count".
            if ("".equals(Utils.getStrFromSp(this, "uid"))) {
                if (TextUtils.isEmpty(Utils.getStrFromSp(this, "ULSCF"))){
                    red_point.setText("0");
                } else {
                    red_point.setText("" + Utils.getStrFromSp(this, "ULSCF").split(",").length);
                }
            } else {
                red_point.setText(product.getString("count"));
            }
            // The adapter gets the chooseds list itself, so later changes to the flags reach it
            // through the same object.
            gardenAdapter = new GardenDetailsItemAdapter(GardenDetailsActivity.this,product,chooseds);
            gardenAdapter.setOnClickLitener(new GardenDetailsItemAdapter.OnClickLitener() {
                @Override
                public void onVideoClick(int index) {
                    try {
                        // index is the tapped grid position, used directly as an index into
                        // "lands". An empty playUrl shows a toast instead of opening the player.
                        if (TextUtils.isEmpty(product.getJSONArray("lands").getJSONObject(index).getString("playUrl"))) {
                            Toast.makeText(GardenDetailsActivity.this,"暂无视频",Toast.LENGTH_SHORT).show();
                        }else {
                            // The player title joins ghName, title1 and title2 with no separators.
                            String name = product.getString("ghName")+product.getJSONArray("lands").getJSONObject(index).getString("title1")+product.getJSONArray("lands").getJSONObject(index).getString("title2");
                            int watermark = product.getJSONArray("lands").getJSONObject(index).getInt("watermark");
                            String vId = product.getJSONArray("lands").getJSONObject(index).getString("vId");
                            PlayActivity.startPlayActivity(GardenDetailsActivity.this,product.getString("appKey"),product.getString("accessToken"),product.getJSONArray("lands").getJSONObject(index).getString("playUrl"),name,watermark,vId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProductClick(int index) {
                    // Flips the tapped land's flag and hands the list back to the adapter so it
                    // redraws the selection.
                    if (chooseds.get(index)) {
                        chooseds.set(index,false);
                    } else {
                        chooseds.set(index,true);
                    }
                    gardenAdapter.setChoosed(chooseds);
                }
            });
            gridView.setAdapter(gardenAdapter);
            // Runs on every successful load, so each resume also reloads the web page.
            webViewSet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initView(){
        name = (TextView)findViewById(R.id.name);
        plantnumber = (TextView)findViewById(R.id.plantnumber);
        price = (TextView)findViewById(R.id.price);

        one = (TextView)findViewById(R.id.one);
        two = (TextView)findViewById(R.id.two);
        three = (TextView)findViewById(R.id.three);
        four = (TextView)findViewById(R.id.four);
        gardenName = (TextView)findViewById(R.id.gardenName);
        red_point = (TextView)findViewById(R.id.red_point);
        button1 = (TextView)findViewById(R.id.button1);
        // The first tab starts in its active green style, using the same colors the button1 case
        // sets on a click.
        button1.setBackgroundColor(Color.parseColor("#87d357"));
        button1.setTextColor(Color.parseColor("#ffffff"));
        button2 = (TextView)findViewById(R.id.button2);
        button2.setTextColor(Color.parseColor("#666666"));
        button2.setBackgroundColor(Color.parseColor("#eeeeee"));
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.webView);
        dataView = (LinearLayout)findViewById(R.id.dataView);
        gridView = (CGridView) findViewById(R.id.gridView);
        toShopCar = (RelativeLayout)findViewById(R.id.toShopCar);
        addBuy = (TextView)findViewById(R.id.addBuy);
        toBuy = (TextView)findViewById(R.id.toBuy);
        RelativeLayout rel_back = (RelativeLayout)findViewById(R.id.rel_back);

        rel_back.setOnClickListener(this);
        toShopCar.setOnClickListener(this);
        addBuy.setOnClickListener(this);
        toBuy.setOnClickListener(this);

        rel_gif = (RelativeLayout)findViewById(R.id.rel_gif);
        // Glide plays the loading GIF in the overlay that the WebView callbacks show and hide.
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into((ImageView) findViewById(R.id.gifImage));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_back:
                finish();
                break;
            case R.id.toShopCar:
                Intent intent = new Intent();
                // Three cases: with no uid it opens the WeChat login screen; with a uid but no
                // real-name flag it opens the phone-binding page with the uid appended; otherwise
                // it opens the cart page with request code 11.
                if ("".equals(Utils.getStrFromSp(this, "uid"))) {
                    intent.setClass(this,WeiXinLoginActivity.class);
                    startActivity(intent);
                } else {
                    if (Utils.getBooleanFromSp(this, "isrealname")) {
                        intent.setClass(this,WebActivity.class);
                        intent.putExtra("url",Url.landCart);
                        intent.putExtra("title","购物筐");
                        startActivityForResult(intent,11);
                    } else {
                        intent.setClass(this,WebActivity.class);
                        intent.putExtra("title","绑定手机号");
                        intent.putExtra("url",Url.informal01+Utils.getStrFromSp(this,"uid"));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.addBuy:
                // Collects the landId of every set flag, each followed by a comma. With lands A,
                // B, C and flags true, false, true the result is "A,C,". The server path in
                // toAddShopCar depends on that trailing comma.
                StringBuilder itemIds = new StringBuilder();
                for (int x = 0;x<chooseds.size();x++) {
                    if (chooseds.get(x)) {
                        try {
                            itemIds.append(jsonArray.getJSONObject(x).getString("landId"));
                            itemIds.append(",");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Empty text means no flag was set, so nothing is added.
                if (itemIds.toString().length() == 0) {
                    Toast.makeText(this,"请先选择菜园",Toast.LENGTH_SHORT).show();
                } else {
                    toAddShopCar(itemIds);
                }
                break;
            case R.id.toBuy:
                Intent intent2 = new Intent();
                // Uses the same login and real-name checks as the cart button before buying.
                if ("".equals(Utils.getStrFromSp(this, "uid"))) {
                    intent2.setClass(this,WeiXinLoginActivity.class);
                    startActivity(intent2);
                } else {
                    if (Utils.getBooleanFromSp(this, "isrealname")) {
                        ArrayList<String> lists = new ArrayList<String>();
                        for (int x = 0; x < chooseds.size(); x++) {
                            if (chooseds.get(x)) {
                                try {
                                    lists.add(jsonArray.getJSONObject(x).getString("landId"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (lists.size() == 0) {
                            Toast.makeText(this, "请先选择菜园", Toast.LENGTH_SHORT).show();
                        } else {
                            intent2.setClass(this, WebNoTitleBarActivity.class);
                            intent2.putExtra("url", Url.around + "uid=" + Utils.getStrFromSp(this, "uid"));
                            // ArrayList.toString formats the ids as "[A, C]", and that string is
                            // passed as the "cookies" extra.
                            intent2.putExtra("cookies", lists.toString());
                            startActivity(intent2);
                        }
                    } else {
                        intent2.setClass(this,WebActivity.class);
                        intent2.putExtra("title","绑定手机号");
                        intent2.putExtra("url",Url.informal01+Utils.getStrFromSp(this,"uid"));
                        startActivity(intent2);
                    }
                }
                break;
            case R.id.button1:
                // The two tabs swap their colors and show either the web page or the native data
                // view, never both.
                button1.setTextColor(Color.parseColor("#ffffff"));
                button2.setTextColor(Color.parseColor("#666666"));
                button1.setBackgroundColor(Color.parseColor("#87d357"));
                button2.setBackgroundColor(Color.parseColor("#eeeeee"));
                webView.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                break;
            case R.id.button2:
                button1.setTextColor(Color.parseColor("#666666"));
                button2.setTextColor(Color.parseColor("#ffffff"));
                button1.setBackgroundColor(Color.parseColor("#eeeeee"));
                button2.setBackgroundColor(Color.parseColor("#87d357"));
                webView.setVisibility(View.GONE);
                dataView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void toAddShopCar(final StringBuilder itemId){
        // Without a logged-in, real-name user the selection is kept locally
        if ("".equals(Utils.getStrFromSp(this, "uid")) || !Utils.getBooleanFromSp(this,"isrealname")) {
            // Holds the ids already stored. An empty store splits into a single empty string,
            // which never matches a real id.
            List<String> values = Arrays.asList(Utils.getStrFromSp(this, "ULSCF").split(","));
            String[] str = itemId.toString().split(",");
            StringBuilder builder = new StringBuilder();
            builder.append(Utils.getStrFromSp(this, "ULSCF"));
            // Each new id is added only if it is not stored yet. It gets a comma in front unless
            // the store is empty and it is the first one. For a store "A,B" and input "B,C,", B is
            // skipped and the result is "A,B,C".
            for (int x = 0; x < str.length; x++) {
                if (x == 0) {
                    if (TextUtils.isEmpty(builder)) {
                        if (!values.contains(str[x])){
                            builder.append(str[x]);
                        }
                    } else {
                        if (!values.contains(str[x])){
                            builder.append("," + str[x]);
                        }
                    }
                } else {
                    if (!values.contains(str[x])){
                        builder.append("," + str[x]);
                    }
                }
            }
            // Saves the merged list, then updates the badge to the number of stored ids and clears
            // every selection.
            Utils.saveStrToSp(this, "ULSCF", builder.toString());
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
            red_point.setText("" + builder.toString().split(",").length);
            for (int x = 0; x < chooseds.size(); x++) {
                chooseds.set(x,false);
            }
            gardenAdapter.setChoosed(chooseds);
        } else {
            // substring drops the trailing comma, so "A,C," is sent as "A,C". onClick calls this
            // method only with non-empty text, so the length is at least one.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.addCart+"?wid="+Utils.getStrFromSp(this,"uid")+"&itemIds="+itemId.toString().substring(0,itemId.toString().length()-1), null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("result")==1){
                            Toast.makeText(GardenDetailsActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                            Log.e("totalNum",response.getString("count"));
                            // A successful server add sets the badge to the server's count and
                            // clears the selections, just as the local path does.
                            red_point.setText(response.getString("count"));
                            for (int x = 0;x<chooseds.size();x++) {
                                chooseds.set(x,false);
                            }
                            gardenAdapter.setChoosed(chooseds);
                        } else {
                            Toast.makeText(GardenDetailsActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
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
            mQueue.add(jsonObjectRequest);
        }
    }

    private void initConfig(JSONObject product) {
        // Clears first, so a reload never keeps flags from the previous response. If "lands" is
        // missing, the list stays empty and the button loops do nothing.
        chooseds.clear();
        try {
            for (int x = 0;x<product.getJSONArray("lands").length();x++){
                chooseds.add(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void webViewSet(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//如果访问的页面中要与Javascript交互,则webSettings必须设置支持Javascript
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setUseWideViewPort(true);                //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);           // 缩放至屏幕的大小
        //webSettings默认不支持javaScript: window.open
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//是否容许js弹出窗口
        webSettings.setLoadsImagesAutomatically(true);//是否自动加载图片
        //设置缓存加载模式
        if (Utils.isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default lets the WebView load every link itself instead of handing
                // it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                rel_gif.setVisibility(View.GONE);
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                rel_gif.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }
        });
        //加载地址
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page URL carries the product id and the screen width. runOnUiThread runs
                // this at once when the caller is already on the UI thread.
                webView.loadUrl(Url.productdetails+"?pid="+pageId+"&width="+Utils.getScreenWidth(GardenDetailsActivity.this));
            }
        });
    }
}
