/*
 * Shows a web page, taken from the "url" and "title" intent extras, in a WebView with a back
 * control, a close icon and a title. A page's file chooser request reaches onShowFileChooser,
 * which stores the callback and starts an image picker with request code 10000. onActivityResult
 * sends the picked result to filePathCallback through handleFileResult, or to fileCallback, and
 * clears that callback so each request is answered once. Links with http or https stay in the
 * WebView, tel links open the dialer, and other schemes are handed to ACTION_VIEW intents. A
 * JavaScript object named ttw_w is exposed to the page with this activity as its ctx.
 */
package com.selrelor.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelor.sdk.domain.CloseWindowJavaScriptInterface;
import com.selrelor.sdk.ui.BaseActivity;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;

@SuppressLint("JavascriptInterface")
public class FloatWebActivity extends BaseActivity implements View.OnClickListener {

	public WebView webView;
	public TextView backView;
	public TextView titleView;
	public ImageView cancelView;

	//分别对应网址，标题
	public String url;
	public String title;
	/**
	 * Single-Uri callback, answered in onActivityResult only when no array callback is pending,
	 * then cleared.
	 */
	public ValueCallback<Uri> fileCallback;
	/**
	 * Set by onShowFileChooser and cleared after one answer, so a later chooser request starts
	 * fresh.
	 */
	public ValueCallback<Uri[]> filePathCallback;

	public final void openImageChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The code 10000 is what onActivityResult and handleFileResult match on; the chooser
		// offers openable images only.
		startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void handleFileResult(int requestCode, int resultCode, Intent intent){
		if (requestCode == 10000 && filePathCallback != null){
			Uri uriResult[] = null;
			//验证回调
			if (resultCode == RESULT_OK && intent != null){
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					uriResult = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						uriResult[i] = item.getUri();
					}
				}
				// When the result also carries a data string, it replaces the clip-data array with
				// a single Uri. Three clipped items plus a data string therefore yield one Uri.
				if (dataString != null)
					uriResult = new Uri[]{Uri.parse(dataString)};
			}

			filePathCallback.onReceiveValue(uriResult);
			filePathCallback = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Loading a blank page replaces the shown page once finishing has begun.
		webView.loadUrl("about:blank");// 清空webview占的内存
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri uri = null;
		super.onActivityResult(requestCode, resultCode, intent);

		// When an array callback is pending, handleFileResult answers it and the uri computed here
		// goes unused. Otherwise fileCallback gets the picked data, or null on cancel or missing
		// data.
		if (requestCode == 10000 && (fileCallback != null || filePathCallback != null)){
			if (intent == null || resultCode != RESULT_OK)
				uri = null;
			else
				uri = intent.getData();

			//返回是否成功方式
			if (filePathCallback != null)
				handleFileResult(requestCode,resultCode,intent);
			else if (fileCallback != null){
				fileCallback.onReceiveValue(uri);
				fileCallback = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Back steps through the page history and finishes only when there is none left; the close
		// icon always finishes.
		if (v.getId() == backView.getId()) {

			if (!webView.canGoBack()) {
				finish();
			} else {
				webView.goBack();
			}
		}

		if (v.getId() == cancelView.getId()) {
			finish();
		}

	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this.getApplication(), "layout", "wancms_sdk_float_web"));
	    
		Intent intent = getIntent();
		// Extras read once at creation; the title is shown as given.
		url=intent.getStringExtra("url");
		title=intent.getStringExtra("title");
		
	    webView = (WebView) this.findViewById(MResource.getIdByName(this.getApplication(), "id", "wv_content"));
	    backView = (TextView) this.findViewById(MResource.getIdByName(this.getApplication(), "id", "tv_back"));
	    cancelView = (ImageView) this.findViewById(MResource.getIdByName(this.getApplication(), "id", "iv_cancel"));
	    titleView = (TextView) this.findViewById(MResource.getIdByName(this.getApplication(), "id", "tv_charge_title"));
	    
	    titleView.setText(title);
	    backView.setOnClickListener(FloatWebActivity.this);
	    cancelView.setOnClickListener(FloatWebActivity.this);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);// 可任意比例缩放
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setJavaScriptEnabled(true); // 这行代码，可能会受到黑客的攻击 使用需谨慎
		
		// Returning true tells the WebView this activity will answer the stored callback.
		webView.setWebChromeClient(new WebChromeClient(){
			// For Android  > 5.0

			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				FloatWebActivity.this.filePathCallback = filePathCallback;
				FloatWebActivity.openFileChooser(FloatWebActivity.this);
				return true;
			}
		});

		// A WebView keeps only the last client set, so the client set further down replaces this
		// one before the page loads.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
			}
		});

	    //启用 JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
	    //支持自动加载图片         
		webView.getSettings().setLoadsImagesAutomatically(true);
		//设置 缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//开启 DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		
		final CloseWindowJavaScriptInterface jsInterface = new CloseWindowJavaScriptInterface();
		jsInterface.ctx = FloatWebActivity.this;
		// Page scripts reach the interface under the name ttw_w.
		webView.addJavascriptInterface(jsInterface, "ttw_w");//设置js名为 ttw_w
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {


				// false lets the WebView load http and https pages itself.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}

				// Otherwise allow the OS to handle it
				if (url.startsWith("tel:")) {
					// The dialer opens with the number filled in and no call is placed. A missing
					// dialer is only printed.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				// These two schemes are passed to other apps as ACTION_VIEW intents; if no app
				// handles them, the error is only printed.
				if (url.startsWith("mqq:")) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				if (url.startsWith("mqqapi:")) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				// Any other scheme is tried the same way, and a failure is logged. true is
				// returned either way, so the WebView never tries to load these itself.
				try{
					Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
					startActivity(intent);
					return true;
					
				}catch(Exception e){
					Logger.msg(e.getLocalizedMessage());
				}
				return true;

			}
		});
	    webView.loadUrl(url);
	    
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key steps back in the page history when it can. Otherwise the default handling
		// applies, which ends in onBackPressed.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
		webView.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Static helpers that let the anonymous chrome client reach the picker and the callback field.
	 * setFilePathCallback returns the same callback it stores.
	 */
	public static void openFileChooser(FloatWebActivity floatWebActivity) {
		floatWebActivity.openImageChooser();
	}

	public static ValueCallback setFilePathCallback(FloatWebActivity floatWebActivity, ValueCallback<Uri[]> filePathCallback) {
		floatWebActivity.filePathCallback = filePathCallback;
		return filePathCallback;
	}

}
