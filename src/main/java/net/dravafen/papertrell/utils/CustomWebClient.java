package net.dravafen.papertrell.utils;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands a page's finish and its links to a listener, and opens papertrell:// links in the app.
 */
public class CustomWebClient extends WebViewClient {

	private static CustomWebClient instance;

	private WebClientListener listener;

	public CustomWebClient(Context context, boolean isBelowApi11, String date, WebClientListener listener) {
		this.listener = listener;
	}

	public static CustomWebClient getInstance() {
		if (instance == null) {
			instance = new CustomWebClient(null, false, null, null);
		}
		return instance;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (listener != null) {
			listener.onCustomPageFinished(view, url);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true means the listener took the link, and the WebView won't load it.
		return listener != null && listener.onCustomOverrideUrl(view, url);
	}

	/**
	 * Opens "papertrell://" followed by an internal link.
	 */
	public void processUrl(Context context, String url, WebView webView, WebClientListener listener) {
		NavigateToComponent.getInstance().navigateToComponent(context, url.replaceFirst("^papertrell://", ""),
				false, null);
	}

	public interface WebClientListener {
		void onCustomPageFinished(WebView webview, String url);

		boolean onCustomOverrideUrl(WebView webview, String url);

		String getContextName();

		WebView getWebView();

		String getInternalLink();
	}
}
