/*
 * Robolectric tests for the payment hand-off: the confirm-order web page calls its JavaScript
 * bridge's toPay, which starts ChoosePayMethodActivity showing the order. Without WeChat installed
 * the pay button only shows a toast and starts nothing. With a WeChat package installed and
 * BaseApp.mWxApi replaced by a proxy that records each sendReq and answers false, both bridge
 * calls reach WeChat as PayReq objects, with the seven-argument call signed and the six-argument
 * one unsigned, and the refusal is reported by toast.
 */
package com.lormetro.activity;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.lormetro.R;
import com.lormetro.Support;
import com.lormetro.globe.BaseApp;
import com.lormetro.globe.Url;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's order goes to the payment screen; it hands it to WeChat and marks nothing paid. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePayMethodActivityTest {

    /** The web page (WebNoTitleBarActivity) calls its bridge's pay method; the screen it starts is returned. */
    private static ChoosePayMethodActivity payFromThePage(boolean sign) {
        // Support.openPage opens the page in WebNoTitleBarActivity; Support.bridge returns the
        // WebAppInterface attached to its WebView.
        WebNoTitleBarActivity web = Support.openPage(Url.baseUrl + "html/confirmorder.html");
        WebNoTitleBarActivity.WebAppInterface js = Support.bridge((WebView) web.findViewById(R.id.webView));
        // The seven-argument toPay includes the sign "SIGN1"; the six-argument one has no sign.
        if (sign) {
            js.toPay("wx-prepay-1", "nonce1", "1700000000", "SIGN1", "158.00", "一号棚 A-01", "NO20240001");
        } else {
            js.toPay("wx-prepay-2", "nonce2", "1700000001", "6.00", "二号棚 B-02", "NO20240002");
        }
        // The pay screen is built from the intent the page started, so it sees exactly the extras
        // the bridge put there.
        return Robolectric.buildActivity(ChoosePayMethodActivity.class, shadowOf(web).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void theOrderIsShownAndWithoutWeChatTheScreenSaysSoAndPaysNothing() {
        ChoosePayMethodActivity pay = payFromThePage(true);
        // The amount gets a ￥ prefix and the order number a label prefix; the lands text is shown
        // as given.
        assertEquals("￥158.00", Support.text(pay, R.id.amount));
        assertEquals("订单号：NO20240001", Support.text(pay, R.id.orderNum));
        assertEquals("一号棚 A-01", Support.text(pay, R.id.lands));

        pay.findViewById(R.id.wxPay).performClick();
        assertEquals("您未安装微信，请先安装哦", ShadowToast.getTextOfLatestToast());
        // Without WeChat the screen starts nothing and stays open until rel_back finishes it.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.rel_back).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void withWeChatThePreparedOrderGoesToWeChatSignedExceptForAsync2AndARefusedRequestIsReported() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm in the shadow package manager makes the screen
        // treat WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        final List<PayReq> sent = new ArrayList<>();
        // The proxy stands in for the whole IWXAPI interface; only sendReq's argument is recorded.
        BaseApp.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("sendReq")) {
                            sent.add((PayReq) args[0]);
                        }
                        // Every boolean-returning method answers false, so sendReq reports the
                        // request as not sent; other methods return null.
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : null; // WeChat refuses
                    }
                });

        payFromThePage(true).findViewById(R.id.wxPay).performClick();
        // The second screen's toast replaces the first, so the latest toast reflects the unsigned
        // request.
        payFromThePage(false).findViewById(R.id.wxPay).performClick();
        assertEquals("微信支付请求未能发出", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sent.size());
        // The signed request carries the bridge's prepay id, nonce, timestamp and sign, with
        // packageValue "Sign=WXPay".
        assertEquals("wx-prepay-1 nonce1 1700000000 SIGN1 Sign=WXPay", sent.get(0).prepayId + " " + sent.get(0).nonceStr
                + " " + sent.get(0).timeStamp + " " + sent.get(0).sign + " " + sent.get(0).packageValue);
        assertEquals("wx-prepay-2", sent.get(1).prepayId);
        // The six-argument call leaves sign null on the request.
        assertNull(sent.get(1).sign);
    }
}
