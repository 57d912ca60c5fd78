/*
 * Collects a courier company name, tracking number and delivery time from three text fields and
 * returns them to the caller as a LogistBean with expressType 1, under result code 55. The
 * tracking number can instead come from a scan: the scan icon starts CaptureActivity for request
 * 10, and onActivityResult copies its "qr_scan_result" extra into the number field. On Android M
 * and above the scan is gated by a ';'-separated list of permission names stored under the
 * shared-preference key "permissionz". While that list holds entries, tapping scan requests those
 * permissions with request code 3 instead of scanning. Each granted permission is removed from the
 * stored list. onResume and onPause report page start and end to the Umeng analytics SDK.
 */
package com.lormetro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.LogistBean;
import com.lormetro.third.zxing.activity.CaptureActivity;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 准备送货上门的快递信息
public class DoorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three inputs are read only when the confirm button is tapped; nothing is cached between
     * taps.
     */
    private EditText companyName, expressNo, deliveryTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door);
        initView();
    }

    private void initView() {
        findViewById(R.id.rel_back).setOnClickListener(this);

        companyName = findViewById(R.id.company);
        expressNo = findViewById(R.id.number);
        deliveryTime = findViewById(R.id.startTime);
        TextView sureAdd = findViewById(R.id.sureAdd);
        sureAdd.setOnClickListener(this);
        TextView cancle = findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        ImageView scan = findViewById(R.id.scan);
        scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent scanIntent;
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.sureAdd:
                LogistBean logistBean = new LogistBean();
                logistBean.expressType = 1;
                // Values are trimmed, and empty fields pass through as empty strings, because no
                // check is made before returning.
                logistBean.companyName = companyName.getText().toString().trim();
                logistBean.expressNo = expressNo.getText().toString().trim();
                logistBean.deliveryTime = deliveryTime.getText().toString().trim();
                Intent intent = new Intent();
                // putExtra with an object requires LogistBean to be Serializable or Parcelable;
                // the caller reads it back under the key "logistBean".
                intent.putExtra("logistBean", logistBean);
                // The caller must test for result code 55 rather than RESULT_OK to pick up the
                // bean.
                setResult(55, intent);
                finish();
                break;
            case R.id.cancle:
                finish();
                break;
            case R.id.scan:
                // Below M there are no runtime permissions, so the scanner is started directly
                // without consulting the stored list.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    scanIntent = new Intent(DoorActivity.this, CaptureActivity.class);
                    // Request code 10 is the value onActivityResult matches to recognise the scan
                    // result.
                    startActivityForResult(scanIntent, 10);
                } else if (Utils.getStrFromSp(this, "permissionz").equals("")
                        || Utils.getStrFromSp(this, "permissionz").split(";").length == 0) {
                    scanIntent = new Intent(DoorActivity.this, CaptureActivity.class);
                    startActivityForResult(scanIntent, 10);
                }else {
                    // The scanner is not launched after the request. The user taps scan again, and
                    // it opens once the granted entries have emptied the stored list.
                    requestPermissions();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any non-null result returned for request 10 is used. A
        // null Intent, returned when the scanner sets no data, leaves the field unchanged.
        if (requestCode == 10 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("qr_scan_result");
                expressNo.setText(result);
            }
        }
    }

    private void requestPermissions() {
        // Each stored entry is the text form of a constant, such as "Manifest.permission.CAMERA",
        // and is mapped to the real permission string at the same index.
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
        // Request code 3 is what onRequestPermissionsResult matches; the grant results come back
        // index-aligned with unPer.
        ActivityCompat.requestPermissions(this, unPer, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            // permissions[i] and grantResults[i] describe the same permission, so only granted
            // entries trigger a removal from the stored list.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        // The list is re-read from preferences on every grant, so removals made
                        // for earlier indices in this loop are kept. For example,
                        // "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE" with
                        // the camera granted is saved back as
                        // "Manifest.permission.READ_PHONE_STATE".
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int j = 0; j < finalPer.length; j++) {
                            finalPer2.add(finalPer[j]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.CAMERA")) {
                                finalPer2.remove(x);
                            }
                        }
                        // The ';' separator is written only between items, so the saved string has
                        // the same format the scan branch splits. If no items remain it saves "",
                        // which lets the next scan tap proceed.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int k = 0; k < finalPer2.size(); k++) {
                            if (k == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(k));
                            } else {
                                stringBuilder.append(finalPer2.get(k));
                                stringBuilder.append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // This does the same re-read, remove, rejoin and save as the camera
                        // branch, but for the storage permission's entry.
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int j = 0; j < finalPer.length; j++) {
                            finalPer2.add(finalPer[j]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                                finalPer2.remove(x);
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int k = 0; k < finalPer2.size(); k++) {
                            if (k == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(k));
                            } else {
                                stringBuilder.append(finalPer2.get(k));
                                stringBuilder.append(";");
                            }
                        }
                        Utils.saveStrToSp(this, "permissionz", stringBuilder.toString());
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        // This does the same re-read, remove, rejoin and save as the camera
                        // branch, but for the phone-state entry.
                        String[] finalPer = Utils.getStrFromSp(this, "permissionz").split(";");
                        List<String> finalPer2 = new ArrayList<>();
                        for (int j = 0; j < finalPer.length; j++) {
                            finalPer2.add(finalPer[j]);
                        }
                        for (int x = 0; x < finalPer2.size(); x++) {
                            if (finalPer2.get(x).equals("Manifest.permission.READ_PHONE_STATE")) {
                                finalPer2.remove(x);
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int k = 0; k < finalPer2.size(); k++) {
                            if (k == finalPer2.size() - 1) {
                                stringBuilder.append(finalPer2.get(k));
                            } else {
                                stringBuilder.append(finalPer2.get(k));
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
     * 友盟统计SDK
     */
    public void onResume() {
        super.onResume();
        // The page label passed here must match the one given to onPageEnd in onPause for the
        // analytics SDK to pair them.
        MobclickAgent.onPageStart("物流信息页面");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        // This closes the page session opened in onResume under the same label.
        MobclickAgent.onPageEnd("物流信息页面");
        MobclickAgent.onPause(this);
    }
}
