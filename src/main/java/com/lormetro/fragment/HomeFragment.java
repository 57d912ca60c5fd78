/*
 * Builds the app's home screen and starts its network work: an update check, an island-ownership
 * check and the index content load, all queued as Volley JSON requests whose callbacks fill the
 * views that initView has looked up. The index response feeds three parts: a paged banner with one
 * indicator dot per entry and a 5-second auto-advance timer, three tiles with counts, and a farm
 * list sized to fit inside a scroll view. A newer server version opens a chain of steps: a notice
 * dialog, then a runtime-permission request for entries still pending in the stored "permissionz"
 * string when there are any, then a download dialog whose install button only proceeds if the
 * downloaded APK carries this app's package name and signing set. Taps on the entry views check
 * the stored "uid" and "isrealname" values and open login, phone binding or the target screen.
 * MainActivity's home callback reloads the content, and onPause stops the banner timer.
 */
package com.lormetro.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.activity.MainActivity;
import com.lormetro.activity.ReceiveFoodActivity;
import com.lormetro.activity.WebActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.activity.WeiXinLoginActivity;
import com.lormetro.adapter.HomeFarmAdapter;
import com.lormetro.adapter.MainBannerPagerAdapter;
import com.lormetro.cview.CListView;
import com.lormetro.cview.CViewPager2;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.DownloadUtil;
import com.lormetro.tools.Utils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
    /**
     * Root view inflated once in onCreateView. Every findViewById here reads from it, so nothing
     * may look up views before inflation.
     */
    private View contentView;
    private CViewPager2 viewpager;
    private LinearLayout indicator;
    /**
     * Shared by autoScroll, which replaces it on every banner build, and onPause, which cancels
     * it. Both stay non-null after cancel.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Holds the banner image views of the latest index response. initBanner clears it before each
     * rebuild, and the page listener reads its size to map pages to dots.
     */
    private List<View> bannerList = new ArrayList<>();
    private CListView listView;
    private HomeFarmAdapter homeFarmAdapter;
    private RelativeLayout ll_1;
    private LinearLayout ll_2;
    private ImageView image_1, image_2_1, image_2_2;
    private TextView text_1, text_2_1, text_2_2;
    private RelativeLayout rel_gif;
    /**
     * Outer scroll view that holds the banner, the tiles and the list. It is scrolled back to the
     * top after each list rebuild and on a home reselect.
     */
    private ScrollView pullToRefreshScrollView;
    /**
     * Set by versionCheck only when the server version is newer. It is kept here because the
     * permission result callback has no other way to get the URL for the download.
     */
    private String downloadUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager attaches the returned view
        // itself.
        contentView = inflater.inflate(R.layout.fragment_home, container, false);
        // These two calls only queue requests. Their dialogs come up later in the response
        // callbacks, after this method has returned the view.
        versionCheck();
        checkIsHaveArea();   //检测是否已经有自己的认养的岛屿
        // initView must run before initData. The index response handler writes into rel_gif,
        // indicator, viewpager, the tiles and listView, which initView assigns.
        initView();
        initData();
        // initListener casts the host to MainActivity, so this fragment may only be hosted by that
        // activity or the cast throws.
        initListener();
        return contentView;
    }

    private void initListener() {
        ((MainActivity) getActivity()).setOnHomeLitener(new MainActivity.OnHomeLitener() {
            @Override
            public void oHome() {
                // The dots must be removed first. initBanner appends one dot per banner without
                // clearing the indicator, so without this a reload of 3 banners would leave 6
                // dots.
                indicator.removeAllViews();
                initData();
                // Posted to the list's queue so the scroll runs after the pending layout pass, not
                // before the content has changed height.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshScrollView.scrollTo(0, 0);
                    }
                });
            }
        });
    }

    private void versionCheck() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.getVersion, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a strictly higher integer triggers the update. For example, server 12
                    // against installed 11 shows the dialog, and 11 against 11 does nothing. A
                    // missing "version" or "url" key throws JSONException, which is only printed.
                    if (response.getInt("version") > Utils.getVersionCode(getActivity())) {
                        // Stored before the dialog opens so the permission path can still reach
                        // the URL after requestPermissions returns.
                        downloadUrl = response.getString("url");
                        showNoticeDialog(response.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });
        BaseActivity.mQueue.add(jsonObjectRequest);
    }

    /**
     * Offers the update. Only the sure button moves on; close and cancle just dismiss the dialog,
     * so no download starts.
     */
    protected void showNoticeDialog(final String url) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_update, null);
        dialogView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Runtime permissions exist only from API 23 (M). Below that the download dialog
                // opens at once.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                    showUpdateDialog(url);
                }else {
                    // "permissionz" stores pending permission names joined by ';'. Both tests mean
                    // nothing is pending. An empty value fails the first test, and a value made
                    // only of separators such as ";;" splits to length 0 because trailing empty
                    // pieces are dropped.
                    if(Utils.getStrFromSp(getActivity(),"permissionz").equals("") ||
                            Utils.getStrFromSp(getActivity(),"permissionz").split(";").length == 0) {

                        showUpdateDialog(url);
                    }else{
                        // If entries are pending they are requested first. The download then
                        // starts from onRequestPermissionsResult using the downloadUrl field, not
                        // this url argument.
                        requestPermissions();
                    }
                }

            }
        });
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the download progress dialog and hands the transfer to DownloadUtil. The progress bar,
     * the percent text and the install button are captured as finals so the listener callbacks can
     * update them.
     */
    private void showUpdateDialog(final String url) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_upload, null);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        final TextView progresss = (TextView) dialogView.findViewById(R.id.progress);
        final TextView install = (TextView) dialogView.findViewById(R.id.install);
        // Hidden until the progress callback reports exactly 100.
        install.setVisibility(View.GONE);

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File apkFile = null;
                try {
                    // Must rebuild the same path the download writes to: the "lormetroUpdate"
                    // directory plus the file name taken from the URL.
                    apkFile = new File(DownloadUtil.isExistDir("lormetroUpdate"), DownloadUtil.getNameFromUrl(url));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // All three checks must pass or the tap does nothing: the file built from the URL
                // exists, and its archive has the same package name and signing set as the
                // installed app.
                if (apkFile != null && apkFile.exists() && isSignedLikeThisApp(apkFile)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.lormetro.fileProvider", apkFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        // Older versions accept a plain file URI. FLAG_ACTIVITY_NEW_TASK is set
                        // only on this branch.
                        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The download starts as soon as the dialog is shown. The dialog cannot be dismissed by an
        // outside touch and has no close button bound here; a failed download closes it.
        DownloadUtil.get().download(url, "lormetroUpdate", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // Only logs the completion. Revealing the install button depends on onDownloading
                // delivering 100.
                Log.e("pppppp", "下载完成");
            }

            @Override
            public void onDownloading(final int progress) {

                // The view changes are posted to the UI thread, so they work whichever thread
                // DownloadUtil calls the listener on. Views may only be touched on the main
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        // Example: progress 42 sets the bar to 42 and the text to "42%".
                        progresss.setText(progress + "%");
                        if (progress==100){
                            install.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e("Exception", "" + e);
                // The failure closes the dialog and shows a toast, also on the UI thread. It is
                // the only path in this method that closes the download dialog.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Returns true only when the APK at apkFile declares this app's package name and its signer
     * set equals the installed app's signer set. The archive is read without installing it.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, carries no signatures, or has a different
        // package name, before any comparison.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // The comparison uses sets, so order and repeats do not matter but membership must
            // match exactly. Example: archive {A} against installed {A, B} gives false, and {B, A}
            // against {A, B} gives true.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void checkIsHaveArea() {

        // The request URL is Url.island with the stored uid appended.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.island + Utils.getStrFromSp(getActivity(), "uid"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true "flag" opens a dialog offering the grow screen. A false or missing
                    // flag shows nothing, and a missing key is only printed.
                    if (response.getBoolean("flag")) {
                        showHaveAreaDialog();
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
        BaseActivity.mQueue.add(jsonObjectRequest);
    }

    private void showHaveAreaDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_have_area, null);
        dialogView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), GrowVegesActivity.class);
                startActivity(intent);
            }
        });
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Looks up every view the later callbacks use and wires the entry views to this fragment's
     * onClick. The loading gif shown in rel_gif stays visible until the index request returns.
     */
    private void initView() {
        rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into((ImageView) contentView.findViewById(R.id.gifImage));

        pullToRefreshScrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
        viewpager = (CViewPager2) contentView.findViewById(R.id.viewpager);
        indicator = (LinearLayout) contentView.findViewById(R.id.indicator);
        contentView.findViewById(R.id.toChooseArea).setOnClickListener(this);
        contentView.findViewById(R.id.toGrowFoods).setOnClickListener(this);
        contentView.findViewById(R.id.toReceiveFoods).setOnClickListener(this);
        contentView.findViewById(R.id.userCenter).setOnClickListener(this);
        contentView.findViewById(R.id.toNews).setOnClickListener(this);
        ll_1 = (RelativeLayout) contentView.findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) contentView.findViewById(R.id.ll_2);
        // Runs before the tile images are looked up and needs ll_1 and ll_2 already assigned.
        setSize();
        image_1 = (ImageView) contentView.findViewById(R.id.image_1);
        image_2_1 = (ImageView) contentView.findViewById(R.id.image_2_1);
        image_2_2 = (ImageView) contentView.findViewById(R.id.image_2_2);
        image_1.setOnClickListener(this);
        image_2_1.setOnClickListener(this);
        image_2_2.setOnClickListener(this);
        text_1 = (TextView) contentView.findViewById(R.id.text_1);
        text_2_1 = (TextView) contentView.findViewById(R.id.text_2_1);
        text_2_2 = (TextView) contentView.findViewById(R.id.text_2_2);
        listView = (CListView) contentView.findViewById(R.id.listView);
    }

    /**
     * Gives both tile rows the same height: two thirds of the screen width less 38dp, with integer
     * division first. Example: width 1080 with 38dp converted to 114px gives 966, 966/3 = 322,
     * 322*2 = 644.
     */
    private void setSize() {
        int width, scrWdith, leftWidth;
        width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        leftWidth = Utils.dp2px(getActivity(), 38);
        scrWdith = width - leftWidth;
        // The casts require ll_1 and ll_2 to sit directly inside LinearLayout parents; otherwise a
        // ClassCastException is thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_1.getLayoutParams();
        params.height = (scrWdith / 3) * 2;
        ll_1.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_2.getLayoutParams();
        params2.height = (scrWdith / 3) * 2;
        ll_2.setLayoutParams(params2);
    }


    @Override
    public void onClick(View view) {
        // One intent is filled per branch. IDs that match no case leave it unused.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.userCenter:           //用户中心
                // userCenter, toNews and toReceiveFoods share a gate. An empty stored uid opens
                // login. Otherwise a false "isrealname" opens the phone-binding web page with the
                // uid appended, and only a true value reaches the target.
                if ("".equals(Utils.getStrFromSp(getActivity(), "uid"))) {
                    intent.setClass(getActivity(), WeiXinLoginActivity.class);
                    startActivity(intent);
                } else {
                    if (Utils.getBooleanFromSp(getActivity(), "isrealname")) {
                        intent.setClass(getActivity(), WebNoTitleBarActivity.class);
                        intent.putExtra("url", Url.usercenter + Utils.getStrFromSp(getActivity(), "uid"));
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), WebActivity.class);
                        intent.putExtra("title", "绑定手机号");
                        intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(getActivity(), "uid"));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.toNews:            //消息通知
                if ("".equals(Utils.getStrFromSp(getActivity(), "uid"))) {
                    intent.setClass(getActivity(), WeiXinLoginActivity.class);
                    startActivity(intent);
                } else {
                    if (Utils.getBooleanFromSp(getActivity(), "isrealname")) {
                        intent.setClass(getActivity(), WebNoTitleBarActivity.class);
                        intent.putExtra("url", Url.news + Utils.getStrFromSp(getActivity(), "uid"));
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), WebActivity.class);
                        intent.putExtra("title", "绑定手机号");
                        intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(getActivity(), "uid"));
                        startActivity(intent);
                    }
                }
                break;
            // The grow and choose-area entries open without any login check.
            case R.id.toGrowFoods:    //种养记
                intent.setClass(getActivity(), GrowVegesActivity.class);
                startActivity(intent);
                break;
            case R.id.toChooseArea:   //选岛
                intent.setClass(getActivity(), ChooseAreaActivity.class);
                startActivity(intent);
                break;
            case R.id.toReceiveFoods:  //领取
                if ("".equals(Utils.getStrFromSp(getActivity(), "uid"))) {
                    intent.setClass(getActivity(), WeiXinLoginActivity.class);
                    startActivity(intent);
                } else {
                    if (Utils.getBooleanFromSp(getActivity(), "isrealname")) {
                        intent.setClass(getActivity(), ReceiveFoodActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), WebActivity.class);
                        intent.putExtra("title", "绑定手机号");
                        intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(getActivity(), "uid"));
                        startActivity(intent);
                    }
                }
                break;
            // Each tile first sends a count request and then opens the search page. The type sent
            // is one higher than the URL suffix: image_1 sends 1 and opens suffix "0", image_2_1
            // sends 2 and opens "1", image_2_2 sends 3 and opens "2".
            case R.id.image_1:
                toCountNum(1);
                intent.setClass(getActivity(), WebNoTitleBarActivity.class);
                intent.putExtra("url", Url.searchCxe + "0");
                startActivity(intent);
                break;
            case R.id.image_2_1:
                toCountNum(2);
                intent.setClass(getActivity(), WebNoTitleBarActivity.class);
                intent.putExtra("url", Url.searchCxe + "1");
                startActivity(intent);
                break;
            case R.id.image_2_2:
                toCountNum(3);
                intent.setClass(getActivity(), WebNoTitleBarActivity.class);
                intent.putExtra("url", Url.searchCxe + "2");
                startActivity(intent);
                break;
        }
    }

    /**
     * Loads the index document. It is called once from onCreateView and again from the home
     * callback.
     */
    private void initData() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.index, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading overlay is hidden on both success and failure, so a failed load
                // leaves empty sections rather than a spinner.
                rel_gif.setVisibility(View.GONE);
                // Each builder catches its own JSONException, so a missing key in one section does
                // not stop the next one from filling.
                initBanner(response);
                initMiddle(response);
                initListView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rel_gif.setVisibility(View.GONE);
                Log.e("TAG", error.getMessage(), error);
            }
        });
        BaseActivity.mQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the three tile images with a grey placeholder and error image. A missing key stops at
     * that point, and the remaining images and labels keep their layout defaults.
     */
    private void initMiddle(JSONObject response) {
        try {
            Picasso.with(getActivity())
                    .load(response.getString("coverUrl"))
                    .fit()
                    .placeholder(R.mipmap.bj_banner_grey)
                    .error(R.mipmap.bj_banner_grey)
                    .into(image_1);
            Picasso.with(getActivity())
                    .load(response.getString("fmUrl"))
                    .fit()
                    .placeholder(R.mipmap.bj_banner_grey)
                    .error(R.mipmap.bj_banner_grey)
                    .into(image_2_1);
            Picasso.with(getActivity())
                    .load(response.getString("banUrl"))
                    .fit()
                    .placeholder(R.mipmap.bj_banner_grey)
                    .error(R.mipmap.bj_banner_grey)
                    .into(image_2_2);
            // Each label is the server count plus a fixed suffix. For example, "coverUrlnum" of
            // "12" shows "12+直播图像".
            text_1.setText(response.getString("coverUrlnum") + "+直播图像");
            text_2_1.setText(response.getString("fmUrlnum") + "+视频");
            text_2_2.setText(response.getString("banUrlnum") + "+图片");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initListView(JSONObject response) {
        List<String> imageLists = new ArrayList<>();
        try {
            // Every "cnjpBans" entry must have "bannerUrl". If one entry lacks it, the loop stops
            // and no adapter is set.
            JSONArray jsonArray = response.getJSONArray("cnjpBans");
            for (int x = 0; x < jsonArray.length(); x++) {
                imageLists.add(((JSONObject) jsonArray.get(x)).getString("bannerUrl"));
            }
            // The adapter receives both the extracted URL list and the raw array.
            homeFarmAdapter = new HomeFarmAdapter(getActivity(), imageLists, response.getJSONArray("cnjpBans"));
            listView.setAdapter(homeFarmAdapter);
            // The list sits inside a ScrollView, so its height is set to the sum of its children;
            // otherwise it would not lay out its full content.
            Utils.setListViewHeightBasedOnChildren(listView);
            // The height change can move the scroll position. Posting waits for the next layout
            // before returning to the top.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.scrollTo(0, 0);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the banner from the "hbBans" array: one image, link and title per entry, in the
     * same order. The adapter then receives three parallel lists.
     */
    private void initBanner(JSONObject response) {
        // Cleared so a reload replaces the pages instead of appending to them. The indicator is
        // cleared separately by the home callback.
        bannerList.clear();
        ArrayList<String> linkUrls = new ArrayList<>();
        ArrayList<String> titleUrls = new ArrayList<>();
        try {
            for (int i = 0; i < response.getJSONArray("hbBans").length(); i++) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                LinearLayout convertView = (LinearLayout) inflater.inflate(R.layout.item_home_farm, null);
                ImageView image = (ImageView) convertView.findViewById(R.id.bg_iamge);
                // The height keeps a 750:370 ratio to the screen width, multiplied before
                // dividing. Example: width 1080 gives 1080*370/750 = 532.
                int height = Utils.getScreenWidth(getActivity()) * 370 / 750;
                Picasso.with(getActivity())
                        .load(((JSONObject) response.getJSONArray("hbBans").get(i)).getString("bannerUrl"))
                        .centerCrop()
                        .resize(Utils.getScreenWidth(getActivity()), height)
                        .placeholder(R.mipmap.bj_banner_grey)
                        .error(R.mipmap.bj_banner_grey)
                        .into(image);
                // Only the ImageView is kept for the pager, not its inflated LinearLayout parent.
                bannerList.add(image);
                // A JSONException on any entry ends the loop. Earlier entries stay in all three
                // lists, so the lists stay the same length.
                linkUrls.add(((JSONObject) response.getJSONArray("hbBans").get(i)).getString("linkUrl"));
                titleUrls.add(((JSONObject) response.getJSONArray("hbBans").get(i)).getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // With no banners, there are no dots, no adapter, no page listener and no auto-scroll
        // timer.
        if (bannerList.size() > 0) {
            for (int x = 0; x < bannerList.size(); x++) {          //创建指示器
                ImageView imageView = new ImageView(getActivity());
                // ggnb marks the selected dot and ghgvj the others. The first dot starts selected,
                // and every later dot gets a 10px left margin.
                if (x == 0) {
                    imageView.setImageResource(R.mipmap.ggnb);
                } else {
                    imageView.setImageResource(R.mipmap.ghgvj);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 0, 0, 0);
                    imageView.setLayoutParams(params);
                    imageView.setLeft(10);
                }
                indicator.addView(imageView);
            }

            Log.e("safdsg", bannerList.toString());
            MainBannerPagerAdapter homeViewPagerAdapter = new MainBannerPagerAdapter(getActivity(), bannerList, linkUrls, titleUrls);
            viewpager.setAdapter(homeViewPagerAdapter);
            viewpager.setCurrentItem(1000);
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The page index is reduced modulo the banner count to find the dot. Example:
                    // with 3 banners, page 1001 selects dot 2 (1001 % 3) and resets the other two.
                    for (int x = 0; x < indicator.getChildCount(); x++) {
                        if (x == position % bannerList.size()) {
                            ((ImageView) indicator.getChildAt(x)).setImageResource(R.mipmap.ggnb);
                        } else {
                            ((ImageView) indicator.getChildAt(x)).setImageResource(R.mipmap.ghgvj);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Started only when there is at least one banner, so the modulo in the page listener
            // never divides by zero.
            autoScroll();
        }
    }

    /**
     * Cancels the earlier timer when initData runs again, so a refresh does not stack two tickers.
     * The first tick fires immediately, then one every 5 seconds.
     */
    private void autoScroll() {
        // Timer.cancel can be called again on a timer already cancelled by onPause without effect.
        if (timer != null && task != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the page change is
                // posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick moves forward one page.
                        viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                    }
                });
            }
        };
        timer.schedule(task, 0, 5 * 1000);
    }



    /**
     * Renders the whole scroll view into a bitmap, compresses it through Utils, saves it to get a
     * Uri, and opens the share preview with both.
     */
    private void toSharePhoto(ScrollView scrollView) {
        Bitmap bitmap = Utils.getBitmapByView(scrollView);
        Utils.compressImage(bitmap);
        Uri uri = Utils.bitMap2File(getActivity(), bitmap);
        showShareDialog(bitmap, uri);
    }

    /**
     * Shows the captured bitmap. Each of the two buttons closes the dialog and sends the same
     * image Uri to a different fixed external component.
     */
    protected void showShareDialog(Bitmap bitmap, final Uri uri) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_share_photo, null);
        ImageView image = (ImageView) dialogView.findViewById(R.id.image);

        dialogView.findViewById(R.id.shareWX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent shareIntent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                shareIntent.setComponent(comp);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "分享图片"));

            }
        });
        dialogView.findViewById(R.id.shareQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent shareIntent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.JumpActivity");
                shareIntent.setComponent(comp);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "分享图片"));
            }
        });

        image.setImageBitmap(bitmap);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start here pairs with the end in onPause under the same page name, so the analytics
        // library can time the visit.
        MobclickAgent.onPageStart("首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner auto-advance while the fragment is not visible. onResume does not
        // restart it; a new timer is created only when initBanner runs again.
        if (timer != null) {
            timer.cancel();
        }
        MobclickAgent.onPageEnd("首页");
    }

    private void toCountNum(final int type) {
        // Builds the query by string concatenation. Example: type 2 with uid "u1" appends
        // "type=2&uid=u1" to Url.statistical. Errors are only logged, so a failed count never
        // blocks the navigation in onClick.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.statistical + "type=" + type + "&uid=" + Utils.getStrFromSp(getActivity(), "uid"), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            response.getInt("version");
                            Utils.getVersionCode(getActivity());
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
        BaseActivity.mQueue.add(jsonObjectRequest);
    }


    /**
     * Turns the stored ';'-separated names into Manifest permission constants in one array of the
     * same length. Only CAMERA, WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are recognised,
     * matched by their full "Manifest.permission.X" text.
     */
    private void requestPermissions() {
        // The array length is taken from the same split that the loop below walks, so each index i
        // has a matching slot.
        String[] permissions = new String[Utils.getStrFromSp(getActivity(), "permissionz").split(";").length];
        for (int i = 0; i < Utils.getStrFromSp(getActivity(), "permissionz").split(";").length; i++) {
            if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission.CAMERA")) {
                permissions[i] = Manifest.permission.CAMERA;
            } else if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {
                permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (Utils.getStrFromSp(getActivity(), "permissionz").split(";")[i].equals("Manifest.permission.READ_PHONE_STATE")) {
                permissions[i] = Manifest.permission.READ_PHONE_STATE;
            }
        }
        // This call resolves to Fragment.requestPermissions(String[], int), not to this method.
        // Request code 3 must match the case handled in onRequestPermissionsResult.
        requestPermissions(permissions, 3);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // For each granted permission, its entry is removed from the stored pending list and the
        // rest are written back ';'-joined. Denied ones stay pending. Example:
        // "Manifest.permission.CAMERA;Manifest.permission.READ_PHONE_STATE" with CAMERA granted
        // becomes "Manifest.permission.READ_PHONE_STATE". Then the update download starts.
        switch (requestCode) {
            case 3:
                // permissions[i] and grantResults[i] describe the same request, so the two arrays
                // are walked by one index.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {  // 权限已经被授予，从待申请列表中移除
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            // The stored string is read fresh for each granted permission, so a
                            // removal made for an earlier index is already reflected here.
                            String[] finalPer = Utils.getStrFromSp(getActivity(), "permissionz").split(";");
                            List<String> finalPer2 = new ArrayList<>();
                            for (int x = 0; x < finalPer.length; x++) {
                                finalPer2.add(finalPer[x]);
                            }
                            for (int x = 0; x < finalPer2.size(); x++) {
                                if (finalPer2.get(x).equals("Manifest.permission.CAMERA")) {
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
                            // When the last pending entry is removed, an empty string is saved.
                            // The next update notice then takes the direct download path.
                            Utils.saveStrToSp(getActivity(), "permissionz", stringBuilder.toString());
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String[] finalPer = Utils.getStrFromSp(getActivity(), "permissionz").split(";");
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
                            Utils.saveStrToSp(getActivity(), "permissionz", stringBuilder.toString());

                        } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                            String[] finalPer = Utils.getStrFromSp(getActivity(), "permissionz").split(";");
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
                            Utils.saveStrToSp(getActivity(), "permissionz", stringBuilder.toString());
                        }
                    }
                }
                // Runs after the loop whatever the grant results were, using the URL saved by
                // versionCheck.
                showUpdateDialog(downloadUrl);
                break;
            default:
        }
        // The superclass is still notified, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
