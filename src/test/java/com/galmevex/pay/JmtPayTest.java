/*
 * Robolectric tests of JmtPayUtil.pay across SIM operators and network types, run against a local
 * BillingServer reached through system properties. Each test shapes the subscriber id and active
 * network with init, calls pay, and then plays any input dialogs or SMS-sent broadcasts by hand.
 * Outcomes arrive as Messages on the main looper and are recorded as "what/arg1/arg2" strings, so
 * tests idle the looper with MainLooper.idleUntil until enough have arrived. HttpUtil,
 * PaymentReference encoding and the Md5Util sample are covered too.
 */
package com.galmevex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.pay.util.JmtPayUtil;
import com.melberen.wc.thailand.MainLooper;
import com.melberen.wc.thailand.worldcup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.BillingServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JmtPayTest {
    /**
     * The AIS cases expect this number to be stored and to receive an OTP; the local form
     * "0812345678" is refused by the phone dialog.
     */
    private static final String NUMBER = "66812345678";
    private BillingServer server;
    private Activity activity;
    /** Each outcome as "what/arg1/arg2". */
    private final List<String> results = new ArrayList<String>();
    private final Handler handler = handlerFor(results);

    /** A handler on the main looper that adds each outcome to the list. */
    private static Handler handlerFor(final List<String> outcomes) {
        // Returning true marks each message handled; what=100, arg1=3, arg2=201 is recorded as
        // "100/3/201".
        return new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                outcomes.add(msg.what + "/" + msg.arg1 + "/" + msg.arg2);
                return true;
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        server = new BillingServer(0);
        for (String[] property : server.properties()) {
            System.setProperty(property[0], property[1]);
        }
        activity = Robolectric.setupActivity(worldcup.class);
        // Clears any earlier recorded SMS, so awaitSms returns only a message sent after this
        // point.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Tests call this again mid-test to change the network, which also re-runs JmtPayUtil.init
     * with the new state. The subscriber ids start with 52001, 52003 and 52023 in the AIS cases,
     * 52005 and 52018 in the dtac cases, and 460 in the refused case.
     */
    private void init(String subscriberId, String network) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(subscriberId);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", network);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", network);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The active network is null when network is null. Otherwise it is wifi if wifi was the
        // named network, else the mobile entry, which is connected only when network is "MOBILE".
        connectivity.setActiveNetworkInfo(network == null ? null : wifi.isConnected() ? wifi : mobile);
        JmtPayUtil.init(activity);
    }

    /** The network of this type, connected when it is the named one. */
    private static NetworkInfo network(int type, String typeName, String connected) {
        NetworkInfo.State state = typeName.equals(connected) ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        // newInstance takes no type name, so the name is written into the field mTypeName; the
        // last argument of newInstance sets the connected state.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    private boolean pay() {
        // The boolean says whether pay took the request; the outcome itself arrives later through
        // the handler, even when pay returns false.
        return JmtPayUtil.pay(activity, handler, "ORDER1", 25, JmtPayUtil.SMS_1_TYPE, "Gems");
    }

    private void awaitResults(int count) throws InterruptedException {
        // The count is a running total for the test, as in awaitResults(4) after three earlier
        // outcomes.
        MainLooper.idleUntil(() -> results.size() >= count);
    }

    /** Waits for the input dialog with this title and types the text into it. */
    private AlertDialog dialog(String title, String text) throws InterruptedException {
        // getLatestAlertDialog returns the newest dialog, so an input dialog that stays open after
        // a refused entry is found again under the same title.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The dialog's view is a LinearLayout with the hint TextView at index 0 and the EditText
        // at index 1.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText(text);
        return dialog;
    }

    /** The typed input is refused: the dialog stays open with its hint; then its cancel button closes it. */
    private static void refuseThenCancel(AlertDialog dialog) {
        // OK on refused input must leave the dialog open with its hint shown; the cancel then
        // reports a user cancel, recorded as "200/3/603" below.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        TextView hint = (TextView) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(View.VISIBLE, hint.getVisibility());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main-looper work queued by the click, so the next assert sees the dialog's new
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AIS on mobile data needs no dialog: one success outcome arrives and NUMBER is stored under
     * AisPayment.msisdnKey.
     */
    @Test
    public void aisOnMobileDataChargesWithAPasskey() throws Exception {
        init("520011234567890", "MOBILE");
        server.allowCharge(true);
        assertTrue(pay());
        awaitResults(1);
        assertEquals(Arrays.asList("100/3/201"), results);
        assertEquals(NUMBER, PrefsStore.getString(AisPayment.msisdnKey, null));
    }

    @Test
    public void aisOnWifiChargesWithAnOtp() throws Exception {
        init("520031234567890", "WIFI");
        server.allowCharge(true);
        assertTrue(pay());
        AlertDialog phone = dialog(Messages.PHONE_TITLE, "0812345678");
        press(phone, DialogInterface.BUTTON_POSITIVE);
        press(dialog(Messages.PHONE_TITLE, NUMBER), DialogInterface.BUTTON_POSITIVE);
        assertFalse(phone.isShowing());
        // The OTP exists only after the server has handled the phone step, so the test waits for
        // it.
        MainLooper.idleUntil(() -> server.otpFor(NUMBER) != null);
        press(dialog(Messages.OTP_TITLE, server.otpFor(NUMBER)), DialogInterface.BUTTON_POSITIVE);
        awaitResults(1);
        assertEquals(Arrays.asList("100/3/201"), results);
    }

    /**
     * Uses the same subscriber throughout with allowCharge never called. Mobile gives 400, each
     * refused-then-cancelled dialog gives 603, and no network gives 501.
     */
    @Test
    public void aisUnpaidBadInputAndCancel() throws Exception {
        init("520231234567890", "MOBILE");
        pay();
        awaitResults(1);
        assertEquals("200/3/400", results.get(0));

        init("520231234567890", "WIFI");
        pay();
        refuseThenCancel(dialog(Messages.PHONE_TITLE, "0812345678"));

        pay();
        press(dialog(Messages.PHONE_TITLE, NUMBER), DialogInterface.BUTTON_POSITIVE);
        refuseThenCancel(dialog(Messages.OTP_TITLE, "12"));

        init("520231234567890", null);
        pay();
        awaitResults(4);
        assertEquals(Arrays.asList("200/3/400", "200/3/603", "200/3/603", "200/3/501"), results);
    }

    /**
     * A non-ASCII JSON body comes back whole, a GET parameter reaches the server, and a path the
     * server answers with null yields status 404 instead of an exception.
     */
    @Test
    public void httpUtilKeepsWholeBodiesAndErrorCodes() throws Exception {
        StubServer echo = new StubServer(0) {
            @Override
            protected String answer(String path, Map<String, String> params, String body) {
                return path.equals("/echo") ? "echo\n" + body + params.getOrDefault("q", "") : null;
            }
        };
        String url = "http://127.0.0.1:" + echo.getPort();
        try {
            String json = "{\"name\":\"สมชาย\"}";
            assertEquals("echo\n" + json, HttpUtil.httpPostJson(url + "/echo", json).getBody());
            assertEquals("echo\nx", HttpUtil.getWithParamsUrlConnection(url + "/echo",
                    Collections.<String, Object>singletonMap("q", "x")).getBody());
            assertEquals(404, HttpUtil.getWithParamsUrlConnection(url + "/missing", null).getStatusCode());
        } finally {
            echo.stop();
        }
    }

    private ShadowSmsManager.TextSmsParams awaitSms() throws InterruptedException {
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        MainLooper.idleUntil(() -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    /** Plays the radio: the sent broadcast with its result code. */
    private void smsSent(int resultCode) {
        // The result code goes in as the ordered broadcast's initial result code, which a sent-SMS
        // receiver reads; idling then delivers the broadcast.
        activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * dtac on wifi sends the purchase by SMS to "420025". The text is split on "|" into a
     * PaymentReference string, the order id, the device id and "9", and RESULT_OK then gives the
     * success outcome.
     */
    @Test
    public void dtacOnWifiSendsTheSms() throws Exception {
        init("520051234567890", "WIFI");
        assertTrue(pay());
        ShadowSmsManager.TextSmsParams sms = awaitSms();
        assertEquals("420025", sms.getDestinationAddress());
        String[] fields = sms.getText().split("\\|");
        PaymentReference reference = new PaymentReference(fields[0]);
        assertEquals(Arrays.asList(3, 1, 2, 25, 9999), Arrays.asList(reference.getOperator(), reference.getProductId(),
                reference.getType(), reference.getPrice(), reference.getPromotionId()));
        assertEquals(Arrays.asList("ORDER1", Client.getDeviceId(), "9"), Arrays.asList(fields).subList(1, 4));
        smsSent(Activity.RESULT_OK);
        assertEquals(Arrays.asList("100/3/201"), results);

        // a second purchase, with its own handler: its sent result reaches that handler alone
        List<String> second = new ArrayList<String>();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        assertTrue(JmtPayUtil.pay(activity, handlerFor(second), "ORDER2", 20, JmtPayUtil.SMS_4_TYPE, "Pack"));
        awaitSms();
        // A failed send for the second purchase gives "200/3/501" to its own handler and leaves
        // the first list unchanged.
        smsSent(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals(Arrays.asList("100/3/201"), results);
        assertEquals(Arrays.asList("200/3/501"), second);
    }

    @Test
    public void dtacOnMobileDataRequestsDirectly() throws Exception {
        init("520181234567890", "MOBILE");
        assertTrue(pay());
        awaitResults(1);
        assertEquals(Arrays.asList("100/3/201"), results);
    }

    /**
     * Five failures in order: generic SMS failure gives 501, a server subscriber of "0812345678"
     * gives 400, no subscriber gives 501, no network gives 501, and wifi with the server stopped
     * gives 400.
     */
    @Test
    public void dtacFailures() throws Exception {
        init("520051234567890", "WIFI");
        pay();
        awaitSms();
        smsSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        init("520051234567890", "MOBILE");
        server.setSubscriber("0812345678");
        pay();
        awaitResults(2);
        server.setSubscriber(null);
        pay();
        awaitResults(3);

        init("520051234567890", null);
        pay();
        awaitResults(4);

        init("520051234567890", "WIFI");
        server.stop();
        pay();
        awaitResults(5);
        assertEquals(Arrays.asList("200/3/501", "200/3/400", "200/3/501", "200/3/501", "200/3/400"), results);
    }

    @Test
    public void refusals() throws Exception {
        // With Client.isInitialized false, pay refuses at once and posts "300/3/500".
        ReflectionHelpers.setStaticField(Client.class, "isInitialized", false);
        assertFalse(pay());
        init("520001234567890", "MOBILE");
        // The 52000 subscriber is accepted (true) yet ends in "200/3/502"; the 460 subscriber is
        // refused (false) with the same outcome.
        assertTrue(pay());
        init("460011234567890", "MOBILE");
        assertFalse(pay());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("300/3/500", "200/3/502", "200/3/502"), results);
    }

    @Test
    public void paymentReferenceRoundTrip() {
        // Parsing back gives operator 2, product 17, type 1, price 12345 and promotion 9999, with
        // version 1 added.
        String text = new PaymentReference(2, 17, 1, 12345, 9999).toReferenceString();
        assertEquals(22, text.length());
        assertTrue(text.startsWith("12A171AAA123459999"));
        PaymentReference back = new PaymentReference(text);
        assertEquals(Arrays.asList(1, 2, 17, 1, 12345, 9999), Arrays.asList(back.getVersion(), back.getOperator(),
                back.getProductId(), back.getType(), back.getPrice(), back.getPromotionId()));
        // Each case must throw IllegalArgumentException; the AssertionError thrown on acceptance
        // is not caught by that catch, so the test fails.
        for (Runnable bad : Arrays.<Runnable>asList(
                () -> new PaymentReference(4, 1, 1, 1, 1).toReferenceString(),
                () -> new PaymentReference(1, 1000, 1, 1, 1).toReferenceString(),
                () -> new PaymentReference("12A17"))) {
            try {
                bad.run();
                throw new AssertionError("accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void md5SamplePrintsItsDigest() {
        // System.out is swapped for a buffer around Md5Util.main and restored in finally, even if
        // main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Md5Util.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("md5:237f6bfea3064f075a20c4356ff6c072", printed.toString().trim());
    }
}
