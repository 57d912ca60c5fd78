package com.lormetro.globe;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: registers the app with WeChat once at start.
 */
public class BaseApp extends Application {
    /** WeChat app id (placeholder, like the other app ids in the code). */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static IWXAPI mWxApi;
    /** Which screen opened the photo screens (3 = DeliverFoodActivity). */
    public static int WHICH_PAGE_ENTER_PHOTO;

    @Override
    public void onCreate() {
        super.onCreate();
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        mWxApi.registerApp(WX_APP_ID);
    }
}
