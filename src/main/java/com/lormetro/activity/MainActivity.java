package com.lormetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormetro.R;
import com.lormetro.cview.CTabItem;
import com.lormetro.cview.CTabView;
import com.lormetro.fragment.DiscoveryFragment;
import com.lormetro.fragment.HomeFragment;
import com.lormetro.fragment.MessageFragment;
import com.lormetro.fragment.MineFragment;
import com.lormetro.fragment.ShopCarFragment;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.meiqia.core.MQMessageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private CTabView mTabView;
    private ViewPager mViewPager;
    private Map<Integer, Fragment> mFragmentMap;
    private ImageView red_point;
    private MessageReceiver messageReceiver;
    private OnSelectedkLitener mOnSelectedkLitener;
    private OnShopSelectedkLitener onShopSelectedkLitener;
    private OnSelectedMsgLitener mOnSelectedMsgLitener;
    private OnReceiveLitener mOnReceiveLitener;
    private OnHomeLitener mOnHomeLitener;
    private long exitTime = 0;

    private String[] mTitle = {"首页", "发现", "消息", "购物筐", "我的"};
    private int[] mIconSelect = {R.mipmap.fangzi_2, R.mipmap.faxian_2, R.mipmap.xiaoxi_2,
            R.mipmap.bj_basket_green, R.mipmap.wode_2
    };
    private int[] mIconNormal = {R.mipmap.fangzi_1, R.mipmap.faxian_1, R.mipmap.xiaoxi_1,
            R.mipmap.bj_basket_grey, R.mipmap.wode_1
    };

    private int lastIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFragmentMap = new HashMap<Integer, Fragment>();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new MainBottomPagerAdapter(getSupportFragmentManager()));

        mTabView = (CTabView) findViewById(R.id.tab);
        mTabView.setViewPager(mViewPager);

        mTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    lastIndex = position;
                    if (mOnHomeLitener != null) {
                        mOnHomeLitener.oHome();//执行回调方法
                    }
                } else if (position == 2) {
                    lastIndex = position;
                    if (mOnSelectedMsgLitener != null) {
                        mOnSelectedMsgLitener.onSelectedMsg();//执行回调方法
                    }
                } else if (position == 3) {
                    if ("".equals(Utils.getStrFromSp(MainActivity.this, "uid"))) {
                        Intent intent = new Intent(MainActivity.this, WeiXinLoginActivity.class);
                        startActivityForResult(intent, 4);
                    } else if (Utils.getBooleanFromSp(MainActivity.this, "isrealname")) {
                        lastIndex = position;
                        if (onShopSelectedkLitener != null) {
                            onShopSelectedkLitener.onShopSelected();//执行回调方法
                        }
                    } else {//未实名认证
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("title", "绑定手机号");
                        intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(MainActivity.this, "uid"));
                        startActivityForResult(intent, 4);
                    }
                } else if (position == 4) {
                    if ("".equals(Utils.getStrFromSp(MainActivity.this, "uid"))) {
                        Intent intent = new Intent(MainActivity.this, WeiXinLoginActivity.class);
                        startActivityForResult(intent, 3);
                    } else if (Utils.getBooleanFromSp(MainActivity.this, "isrealname")) {
                        lastIndex = position;
                        if (mOnSelectedkLitener != null) {
                            mOnSelectedkLitener.onSelected();//执行回调方法
                        }
                    } else {//未实名认证
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("title", "绑定手机号");
                        intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(MainActivity.this, "uid"));
                        startActivityForResult(intent, 3);
                    }
                } else {
                    lastIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        red_point = (ImageView) findViewById(R.id.red_point);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) red_point.getLayoutParams();
        params1.setMargins(getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2 + 10, 8, 0, 0);
        red_point.setLayoutParams(params1);

        //美洽注册
        registerMeiQia();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (getIntent().getData() != null) {
            String recommendCode = getIntent().getData().getQueryParameter("recommendCode");
            Utils.saveStrToSp(this, "recommendCode", recommendCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("toGrowFood", false)) {
            if ("".equals(Utils.getStrFromSp(this, "uid"))) {
                intent.setClass(this, WeiXinLoginActivity.class);
                startActivity(intent);
            } else if (Utils.getBooleanFromSp(this, "isrealname")) {
                intent.setClass(this, GrowVegesActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(this, WebActivity.class);
                intent.putExtra("title", "绑定手机号");
                intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(this, "uid"));
                startActivity(intent);
            }

        }
        if (intent.getBooleanExtra("toReceive", false)) {
            if ("".equals(Utils.getStrFromSp(this, "uid"))) {
                intent.setClass(this, WeiXinLoginActivity.class);
                startActivity(intent);
            } else if (Utils.getBooleanFromSp(this, "isrealname")) {
                intent.setClass(this, ReceiveFoodActivity.class);
                intent.putExtra("toReceive", true);
                startActivity(intent);
            } else {
                intent.setClass(this, WebActivity.class);
                intent.putExtra("title", "绑定手机号");
                intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(this, "uid"));
                startActivity(intent);
            }
        }
    }

    private void registerMeiQia() {
        messageReceiver = new MessageReceiver();  //注册广播
        IntentFilter intentFilter = new IntentFilter();
        MQMessageManager.getInstance(this);  //初始化 MQManager
        intentFilter.addAction("new_msg_received_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("new_msg_received_action".equals(action)) {
                //收到新消息
                String msgId = intent.getStringExtra("msgId");
                MQMessageManager messageManager = MQMessageManager.getInstance(MainActivity.this);
                messageManager.getMQMessage(msgId);
                SharedPreferences sp = MainActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
                int unReadMun = sp.getInt("unReadMsgCount", 0);
                unReadMun = unReadMun + 1;
                sp = MainActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("unReadMsgCount", unReadMun);
                editor.commit();
                updatePoint();
                if (mOnReceiveLitener != null) {
                    mOnReceiveLitener.OnReceive();//执行回调方法
                }
            } else if ("agent_inputting_action".equals(action)) {
                // 收到正在输入的广播
            } else if ("agent_change_action".equals(action)) {
                // 当前客服变更
                MQMessageManager mqMessageManager = MQMessageManager.getInstance(context);
                mqMessageManager.getCurrentAgent();
            }
        }
    }

    /**
     * 小红点更新
     */
    public void updatePoint() {
        SharedPreferences sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        int unReadMun = sp.getInt("unReadMsgCount", 0);
        if (unReadMun > 0) {
            red_point.setVisibility(View.VISIBLE);
        } else {
            red_point.setVisibility(View.GONE);
        }
    }

    private Fragment getFragment(int position) {
        Fragment frag = mFragmentMap.get(position);
        if (frag != null) {
            return frag;
        }
        switch (position) {
            case 0:
                frag = new HomeFragment();
                break;
            case 1:
                frag = new DiscoveryFragment();
                break;
            case 2:
                frag = new MessageFragment();
                break;
            case 3:
                frag = new ShopCarFragment();
                break;
            case 4:
                frag = new MineFragment();
                break;
        }
        mFragmentMap.put(position, frag);
        return frag;
    }

    public class MainBottomPagerAdapter extends FragmentPagerAdapter implements CTabView.OnItemIconTextSelectListener {

        public MainBottomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int[] onIconSelect(int position) {
            return new int[]{mIconSelect[position], mIconNormal[position]};
        }

        @Override
        public String onTextSelect(int position) {
            return mTitle[position];
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }
    }

    //设置首页的点击事件
    public void setOnHomeLitener(OnHomeLitener onHomeLitener) {
        this.mOnHomeLitener = onHomeLitener;
    }

    //设置收到新消息的回调
    public void setOnReceiveLitener(OnReceiveLitener onReceiveLitener) {
        this.mOnReceiveLitener = onReceiveLitener;
    }

    //设置我的点击事件
    public void setOnSelectedkLitener(OnSelectedkLitener onSelecteLitener) {
        this.mOnSelectedkLitener = onSelecteLitener;
    }

    //设置消息点击事件
    public void setOnSelectedMsgLitener(OnSelectedMsgLitener onSelecteLitener) {
        this.mOnSelectedMsgLitener = onSelecteLitener;
    }

    //设置购物车点击事件
    public void setOnShopSelectedkLitener(OnShopSelectedkLitener onSelecteLitener) {
        this.onShopSelectedkLitener = onSelecteLitener;
    }

    //接口
    public interface OnHomeLitener {
        void oHome();
    }

    public interface OnReceiveLitener {
        void OnReceive();
    }

    public interface OnSelectedkLitener {
        void onSelected();
    }

    public interface OnSelectedMsgLitener {
        void onSelectedMsg();
    }

    public interface OnShopSelectedkLitener {
        void onShopSelected();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // 退出应用
                Utils.saveStrToSp(this, "ULSCF", "");
                finish();
                System.exit(0);
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if ("".equals(Utils.getStrFromSp(this, "uid"))) {//未登录
                mViewPager.setCurrentItem(lastIndex, false);
                for (int x = 0; x < mTabView.getChildCount(); x++) {
                    if (x == lastIndex) {
                        ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(1);
                    } else {
                        ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(0);
                    }
                }
            } else { //已登录
                if (Utils.getBooleanFromSp(this, "isrealname")) {//已实名认证
                    lastIndex = 2;
                    if (mOnSelectedMsgLitener != null) {
                        mOnSelectedMsgLitener.onSelectedMsg();//执行回调方法
                    }
                } else {//未实名认证
                    mViewPager.setCurrentItem(lastIndex, false);
                    for (int x = 0; x < mTabView.getChildCount(); x++) {
                        if (x == lastIndex) {
                            ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(1);
                        } else {
                            ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(0);
                        }
                    }
                }

            }
        } else if (requestCode == 3) {
            if ("".equals(Utils.getStrFromSp(this, "uid"))) {//未登录
                mViewPager.setCurrentItem(lastIndex, false);
                for (int x = 0; x < mTabView.getChildCount(); x++) {
                    if (x == lastIndex) {
                        ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(1);
                    } else {
                        ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(0);
                    }
                }
            } else { //已登录
                if (Utils.getBooleanFromSp(this, "isrealname")) {//已实名认证
                    lastIndex = 4;
                    if (mOnSelectedkLitener != null) {
                        mOnSelectedkLitener.onSelected();//执行回调方法
                    }
                } else {//未实名认证
                    mViewPager.setCurrentItem(lastIndex, false);
                    for (int x = 0; x < mTabView.getChildCount(); x++) {
                        if (x == lastIndex) {
                            ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(1);
                        } else {
                            ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(0);
                        }
                    }
                }

            }
        } else if (requestCode == 4) {
            if ("".equals(Utils.getStrFromSp(this, "uid"))) {//未登录
                mViewPager.setCurrentItem(lastIndex, false);
                for (int x = 0; x < mTabView.getChildCount(); x++) {
                    if (x == lastIndex) {
                        ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(1);
                    } else {
                        ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(0);
                    }
                }
            } else { //已登录
                if (Utils.getBooleanFromSp(this, "isrealname")) {//已实名认证
                    lastIndex = 3;
                    if (onShopSelectedkLitener != null) {
                        onShopSelectedkLitener.onShopSelected();//执行回调方法
                    }
                } else {//未实名认证
                    mViewPager.setCurrentItem(lastIndex, false);
                    for (int x = 0; x < mTabView.getChildCount(); x++) {
                        if (x == lastIndex) {
                            ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(1);
                        } else {
                            ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(0);
                        }
                    }
                }

            }
        }
    }

    public void switchFragment(int index) {
        mViewPager.setCurrentItem(index, false);
        lastIndex = index;
        for (int x = 0; x < mTabView.getChildCount(); x++) {
            ((CTabItem) mTabView.getChildAt(x)).setTabAlpha(0);
        }
        ((CTabItem) mTabView.getChildAt(index)).setTabAlpha(1);
    }

}
