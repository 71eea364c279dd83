/*
 * Hosts a single WebView screen. setView reads a "url" extra, sets up the WebView with its clients
 * and opens that page with a Referer header. Every link the page follows goes through dealUrl:
 * tel: links go to IntentUtil.openCallViewByUrl, appAction login and pay links open native
 * screens, and everything else is reloaded through loadUrl. MyWebViewClient drives the loading
 * overlay, refresh button and title from the page state, and its error and finish callbacks share
 * the isNetError flag. A payment result returned under WXPAY_RESULT sends the browser on to the
 * returned URL.
 */
package com.cyrelor.store.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.my.LoginActivity;
import com.cyrelor.store.utils.IntentUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * web通用Activity
 */
public class BaseWebActivity extends TitleActivity {


	@ViewInject(R.id.web_view)
	private WebView webView;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.loading)
	private View ly_loading;

	@ViewInject(R.id.bt_refresh)
	private Button bt_refresh;


	/**
	 * Starting address from the launching intent. When no extra is given it stays empty and
	 * nothing is loaded. The refresh button also reuses it.
	 */
	private String url = "";
	private String title;
	/**
	 * Set by onReceivedError, then read and cleared by onPageFinished, so a failed load keeps the
	 * overlay up for that one page only.
	 */
	private boolean isNetError = false;
	private String PARAMS_URL = "";

	@Override
	protected void setView() {
		setContentView(R.layout.act_base_web);
		
		// getString can return null when extras exist without "url"; the TextUtils.isEmpty check
		// below covers both null and empty.
		Bundle bundle = context.getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
		}
		
		// 设置初始化标题
		setTitle(R.string.loading);

		// Clients must be attached before the first load so the initial page already gets the
		// overlay, title and link handling.
		initWebView();

		if (!TextUtils.isEmpty(url)) {
			loadUrl(url);
		}
	}

	/** 设置WebView参数并且添加监听器 */
	private void initWebView() {
		MyUtils.setWebView(webView);
		
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		webView.setDownloadListener(new MyDownloadListenter());
	}

	@Override
	protected void initData() {

	}

	/**
	 * Downloads are not saved inside the app; the file URL is handed to IntentUtil.openBrowser
	 * instead.
	 */
	class MyDownloadListenter implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			LogUtil.logLzg(BaseWebActivity.class, "下载url ==== >" + url);
			IntentUtil.openBrowser(context, url);
		}
	}

	/**
	 * Adds nothing beyond the default; the visible title is set in onPageFinished instead.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// 网页标题获取后会调用这个方法
			super.onReceivedTitle(view, title);
		}

	}

	class MyWebViewClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from navigating on its own, so every followed link goes
		 * through dealUrl and, for ordinary pages, back into loadUrl with the Referer header.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			dealUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page shows the overlay and hides refresh; an error during the load turns
			// refresh back on.
			ly_loading.setVisibility(View.VISIBLE);
			bt_refresh.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			title = webView.getTitle();
			// Falls back to 商城 when the title is empty, starts with http, or is longer than ten
			// characters. For example, a 12-character title is replaced and a 6-character one is
			// kept.
			if (TextUtils.isEmpty(title) || title.startsWith("http")
					|| title.length() > 10) {
				title = "商城";
			}
			setTitle(title);

			// After an error the overlay stays visible beside the refresh button. The flag is then
			// reset so the next successful page hides the overlay.
			if (isNetError) {
				ly_loading.setVisibility(View.VISIBLE);
			} else {
				ly_loading.setVisibility(View.GONE);
			}
			isNetError = false;
			// Image loading is switched on once a page has finished, so later pages load their
			// images straight away.
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The flag lasts until onPageFinished of the same load, which then leaves the overlay
			// up.
			super.onReceivedError(view, errorCode, description, failingUrl);
			isNetError = true;
			ly_loading.setVisibility(View.VISIBLE);
			bt_refresh.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 加载网页，附带Referer请求头
	 * 
	 * @param url
	 */
	public void loadUrl(final String url) {
		// A new header map is built on each call; the fixed Referer goes with the first page and
		// with every link routed through dealUrl.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", "http://shop.example");
		webView.loadUrl(url, extraHeaders);
		LogUtil.logLzg(BaseWebActivity.class, "loadUrl: " + url);
	}

	@Override
	protected void onBackClick(View v) {
		goBack();
	}

	/**
	 * 点击事件拦截处理 tel电话拨打 appAction特殊指令处理 apppay 调用微信支付
	 * 
	 * @param url
	 */
	public void dealUrl(String url) {
		// Checks run in order and use contains, so a URL matching several patterns takes the first
		// branch. For example, a URL holding both tel: and appAction goes to the dialer.
		LogUtil.logLzg(BaseWebActivity.class, "OverrideUrl: " + url);
		if (url.contains("tel:")) {
			IntentUtil.openCallViewByUrl(context, url);
		} else if (url.contains("appAction?act=login")) {
			// storecode and mobile are read from the query by MyUtils.getValueByName and passed to
			// LoginActivity marked as coming from h5.
			String storecode = MyUtils.getValueByName(url, "storecode");
			String mobile = MyUtils.getValueByName(url, "mobile");
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("from", "h5");
			intent.putExtra("storecode", storecode);
			intent.putExtra("mobile", mobile);
			startActivityForResult(intent, LOGIN);
		} else if (url.contains("appAction?act=apppay")) {
			String memberId = MyUtils.getValueByName(url, "memberId");
			String storeId = MyUtils.getValueByName(url, "storeId");
			// Starts payment for the member and store taken from the query; a result arriving
			// under WXPAY_RESULT is handled in onActivityResult.
			IntentFactory.goWXPay(context, memberId, storeId);
		} else {
			// Anything else is reloaded in this WebView so it keeps the Referer header.
			loadUrl(url);
		}
	}

	/**
	 * Back first steps through WebView history; the screen closes only when no history is left.
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			// finish() only schedules closing, so getUrl still reports the current page. Leaving
			// from the register page opens login.
			if (TextUtils.equals(webView.getUrl(),
					"http://shop.example/app/register")) {
				IntentFactory.goLogin();
			}
		}
	}

	private static final int ADD_COMMENT = 100;
	private static final int LOGIN = 102;

	/**
	 * Public so other code can use this request code. onActivityResult reacts only to it and
	 * ignores every other code, including LOGIN.
	 */
	public static final int WXPAY_RESULT = 101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logLzg(BaseWebActivity.class, "onActivityResult");
		switch (requestCode) {
		case WXPAY_RESULT:
			LogUtil.logLzg(BaseWebActivity.class, "WXPAY_RESULT");
			if (resultCode == Activity.RESULT_OK) {
				// cmd and url are the extras set by WXPayActivity.payResult; url is the
				// redirectUrl from the order data.
				int cmd = data.getExtras().getInt("cmd");
				String url = data.getExtras().getString("url");
				LogUtil.logLzg(BaseWebActivity.class, "微信支付结果： " + cmd);
				// 0 means success and loads the redirect page through dealUrl. -1 and -2 only show
				// a toast, and any other code does nothing.
				if (cmd == 0) {
					showToast("支付成功");
					dealUrl(url);
				} else if (cmd == -1) {
					showToast("支付错误");
				} else if (cmd == -2) {
					showToast("支付取消");
				}
			}
			break;

		default:
			break;
		}
	}

	@OnClick(R.id.bt_refresh)
	private void loadAgain(View v) {
		// Refresh restarts the screen with the original url instead of reloading, and finish()
		// removes the failed instance so only the new one stays.
		Intent intent = new Intent(context, BaseWebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 释放WebView */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// clearCache(true) also clears disk files. destroy() comes last, and the WebView must not
		// be used after it.
		if (webView != null) {
			webView.clearCache(true);
			webView.removeAllViews();
			webView.destroy();
		}
	}
}
