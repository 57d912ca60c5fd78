/*
 * Collects an agent application: name, email, phone, SMS code, a region chosen from
 * server-supplied lists, a detailed address and two photos taken with the camera or picked from
 * the gallery, then uploads it all as one multipart request and opens a web page for the returned
 * application id. State is shared through fields: each photo result appends to files and fills the
 * preview slot named by checked, the region popup writes rangeId, and the range request fills
 * slArray and turnArray before that popup opens. Photo access is gated by the "permissionz"
 * preference, a semicolon-separated list of permission names still to be granted, which
 * onRequestPermissionsResult shrinks as grants arrive.
 */
package com.lormetro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lormetro.R;
import com.lormetro.adapter.AddressAdapter;
import com.lormetro.bean.AddressBean;
import com.lormetro.bean.ApplyUploadBean;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.CTimerUtils;
import com.lormetro.tools.MultipartUpload;
import com.lormetro.tools.PhotoUtils;
import com.lormetro.tools.PictureUtils;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * The activity is its own click listener for every button bound in initView, and onClick
 * dispatches on the view id.
 */
public class ApplyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rel_back;
    private EditText realName, email, phone, code, detailedAddress;
    private TextView caddress3;
    /**
     * Stays empty until a region is picked in showAd3Pop, and toNextStep sends whatever value it
     * holds at that moment.
     */
    private String rangeId = "";

    /**
     * Filled only by a successful toGetAddCode response, from "slRanges" and "turnRanges";
     * showAd3Pop and its list clicks read them.
     */
    private JSONArray slArray, turnArray;

    private TextView getCode;

    /**
     * 0 selects image1 and 1 selects image2; onActivityResult puts the preview in image1 only for
     * 0 and in image2 for any other value.
     */
    private int checked = -1;//当前添加的是哪张照片
    /**
     * Each successful camera or gallery result appends one file and nothing removes entries, so
     * after three picks the list holds three files and only the last two are uploaded.
     */
    private List<File> files = new ArrayList<>();
    private ImageView image1, image2;

    /**
     * Set from the upload response and appended to the follow-up page URL.
     */
    private String agApplyforId = "";

    /**
     * Must always match the array the list adapter shows, because item clicks use it to choose
     * which array the clicked position indexes.
     */
    private int addChecked = 0;//当前显示的区域列表：slRanges 为0，turnRanges 为1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs after setContentView because findViewById needs the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        initView();


    }

    /**
     * Binds the form fields and registers this activity as listener; the photo and next-step
     * buttons stay local because only their listeners are needed.
     */
    private void initView() {
        realName = (EditText) findViewById(R.id.realName);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        detailedAddress = (EditText) findViewById(R.id.detailedAddress);
        caddress3 = (TextView) findViewById(R.id.caddress3);
        caddress3.setOnClickListener(this);
        ImageView getPhoto1 = (ImageView) findViewById(R.id.getPhoto1);
        ImageView getPhoto2 = (ImageView) findViewById(R.id.getPhoto2);
        getPhoto1.setOnClickListener(this);
        getPhoto2.setOnClickListener(this);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        TextView nextStep = (TextView) findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);

        getCode = (TextView) findViewById(R.id.getCode);
        getCode.setOnClickListener(this);

        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.getCode:
                toGetCode();
                break;
            case R.id.caddress3:
                toGetAddCode();
                break;
            case R.id.getPhoto1:
                // Below Android M permissions are granted at install, so the chooser opens at once
                // for slot 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    checked = 0;
                    showPop(1);
                } else {
                    // An empty "permissionz" means no permission is still pending, so the chooser
                    // opens; otherwise the user is told to grant access and the request is made
                    // instead, and checked is left unchanged.
                    if (Utils.getStrFromSp(this, "permissionz").equals("") || Utils.getStrFromSp(this, "permissionz").split(";").length == 0) {
                        checked = 0;
                        showPop(1);
                    } else {
                        Toast.makeText(ApplyActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
                        requestPermissions();
                    }

                }


                break;
            case R.id.getPhoto2:
                // Same gate as the first photo button, but for the second preview slot.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    checked = 1;
                    showPop(2);
                } else {
                    if (Utils.getStrFromSp(this, "permissionz").equals("") || Utils.getStrFromSp(this, "permissionz").split(";").length == 0) {
                        checked = 1;
                        showPop(2);
                    } else {
                        Toast.makeText(ApplyActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
                        requestPermissions();
                    }

                }


                break;
            case R.id.nextStep:

                // Two files are needed because toNextStep uploads the last two entries of files
                // through subList, which throws for fewer.
                if (files.size() < 2) {
                    Toast.makeText(ApplyActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    toNextStep();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns each stored name, such as "Manifest.permission.CAMERA", into the matching Manifest
     * constant, in the same order, so
     * "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE" becomes [CAMERA,
     * READ_PHONE_STATE]; request code 3 is the one onRequestPermissionsResult checks.
     */
    private void requestPermissions() {
        String[] unPer = new String[Utils.getStrFromSp(this, "permissionz").split(";").length];
        for (int i = 0; i < Utils.getStrFromSp(this, "permissionz").split(";").length; i++) {
            if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")) {
                unPer[i] = Manifest.permission.CAMERA;
            } else if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                unPer[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (Utils.getStrFromSp(this, "permissionz").split(";")[i].equals("Manifest.permission.READ_PHONE_STATE")) {
                unPer[i] = Manifest.permission.READ_PHONE_STATE;
            }
        }

        ActivityCompat.requestPermissions(ApplyActivity.this, unPer, 3);
    }

    /**
     * For each permission granted under request 3, removes its name from "permissionz" and saves
     * the rest rejoined with ";"; denied names stay, so the next photo tap asks again, and once
     * every name is gone the empty string lets the photo buttons open the chooser.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        // Reads the current list again for every grant, so removals made earlier
                        // in the same loop are kept.
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }

                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.CAMERA")) {
                                finalPer2.remove(x);
                            }
                        }

                        // Joins the remaining names with ";" between them and none after the last,
                        // so ["B","C"] becomes "B;C" and an empty list becomes "".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x));
                                stringBuilder.append(";");
                            }

                        }

                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Same remove-and-rejoin steps as the camera branch, for the storage
                        // permission name.
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }

                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                                finalPer2.remove(x);
                            }
                        }

                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x));
                                stringBuilder.append(";");
                            }

                        }

                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        // Same remove-and-rejoin steps, for the phone-state permission name.
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int x = 0; x < finalPer.length; x++) {
                            finalPer2.add(finalPer[x]);
                        }

                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.READ_PHONE_STATE")) {
                                finalPer2.remove(x);
                            }
                        }

                        StringBuilder stringBuilder = new StringBuilder();
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (x == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(x));
                            } else {
                                stringBuilder.append(finalPer2.get(x));
                                stringBuilder.append(";");
                            }

                        }

                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    }
                }

            }
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取验证码
     */
    private void toGetCode() {
        // Requests an SMS code for the trimmed phone number passed as the "phone" query parameter;
        // status 0 starts the countdown, and any other status or a network error shows the same
        // failure toast.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.sendSmsYzm + "?phone=" + phone.getText().toString().trim(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status") == 0) {

                        // CTimerUtils gets the getCode view, a total of 60 * 1000 = 60000 ms and a
                        // 1000 ms tick, so the countdown on that view spans 60 one-second steps.
                        CTimerUtils cTimerUtils = new CTimerUtils(getCode, 60 * 1000L, 1000L);
                        cTimerUtils.start();
                    } else {
                        Toast.makeText(ApplyActivity.this, "获取失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response without an integer "status" is only logged, with no toast or
                    // countdown.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ApplyActivity.this, "获取失败，请稍候重试", Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    private void toGetAddCode() {
        // Fetches both region lists on every tap; the popup opens only after both arrays parse,
        // and on a network error nothing visible happens.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.range, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    slArray = response.getJSONArray("slRanges");
                    turnArray = response.getJSONArray("turnRanges");

                    showAd3Pop();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        mQueue.add(jsonObjectRequest);
    }


    /**
     * Sends the form fields as strings; "wid" comes from the stored "uid" preference and "rangeId"
     * is empty if no region was chosen.
     */
    private void toNextStep() {
        Map<String, String> map = new HashMap<>();
        map.put("wid", Utils.getStrFromSp(this, "uid"));
        map.put("realName", realName.getText().toString().trim());
        map.put("email", email.getText().toString().trim());
        map.put("phone", phone.getText().toString().trim());
        map.put("code", code.getText().toString().trim());
        map.put("rangeId", rangeId);
        map.put("detailedAddress", detailedAddress.getText().toString().trim());


        // subscribeOn runs the upload on a new thread and observeOn brings onNext and onError back
        // to the main thread, where the toasts and startActivity must run.
        MultipartUpload.sendMultipart(Url.saveAgentsApplyfor, map, "files", files.subList(files.size() - 2, files.size()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed upload is logged and toasted; the form keeps its values so the
                        // user can tap again.
                        Log.i("tag", "throwable:" + throwable.toString());
                        Toast.makeText(ApplyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        // The response is parsed as ApplyUploadBean; flag true stores the id and
                        // opens the page at Url.agentOrder with agApplyforId as its query
                        // parameter, otherwise the server's msg is shown.
                        ApplyUploadBean res = new Gson().fromJson(s, ApplyUploadBean.class);
                        if (res.flag) {
                            agApplyforId = res.agApplyforId;
                            Toast.makeText(ApplyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(ApplyActivity.this, WebNoTitleBarActivity.class);
                            intent.putExtra("url", Url.agentOrder + "?agApplyforId=" + agApplyforId);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ApplyActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //区域显示
    private void showAd3Pop() {
        // Shows a bottom popup 300 dp tall with two tabs and one list, dimming the window to 0.6
        // alpha until dismissal restores 1.0.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_address3,
                null);

        final PopupWindow popWnd = new PopupWindow(popView,
                WindowManager.LayoutParams.MATCH_PARENT, Utils.dp2px(this, 300), true);
        Utils.setBackgroundAlpha(this, 0.6f);

        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(ApplyActivity.this, 1.0f);
            }
        });
        popWnd.setOutsideTouchable(true);

        TextView slRanges = (TextView) popView.findViewById(R.id.slRanges);
        TextView turnRanges = (TextView) popView.findViewById(R.id.turnRanges);
        final ListView listview = (ListView) popView.findViewById(R.id.listview);
        // Reset to 0 on each opening so the selector matches the slRanges adapter set on the next
        // line.
        addChecked = 0;
        listview.setAdapter(new AddressAdapter(this, slArray));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The popup is dismissed before the selection is stored; position i is read from
                // the array matching addChecked, so with the turnRanges tab active, tapping row 2
                // reads turnArray.get(2).
                popWnd.dismiss();

                if (addChecked == 0) {
                    try {
                        AddressBean addressBean = new Gson().fromJson(slArray.get(i).toString(), AddressBean.class);
                        // Shows the chosen id as a toast before storing it, and the name goes into
                        // caddress3.
                        Toast.makeText(ApplyActivity.this, addressBean.id, Toast.LENGTH_SHORT).show();
                        rangeId = addressBean.id;
                        caddress3.setText(addressBean.name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (addChecked == 1) {

                    try {
                        AddressBean addressBean = new Gson().fromJson(turnArray.get(i).toString(), AddressBean.class);
                        Toast.makeText(ApplyActivity.this, addressBean.id, Toast.LENGTH_SHORT).show();
                        rangeId = addressBean.id;
                        caddress3.setText(addressBean.name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        slRanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab sets addChecked and swaps the adapter together, keeping item clicks
                // indexed into the same array that is displayed.
                addChecked = 0;
                listview.setAdapter(new AddressAdapter(ApplyActivity.this, slArray));
            }
        });
        turnRanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addChecked = 1;
                listview.setAdapter(new AddressAdapter(ApplyActivity.this, turnArray));
            }
        });
        popWnd.showAtLocation((View) this.findViewById(R.id.layout_all),
                Gravity.BOTTOM, 0, 0);
    }

    //选择添加途径
    private void showPop(final int i) {
        // Bottom chooser with camera (request 101), gallery (request 102) and cancel; each choice
        // dismisses the popup, which restores the background alpha.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_ccop,
                null);

        final PopupWindow popWnd = new PopupWindow(popView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        Utils.setBackgroundAlpha(this, 0.6f);

        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(ApplyActivity.this, 1.0f);
            }
        });

        popView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_IMAGE_CAPTURE with no output URI returns only a small bitmap in the
                // "data" extra, which onActivityResult saves to disk.
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(openCameraIntent, 101);
                popWnd.dismiss();
            }
        });
        popView.findViewById(R.id.photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent
                        intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 102);

                popWnd.dismiss();
            }
        });
        popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWnd.dismiss();
            }
        });
        // Outside touches dismiss the chooser, which also triggers the alpha restore.
        popWnd.setOutsideTouchable(true);
        popWnd.showAtLocation((View) this.findViewById(R.id.layout_all),
                Gravity.BOTTOM, 0, 0);
    }


    /**
     * 处理返回数据;
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched only by request code; both branches start with a null check on data,
        // so a result without data adds nothing.
        switch (requestCode) {
            case 101:
                if (data != null && data.getExtras() != null) {
                    // The photo is written only when external storage is mounted; otherwise the
                    // result is dropped with no preview and no file entry.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//先查询该设备的储存卡是否让应用可以读写，也就是已经挂载。
                        DateFormat df = new DateFormat();
                        // The name is the current time as yyyyMMdd_HHmmss plus ".jpg", so two
                        // captures within the same second share a name and the second overwrites
                        // the first file.
                        String appName = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        // This bitmap is the thumbnail carried in the "data" extra, not a
                        // full-size image.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        FileOutputStream fos = null;
                        File file = new File("/sdcard/myImage/");
                        file.mkdirs();                                     // 创建文件夹
                        String fileName = "/sdcard/myImage/" + appName;        //图片名字
                        // The thumbnail is written as JPEG at quality 100; if the file cannot be
                        // opened the method returns before any preview or list entry, while
                        // finally still flushes and closes an opened stream.
                        try {
                            fos = new FileOutputStream(fileName);// 打开文件输出流
                            //写入SD卡中 将拍摄的图片bitmap转化为流，通过流写入到SD卡中
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 将位图信息写入文件中 100代表无失真
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.flush();   //清理流中的数据，以保证被写入到指定的文件中
                                    fos.close();   //关闭输出流
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The preview and the files entry happen only after the write, so files
                        // always names a written JPEG for camera results.
                        if (checked == 0) {
                            image1.setImageBitmap(bitmap);
                        } else {
                            image2.setImageBitmap(bitmap);
                        }
                        files.add(new File(fileName));
                    }


                }
                break;
            case 102:
                if (data != null) {
                    // The URI is turned into a file-system path, using the API 19 and above helper
                    // when the parsed SDK level is KitKat or newer and the older helper otherwise.
                    Uri uri = data.getData();
                    if (uri != null) {
                        String filePath;
                        //适配android版本(4.4及以上)
                        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
                            filePath = PictureUtils.getPath_above19(ApplyActivity.this, uri);
                        } else {
                            filePath = PictureUtils.getFilePath_below19(ApplyActivity.this, uri);
                        }
                        // The preview is decoded from the URI while the uploaded file comes from
                        // the resolved path, so both must point to the same image.
                        Bitmap bitmap = PhotoUtils.getBitmapFromUri(uri, this);
                        if (checked == 0) {
                            image1.setImageBitmap(bitmap);
                        } else {
                            image2.setImageBitmap(bitmap);
                        }
                        files.add(new File(filePath));
                    }
                }


                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page-start and resume tracking here pair with page-end and pause tracking in onPause, so
        // time on this screen is counted only while it is in the foreground.
        MobclickAgent.onPageStart("申请代理商页面"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page span opened in onResume, using the same page name string.
        MobclickAgent.onPageEnd("申请代理商页面");
        MobclickAgent.onPause(this);
    }
}
