// A plain stand-in of the EZVIZ UIKit's EZUIKit (com.ezvizuikit.open); no real service here.
// It only remembers the app key and access token that EZUIPlayer needs before it will prepare a url.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {
    static boolean debug;
    static String appKey;
    static String accessToken;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void initWithAppKey(Application app, String key) {
        appKey = key;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }
}
