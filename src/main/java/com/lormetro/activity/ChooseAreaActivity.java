/*
 * Fetches the user's greenhouses over Volley and shows them as a horizontal strip, with a banner
 * and a product list for the chosen greenhouse, then lets the user add selected plots to a cart or
 * go on to buying. choosedArea holds one Boolean per plot of the chosen greenhouse, and initConfig
 * refills it before each new ProductRecyclerAdapter is built, so its shape matches that
 * greenhouse's farmProductLogic. Selections read back from the adapter are turned into plot ids
 * through the same [product][plot] indices and greenHoursePosition. Users with no uid, or without
 * the "isrealname" flag, keep cart ids as a comma-separated string in shared preferences under
 * "ULSCF"; other users add to the server cart.
 */
package com.lormetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lormetro.R;
import com.lormetro.adapter.GreenHourseAdapter;
import com.lormetro.adapter.ProductRecyclerAdapter;
import com.lormetro.bean.GreenhousesLandsF;
import com.lormetro.globe.BaseActivity;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout dataView;
	private ImageView topImage;
	private RecyclerView product;
	private ImageView toGreentHourseD;
	private ProductRecyclerAdapter productAdapter;
	private GreenhousesLandsF greenhousesLandF;
	/**
	 * Selection grid: the outer index is a product in farmProductLogic and the inner index is a
	 * plot in its farmGreenhousesLandLogics. The same list object goes to every adapter, and
	 * initConfig clears and refills it in place.
	 */
	private List<ArrayList<Boolean>> choosedArea = new ArrayList<ArrayList<Boolean>>();
	/**
	 * Index into greenhousesLands of the greenhouse on show; it is kept across reloads unless the
	 * new list is too short.
	 */
	private int greenHoursePosition = 0;
	private TextView red_point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area);
		initView();
		initData();
	}

	/**
	 * Also runs again from onActivityResult after the cart page returns. With no stored uid the
	 * query ends in an empty "?uid=" value.
	 */
	private void initData() {

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.greenhousesLand + "?uid=" + Utils.getStrFromSp(this, "uid"), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				greenhousesLandF = new Gson().fromJson(response.toString(), GreenhousesLandsF.class);
				// An empty list shows topImage in place of the data view, and leaves the selection
				// and adapters untouched.
				if (greenhousesLandF.greenhousesLands.size() > 0) {
					topImage.setVisibility(View.GONE);
					dataView.setVisibility(View.VISIBLE);
					// A reload may bring fewer greenhouses than the one chosen before.
					if (greenHoursePosition >= greenhousesLandF.greenhousesLands.size()) {
						greenHoursePosition = 0;
					}
					// initConfig must come before init, because init hands choosedArea to the
					// product adapter and that grid has to be sized for the chosen greenhouse.
					initConfig();
					init(greenhousesLandF);

				} else {
					topImage.setVisibility(View.VISIBLE);
					dataView.setVisibility(View.GONE);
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

	/**
	 * Each call builds a new strip adapter with the current position highlighted, loads the
	 * banner, attaches a new product adapter and replaces the item click listener, so a reload
	 * fully rebinds the screen.
	 */
	private void init(final GreenhousesLandsF greenhousesLandF) {
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.listview);
		final GreenHourseAdapter greenHourseAdapter = new GreenHourseAdapter(ChooseAreaActivity.this, greenhousesLandF.greenhousesLands);
		greenHourseAdapter.setChoosed(greenHoursePosition);
		listview.setAdapter(greenHourseAdapter);

		// fit() scales the image to the banner view, and the grey banner shows both while loading
		// and when loading fails.
		Picasso.with(ChooseAreaActivity.this).load(greenhousesLandF.greenhousesLands.get(greenHoursePosition).bannerurl).fit().placeholder(R.mipmap.bj_banner_grey).error(R.mipmap.bj_banner_grey).into(toGreentHourseD);

		product = (RecyclerView) findViewById(R.id.product);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		product.setLayoutManager(mLayoutManager);
		product.setHasFixedSize(true);

		productAdapter = new ProductRecyclerAdapter(greenhousesLandF.AppKey, greenhousesLandF.accessToken, ChooseAreaActivity.this, choosedArea, greenhousesLandF.greenhousesLands.get(greenHoursePosition).farmProductLogic, greenhousesLandF.greenhousesLands.get(greenHoursePosition).ghName);
		product.setAdapter(productAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position must change before initConfig, which reads it to size the grid.
				// This also clears every choice, so picks never carry over to another greenhouse.
				greenHoursePosition = position;
				initConfig();
				greenHourseAdapter.setChoosed(position);
				greenHourseAdapter.notifyDataSetChanged();
				Picasso.with(ChooseAreaActivity.this).load(greenhousesLandF.greenhousesLands.get(position).bannerurl).fit().placeholder(R.mipmap.bj_banner_grey).error(R.mipmap.bj_banner_grey).into(toGreentHourseD);

				// A fresh adapter is built for the new greenhouse rather than updating the old
				// one, since its products and name both change.
				productAdapter = new ProductRecyclerAdapter(greenhousesLandF.AppKey, greenhousesLandF.accessToken, ChooseAreaActivity.this, choosedArea, greenhousesLandF.greenhousesLands.get(greenHoursePosition).farmProductLogic, greenhousesLandF.greenhousesLands.get(greenHoursePosition).ghName);
				product.setAdapter(productAdapter);

			}
		});
		// Badge count: without a uid it counts the locally saved ids, so "12,15,20" shows 3; with
		// a uid it shows the server's totalNum.
		if ("".equals(Utils.getStrFromSp(this, "uid"))) {
			if (TextUtils.isEmpty(Utils.getStrFromSp(ChooseAreaActivity.this, "ULSCF"))) {
				red_point.setText("0");
			} else {
				red_point.setText(Utils.getStrFromSp(ChooseAreaActivity.this, "ULSCF").split(",").length + "");
			}
		} else
			red_point.setText(greenhousesLandF.totalNum);

	}

	/**
	 * For two products with 3 plots and 1 plot, the grid becomes [[false,false,false],[false]].
	 */
	private void initConfig() {
		choosedArea.clear();
		for (int x = 0; x < greenhousesLandF.greenhousesLands.get(greenHoursePosition).farmProductLogic.size(); x++) {
			ArrayList<Boolean> list = new ArrayList<>();
			for (int y = 0; y < greenhousesLandF.greenhousesLands.get(greenHoursePosition).farmProductLogic.get(x).farmGreenhousesLandLogics.size(); y++) {
				list.add(false);
			}
			choosedArea.add(list);
		}
	}

	private void initView() {
		topImage = (ImageView) findViewById(R.id.topImage);
		dataView = (LinearLayout) findViewById(R.id.dataView);
		RelativeLayout toShopCar = (RelativeLayout) findViewById(R.id.toShopCar);
		toShopCar.setOnClickListener(this);

		RelativeLayout rel_back = (RelativeLayout) findViewById(R.id.rel_back);
		rel_back.setOnClickListener(this);
		toGreentHourseD = (ImageView) findViewById(R.id.toGreentHourseD);
		toGreentHourseD.setOnClickListener(this);
		TextView addBuy = (TextView) findViewById(R.id.addBuy);
		addBuy.setOnClickListener(this);
		TextView toBuy = (TextView) findViewById(R.id.toBuy);
		toBuy.setOnClickListener(this);
		red_point = (TextView) findViewById(R.id.red_point);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			finish();
			break;
		case R.id.toGreentHourseD:
			GreenHourseDetailActivity.startPlayActivity(ChooseAreaActivity.this, greenhousesLandF.AppKey, greenhousesLandF.accessToken, greenhousesLandF.greenhousesLands.get(greenHoursePosition).playUrl, greenhousesLandF.greenhousesLands.get(greenHoursePosition).id);
			break;
		case R.id.toShopCar:
			Intent intent = new Intent();
			// No uid leads to WeChat login. A verified user gets the cart page with request code
			// 11, so returning reloads the data; an unverified user gets the phone-binding page.
			if ("".equals(Utils.getStrFromSp(ChooseAreaActivity.this, "uid"))) {
				intent.setClass(ChooseAreaActivity.this, WeiXinLoginActivity.class);
				startActivity(intent);
			} else {
				if (Utils.getBooleanFromSp(this, "isrealname")) {
					intent.setClass(ChooseAreaActivity.this, WebActivity.class);
					intent.putExtra("url", Url.landCart);
					intent.putExtra("title", "购物筐");
					startActivityForResult(intent, 11);
				} else {
					intent.setClass(ChooseAreaActivity.this, WebActivity.class);
					intent.putExtra("title", "绑定手机号");
					intent.putExtra("url", Url.informal01 + Utils.getStrFromSp(ChooseAreaActivity.this, "uid"));
					startActivity(intent);
				}
			}
			break;

		case R.id.addBuy:
			// Before the first response there is no adapter, so an empty grid is passed and
			// toAddShopCar only shows the "select first" toast.
			List<ArrayList<Boolean>> finalData = new ArrayList<>();
			if (productAdapter != null) {
				finalData = productAdapter.getData();
			}
			toAddShopCar(finalData);
			break;

		case R.id.toBuy:
			Intent intent2 = new Intent();
			if ("".equals(Utils.getStrFromSp(this, "uid"))) {
				intent2.setClass(ChooseAreaActivity.this, WeiXinLoginActivity.class);
				startActivity(intent2);
			} else {
				if (Utils.getBooleanFromSp(this, "isrealname")) {
					if (productAdapter != null) {
						List<ArrayList<Boolean>> finalData2 = productAdapter.getData();
						ArrayList<String> lists = new ArrayList<>();
						// Same index mapping as toAddShopCar: each true cell [x][y] gives the id
						// of plot y of product x in the chosen greenhouse.
						for (int x = 0; x < finalData2.size(); x++) {
							for (int y = 0; y < finalData2.get(x).size(); y++) {
								if (finalData2.get(x).get(y)) {
									String id = greenhousesLandF.greenhousesLands.get(greenHoursePosition).farmProductLogic.get(x).farmGreenhousesLandLogics.get(y).id;
									lists.add(id);
								}
							}
						}
						if (lists.size() == 0) {
							Toast.makeText(ChooseAreaActivity.this, "请先选择菜园", Toast.LENGTH_SHORT).show();
						} else {
							intent2.setClass(ChooseAreaActivity.this, WebNoTitleBarActivity.class);
							intent2.putExtra("url", Url.around + "uid=" + Utils.getStrFromSp(ChooseAreaActivity.this, "uid"));
							// The ids travel as List.toString text, for example "[7, 9]". If
							// productAdapter is still null the click does nothing.
							intent2.putExtra("cookies", lists.toString());
							startActivity(intent2);
						}
					}

				} else {
					intent2.setClass(ChooseAreaActivity.this, WebActivity.class);
					intent2.putExtra("title", "绑定手机号");
					intent2.putExtra("url", Url.informal01 + Utils.getStrFromSp(ChooseAreaActivity.this, "uid"));
					startActivity(intent2);
				}
			}
			break;

		}
	}

	/**
	 * Gathers the ids of the selected plots, each followed by a comma, for example "7,9,", and
	 * then saves them locally or sends them to the server.
	 */
	private void toAddShopCar(List<ArrayList<Boolean>> finalData) {
		StringBuilder itemIds = new StringBuilder();
		for (int x = 0; x < finalData.size(); x++) {

			for (int y = 0; y < finalData.get(x).size(); y++) {

				if (finalData.get(x).get(y)) {
					String id = greenhousesLandF.greenhousesLands.get(greenHoursePosition).farmProductLogic.get(x).farmGreenhousesLandLogics.get(y).id;
					itemIds.append(id);
					itemIds.append(",");
				}
			}
		}
		if (itemIds.toString().length() == 0) {
			Toast.makeText(ChooseAreaActivity.this, "请先选择菜园", Toast.LENGTH_SHORT).show();
		} else {
			// Not logged in or not verified: keep the selection in the local cart list
			if ("".equals(Utils.getStrFromSp(ChooseAreaActivity.this, "uid")) || (!Utils.getBooleanFromSp(this, "isrealname"))) {
				// Merges into the saved string: each new id not already saved is appended, with a
				// comma only when the builder already has text. For example, saved "3,5" plus
				// picked "5,8" becomes "3,5,8".
				List<String> saves = Arrays.asList(Utils.getStrFromSp(ChooseAreaActivity.this, "ULSCF").split(","));
				String[] str = itemIds.toString().split(",");
				StringBuilder builder = new StringBuilder();
				builder.append(Utils.getStrFromSp(ChooseAreaActivity.this, "ULSCF"));
				for (int x = 0; x < str.length; x++) {
					if (x == 0) {
						if (android.text.TextUtils.isEmpty(builder)) {
							if (!saves.contains(str[x])) {
								builder.append(str[x]);
							}
						} else {
							if (!saves.contains(str[x])) {
								builder.append("," + str[x]);
							}
						}
					} else {
						if (!saves.contains(str[x])) {
							builder.append("," + str[x]);
						}
					}
				}
				Utils.saveStrToSp(ChooseAreaActivity.this, "ULSCF", builder.toString());
				Toast.makeText(ChooseAreaActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				// The badge shows how many ids the merged string now holds, 3 in the example
				// above.
				red_point.setText(builder.toString().split(",").length + "");
			} else {
				// substring drops the trailing comma, so "7,9," is sent as itemIds=7,9, and the
				// uid goes in the wid parameter.
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url.addCart + "?wid=" + Utils.getStrFromSp(this, "uid") + "&itemIds=" + itemIds.toString().substring(0, itemIds.toString().length() - 1), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a result of 1 counts as success. The server's count goes to the
							// badge, and the grid is reset and pushed to the adapter so the added
							// plots appear unselected. A missing key only prints the
							// JSONException.
							if (response.getInt("result") == 1) {
								Toast.makeText(ChooseAreaActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								red_point.setText(response.getString("count"));
								initConfig();
								productAdapter.refreshItem(choosedArea);
							} else {
								Toast.makeText(ChooseAreaActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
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
	}

	/**
	 * Request code 11 is the cart page, and the data reloads whatever its result code, since the
	 * cart may have changed there.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11)
			initData();
	}

	/**
	 * The Umeng page start here pairs with the page end in onPause, so time on this screen is
	 * tracked per visit.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选地页面");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选地页面");
		MobclickAgent.onPause(this);
	}

}
