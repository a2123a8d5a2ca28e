/*
 * Runs a payment flow inside a FrameLayout that holds a centred WebView and a progress spinner.
 * setDataForXML builds an authentication SOAP request from the config XML and the caller's Bundle,
 * picks the demo or live host, and posts the request in an AsyncTask. A reply that starts with 00
 * loads the payment page in the WebView. When the page reaches the response URL named in the
 * request, injected JavaScript hands the first div's HTML to ReadContent. On result 00 that sends
 * a cross-check by invoice, whose outcome reaches the listener as sucess or error. The listener
 * must be set before any request is made, because every failure path calls it.
 */
package com.jalvolor.paysbuylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PaySbuyUI{ 
	Context mContext;
	/**
	 * Public so the caller can attach it to its own view tree.
	 */
	public FrameLayout layout;
	ProgressBar bar;
	WebView webView;
	onListernerPaySbuy mOnListenerPaySbuy;
	Handler mHandler = new Handler();
	
	DialogProcess process;
	
	@SuppressLint("NewApi")
	public PaySbuyUI(Context context)
	{
		mContext = context;
		
		layout = new FrameLayout(mContext);		
		webView = new WebView(mContext);
		layout.addView(webView);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int orientation = context.getResources().getConfiguration().orientation;
		// The default of 80% by 60% of the screen applies only when the orientation is neither
		// portrait nor landscape. Portrait uses 70% by 50% and landscape uses 50% by 70%. Example:
		// a 1080x1920 portrait screen gives a 756x960 WebView.
		int w = (int) (dm.widthPixels*0.8);
		int h = (int) (dm.heightPixels*0.6);
		if(orientation == Configuration.ORIENTATION_PORTRAIT){          
			w = (int) (dm.widthPixels*0.7);
			h = (int) (dm.heightPixels*0.5);
        }
        else if(orientation == Configuration.ORIENTATION_LANDSCAPE){   
        	w = (int) (dm.widthPixels*0.5);
    		h = (int) (dm.heightPixels*0.7);
        }
        
		LayoutParams lp = new LayoutParams(w,h,Gravity.CENTER);
		webView.setLayoutParams(lp);

		bar = new ProgressBar(mContext);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		bar.setLayoutParams(lp1);
		// The spinner is added after the WebView, so the FrameLayout draws it on top, centred over
		// the page.
		layout.addView(bar);
		
		setConfig();	
	}
	
	/**
	 * demo_payment 1 selects the demo host and 0 the live host; any other value keeps the previous
	 * choice. A blank request or any exception while building or parsing reports error code 99.
	 */
	public void setDataForXML(Bundle params)
	{
		
		try {
			String strConfig = getConfig();
			String strXML = putXML.putXMLAuthen(strConfig, params);
			if(parseXMLForTag.parse(strConfig, "demo_payment").equals("1"))
			{
				setProduction(false);
			}
			else if(parseXMLForTag.parse(strConfig, "demo_payment").equals("0"))
			{
				setProduction(true);
			}
			
			if(strXML != null && !strXML.equals(""))
			{
				authenticate(strXML);
			}
			else
			{
				mOnListenerPaySbuy.error("99");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			mOnListenerPaySbuy.error("99");
		}
	}
	
	/**
	 * getConfig reads this until setConfig replaces it. Its demo_payment of 0 selects the live
	 * host. Each value is looked up by its tag name.
	 */
	String valueConfig = "<?xml version='1.0' encoding='utf-8'?>" +  	
	"<demo_payment>0</demo_payment>" + 
	"<psbID>YOUR_PSB_ID</psbID>" + 
	"<username>merchant@shop.example</username>" + 		
	"<secureCode>YOUR_SECURE_CODE</secureCode>" + 
	"<curr_type>TH</curr_type>" +		
	"<com>FbRy1+sLKnl4JpuwQ6D+sg==</com>" +
	"<opt_fix_redirect>1</opt_fix_redirect>" +
	"<opt_fix_method>5</opt_fix_method>";
	
	private String getConfig() {
		return valueConfig;
	}

	/**
	 * Replaces the whole config string, and later requests read the new value.
	 */
	public void setConfig(String value) {
		try {
			valueConfig = value;
		} catch (Exception e) {
			mOnListenerPaySbuy.error("No File Config");
			e.printStackTrace();
		}		
	}
	
	private void setConfig() {
	}
	
	private String convertStreamToString(InputStream is) throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line + "\n");
	    }
	    is.close();
	    return sb.toString();
	}
	
	private void authenticate(String xml)
	{
		new Authentication(xml).execute();
	}
	
	private class Authentication extends AsyncTask<String, Void, String>
	{
		/**
		 * TAGXML names the reply element that carries a status-prefixed reference. TAGURL names
		 * the return-URL element inside the outgoing request.
		 */
		private final String TAGXML = "api_paynow_authentication_newResult";
		private final String TAGURL = "resp_front_url";
		
		private String xmlRequest;
		/**
		 * It is set in doInBackground and read in onPostExecute, and AsyncTask runs these in that
		 * order.
		 */
		private String response = "";
			
		private Authentication(String xml)
		{
			xmlRequest = xml;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			ConnectPaySbuy httpost = new ConnectPaySbuy();
			// The reply is expected to hold a two-character status followed by the reference id,
			// such as 00ABC123.
			String ref_id = parseXMLForTag.parse(httpost.getResponseByXML(getRequestURL(),xmlRequest),TAGXML);
			// The return URL is taken from the request that was sent, so the WebView can later
			// recognise the page where payment ends.
			response = parseXMLForTag.parse(xmlRequest, TAGURL);
			return ref_id;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			bar.setVisibility(View.GONE);
			if(result != null && !result.equals(""))
			{
				// Example: 00ABC123 loads host/paynow.aspx?refid=ABC123. A result such as 05XYZ
				// reports error 05, using the first two characters only.
				if (result.startsWith("00")) 
				{
					String urlCallWebView = getPaynowURL(result.substring(2, result.length()));
					settingWebView(urlCallWebView, response);
				}
				else
				{
					mOnListenerPaySbuy.error(result.substring(0, 2));
				}
			}
			else
			{
				mOnListenerPaySbuy.error("99");
			}
			
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void settingWebView(String url, final String urlresponse) {
		// History, form data and cache are cleared so nothing from an earlier payment carries
		// over.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setSupportZoom(true);
		setting.setAppCacheEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setBuiltInZoomControls(false);
		
		webView.loadUrl(url);
		// The bridge name read matches the window.read object that the script in onPageFinished
		// calls.
		webView.addJavascriptInterface(readContent, "read");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				bar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);			
				// Only the exact return URL triggers reading the page; for any other page the
				// spinner is simply hidden.
				if(url.equals(urlresponse))
				{
					// Passes the inner HTML of the page's first div to ReadContent.print through
					// the read bridge.
					String ht = "javascript:window.read.print(document.getElementsByTagName('div')[0].innerHTML);";
					view.loadUrl(ht);
				}	
				
			}
		});
		
	}

	/**
	 * JavaScript bridge that receives the response page content and
	 * starts the invoice cross-check when the payment result is "00".
	 * */
	ReadContent readContent = new ReadContent();
	class ReadContent
	{
		private String result = null;
		private String inv = null;
		public void print(String data)
		{
			// Expects comma-separated key=value pairs. Example: result=00,inv=1234 sets result to
			// 00 and inv to 1234, then starts the cross-check for 1234. Unknown keys are ignored.
			String[] value = data.split(",");
			for (int i = 0; i < value.length; i++) {
				String[] temp = value[i].split("=");
				if(temp[0].equals("result"))
				{
					result = temp[1];
				}
				else if(temp[0].equals("inv"))
				{
					inv = temp[1];
				}				
			}
			// Any other result, or a missing result key, ends the flow without calling the
			// listener.
			if(result != null && result.equals("00"))
			{
				setDataForCrossCheck(inv);
			}
		}
	}
	
	private void setDataForCrossCheck(String inv) {		
		try {
			String xmlConfig = getConfig();
			String xml = putXML.putXMLCrossCheck(xmlConfig,inv);
			if(xml != null && !xml.equals(""))
			{
				new CrossCheck(xml).execute(); 
			}									
		} catch (Exception e) {
			// Failures in this step are only printed; the listener is not called.
			e.printStackTrace();
		}		
	}
	
	
	public void setProduction(Boolean value)
	{
		// A null value is treated as false, which selects the demo host.
		if(value != null)
		{
			isProduction = value;
		}
		else
		{
			isProduction = false;
		}
	}
	boolean isProduction = false;
	
	public Boolean isProduction()
	{
		return isProduction;
	}

	// The system properties paysbuy.url and paysbuy.demo.url point the calls at another server.
	private String getHost()
	{
		return isProduction()?System.getProperty("paysbuy.url", "https://paysbuy.com"):System.getProperty("paysbuy.demo.url", "https://demo.paysbuy.com");
	}
	
	private String getRequestURL()
	{
		return getHost() + "/api_paynow/api_paynow.asmx";
	}
	
	private String getPaynowURL(String ref_id) {
		return getHost() + "/paynow.aspx?refid=" + ref_id;
	}
	
	private String getURLCrossCheck() {
		return getHost() + "/psb_ws/getTransaction.asmx";
	}
	
	private class CrossCheck extends AsyncTask<String, Void, String>
	{
		private String xmlRequest;
				
		private CrossCheck(String xml)
		{
			xmlRequest = xml;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			ConnectPaySbuy httpost = new ConnectPaySbuy();
			return httpost.getResponseByXML(getURLCrossCheck(),xmlRequest);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null)
			{
				// Codes 00 and 02 both count as success. The Bundle carries the result code and
				// the Invoice tag from the reply, and any other code is passed to error unchanged.
				if(parseXMLForTag.parse(result, "result").equals("00") || parseXMLForTag.parse(result, "result").equals("02"))
				{
					Bundle params = new Bundle();
					params.putString("result", parseXMLForTag.parse(result, "result"));
					params.putString("Invoice", parseXMLForTag.parse(result, "Invoice"));
					mOnListenerPaySbuy.sucess(params);
				}
				else
				{
					mOnListenerPaySbuy.error(parseXMLForTag.parse(result, "result"));
				}
			}
			else
			{
				// A null reply gives error 99, the same code the authentication step uses.
				mOnListenerPaySbuy.error("99");
			}
		}
	}
	
	/**
	 * error receives a status code from the server or 99, and sucess receives a Bundle with result
	 * and Invoice.
	 */
	public interface onListernerPaySbuy
	{
		void error(String error);
		void sucess(Bundle data);
	}
	
	public void setListenerPaySbuy(onListernerPaySbuy listener)
	{
		mOnListenerPaySbuy = listener;
	}
}
