/*
 * Builds a WebView inside a FrameLayout with a centred progress spinner, so a payment page can be
 * shown in a dialog. The constructor only creates and sizes the views. setValues must then be
 * called to enable JavaScript, attach MyWebViewClient and load URL. When a page finishes loading,
 * the spinner is hidden and the URL is passed to the listener from setListener12CAll, which must
 * therefore be set before loading finishes.
 */
package com.lanveria.pay.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

public class MobileWebPay {
	private WebView webview;
	ProgressBar bar;
	private String URL;
	private Context mContext;
	public FrameLayout vPopupWindow;
	private onListerner12Call listerner12Call;

	public MobileWebPay(Context mContext, String URL) {
		this.mContext = mContext;
		this.URL = URL;
		this.initViews();
	}
	
	/**
	 * productname is not stored, so this constructor behaves exactly like the two-argument one.
	 */
	public MobileWebPay(Context mContext, String URL,String productname) {
		this.mContext = mContext;
		this.URL = URL;
		this.initViews();
	}
	
	public void initViews() {
		vPopupWindow = new FrameLayout(mContext);
		webview = new WebView(mContext);
		vPopupWindow.addView(webview);
		bar = new ProgressBar(mContext);
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int h = dm.heightPixels;
		int w = dm.widthPixels;
		int ro = mContext.getResources().getConfiguration().orientation;
		// The size is a fraction of the screen chosen by orientation. A 1080x1920 portrait screen
		// gives 756x960, and landscape uses half the width and 70 percent of the height. The 80/60
		// percent default applies only to other orientation values.
		int width = (int) (w * 0.8);
		int height = (int) (h * 0.6);
		if (ro == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (w * 0.7);
			height = (int) (h * 0.5);
		} else if (ro == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (w * 0.5);
			height = (int) (h * 0.7);
		}
		LayoutParams wparams = new LayoutParams(width,height,Gravity.CENTER);
		webview.setLayoutParams(wparams);
		
		// The spinner is added after the WebView so that it draws on top of it.
		vPopupWindow.addView(bar);
		bar.setVisibility(View.VISIBLE);
		bar.clearFocus();
		bar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER));
	}

	/**
	 * Only hides the spinner. Closing the popup is left to whoever shows it.
	 */
	public void dismiss() {
		bar.setVisibility(View.GONE);
	}

	@SuppressLint("JavascriptInterface")
	public void setValues() {
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);//设置webview支持javascript
		webview.setBackgroundColor(0);// 0是全透明，0xffffffff这是白色不透明。
		webview.setVerticalScrollBarEnabled(false);//是否显示webview垂直方向的滚动条。
		ws.setSupportZoom(true);//启用或禁用webview使用其内置的变焦机构
		webview.getSettings().setLoadWithOverviewMode(true);

		// 添加额外的支持JavaScript与Android的应用程序之间的交互桥。
		WebPayJS webPayJs = new WebPayJS();
		// Page scripts reach this object under the name webpay.
		webview.addJavascriptInterface(webPayJs,"webpay");

		webview.setWebViewClient(new MyWebViewClient());
		webview.loadUrl(URL);

		webview.requestFocus();
		webview.requestFocusFromTouch();
	}

	private class WebPayJS {
		public void close() {

		}
	}

	public class MyWebViewClient extends WebViewClient {
		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for each page that finishes loading, so the listener sees every URL in turn and
			// decides which ones mean a result.
			dismiss();
			view.requestFocus();
			listerner12Call.onResultState(url);
		}

	}

	// 设置回调接口
	public interface onListerner12Call {
		void onResultState(String url); 	
	}

	public void setListener12CAll(onListerner12Call listerner12Call) {
		this.listerner12Call = listerner12Call;
	}

}
