/*
 * Tests WebViewActivity for two page types, chosen by EXTRA_WEB_VIEW_PAGE_TYPE. The FAQ button's
 * view id shows a bundled asset under the FAQ title. The other page type loads EXTRA_WEB_VIEW_URL
 * with JavaScript enabled. Its WebViewClient keeps web links in the view and hands a market link
 * to another activity, finishing the screen.
 */
package com.priratix.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends TestUtil {

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String title(WebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.topbar_title_text_view)).getText().toString();
    }

    @Test
    public void faqPageShowsAsset() throws Exception {
        WebViewActivity activity = open(new Intent().putExtra("EXTRA_WEB_VIEW_PAGE_TYPE", R.id.support_faq_button));
        assertEquals("FAQ", title(activity));
        WebView webView = activity.findViewById(R.id.read_support_webview);
        assertEquals("file:///android_asset/FAQ.html", shadowOf(webView).getLastLoadedUrl());
        // read returns -1 only at the end of the stream, so a result of 0 or more shows the asset
        // has at least one byte.
        try (InputStream page = activity.getAssets().open("FAQ.html")) {
            assertTrue(page.read() >= 0);
        }
    }

    @Test
    public void examplePageLoadsUrlAndHandsOffStoreLinks() throws Exception {
        String url = "https://www.example.com/examples/cereal?user=u1";
        // With this page type the title is Task Overview and the URL extra is loaded.
        WebViewActivity activity = open(new Intent().putExtra("EXTRA_WEB_VIEW_PAGE_TYPE", 8347223).putExtra("EXTRA_WEB_VIEW_URL", url));
        assertEquals("Task Overview", title(activity));
        WebView webView = activity.findViewById(R.id.read_support_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Calling the client directly stands in for the user following a link; a web link loads in
        // the same view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/next");
        assertEquals("https://www.example.com/next", shadow.getLastLoadedUrl());
        // A market link starts an activity with that URI and finishes this screen.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
