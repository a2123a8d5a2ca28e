/*
 * Robolectric tests of the game's Java side: the activity registering with Cocos2dxActivity, SMS
 * purchases (type 1) and 12Call web purchases (type 2) through WorldCupPurchase, Facebook login,
 * and Umeng statistics. Native callbacks are checked through the log tag "game" and ad reports
 * through the tag "LanveriaADUtil". ShadowLog is cleared after the activity starts, and the active
 * Facebook session is reset after each test.
 */
package com.melberen.wc.thailand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.lanveria.pay.util.PaymentMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {
    private worldcup activity;

    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(worldcup.class);
        // Clearing after setup drops start-up log lines, so each test sees only what it caused.
        ShadowLog.clear();
    }

    @After
    public void endSession() {
        // The active session is static, so it is cleared to keep one test's login out of the next.
        Session.setActiveSession(null);
    }

    /** What the game's native library stand-in logged. */
    static List<String> nativeLog() {
        // Messages logged under "game", in the order they were logged.
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private ShadowTelephonyManager sim(int state, String operator) {
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // Sets the SIM state, the operator code and a fixed operator name; a later call overrides
        // an earlier one.
        sim.setSimState(state);
        sim.setSimOperator(operator);
        sim.setNetworkOperatorName("Operator");
        return sim;
    }

    @Test
    public void startsTheGame() {
        assertSame(activity, Cocos2dxActivity.getContext());
    }

    /**
     * A ready SIM with operator 52001 sends "4014 ORDER7" to "4210514" and calls back 60875 with
     * 0. The ad report is logged with its keys sorted, since the TreeMap orders them.
     */
    @Test
    public void easy2PaySendsTheSmsAndReportsTheAd() {
        sim(TelephonyManager.SIM_STATE_READY, "52001");
        WorldCupPurchase.purchase(1, "60875", "ORDER7");

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("4210514", sms.getDestinationAddress());
        assertEquals("4014 ORDER7", sms.getText());
        assertEquals(Arrays.asList("nativePayCallBack 60875 0"), nativeLog());
        assertEquals("pay {et_id=5, pay_money=0}", ShadowLog.getLogsForTag("LanveriaADUtil").get(0).msg);
    }

    /**
     * Operator 52005 sends to "4210004" and succeeds. An absent SIM, an unknown state, a PIN lock
     * and operator 46001 give codes 4, 5, 6 and 7, and the final null shows that none of them sent
     * an SMS after the clear.
     */
    @Test
    public void easy2PayRefusals() {
        sim(TelephonyManager.SIM_STATE_READY, "52005");
        WorldCupPurchase.purchase(1, "60873", "ORDER8");
        assertEquals("4210004", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        sim(TelephonyManager.SIM_STATE_ABSENT, "");
        WorldCupPurchase.purchase(1, "60874", "ORDER9");
        sim(TelephonyManager.SIM_STATE_UNKNOWN, "52001");
        WorldCupPurchase.purchase(1, "60874", "ORDER9");
        sim(TelephonyManager.SIM_STATE_PIN_REQUIRED, "52001");
        WorldCupPurchase.purchase(1, "60874", "ORDER9");
        sim(TelephonyManager.SIM_STATE_READY, "46001");
        WorldCupPurchase.purchase(1, "60874", "ORDER9");

        assertEquals(Arrays.asList("nativePayCallBack 60873 0", "nativePayCallBack 60874 4", "nativePayCallBack 60874 5",
                "nativePayCallBack 60874 6", "nativePayCallBack 60874 7"), nativeLog());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    /**
     * Purchase type 2 treats the third argument as a URL and loads it in the WebView at index 0 of
     * an alert dialog's FrameLayout.
     */
    private WebView open12Call(String url) {
        WorldCupPurchase.purchase(2, "60874", url);
        FrameLayout popup = (FrameLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        WebView webView = (WebView) popup.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void twelveCallPaysWhenTheSuccessPageFinishes() {
        WebView webView = open12Call("http://12call.example/pay?order=1");
        // A finished page that is not a result page gives no callback; a URL starting with
        // paypal_success, even with a query, gives 0.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://12call.example/pay?order=1");
        assertTrue(nativeLog().isEmpty());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PaymentMethod.paypal_success + "?order=1");
        assertEquals(Arrays.asList("nativePayCallBack 60874 0"), nativeLog());
    }

    @Test
    public void twelveCallFailPageGivesMinusOne() {
        WebView webView = open12Call("http://12call.example/pay?order=2");
        // The fail page gives -1.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PaymentMethod.paypal_fail);
        assertEquals(Arrays.asList("nativePayCallBack 60874 -1"), nativeLog());
    }

    /**
     * The login is posted to the UI thread, so the looper is idled before LoginActivity is seen.
     * Cancelling it calls back false and leaves no active session.
     */
    @Test
    public void cancelledFacebookLoginReportsFalse() {
        WorldCupFBLogin.login();
        ShadowLooper.idleMainLooper();
        assertEquals("com.facebook.LoginActivity", shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeLoginCallBack false"), nativeLog());
        assertNull(Session.getActiveSession());
    }

    @Test
    public void cachedFacebookTokenLogsIn() {
        // A token valid for one hour (3600000 ms) is cached in advance, so login opens the session
        // from the cache without LoginActivity and calls back true.
        android.os.Bundle token = new android.os.Bundle();
        TokenCachingStrategy.putToken(token, "cached-token");
        TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000L));
        TokenCachingStrategy.putLastRefreshDate(token, new Date());
        TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        TokenCachingStrategy.putPermissions(token, Arrays.asList("public_profile"));
        // The SDK keeps the first Context it saw, which in this JVM may be an earlier test's.
        new Session(activity);
        // Called by reflection so the token is saved in the preferences of the Context the SDK
        // keeps.
        Context sdkContext = ReflectionHelpers.callStaticMethod(Session.class, "getStaticContext");
        new SharedPreferencesTokenCachingStrategy(sdkContext).save(token);

        WorldCupFBLogin.login();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeLoginCallBack true"), nativeLog());
        assertTrue(Session.getActiveSession().isOpened());
    }

    @Test
    public void statisticsReachUmeng() {
        // The looper is idled before reading, and the two events must appear under "Umeng" in
        // sending order.
        DDRUmeng.sendPointSingle(1200);
        DDRUmeng.sendCoinsBuyCar(300, 4);
        ShadowLooper.idleMainLooper();
        assertEquals("uiTopScore1200", ShadowLog.getLogsForTag("Umeng").get(0).msg);
        assertEquals("BuyCar300", ShadowLog.getLogsForTag("Umeng").get(1).msg);
    }
}
