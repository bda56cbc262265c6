package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomWebChromeClient;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.Utils;

public class FreeFlowClients {

	private Context mContext;

	private ProgressBar progressBar;

	private FreeFlowListener freeFlowListener;

	private WebView webView;
	

	/**
	 * Pushes each progress value to the bar and hides it at 100 or above; it never shows the bar
	 * again.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			if (progressBar != null) {
				progressBar.setProgress(newProgress);

				if (newProgress >= 100)
					progressBar.setVisibility(View.INVISIBLE);
			}

		}
	};

	public FreeFlowClients(WebView wv, ProgressBar hProgress_Spinner,
			boolean shouldUseCustomChromeClient,
			boolean shouldUseCustomWebClient,
			FreeFlowListener freeFlowListener, Context mContext, Window window,String date) {

		this.webView = wv;
		this.mContext = mContext;
		this.progressBar = hProgress_Spinner;
		this.freeFlowListener = freeFlowListener;

		// The local client is installed when Utils.setHardWareFlags(window) returns true,
		// otherwise CustomWebChromeClient.
		if (shouldUseCustomChromeClient && window != null && wv != null && chromeClient != null) {
			if (Utils.setHardWareFlags(window))
				wv.setWebChromeClient(chromeClient);
			else
				wv.setWebChromeClient(new CustomWebChromeClient(wv, mContext));

		}

		if (shouldUseCustomWebClient && wv != null) {

			// This flag is true only when PapyrusConst.DEVICE_API_LEVEL is below Honeycomb.
			wv.setWebViewClient(new CustomWebClient(mContext, PapyrusConst.DEVICE_API_LEVEL < Build.VERSION_CODES.HONEYCOMB, date,

			new CustomWebClient.WebClientListener() {

				@Override
				public void onCustomPageFinished(WebView webview, String url) {

					if (freeFlowListener != null) {
						freeFlowListener.onPageFinishLoading(webview, url);
					}
				}

				@Override
				public boolean onCustomOverrideUrl(WebView webview, String url) {
					if (url != null && url.startsWith("papertrell://")
							&& freeFlowListener != null) {
						freeFlowListener.onOverrideUrl(url);
						return true;
					}
					return false;
				}

				@Override
				public String getContextName() {

					if (freeFlowListener != null) {
						return freeFlowListener.getContextName();
					}
					return null;
				}

				@Override
				public WebView getWebView() {
					
					return webView;
				}

				@Override
				public String getInternalLink() {
					if (freeFlowListener != null) {
						// The listener is passed to its own method as the argument.
						return freeFlowListener
								.getInternalLink(freeFlowListener);
					}
					return null;
				}
			}));
		}

	}

	interface FreeFlowListener {
		void onOverrideUrl(String url);

		void onPageFinishLoading(WebView view, String url);

		String getContextName();

		String getInternalLink(FreeFlowListener listener);
	}
}
