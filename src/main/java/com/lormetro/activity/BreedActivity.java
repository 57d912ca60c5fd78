/*
 * Loads one task by the stored uid and the "taskId" extra, then fills the header views and the
 * work-type grid. The user toggles work types, writes a description and adds photos from the
 * camera or the album. The photos live in the shared static Bimp.tempSelectBitmap list, which the
 * album and gallery screens also change, so refreshPhotos runs on restart and after each camera
 * shot, and leave empties the list when the screen is exited by its back button, the back key or a
 * successful submit. submit checks the form and sends the fields and the photo files as one
 * multipart upload off the main thread. Permissions still pending are kept as a ";"-joined string
 * in preferences under "permissionz", and the string shrinks as the user grants them.
 */
package com.lormetro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lormetro.R;
import com.lormetro.adapter.GridViewTypeAdapter;
import com.lormetro.adapter.NinePhotoAdapter;
import com.lormetro.bean.BreedBean;
import com.lormetro.bean.BreedUploadBean;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.third.ninephotos.activity.AlbumActivity;
import com.lormetro.third.ninephotos.activity.GalleryActivity;
import com.lormetro.third.ninephotos.util.Bimp;
import com.lormetro.third.ninephotos.util.ImageItem;
import com.lormetro.tools.MultipartUpload;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 培育任务执行页面: the farmer reports a breeding task (work types done, a description and
 * photos). Started with extra "taskId" for a result; returns 10 once the report is accepted.
 */
public class BreedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stored "Manifest.permission.X" names and the platform names they stand for.
     */
    private static final String[][] PERMISSIONS = {
            {"Manifest.permission.CAMERA", Manifest.permission.CAMERA},
            {"Manifest.permission.WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {"Manifest.permission.READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE}};

    /**
     * Loading overlay; it is shown while the task loads and while the upload runs, and each
     * callback hides it again.
     */
    private RelativeLayout rel_gif;
    private TextView plantsName, landName, pNumber, nickName, taskRemark;
    private EditText remark;
    private GridViewTypeAdapter typeAdapter;
    private NinePhotoAdapter adapter;
    private PopupWindow pop;
    private LinearLayout ll_popup;
    /**
     * Stays null until the task request returns a fosterTask. submit reads it only after its type
     * check, which fails while it is null because no type can be chosen.
     */
    private BreedBean breedBean;

    /**
     * The page title; the sowing task page gives its own.
     */
    protected String getTaskTitle() {
        return "培育任务";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_breed);
        initView();
        initPop();
        initData();
    }

    private void initData() {
        // The query is built by appending to Url.getBreedTask, so that constant must end where
        // "uid=" can follow; both values are appended as they are.
        String url = Url.getBreedTask + "uid=" + Utils.getStrFromSp(this, "uid") + "&id=" + getIntent().getStringExtra("taskId");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                rel_gif.setVisibility(View.GONE);
                BreedBean bean = new Gson().fromJson(jsonObject.toString(), BreedBean.class);
                // A reply without fosterTask leaves breedBean null, so the form stays unusable:
                // there are no types to choose and submit refuses.
                if (bean.fosterTask == null) {
                    Toast.makeText(BreedActivity.this, "任务不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                breedBean = bean;
                BreedBean.FosterTask task = bean.fosterTask;
                plantsName.setText(task.plantsname);
                // A missing greenhouse or land name becomes an empty string, so the label never
                // shows the text "null".
                landName.setText((task.ghname == null ? "" : task.ghname) + " " + (task.landname == null ? "" : task.landname));
                pNumber.setText(getPNumber(task));
                nickName.setText(task.tdnickname);
                taskRemark.setText(task.remark);
                // The work types reach the adapter only after breedBean is set, so the grid
                // positions index breedBean.workTypes in the click handler below.
                typeAdapter.notifyItem(bean.workTypes);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                rel_gif.setVisibility(View.GONE);
                Toast.makeText(BreedActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                Log.e("TAG", "" + volleyError.getMessage(), volleyError);
            }
        });
        mQueue.add(request);
    }

    private static String getPNumber(BreedBean.FosterTask task) {
        // The reply may carry the number under either spelling. pNumber wins when both are
        // present, and the result is null when neither is.
        return task.pNumber != null ? task.pNumber : task.pnumber;
    }

    private void initView() {
        rel_gif = (RelativeLayout) findViewById(R.id.rel_gif);
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into((ImageView) findViewById(R.id.gifImage));
        findViewById(R.id.rel_back).setOnClickListener(this);
        findViewById(R.id.okTask).setOnClickListener(this);
        ((TextView) findViewById(R.id.taskTitle)).setText(getTaskTitle());
        plantsName = (TextView) findViewById(R.id.plantsName);
        landName = (TextView) findViewById(R.id.landName);
        pNumber = (TextView) findViewById(R.id.pNumber);
        nickName = (TextView) findViewById(R.id.nickName);
        taskRemark = (TextView) findViewById(R.id.taskRemark);
        remark = (EditText) findViewById(R.id.remark);

        GridView typeGridView = (GridView) findViewById(R.id.typeGridView);
        // Starts with no data; initData supplies the types once they have loaded.
        typeAdapter = new GridViewTypeAdapter(this, null);
        typeGridView.setAdapter(typeAdapter);
        typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BreedBean.WorkTypes type = breedBean.workTypes.get(position);
                // Flips the flag on the bean itself, which is what submit later reads; a second
                // tap clears it again.
                type.isChoosed = !type.isChoosed;
                typeAdapter.notifyDataSetChanged();
            }
        });

        GridView noScrollgridview = (GridView) findViewById(R.id.nineGridView);
        // A transparent selector hides the press highlight on the photo cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new NinePhotoAdapter(this);
        noScrollgridview.setAdapter(adapter);
        refreshPhotos();
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == Bimp.tempSelectBitmap.size()) {// 点击增加图片按钮
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(BreedActivity.this,
                            R.anim.activity_translate_in));
                    View anchor = findViewById(R.id.layout_all);
                    pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.getStrFromSp(BreedActivity.this, "permissionz").equals("")) {
                    // 仍有未授予的权限时先请求授权
                    requestPermissions();
                    Toast.makeText(BreedActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
                } else {
                    // 查看大图
                    Intent intent = new Intent(BreedActivity.this, GalleryActivity.class);
                    // The gallery gets the string "1" under "position" and the index of the tapped
                    // photo under "ID".
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    private void refreshPhotos() {
        // Keeps Bimp.max equal to the current photo count before the grid redraws.
        Bimp.max = Bimp.tempSelectBitmap.size();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        // The album and gallery change Bimp.tempSelectBitmap without returning a result.
        refreshPhotos();
        super.onRestart();
    }

    public void initPop() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable let a tap outside the popup or the back key dismiss it.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 101 is the one matched in onActivityResult.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 101);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The album is started without asking for a result; its picks reach this screen
                // through Bimp.
                startActivity(new Intent(BreedActivity.this, AlbumActivity.class));
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                leave();
                break;
            case R.id.okTask:
                submit();
                break;
        }
    }

    private void submit() {
        // Builds the ids of the chosen types as a comma list, adding a comma only between ids; for
        // example, chosen ids 3 and 7 give "3,7".
        StringBuilder types = new StringBuilder();
        if (breedBean != null && breedBean.workTypes != null) {
            for (BreedBean.WorkTypes type : breedBean.workTypes) {
                if (type.isChoosed) {
                    if (types.length() > 0) {
                        types.append(",");
                    }
                    types.append(type.id);
                }
            }
        }
        String text = remark.getText().toString().trim();
        // All three are required: at least one type, text that is not blank after trimming, and at
        // least one photo.
        if (types.length() == 0 || text.equals("") || Bimp.tempSelectBitmap.size() == 0) {
            Toast.makeText(this, "请选择作业类型、完善描述并上传图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // breedBean is non-null here, because a chosen type means the task has loaded.
        BreedBean.FosterTask task = breedBean.fosterTask;
        BreedUploadBean upload = new BreedUploadBean();
        upload.type = types.toString();
        upload.pNumber = getPNumber(task);
        upload.title = text;
        upload.ptUserId = task.plantingUserId;
        upload.ptOrderId = task.id;
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("taskId"));
        params.put("type", upload.type);
        // Null fields go out as empty strings, so every key is always sent.
        params.put("pNumber", upload.pNumber == null ? "" : upload.pNumber);
        params.put("title", upload.title);
        params.put("ptUserId", upload.ptUserId == null ? "" : upload.ptUserId);
        params.put("ptOrderId", upload.ptOrderId == null ? "" : upload.ptOrderId);
        List<File> fileList = new ArrayList<>();
        // Each photo is uploaded from its image path, so every entry in the list needs one.
        for (int x = 0; x < Bimp.tempSelectBitmap.size(); x++) {
            fileList.add(new File(Bimp.tempSelectBitmap.get(x).getImagePath()));
        }
        rel_gif.setVisibility(View.VISIBLE);
        // The upload runs on a new thread, and its callbacks come back on the main thread, where
        // the views are touched. onNext only logs the server reply; onCompleted alone counts as
        // success.
        MultipartUpload.sendMultipart(Url.overBreedTask, params, "files", fileList).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                rel_gif.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                // Result 10 tells the caller the report was accepted; leave then clears the shared
                // photos.
                setResult(10, new Intent());
                leave();
            }

            @Override
            public void onError(Throwable throwable) {
                // The form is kept, so the user can submit again.
                rel_gif.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                Log.i("tag", "s:" + s);
            }
        });
    }

    /**
     * The chosen photos are shared through Bimp, so they are cleared on leaving.
     */
    private void leave() {
        // Bimp.max goes back to 0 along with the list, which keeps the rule from refreshPhotos
        // that it equals the photo count.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        finish();
    }

    private void requestPermissions() {
        List<String> per = new ArrayList<>();
        // Maps each stored name to its platform name and skips any name not found in PERMISSIONS.
        // For example, a stored "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE"
        // asks for the camera and phone-state permissions.
        for (String name : Utils.getStrFromSp(this, "permissionz").split(";")) {
            for (String[] p : PERMISSIONS) {
                if (p[0].equals(name)) {
                    per.add(p[1]);
                }
            }
        }
        // Request code 3 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, per.toArray(new String[per.size()]), 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted permissions are taken off the stored ";"-joined list; denied ones stay.
        if (requestCode == 3) {
            // The list is copied into an ArrayList because a list from Arrays.asList cannot
            // shrink, and entries are removed below.
            List<String> left = new ArrayList<>(Arrays.asList(Utils.getStrFromSp(this, "permissionz").split(";")));
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    for (String[] p : PERMISSIONS) {
                        if (p[1].equals(permissions[i])) {
                            // For example, granting CAMERA removes "Manifest.permission.CAMERA"
                            // from the list.
                            left.remove(p[0]);
                        }
                    }
                }
            }
            // Splitting an empty string gives a single empty entry. Removing it lets a fully
            // granted list save as "", which the photo click handler reads as nothing pending.
            left.remove("");
            Utils.saveStrToSp(this, "permissionz", TextUtils.join(";", left));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera without EXTRA_OUTPUT returns a small bitmap in "data"; it is saved to a file
        // so it can be uploaded. At most 9 photos.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && Bimp.tempSelectBitmap.size() < 9
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Bitmap bm = (Bitmap) data.getExtras().get("data");
            if (bm == null) {
                return;
            }
            // Photos go to a "myImage" folder on external storage; mkdirs leaves the folder as it
            // is when it already exists.
            File dir = new File(Environment.getExternalStorageDirectory(), "myImage");
            dir.mkdirs();
            // The file name is the time of the shot, to the second.
            String name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            File file = new File(dir, name);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // The bitmap is written at JPEG quality 100. What submit uploads is this file's
                // path, not the bitmap.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                // If the file cannot be written, the photo is not added, since there would be
                // nothing to upload for it.
                return;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ImageItem takePhoto = new ImageItem();
            takePhoto.setImagePath(file.getPath());
            takePhoto.setBitmap(bm);
            Bimp.tempSelectBitmap.add(takePhoto);
            refreshPhotos();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through leave, so the shared photo list is cleared just as the
        // on-screen back button clears it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name comes from getTaskTitle, so the sowing screen is reported under its own
        // title.
        MobclickAgent.onPageStart(getTaskTitle() + "页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getTaskTitle() + "页面");
        MobclickAgent.onPause(this);
    }
}
