/*
 * Loads one page into a WebView, picked by an int extra: the bundled FAQ asset when the extra
 * equals the FAQ button's id, or, for the literal 8347223, a URL passed in a second extra, loaded
 * with JavaScript on and a client that keeps links in the view. Missing extras or any other value
 * leave the page blank and the title unset.
 */
package com.priratix.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priratix.rewardabletv.R;

/**
 * A View Class that shows all the pages using the web view within the application.
 *
 */
public class WebViewActivity extends BaseTopBarActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_read_support);

        WebView supportWebView = (WebView)findViewById(R.id.read_support_webview);

        if(getIntent() != null && getIntent().getExtras() != null){
            // An absent key yields 0, which reaches the default case and loads nothing.
            int pageType = getIntent().getExtras().getInt("EXTRA_WEB_VIEW_PAGE_TYPE", 0);

            switch (pageType){
                case R.id.support_faq_button:
                    showTopBarTitle(getString(R.string.support_faq_title));
                    supportWebView.loadUrl("file:///android_asset/FAQ.html");
                    break;
                case 8347223:
                    String url = getIntent().getExtras().getString("EXTRA_WEB_VIEW_URL");

                    showTopBarTitle(getString(R.string.task_overview_title));

                    // A null URL still sets the title but loads no page.
                    if (url != null) {
                        supportWebView.getSettings().setJavaScriptEnabled(true);
                        supportWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Links starting with "market" go to another activity through
                                // ACTION_VIEW and this one closes; if no activity handles them,
                                // the view loads them itself.
                                if (url.startsWith("market")) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        finish();
                                    } catch (ActivityNotFoundException exception) {
                                        view.loadUrl(url);
                                    }
                                }
                                else {
                                    view.loadUrl(url);
                                }

                                // Returning true after loading by hand keeps every navigation
                                // inside this WebView.
                                return true;
                            }
                        });
                        supportWebView.loadUrl(url);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
