/*
 * Robolectric tests of the PaySbuy flow against a local PaysbuyServer, whose address is passed
 * through the properties paysbuy.url and paysbuy.demo.url. A test starts a payment and waits until
 * the pay page is loaded into the WebView. It then plays the page finishing and the JavaScript
 * bridge reading it, and checks what the listener or callback receives. Refusals and the loading
 * dialog's spinning logo are covered too.
 */
package com.jalvolor.paysbuylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanveria.pay.util.PaymentMethod;
import com.melberen.wc.thailand.MainLooper;
import com.melberen.wc.thailand.worldcup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PaysbuyServer;

@RunWith(RobolectricTestRunner.class)
public class PaySbuyTest {
    /**
     * The invoice is appended to this URL to form the page the pay flow finishes on.
     */
    private static final String RESPONSE_PAGE = "http://pay.shop.example/pay_order1.php?pid=";
    private PaysbuyServer server;
    private worldcup activity;

    @Before
    public void startServer() throws Exception {
        server = new PaysbuyServer(0);
        System.setProperty("paysbuy.url", "http://127.0.0.1:" + server.getPort());
        System.setProperty("paysbuy.demo.url", "http://localhost:" + server.getPort());
        activity = Robolectric.setupActivity(worldcup.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the pay page: it finishes at the response page, whose first div the bridge reads. */
    private static void finishPayPage(WebView webView, String invoice) {
        // Finishing on the response page must make the client load a
        // "javascript:window.read.print(" script. The test then calls print on the "read"
        // interface itself with "result=00,inv=" plus the invoice.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, RESPONSE_PAGE + invoice);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.read.print("));
        ((PaySbuyUI.ReadContent) shadowOf(webView).getJavascriptInterface("read")).print("result=00,inv=" + invoice);
    }

    /**
     * The pay page loads with refid 1 from the non-demo URL. Because the invoice is marked paid on
     * the server, the cross-check lets the callback receive PAY_SUCCESS.
     */
    @Test
    public void paysbuyPaysThroughThePayPageAndCrossCheck() throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        new PaymentMethod().payForByPsysbuy(activity, "60884", "INV42", results::add);
        // payForByPsysbuy shows an alert dialog whose FrameLayout holds the WebView at index 0.
        FrameLayout layout = (FrameLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        final WebView webView = (WebView) layout.getChildAt(0);
        // The page URL is loaded later, so the main looper is idled until it appears.
        MainLooper.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/paynow.aspx?refid=1", shadowOf(webView).getLastLoadedUrl());

        server.markPaid("INV42");
        finishPayPage(webView, "INV42");
        MainLooper.idleUntil(() -> !results.isEmpty());
        assertEquals(Arrays.asList(PaymentMethod.PAY_SUCCESS), results);
    }

    @Test
    public void paysbuyRefusals() throws Exception {
        final List<String> errors = new ArrayList<String>();
        // Errors are recorded as their codes and a success as "paid" plus the invoice, so an
        // unexpected success shows up in the list.
        PaySbuyUI.onListernerPaySbuy listener = new PaySbuyUI.onListernerPaySbuy() {
            public void error(String error) {
                errors.add(error);
            }

            public void sucess(Bundle data) {
                errors.add("paid " + data.getString("Invoice"));
            }
        };
        Bundle order = new Bundle();
        order.putString("inv", "INV43");

        // the cross-check answers unpaid while the invoice is not paid
        PaySbuyUI unpaid = new PaySbuyUI(activity);
        // Uses the default config with an unpaid invoice; the cross-check fails with "01".
        unpaid.setListenerPaySbuy(listener);
        unpaid.setDataForXML(order);
        MainLooper.idleUntil(() -> shadowOf(unpaid.webView).getLastLoadedUrl() != null);
        finishPayPage(unpaid.webView, "INV43");
        MainLooper.idleUntil(() -> errors.size() == 1);

        // a merchant without its psbID is refused by the demo server
        PaySbuyUI refused = new PaySbuyUI(activity);
        // demo_payment 1 with an empty psbID goes to the demo server, which refuses it with "09".
        refused.setListenerPaySbuy(listener);
        refused.setConfig("<demo_payment>1</demo_payment><psbID></psbID><username>merchant@shop.example</username>"
                + "<secureCode>CODE</secureCode>");
        refused.setDataForXML(order);
        MainLooper.idleUntil(() -> errors.size() == 2);

        // no server: no answer at all
        server.stop();
        // With the server stopped no answer comes back, which gives "99".
        PaySbuyUI down = new PaySbuyUI(activity);
        down.setListenerPaySbuy(listener);
        down.setDataForXML(order);
        MainLooper.idleUntil(() -> errors.size() == 3);
        assertEquals(Arrays.asList("01", "09", "99"), errors);
    }

    /**
     * show() must start the logo's rotation, which must be the dialog's own rotation animation
     * repeating without end.
     */
    @Test
    public void loadingDialogSpinsItsLogo() {
        DialogProcess dialog = new DialogProcess(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        Animation spin = dialog.ic_logo.getAnimation();
        assertSame(dialog.rotation, spin);
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
    }
}
