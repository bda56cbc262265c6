/*
 * Drives FreeFlowClients through the chrome and web clients it installs on a WebView, and records
 * the listener calls in order. Progress below 100 keeps the bar visible at that value, and 100
 * hides it. A papertrell link is taken over and passed to onOverrideUrl, while an https link is
 * left to the WebView. onPageFinished reaches onPageFinishLoading.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FreeFlowClients on a WebView: the progress bar, papertrell links and the page's finish.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeFlowClientsTest {

	@Test
	public void progressLinksAndPageFinishReachTheirTargets() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView webView = new WebView(activity);
		ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		final List<String> seen = new ArrayList<String>();
		// Building the object is enough; the test reads both clients back from the WebView's
		// shadow below.
		new FreeFlowClients(webView, progressBar, true, true, new FreeFlowClients.FreeFlowListener() {

			@Override
			public void onOverrideUrl(String url) {
				seen.add("override " + url);
			}

			@Override
			public void onPageFinishLoading(WebView view, String url) {
				seen.add("finished " + url);
			}

			@Override
			public String getContextName() {
				return null;
			}

			@Override
			public String getInternalLink(FreeFlowClients.FreeFlowListener listener) {
				return null;
			}
		}, activity, activity.getWindow(), "");

		// The chrome client is called directly, so no page load is needed to see progress reach
		// the bar.
		WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();
		chromeClient.onProgressChanged(webView, 40);
		assertEquals(40, progressBar.getProgress());
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		chromeClient.onProgressChanged(webView, 100);
		// INVISIBLE rather than GONE, so the bar keeps its place in the layout once loading ends.
		assertEquals(View.INVISIBLE, progressBar.getVisibility());

		WebViewClient webClient = shadowOf(webView).getWebViewClient();
		assertTrue(webClient.shouldOverrideUrlLoading(webView, "papertrell://MA10/ab-12-cd"));
		assertFalse(webClient.shouldOverrideUrlLoading(webView, "https://example.org/page"));
		webClient.onPageFinished(webView, "file:///book/page.html");
		// The https link added no entry, so only the papertrell override and the finish are
		// recorded, in call order.
		assertEquals(Arrays.asList("override papertrell://MA10/ab-12-cd", "finished file:///book/page.html"), seen);
	}
}
