/*
 * Lazily created process-wide holder that builds web views. Each createWebView call makes a new
 * ANWebViewImpl for the given context and callback, runs its create step and returns it, keeping
 * only the latest one in a field.
 */
package com.pelnonor.sing.ui.webview;

import android.content.Context;

import com.pelnonor.sing.utils.LogUtils;

public class BaseWebView {
	private static final String TAG = "BaseWebView";
	private static BaseWebView instance;
	private ANWebViewImpl webView;

	private BaseWebView() {
	}

	public static BaseWebView getInstance() {
		if (instance == null) {
			instance = new BaseWebView();
		}
		return instance;
	}

	public ANWebViewApi createWebView(Context context, WebViewCallback callbackImp) {
		LogUtils.log(TAG,"用android web kit内核");
		webView = new ANWebViewImpl(context, callbackImp);
		webView.create();
		return webView;
	}


	private boolean isEnabled() {
		return false;
	}
}
