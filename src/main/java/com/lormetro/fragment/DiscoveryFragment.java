/*
 * Shows the discovery web page in a WebView, covering each load with a GIF overlay, and registers
 * a bridge object named android that the page's JavaScript calls to open the login, area-choice,
 * map and other screens. The bridge also reports where a swipeable map pager sits on the page.
 * That region is stored in mPagerDesc and read by the touch listener to decide whether parent
 * views may take swipe gestures. onCreateView wires all of this up and then starts the first load
 * with the stored uid.
 */
package com.lormetro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lormetro.R;
import com.lormetro.activity.ChooseAreaActivity;
import com.lormetro.activity.WebActivity;
import com.lormetro.activity.WebNoTitleBarActivity;
import com.lormetro.activity.WeiXinLoginActivity;
import com.lormetro.bean.PagerDesc;
import com.lormetro.globe.Url;
import com.lormetro.tools.Utils;
import com.umeng.analytics.MobclickAgent;

public class DiscoveryFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发现页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发现页面");
	}

	private WebView webView;
	private PagerDesc mPagerDesc;// 百度地图的ViewPager在h5中的坐标和宽高
	private RelativeLayout rel_gif;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_discovery,
				container, false);
		rel_gif = (RelativeLayout) contentView.findViewById(R.id.rel_gif);

		/** 设置加载动画 **/
		ImageView gifImage = (ImageView) contentView
				.findViewById(R.id.gifImage);
		Glide.with(this).load(R.mipmap.gif_loading).asGif().into(gifImage);

		webView = (WebView) contentView.findViewById(R.id.webView);

		webViewSet();
		setTouch();
		return contentView;
	}

	/***
	 * 处理百度地图在h5中滑动冲突
	 */
	public void doCheck() {
		// This call has no return value; mPagerDesc only changes if the page later calls
		// getH5ViewPagerInfo.
		String murl = "javascript:" + "getViewPagerInfo()";
		webView.loadUrl(murl);
	}

	private void setTouch() {
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					doCheck(); // 调用h5js，让webview获取到百度地图的坐标

					// mPagerDesc is null until the page has reported a region, and until then
					// parent interception is left alone. loadUrl runs the script asynchronously,
					// so the region checked here is the one stored by an earlier report.
					if (mPagerDesc != null) {
						int top = mPagerDesc.top;
						int bottom = top + (mPagerDesc.bottom - mPagerDesc.top);

						// Page values are scaled by screen density and offset by 40 px so they can
						// be compared with the raw screen y. For example, top 100 and bottom 300
						// at density 2 give 240 and 640, so a touch at y 500 stops parents from
						// intercepting.
						top = (int) (top * getResources().getDisplayMetrics().density);
						top += 40; // 加上webview自身距离屏幕的位置

						bottom = (int) (bottom * getResources()
								.getDisplayMetrics().density);
						bottom += 40; // 加上webview自身距离屏幕的位置

						if (y > top && y < bottom) {
							// 禁止父控件拦截事件
							webView.requestDisallowInterceptTouchEvent(true);
						} else {
							// 允许父控件拦截事件
							webView.requestDisallowInterceptTouchEvent(false);
						}
					}
					break;
				}
				// Returning false lets the WebView still handle the touch; this listener only sets
				// whether parents may intercept it.
				return false;
			}
		});
	}

	private void webViewSet() {

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());
		// Pages call the @JavascriptInterface methods of this object, and those methods run off
		// the main thread.
		webView.addJavascriptInterface(new WebAppInterface(), "android");

		// 设置加载进来的页面自适应手机屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 便于现在图片：
		webSettings.setLoadsImagesAutomatically(true); // 便于现在图片

		// 便捷缓冲
		if (Utils.isNetworkConnected(getActivity())) {
			// When online, pages are always fetched fresh. When offline, cached copies are used
			// even if they are stale.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// 确保在跳转页面的时候还是在应用的范围内
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Map URLs stay in this WebView. A URL that Utils.openOutside reports as handled
				// is consumed. Anything else falls to super, which returns false, so the WebView
				// loads it.
				if (url.contains("http://map.baidu.com/")) {
					view.loadUrl(url);
					return true;
				}
				// 其他网站交给系统浏览器，不在带 android 接口的页面里打开
				if (Utils.openOutside(getActivity(), url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				rel_gif.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				rel_gif.setVisibility(View.VISIBLE);
			}

		});

		// This is called from onCreateView on the main thread, so the runnable runs at once; the
		// uid from shared preferences is passed as a query parameter.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(Url.find
						+ "?uid="
						+ Utils.getStrFromSp(getActivity(), "uid"));
			}
		});

	}

	public class WebAppInterface {
		@JavascriptInterface
		public void uid() {
			// There are three outcomes. With no stored uid, the login screen opens. A real-name
			// user gets the uid passed back to the page's uid function. Otherwise the
			// phone-binding page opens with the uid appended to Url.informal01.
			Intent intent = new Intent();
			if ("".equals(Utils.getStrFromSp(getActivity(), "uid"))) {
				intent.setClass(getActivity(), WeiXinLoginActivity.class);
				startActivity(intent);
			} else {
				if (Utils.getBooleanFromSp(getActivity(), "isrealname")) {
					// loadUrl has to run on the main thread, and bridge methods do not run there.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String murl = "javascript:"
									+ "uid('"
									+ Utils.getStrFromSp(getActivity(), "uid")
									+ "')";
							webView.loadUrl(murl);
						}
					});
				} else {
					intent.setClass(getActivity(), WebActivity.class);
					intent.putExtra("title", "绑定手机号");
					intent.putExtra("url", Url.informal01
							+ Utils.getStrFromSp(getActivity(), "uid"));
					startActivity(intent);
				}
			}

		}

		@JavascriptInterface
		public void toChooseAreaPage() {
			Intent intent = new Intent(getActivity(), ChooseAreaActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void myOpen(String address) {
			Intent intent = new Intent(getActivity(),
					WebNoTitleBarActivity.class);
			Log.e("address", address);
			// address is appended to Url.baseUrl as a path, whereas openMap uses its address as
			// the full URL.
			intent.putExtra("url", Url.baseUrl + address);
			startActivity(intent);
		}

		@JavascriptInterface
		public void getH5ViewPagerInfo(int x, int y, int width, int height) {
			// This is written on the bridge thread and read by the touch listener on the main
			// thread; each report replaces the previous region.
			mPagerDesc = new PagerDesc(y, x, x + width, y + height);
		}

		@JavascriptInterface
		public void openMap(String address) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", "地图展示");
			intent.putExtra("url", address);
			startActivity(intent);
		}
	}

}
