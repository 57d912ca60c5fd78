/*
 * Runs one delivery task screen. On creation it fetches the task by id, fills the consignee,
 * phone, address, due date and description fields, and loads the task's existing logistics entries
 * into a list. The user can then add more entries through CityActivity or DoorActivity and attach
 * photos from the camera or the album. Submitting posts only the newly added entries, the
 * description and the photo files as one multipart request. Photo selection lives in the static
 * Bimp.tempSelectBitmap and Bimp.max, which are shared with the album and gallery screens, so
 * every exit path clears them and sends "data.broadcast.action".
 */
package com.lormetro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lormetro.R;
import com.lormetro.adapter.LogistAdapter;
import com.lormetro.adapter.NinePhotoAdapter;
import com.lormetro.bean.LogistBean;
import com.lormetro.cview.CListView;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.BaseApp;
import com.lormetro.globe.Url;
import com.lormetro.third.ninephotos.activity.AlbumActivity;
import com.lormetro.third.ninephotos.activity.GalleryActivity;
import com.lormetro.third.ninephotos.util.Bimp;
import com.lormetro.third.ninephotos.util.ImageItem;
import com.lormetro.third.ninephotos.util.Res;
import com.lormetro.tools.MultipartUpload;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desciption 发货执行页面
 */
public class DeliverFoodActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loading overlay with an animated GIF; it is made visible before the submit request and
     * hidden in every response and error callback.
     */
    private RelativeLayout rel_gif;
    /**
     * Grid adapter for the selected photos; its refreshes arrive through the handler, posted by
     * loading().
     */
    private NinePhotoAdapter adapter;
    /**
     * Set in onCreate to the add-photo placeholder; as a static field it keeps the bitmap decoded
     * by the most recent instance.
     */
    public static Bitmap bimap;
    private CListView listView;
    private LogistAdapter logistAdapter;
    private TextView taskId, people, phone, address, time;
    private EditText details;
    /**
     * 0 while the city radio button is checked and 1 for any other choice; it starts at 0, so
     * addLogist opens CityActivity until the selection changes.
     */
    private int selected;
    private PopupWindow pop;
    private LinearLayout ll_popup;
    /**
     * Snapshot of the entries loaded from the server. Submit subtracts it from logistList so that
     * only user-added entries are sent: with 2 server entries and 1 added, 3 rows show but 1 is
     * posted.
     */
    private ArrayList<LogistBean> fristLogistList = new ArrayList<>();//之前
    private ArrayList<LogistBean> endLogistList = new ArrayList<>();//之后
    /**
     * Backing list for logistAdapter, holding server entries first and then any added ones; the
     * adapter is built on this same instance.
     */
    private ArrayList<LogistBean> logistList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry even though the description is an editable
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Tells the shared photo screens which page invoked them; 3 marks this page.
        BaseApp.WHICH_PAGE_ENTER_PHOTO = 3;//调用照片Activity时的标志
        Res.init(this);
        // Decoded before the layout and the adapters are built.
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.bj_addphoto);
        setContentView(R.layout.activity_deliver_food);
        // Order matters: initView creates the adapters that initData's response writes into, and
        // it installs the grid click that shows the popup built by initPop.
        initView();
        initPop();
        initData();
    }

    /**
     * 填充信息
     */
    private void initData() {
        // Builds the GET URL by appending the stored uid and the "taskId" extra straight onto
        // Url.getDelivery; the response object is read directly for each field.
        JsonObjectRequest request = new JsonObjectRequest(Url.getDelivery + "uid=" + Utils.getStrFromSp(this, "uid") + "&id=" + getIntent().getStringExtra("taskId"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The overlay is hidden before any parsing, so it is already gone if a later
                    // getString throws and the remaining fields stay empty.
                    rel_gif.setVisibility(View.GONE);
                    taskId.setText(jsonObject.getString("wId"));
                    people.setText(jsonObject.getString("theConsignee"));
                    phone.setText(jsonObject.getString("dyoPhone"));
                    address.setText(jsonObject.getString("detailedAddress"));
                    // preDeliveryTime arrives as a string of epoch milliseconds; it is boxed to a
                    // Long and formatted as yyyy-MM-dd in the default time zone.
                    time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Long(jsonObject.getString("preDeliveryTime"))));
                    details.setText(jsonObject.getJSONObject("farmTaskDetail").getString("detail"));
                    //物流信息
                    for (int x = 0; x < jsonObject.getJSONArray("farmExpress").length(); x++) {

                        LogistBean logistBean = new LogistBean();
                        // Each array element is turned back into a string and parsed by Gson once
                        // per field, copying seven fields into a new bean.
                        logistBean.expressType = new Gson().fromJson(jsonObject.getJSONArray("farmExpress").get(x).toString(), LogistBean.class).expressType;
                        logistBean.companyName = new Gson().fromJson(jsonObject.getJSONArray("farmExpress").get(x).toString(), LogistBean.class).companyName;
                        logistBean.expressNo = new Gson().fromJson(jsonObject.getJSONArray("farmExpress").get(x).toString(), LogistBean.class).expressNo;
                        logistBean.deliveryTime = new Gson().fromJson(jsonObject.getJSONArray("farmExpress").get(x).toString(), LogistBean.class).deliveryTime;
                        logistBean.arriveTime = new Gson().fromJson(jsonObject.getJSONArray("farmExpress").get(x).toString(), LogistBean.class).arriveTime;
                        logistBean.startCity = new Gson().fromJson(jsonObject.getJSONArray("farmExpress").get(x).toString(), LogistBean.class).startCity;
                        logistBean.endCity = new Gson().fromJson(jsonObject.getJSONArray("farmExpress").get(x).toString(), LogistBean.class).endCity;

                        // Appended to the same list the adapter holds, after any entries already
                        // present.
                        logistList.add(logistBean);
                    }
                    // Taken after all server entries are in, so the snapshot holds exactly the
                    // loaded objects. Because the same instances sit in both lists, removeAll on
                    // submit can match them.
                    fristLogistList.clear();
                    fristLogistList.addAll(logistList);
                    logistAdapter.toRefresh(logistList);
                    // After the adapter refresh, the helper recalculates the list height from its
                    // rows.
                    Utils.setListViewHeightBasedOnChildren(listView);
                } catch (JSONException e) {
                    // On a JSON error, fields filled before the failing key keep their values; the
                    // error is only printed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the overlay is hidden and the error logged; the fields stay
                // empty.
                rel_gif.setVisibility(View.GONE);
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });
        // mQueue comes from BaseActivity.
        mQueue.add(request);
    }

    @Override
    protected void onRestart() {
        // Returning from the album (started without a result) or from another screen reruns the
        // photo count sync, so new selections show in the grid.
        loading();
        super.onRestart();
    }

    private void initView() {
        rel_gif = (RelativeLayout) findViewById(R.id.rel_gif);
        // Animated loading image for the overlay.
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into((ImageView) findViewById(R.id.gifImage));
        findViewById(R.id.rel_back).setOnClickListener(this);
        taskId = (TextView) findViewById(R.id.taskId);
        people = (TextView) findViewById(R.id.people);
        phone = (TextView) findViewById(R.id.phone);
        address = (TextView) findViewById(R.id.address);
        time = (TextView) findViewById(R.id.time);
        details = (EditText) findViewById(R.id.details);
        listView = (CListView) findViewById(R.id.listView);
        // The adapter wraps logistList directly, so later changes to that list need toRefresh to
        // show.
        logistAdapter = new LogistAdapter(this, logistList);
        listView.setAdapter(logistAdapter);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.city) {
                    // Any id other than R.id.city maps to 1, the door option.
                    selected = 0;
                } else {
                    selected = 1;
                }
            }
        });
        TextView addLogist = (TextView) findViewById(R.id.addLogist);
        addLogist.setOnClickListener(this);
        findViewById(R.id.okTask).setOnClickListener(this);

        GridView noScrollgridview = (GridView) findViewById(R.id.nineGridView);
        // A transparent selector removes the default press highlight on grid cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new NinePhotoAdapter(this);
        // Starts the background sync; the adapter it notifies was assigned just above, and setting
        // it on the grid afterwards does not matter to the handler.
        loading();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cell whose index equals the number of selected photos is the trailing add
                // cell. With 2 photos, positions 0 and 1 are photos and position 2 opens the
                // source popup, sliding it up from the bottom of layout_all.
                if (position == Bimp.tempSelectBitmap.size()) {// 点击增加图片按钮
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(DeliverFoodActivity.this,
                            R.anim.activity_translate_in));
                    pop.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
                } else {
                    // 查看大图
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Intent intent = new Intent(DeliverFoodActivity.this, GalleryActivity.class);
                        intent.putExtra("position", "1");
                        intent.putExtra("ID", position);
                        startActivity(intent);
                    } else {
                        // 仍有未授予的权限时先请求授权
                        if (!Utils.getStrFromSp(DeliverFoodActivity.this, "permissionz").equals("") &&
                                Utils.getStrFromSp(DeliverFoodActivity.this, "permissionz").split(";").length != 0) {
                            requestPermissions();
                            Toast.makeText(DeliverFoodActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(DeliverFoodActivity.this, GalleryActivity.class);
                            intent.putExtra("position", "1");
                            intent.putExtra("ID", position);
                            startActivity(intent);
                        }
                    }

                }
            }
        });
    }

    /**
     * Converts each stored name back to its Manifest constant. For example,
     * "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE" becomes CAMERA and
     * READ_PHONE_STATE, requested together under code 3, which onRequestPermissionsResult checks.
     */
    private void requestPermissions() {
        // 一次请求多个权限, 如果其他有权限是已经授予的将会自动忽略掉
        String per[] = new String[Utils.getStrFromSp(this, "permissionz").split(";").length];
        for (int i = 0; i < Utils.getStrFromSp(this, "permissionz").split(";").length; i++) {
            if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")) {
                per[i] = Manifest.permission.CAMERA;
            } else if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                per[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.READ_PHONE_STATE")) {
                per[i] = Manifest.permission.READ_PHONE_STATE;
            }
        }

        ActivityCompat.requestPermissions(this, per, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For each granted permission among the three known ones, its name is removed from the
        // stored list and the list is re-joined with ";". For example, with "A;B" stored and A
        // granted, the stored value becomes "B"; once it is empty, photo taps open the gallery
        // directly.
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        // Every branch re-reads the preference, so several grants in one result
                        // each shrink the list that the previous branch saved.
                        String finalPer[] = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.CAMERA")) {
                                finalPer2.remove(x);
                            }
                        }
                        StringBuilder finAll = new StringBuilder();
                        for (int y = 0; y < finalPer2.size(); y++) {
                            // The last element is appended without a trailing separator; an empty
                            // list saves "".
                            if (y == finalPer2.size() - 1) {
                                finAll.append(finalPer2.get(y));
                            } else {
                                finAll.append(finalPer2.get(y));
                                finAll.append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", finAll.toString());
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String finalPer[] = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                                finalPer2.remove(x);
                            }
                        }
                        StringBuilder finAll = new StringBuilder();
                        for (int y = 0; y < finalPer2.size(); y++) {
                            if (y == finalPer2.size() - 1) {
                                finAll.append(finalPer2.get(y));
                            } else {
                                finAll.append(finalPer2.get(y));
                                finAll.append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", finAll.toString());
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        String finalPer[] = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.READ_PHONE_STATE")) {
                                finalPer2.remove(x);
                            }
                        }
                        StringBuilder finAll = new StringBuilder();
                        for (int y = 0; y < finalPer2.size(); y++) {
                            if (y == finalPer2.size() - 1) {
                                finAll.append(finalPer2.get(y));
                            } else {
                                finAll.append(finalPer2.get(y));
                                finAll.append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", finAll.toString());
                    }
                }
            }
        }
        // Passes the result on after the stored list is updated.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                // The back button clears the shared photo selection and counter, broadcasts so
                // listeners elsewhere can react, and closes; onKeyDown repeats the same steps for
                // the hardware back key.
                Bimp.tempSelectBitmap.clear();// 删除选中的图片
                Bimp.max = 0;
                Intent intent = new Intent("data.broadcast.action");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.addLogist:
                // Both pickers use request code 55 and are expected to answer with result code 55
                // and a "logistBean" extra, handled in onActivityResult.
                if (selected == 0) {
                    Intent intent1 = new Intent(this, CityActivity.class);
                    startActivityForResult(intent1, 55);
                } else if (selected == 1) {
                    Intent intent1 = new Intent(this, DoorActivity.class);
                    startActivityForResult(intent1, 55);
                }
                break;
            case R.id.okTask:
                // Rebuilds the list of new entries from scratch on each tap: all current rows
                // minus the server snapshot.
                endLogistList.clear();
                endLogistList.addAll(logistList);
                endLogistList.removeAll(fristLogistList);
                // Submits only with a non-blank description, at least one added entry and at least
                // one photo; otherwise a toast asks the user to complete the description or upload
                // a picture.
                if (!details.getText().toString().trim().equals("") && endLogistList.size() != 0 && Bimp.tempSelectBitmap.size() != 0) {
                    rel_gif.setVisibility(View.VISIBLE);
                    Map<String, String> params = new HashMap<>();
                    params.put("id", getIntent().getStringExtra("taskId"));
                    params.put("details", details.getText().toString().trim());
                    // Bean fields are renamed for the server: companyName to company, expressNo to
                    // number, deliveryTime to startTime, arriveTime to endTime, expressType to
                    // type; the city fields keep their names.
                    JSONArray jsonArray = new JSONArray();
                    for (int x = 0; x < endLogistList.size(); x++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("company", endLogistList.get(x).companyName);
                            jsonObject.put("number", endLogistList.get(x).expressNo);
                            jsonObject.put("startTime", endLogistList.get(x).deliveryTime);
                            jsonObject.put("endTime", endLogistList.get(x).arriveTime);
                            jsonObject.put("startCity", endLogistList.get(x).startCity);
                            jsonObject.put("endCity", endLogistList.get(x).endCity);
                            jsonObject.put("type", endLogistList.get(x).expressType);
                        } catch (JSONException e) {
                            // If a put fails, the partly filled object is still added to the
                            // array.
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    params.put("logistList", jsonArray.toString());
                    // One File per selected item, built from its stored path; camera shots point
                    // to the JPEGs saved in onActivityResult.
                    List<File> fileList = new ArrayList<>();
                    for (int x = 0; x < Bimp.tempSelectBitmap.size(); x++) {
                        String filePath = Bimp.tempSelectBitmap.get(x).getImagePath();
                        File file = new File(filePath);
                        fileList.add(file);
                    }
                    // Uploads the fields and the files, with the files under the part name
                    // "deliverUploadBean". The work is subscribed on a new thread and the
                    // callbacks run on the main thread, so they can touch views.
                    MultipartUpload.sendMultipart(Url.overDeliveryTask, params, "deliverUploadBean", fileList).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            rel_gif.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // Result code 10 tells the caller the task was submitted. The cleanup
                            // after finish() still runs, because finish only schedules the close.
                            setResult(10, intent);
                            finish();
                            Bimp.tempSelectBitmap.clear();// 删除选中的图片
                            Bimp.max = 0;
                            Intent intent2 = new Intent("data.broadcast.action");
                            sendBroadcast(intent2);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            rel_gif.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(String s) {
                            // Each emitted response body hides the overlay and is logged.
                            rel_gif.setVisibility(View.GONE);
                            Log.i("tag", "s:" + s);
                        }
                    });

                } else {
                    Toast.makeText(this, "请完善描述或上传图片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the photo source popup once. Being focusable and outside-touchable lets a tap outside
     * dismiss it, and each button also dismisses it and clears the slide animation.
     */
    public void initPop() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Started without EXTRA_OUTPUT, so the camera returns a small bitmap in
                        // the "data" extra, which onActivityResult saves under code 101.
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(openCameraIntent, 101);
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }
                });
        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(DeliverFoodActivity.this, AlbumActivity.class);
                        // The album is started without a result; its picks land in
                        // Bimp.tempSelectBitmap and appear after onRestart runs loading().
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }
                });
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }
                });
    }

    /**
     * On a new thread, raises Bimp.max one step at a time until it equals the number of selected
     * photos, posting message 1 after each step and once more at the end. For example, max 0 with
     * 3 photos gives three increments and four refresh messages.
     */
    public void loading() {
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        break;
                    } else {
                        Bimp.max += 1;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may refresh the grid.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        for (int x = 0; x < Bimp.tempSelectBitmap.size(); x++) {
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // A camera shot is kept only while fewer than 9 photos are selected, matching the
                // grid's nine slots.
                if (Bimp.tempSelectBitmap.size() < 9) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            if (data.getExtras() != null) {
                                String state = Environment.getExternalStorageState();
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    DateFormat df = new DateFormat();
                                    // The file name comes from the current time to the second,
                                    // giving a name like yyyyMMdd_HHmmss.jpg under
                                    // /sdcard/myImage/; the folder is created if missing.
                                    String name = df.format("yyyyMMdd_HHmmss",
                                            Calendar.getInstance(Locale.CHINA)) + ".jpg";
                                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                                    FileOutputStream fos = null;
                                    File file = new File("/sdcard/myImage/");
                                    file.mkdirs();
                                    String fileName = "/sdcard/myImage/" + name;
                                    Toast.makeText(this, fileName, Toast.LENGTH_LONG).show();
                                    try {
                                        fos = new FileOutputStream(fileName);
                                        // The thumbnail is written as a JPEG at quality 100.
                                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        // If the file cannot be opened, the method returns without
                                        // adding the photo. The finally block still runs first,
                                        // and fos is null there.
                                        return;
                                    } finally {
                                        try {
                                            if (fos != null) {
                                                fos.flush();
                                                fos.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The item records both the saved path, which is used for
                                    // upload, and the bitmap, which is used for display.
                                    ImageItem takePhoto = new ImageItem();
                                    takePhoto.setImagePath(fileName);
                                    takePhoto.setBitmap(bm);
                                    Bimp.tempSelectBitmap.add(takePhoto);
                                }
                            }
                        }
                    }
                }
                break;
            case 55:
                // Only result code 55 is handled, and the extra is added only when it is a
                // LogistBean. Because it is not in the server snapshot, it will be included on
                // submit.
                if (resultCode == 55) {
                    Serializable se = data.getSerializableExtra("logistBean");
                    if (se instanceof LogistBean) {
                        logistList.add((LogistBean) se);
                        logistAdapter.toRefresh(logistList);
                    }
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, clearing the shared photo state and broadcasting exactly
        // as the back button does, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)//表示按返回键时的操作
        {
            Bimp.tempSelectBitmap.clear();// 删除选中的图片
            Bimp.max = 0;
            Intent intent = new Intent("data.broadcast.action");
            sendBroadcast(intent);
            finish();
            return true;//已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();//统计时长
        // Analytics page timing starts with this page's label on resume and ends with the same
        // label in onPause, so the two calls must stay paired.
        MobclickAgent.onPageStart("发货执行页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发货执行页面");
        MobclickAgent.onPause(this);
    }
}
