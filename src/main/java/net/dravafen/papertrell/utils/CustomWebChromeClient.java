package net.dravafen.papertrell.utils;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client for web content where hardware acceleration could not be set.
 */
public class CustomWebChromeClient extends WebChromeClient {

	public CustomWebChromeClient(WebView webView, Context context) {
	}
}
