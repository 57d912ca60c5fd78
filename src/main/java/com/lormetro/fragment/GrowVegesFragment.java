/*
 * Lists the user's gardens from a server reply and lets them choose vegetables to fill each
 * garden's empty plots before confirming an order. initData sends a Volley request, and Gson
 * parses the reply into list. That list then drives initGroup (one row per garden), initGrid (one
 * grid per planting cycle of the selected garden) and initBottom (the planted and empty counters).
 * Grid taps and detail-screen results change counts inside list, then recompute that garden's
 * total in pressedList and refresh its row adapter. All per-garden state is indexed by
 * selectedGroup, and the next-step button checks land, a full garden, login and identity before
 * opening the confirmation page.
 */
package com.lormetro.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetro.R;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.GrowVegesActivity;
import com.lormetro.activity.ThumbUpActivity;
import com.lormetro.activity.WebActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.activity.WeiXinLoginActivity;
import com.lormetro.adapter.GrowVegesAdapter1;
import com.lormetro.adapter.GrowVegesAdapter2;
import com.lormetro.adapter.GrowVegesAdapter3;
import com.lormetro.adapter.PopMsgAdapter;
import com.lormetro.bean.SmallVaIconBean;
import com.lormetro.bean.Vegetable;
import com.lormetro.bean.VegetableSimpleBean;
import com.lormetro.cview.CGridView;
import com.lormetro.cview.CScrollView;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//我的蔬菜
public class GrowVegesFragment extends Fragment implements View.OnClickListener, CScrollView.OnScrollListener {
    /**
     * Indexed by garden position, in the order initGroup adds the rows; the selected garden's
     * adapter is also set on the top strip.
     */
    private List<GrowVegesAdapter1> adapterList = new ArrayList<>();//Adapter1的集合
    /**
     * Rebuilt on each initGrid call with one adapter per planting cycle of the selected garden,
     * then stored in growVegesAdapter2Lists.
     */
    private List<GrowVegesAdapter2> growVegesAdapter2List = new ArrayList<>();//灰色地上的Adapetr2临时集合
    /**
     * Maps a garden index to the cycle adapters last built for it; click handlers look up the
     * selected garden's entry by cycle position, so a garden has an entry only after initGrid has
     * run for it.
     */
    private Map<Integer, List<GrowVegesAdapter2>> growVegesAdapter2Lists = new HashMap<>();//灰色地上的Adapter2的集合的集合
    /**
     * Holds the last adapter created in initGroup; reads go through adapterList instead.
     */
    private GrowVegesAdapter1 growVegesAdapter1;//绿色地的Adapter
    /**
     * Holds the last cycle adapter created in initGrid; the click handlers use the map above.
     */
    private GrowVegesAdapter2 growVegesAdapter2;//灰色地的Adapter
    /**
     * Loading overlay, hidden when the request either succeeds or fails.
     */
    private RelativeLayout rel_gif;//gif控件布局
    /**
     * onClick parses zero's text back into a number, so it must keep the form label, colon,
     * integer.
     */
    private TextView already, zero;//种了多少地，空了多少地
    private LinearLayout views;//灵活添加控件，多个GridView
    private RecyclerView recycleView_top;//绿色的地
    /**
     * Holds one row per garden; a row's child index in it is the garden index used by every other
     * collection.
     */
    private LinearLayout group;//一共有多少个园子
    /**
     * Every per-garden list and map in this class is read at this index.
     */
    private int selectedGroup = 0;//现在选中了第几个园子，默认为第一个
    private TextView toGrow;//下一步点击事件设置
    /**
     * One entry per garden, set to 0 in initGroup: the sum of the counts chosen in this screen
     * across all cycles of that garden, recomputed after each change.
     */
    private ArrayList<Integer> pressedList = new ArrayList<>();//里面记录着几个园子的数组
    private View line;//虚线
    /**
     * Shown only while the selected garden's row has a window y of 302 or less.
     */
    private LinearLayout xuanfu;//悬浮框布局
    private TextView name_top;//园子名称
    private RelativeLayout content_all;//适当请求到数据之后显示出来的东西
    /**
     * Read from the reply; only the value 1 lets the next-step button go on.
     */
    private int island;//是否有钥匙
    /**
     * Lists the selected garden's notPlantings through growVegesAdapter3.
     */
    private CGridView grid;
    //放置所有的小vegetableIcon
    private ArrayList<ArrayList<SmallVaIconBean>> smallVaIconListAll = new ArrayList<>();
    /**
     * Per garden, the icons of vegetables chosen in this screen, one entry per unit; starts empty
     * and grows or shrinks with each plus or minus.
     */
    private ArrayList<ArrayList<SmallVaIconBean>> smallVaIconList2All = new ArrayList<>();

    //放置所有的园子
    private List<Vegetable> list;//也是适当给了之后数据的合集
    /**
     * Created once in the reply handler, then refreshed with the newly selected garden's
     * notPlantings on each row tap.
     */
    private GrowVegesAdapter3 growVegesAdapter3;//未种完的适配器
    /**
     * Root of the inflated layout, used for every view lookup and as the popup's anchor.
     */
    private View contentView;//contentView视图

    /**
     * Views are bound before the request starts, because the reply handler writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_grow_veges, container, false);
        initView();//初始化控件
        initData();//请求网络数据，并且适配
        return contentView;
    }

    /**
     * 配置GridView横向滑动
     *
     * @param recyclerView
     */
    private void initConfig(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);//设置固定大小
        // A single horizontal span lays the items out as one row that scrolls sideways.
        final int spanCount = 1;//多少列
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 请求网络数据，适配
     */
    private void initData() {
        //创建网络请求
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.vegetable + Utils.getStrFromSp(getActivity(), "uid"), null, new Response.Listener<JSONObject>() {
            // Runs once the reply parses as JSON; everything below builds the screen from it.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    rel_gif.setVisibility(View.GONE);//gif消失
                    // getInt throws JSONException if the key is missing, and the catch then skips
                    // the rest, so the loader is hidden and nothing is built.
                    island = response.getInt("island");//获取是否有钥匙
                    //获取json中的lands，泛型
                    Type type = new TypeToken<ArrayList<Vegetable>>() {
                    }.getType();
                    //利用Gson解析Json串
                    list = new Gson().fromJson(response.getJSONArray("lands").toString(), type);
                    // An empty lands array hides the whole content area instead.
                    if (list.size() > 0) {
                        //放置种完了的小Icon
                        for (int z = 0; z < list.size(); z++) {
                            // Expands each planted vegetable into pnumber copies of its icon, so a
                            // vegetable with pnumber 3 gives three entries; one list is built per
                            // garden, in garden order.
                            ArrayList<SmallVaIconBean> smallVaIconList = new ArrayList<SmallVaIconBean>();
                            if (list.get(z).plantsVegetable.size() > 0) {
                                for (int x = 0; x < list.get(z).plantsVegetable.size(); x++) {
                                    for (int y = 0; y < list.get(z).plantsVegetable.get(x).pnumber; y++) {
                                        SmallVaIconBean smallVaIconBean = new SmallVaIconBean();
                                        smallVaIconBean.id = list.get(z).plantsVegetable.get(x).id;
                                        smallVaIconBean.plantsIcon = list.get(z).plantsVegetable.get(x).plantsIcon;
                                        smallVaIconList.add(smallVaIconBean);
                                    }
                                }
                            }
                            // Added even when empty, so smallVaIconListAll stays index-aligned
                            // with list.
                            smallVaIconListAll.add(smallVaIconList);
                        }
                        //放置未种地的Icon
                        for (int z = 0; z < list.size(); z++) {
                            // Every garden starts with no chosen icons, keeping this list aligned
                            // with list as well.
                            ArrayList<SmallVaIconBean> smallVaIconList2 = new ArrayList<SmallVaIconBean>();
                            smallVaIconList2All.add(smallVaIconList2);
                        }
                        // Order matters: initGroup fills adapterList and pressedList, which the
                        // grid handlers read, and uses the icon lists built above.
                        if (list != null && list.size() > 0) {
                            initGroup();//初始化园子
                            initGrid();//初始化未种的Grid
                            initBottom();//初始化底部连种状态
                            // selectedGroup is still its default of 0 here, so this shows the
                            // first garden's unplanted items.
                            growVegesAdapter3 = new GrowVegesAdapter3(getActivity(), list.get(selectedGroup).notPlantings);//未种完的蔬菜适配器
                            growVegesAdapter3.setOnClickLitener(new GrowVegesAdapter3.OnClickLitener() {
                                @Override
                                public void onClick(int position, int type, String cycleId) {
                                    // position indexes the selected garden's notPlantings; isClick
                                    // goes as false and no result is awaited, unlike the grid
                                    // path, which passes true and uses request code 10.
                                    Intent intent = new Intent(getActivity(), ThumbUpActivity.class);
                                    intent.putExtra("isClick", false);
                                    intent.putExtra("position", position);
                                    intent.putExtra("foodId", list.get(selectedGroup).notPlantings.get(position).id);
                                    startActivity(intent);
                                }
                            });
                            grid.setAdapter(growVegesAdapter3);//配置未种完全的蔬菜
                        }
                    } else {
                        content_all.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the loader is hidden; no garden views are built on failure.
                rel_gif.setVisibility(View.GONE);//gif消失
                Log.e("TAG", error.getMessage(), error);
            }
        });
        // Tagging with this fragment lets onDestroy cancel the request by the same object.
        jsonObjectRequest.setTag(this);
        //加入对列中
        GrowVegesActivity.mQueue.add(jsonObjectRequest);
    }


    /**
     * 最底下已种地数量，空地数量
     */
    private void initBottom() {
        // Uses server numbers only, before any local choice: with useLimit 10 and usableLimit 4 it
        // shows 6 planted and 4 empty.
        already.setText("已种地:" + (list.get(selectedGroup).greenhouseland.useLimit - list.get(selectedGroup).greenhouseland.usableLimit));
        zero.setText("空地:" + list.get(selectedGroup).greenhouseland.usableLimit);
    }

    /**
     * 未种完的grid
     */
    private void initGrid() {
        // Drops the sections of the previously selected garden before building this one's.
        views.removeAllViews();
        // A fresh list, so the map entry stored for an earlier garden is left as it was.
        growVegesAdapter2List = new ArrayList<>();
        for (int x = 0; x < list.get(selectedGroup).plantsCycles.size(); x++) {
            View itemView = View.inflate(getActivity(), R.layout.item_gridview, null);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            title.setText(list.get(selectedGroup).plantsCycles.get(x).timeDescribe);
            CGridView gridView = (CGridView) itemView.findViewById(R.id.gridView);
            // Counts live in the farmPlantsLogics objects of list, so rebuilding a garden's grids
            // later starts from the counts chosen before.
            growVegesAdapter2 = new GrowVegesAdapter2(getActivity(), list.get(selectedGroup).plantsCycles.get(x).farmPlantsLogics);
            gridView.setAdapter(growVegesAdapter2);
            growVegesAdapter2List.add(growVegesAdapter2);
            views.addView(itemView);
            //设置点击事件
            growVegesAdapter2.setOnClickLitener(new GrowVegesAdapter2.OnClickLitener() {
                @Override
                public void onClick(int position, int type, String cycleId) {
                    // Finds the tapped item's cycle by id; if several cycles match, the last one
                    // wins, and no match leaves -1.
                    int indexBig = -1;
                    for (int x = 0; x < list.get(selectedGroup).plantsCycles.size(); x++) {
                        if (list.get(selectedGroup).plantsCycles.get(x).id.equals(cycleId)) {
                            indexBig = x;
                        }
                    }
                    // type -1 opens the detail screen for a result, handled in onActivityResult; 0
                    // means minus; any other value means plus.
                    if (type == -1) {
                        Intent intent = new Intent(getActivity(), ThumbUpActivity.class);
                        intent.putExtra("indexBig", indexBig);
                        intent.putExtra("isClick", true);
                        intent.putExtra("position", position);
                        intent.putExtra("foodId", list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(position).id);
                        startActivityForResult(intent, 10);
                    } else {
                        if (type == 0) {
                            // Minus does nothing at zero, so counts never go below 0.
                            if (list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(position).count > 0) {
                                list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(position).count--;
                                // Redraws only the tapped cycle's grid, found through the selected
                                // garden's map entry.
                                growVegesAdapter2Lists.get(selectedGroup).get(indexBig).toRefresh(list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics);
                                //小Icon的处理
                                int index = -1;
                                // Picks the last chosen icon with this vegetable's id and removes
                                // it, keeping one icon per chosen unit.
                                for (int x = 0; x < smallVaIconList2All.get(selectedGroup).size(); x++) {
                                    if (smallVaIconList2All.get(selectedGroup).get(x).id == list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(position).id) {
                                        index = x;
                                    }
                                }
                                smallVaIconList2All.get(selectedGroup).remove(index);

                            }
                        } else {
                            // Plus is allowed only while the chosen total is below the garden's
                            // free plots: with usableLimit 4 and 4 already chosen, the toast shows
                            // instead.
                            if (list.get(selectedGroup).greenhouseland.usableLimit > pressedList.get(selectedGroup)) {
                                list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(position).count++;
                                growVegesAdapter2Lists.get(selectedGroup).get(indexBig).toRefresh(list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics);
                                //小Icon的处理
                                SmallVaIconBean smallVaIconBean = new SmallVaIconBean();
                                smallVaIconBean.id = list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(position).id;
                                smallVaIconBean.plantsIcon = list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(position).plantsIcon;
                                smallVaIconList2All.get(selectedGroup).add(smallVaIconBean);
                            } else {
                                Toast.makeText(getActivity(), "这块地已经种满啦！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Recounts from the data instead of adjusting by one, so the total matches
                        // the counts whichever branch ran, including a refused plus.
                        int pressed = 0;
                        for (int y = 0; y < list.get(selectedGroup).plantsCycles.size(); y++) {
                            for (int x = 0; x < list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.size(); x++) {
                                pressed = pressed + list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).count;
                            }
                        }
                        pressedList.set(selectedGroup, pressed);
                        // Sends the new total and chosen icons to this garden's row adapter, which
                        // also feeds the top strip while the garden is selected.
                        adapterList.get(selectedGroup).onCFresh(pressedList.get(selectedGroup), smallVaIconList2All.get(selectedGroup));
                        // Planted includes the chosen units: useLimit 10, usableLimit 4 and 3
                        // chosen give 9 planted and 1 empty.
                        already.setText("已种地:" + (pressedList.get(selectedGroup) + (list.get(selectedGroup).greenhouseland.useLimit - list.get(selectedGroup).greenhouseland.usableLimit)));
                        zero.setText("空地:" + (list.get(selectedGroup).greenhouseland.usableLimit - pressedList.get(selectedGroup)));
                    }
                }
            });
        }
        // Stored under the garden just built, replacing any earlier entry for it.
        growVegesAdapter2Lists.put(selectedGroup, growVegesAdapter2List);
    }

    /**
     * title里面的内容
     */
    private void initGroup() {
        // Builds one row per garden in list order, so a row's position in group equals the garden
        // index.
        for (int x = 0; x < list.size(); x++) {
            View singleView = View.inflate(getActivity(), R.layout.item_foodarea, null);
            final LinearLayout item_grvege = (LinearLayout) singleView.findViewById(R.id.item_grvege);
            // Only the first row starts highlighted, matching selectedGroup's default of 0.
            if (x == 0) {
                View img = singleView.findViewById(R.id.image);
                img.setBackgroundResource(R.mipmap.bj_select_b);
                item_grvege.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }
            item_grvege.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view's index in its parent becomes the garden index, which
                    // requires that view to be the row added to group.
                    ViewGroup parent = (ViewGroup) v.getParent();
                    int index = parent.indexOfChild(v);
                    selectedGroup = index;
                    // Highlights the chosen row and resets every other row to the plain look.
                    for (int y = 0; y < group.getChildCount(); y++) {
                        if (index == y) {
                            View f = group.getChildAt(y).findViewById(R.id.item_grvege);
                            f.setBackgroundColor(Color.parseColor("#EEEEEE"));
                            View img = group.getChildAt(y).findViewById(R.id.image);
                            img.setBackgroundResource(R.mipmap.bj_select_b);
                        } else {
                            View f = group.getChildAt(y).findViewById(R.id.item_grvege);
                            f.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            View img = group.getChildAt(y).findViewById(R.id.image);
                            img.setBackgroundResource(R.mipmap.bj_none_b);
                        }
                    }
                    // Rebuilds the cycle grids and the unplanted list for the new garden.
                    initGrid();
                    growVegesAdapter3.onRefresh(list.get(selectedGroup).notPlantings);
                    // Uses the stored total, so coming back to a garden shows the counts chosen
                    // before leaving it.
                    already.setText("已种地:" + (pressedList.get(selectedGroup) + (list.get(selectedGroup).greenhouseland.useLimit - list.get(selectedGroup).greenhouseland.usableLimit)));
                    zero.setText("空地:" + (list.get(selectedGroup).greenhouseland.usableLimit - pressedList.get(selectedGroup)));

                    name_top.setText(list.get(selectedGroup).ghName + "  " + list.get(selectedGroup).greenhouseland.landName);
                    // Reapplies the layout manager, then swaps the top strip to this garden's row
                    // adapter.
                    initConfig(recycleView_top);
                    recycleView_top.setAdapter(adapterList.get(selectedGroup));

                    // Selection changes which row is measured, so the floating bar is checked
                    // again here.
                    int[] position = new int[2];
                    group.getChildAt(selectedGroup).getLocationInWindow(position);
                    if (position[1] > 302) {
                        xuanfu.setVisibility(View.GONE);
                    } else {
                        xuanfu.setVisibility(View.VISIBLE);
                    }
                }
            });
            TextView name = (TextView) singleView.findViewById(R.id.name);
            RecyclerView recycleView = (RecyclerView) singleView.findViewById(R.id.recycleView);
            initConfig(recycleView);
            name.setText(list.get(x).ghName + "  " + list.get(x).greenhouseland.landName);
            // Each row gets its garden's land data and the planted icons collected in the reply
            // handler.
            growVegesAdapter1 = new GrowVegesAdapter1(getActivity(), list.get(x).greenhouseland, smallVaIconListAll.get(x));
            recycleView.setAdapter(growVegesAdapter1);
            adapterList.add(growVegesAdapter1);
            // Gives each garden a chosen total of zero, keeping pressedList aligned with list.
            pressedList.add(0);
            group.addView(singleView);
            // Runs on every pass but always shows the selected garden, which exists from the first
            // pass on.
            name_top.setText(list.get(selectedGroup).ghName + "  " + list.get(selectedGroup).greenhouseland.landName);
            initConfig(recycleView_top);
            recycleView_top.setAdapter(adapterList.get(selectedGroup));
            // Same floating-bar rule as onScroll: hide it when the selected row's window y is over
            // 302.
            int[] position = new int[2];
            group.getChildAt(selectedGroup).getLocationInWindow(position);
            if (position[1] > 302) {
                xuanfu.setVisibility(View.GONE);
            } else {
                xuanfu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 界面上的控件
     */
    private void initView() {
        line = contentView.findViewById(R.id.line);
        xuanfu = (LinearLayout) contentView.findViewById(R.id.xuanfu);
        // Removes itself on the first pre-draw pass; returning true lets that frame draw.
        xuanfu.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                xuanfu.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        name_top = (TextView) contentView.findViewById(R.id.name_top);
        recycleView_top = (RecyclerView) contentView.findViewById(R.id.recycleView_top);
        initConfig(recycleView_top);
        rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);//gif
        ImageView imageview = (ImageView) contentView.findViewById(R.id.gifImage);
        // Glide plays the loading animation until the reply handler hides rel_gif.
        Glide.with(this).load(R.mipmap.gif_loading).asGif().into(imageview);//开启gif
        content_all = (RelativeLayout) contentView.findViewById(R.id.content_all);
        CScrollView scrollView = (CScrollView) contentView.findViewById(R.id.scrollView);//自己写的ScrollView
        // Starts at the top and reports each scroll to onScroll.
        scrollView.scrollTo(0, 0);
        scrollView.setOnScrollListener(this);
        group = (LinearLayout) contentView.findViewById(R.id.group);
        // The popup trigger and the next-step button both go to onClick, which tells them apart by
        // id.
        contentView.findViewById(R.id.showPop).setOnClickListener(this);
        toGrow = (TextView) contentView.findViewById(R.id.toGrow);
        toGrow.setOnClickListener(this);
        already = (TextView) contentView.findViewById(R.id.already);
        zero = (TextView) contentView.findViewById(R.id.zero);
        views = (LinearLayout) contentView.findViewById(R.id.views);
        grid = (CGridView) contentView.findViewById(R.id.gridss);
    }

    //显示弹出框
    private void showPopup() {
        // Inflated with no parent, so the popup window sets its size.
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_msg, null);
        ListView listView_msg = (ListView) popView.findViewById(R.id.listView_msg);
        ArrayList<Vegetable.FarmPlantsLogics> selectedLogics = new ArrayList<>();
        // The vegetables of the selected group's cycles with a non-zero count appear in the popup.
        for (int y = 0; y < list.get(selectedGroup).plantsCycles.size(); y++) {
            for (int x = 0; x < list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.size(); x++) {
                if (list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).count != 0) {
                    selectedLogics.add(list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x));
                }
            }
        }
        PopMsgAdapter popMsgAdapter = new PopMsgAdapter(getActivity(), selectedLogics);
        listView_msg.setAdapter(popMsgAdapter);
        // Full width, height from the content, and focusable so the window takes focus while
        // shown.
        PopupWindow popWnd = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Anchored to the bottom of the screen and raised by 50 dp, converted to pixels by
        // Utils.dp2px.
        popWnd.showAtLocation(contentView, Gravity.BOTTOM, 0, Utils.dp2px(getActivity(), 50));
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch; each branch sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.showPop:
                showPopup();
                break;
            case R.id.toGrow:
                if (island == 1) {//如果已经购买了土地
                    // Same selection as the popup: every item with a non-zero count in the
                    // selected garden.
                    ArrayList<Vegetable.FarmPlantsLogics> selectedLogics = new ArrayList<>();
                    for (int y = 0; y < list.get(selectedGroup).plantsCycles.size(); y++) {
                        for (int x = 0; x < list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.size(); x++) {
                            if (list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).count != 0) {
                                selectedLogics.add(list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x));
                            }
                        }
                    }
                    if (selectedLogics.size() != 0) {//未种的地是否已经有种上的
                        // Takes the number after the colon in the label that initBottom and the
                        // click handlers set, so a label ending in :0 gives 0.
                        String zeroText = zero.getText().toString().trim();
                        int zeroCount = Integer.parseInt(zeroText.substring(zeroText.indexOf(':') + 1, zeroText.length()));
                        if (zeroCount == 0) {//是否空着的地没地啦。
                            if (!"".equals(Utils.getStrFromSp(getActivity(), "uid"))) {//登陆了没
                                if (Utils.getBooleanFromSp(getActivity(), "isrealname")) {//是否填写了身份信息
                                    intent.setClass(getActivity(), WebNoTitleBarActivity.class);
                                    intent.putExtra("title", "确认菜单");
                                    intent.putExtra("url", Url.menu);
                                    intent.putExtra("uid", Utils.getStrFromSp(getActivity(), "uid"));
                                    // Builds the order summary: the land id, the garden and land
                                    // names joined with no separator, and one entry per vegetable
                                    // with a positive count, its quantity as text.
                                    VegetableSimpleBean vegetableSimpleBean = new VegetableSimpleBean();
                                    vegetableSimpleBean.id1 = list.get(selectedGroup).greenhouseland.id;
                                    vegetableSimpleBean.kname1 = list.get(selectedGroup).ghName + "" + list.get(selectedGroup).greenhouseland.landName;
                                    for (int y = 0; y < list.get(selectedGroup).plantsCycles.size(); y++) {
                                        for (int x = 0; x < list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.size(); x++) {
                                            if (list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).count > 0) {
                                                VegetableSimpleBean.Foo foo = new VegetableSimpleBean.Foo();
                                                foo.id2 = list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).id;
                                                foo.kname2 = list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).plantsName;
                                                foo.kprice = list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).plantsPrice;
                                                foo.knum = list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).count + "";
                                                vegetableSimpleBean.foos.add(foo);
                                            }
                                        }
                                    }
                                    try {
                                        Log.e("getCookie", vegetableSimpleBean.toString());
                                        // The summary travels as Gson JSON, URL-encoded as UTF-8,
                                        // in the cookies extra; UTF-8 is a charset every Java
                                        // runtime must support.
                                        intent.putExtra("cookies", URLEncoder.encode(new Gson().toJson(vegetableSimpleBean, VegetableSimpleBean.class).toString(), "UTF-8"));
                                        startActivity(intent);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //前往绑定手机号
                                    intent.setClass(getActivity(), WebActivity.class);
                                    intent.putExtra("title", "绑定手机号");
                                    intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(getActivity(), "uid"));
                                    startActivity(intent);
                                }
                            } else {
                                //前往登陆
                                intent.setClass(getActivity(), WeiXinLoginActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "至少种满一块地哦", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "至少种一块地哦", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without land, the host activity is closed and the area chooser is opened.
                    Toast.makeText(getActivity(), "您还没有购买土地，请先去购买吧", Toast.LENGTH_SHORT).show();
                    // finish only schedules the close, so getActivity still returns the activity
                    // for the lines that follow.
                    getActivity().finish();
                    intent.setClass(getActivity(), ChooseAreaActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the detail screen opened from a grid tap with request code 10, and only
        // when it answers with result code 10.
        if (requestCode == 10 && resultCode == 10 && data != null) {
            // position and indexBig come back as they were sent; the -1 defaults apply only if the
            // reply leaves them out.
            int index = data.getIntExtra("position", -1);
            int indexBig = data.getIntExtra("indexBig", -1);
            // Same plus step as the grid handler: add one unit and one icon if free plots remain,
            // else show the toast.
            if (list.get(selectedGroup).greenhouseland.usableLimit > pressedList.get(selectedGroup)) {
                list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(index).count++;
                growVegesAdapter2Lists.get(selectedGroup).get(indexBig).toRefresh(list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics);
                //小Icon的处理
                SmallVaIconBean smallVaIconBean = new SmallVaIconBean();
                smallVaIconBean.id = list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(index).id;
                smallVaIconBean.plantsIcon = list.get(selectedGroup).plantsCycles.get(indexBig).farmPlantsLogics.get(index).plantsIcon;
                smallVaIconList2All.get(selectedGroup).add(smallVaIconBean);
            } else {
                Toast.makeText(getActivity(), "这块地已经种满啦！", Toast.LENGTH_SHORT).show();
            }
            // Recounts the total and refreshes the row adapter and counters exactly as a grid tap
            // does.
            int pressed = 0;
            for (int y = 0; y < list.get(selectedGroup).plantsCycles.size(); y++) {
                for (int x = 0; x < list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.size(); x++) {
                    pressed = pressed + list.get(selectedGroup).plantsCycles.get(y).farmPlantsLogics.get(x).count;
                }
            }
            pressedList.set(selectedGroup, pressed);
            adapterList.get(selectedGroup).onCFresh(pressedList.get(selectedGroup), smallVaIconList2All.get(selectedGroup));
            already.setText("已种地:" + (pressedList.get(selectedGroup) + (list.get(selectedGroup).greenhouseland.useLimit - list.get(selectedGroup).greenhouseland.usableLimit)));
            zero.setText("空地:" + (list.get(selectedGroup).greenhouseland.usableLimit - pressedList.get(selectedGroup)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page; onPause ends the page with the same name, so the two stay
        // paired.
        MobclickAgent.onPageStart("种菜页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("种菜页面");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would find no activity.
        GrowVegesActivity.mQueue.cancelAll(this);
    }

    @Override
    public void onScroll(int scrollY) {
        // Measures the selected garden row's window position on every scroll: above 302 hides the
        // floating bar, otherwise it shows.
        int[] position = new int[2];
        group.getChildAt(selectedGroup).getLocationInWindow(position);
        if (position[1] > 302) {
            xuanfu.setVisibility(View.GONE);
        } else {
            xuanfu.setVisibility(View.VISIBLE);
        }
    }
}
