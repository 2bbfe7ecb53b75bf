package com.priratix.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priratix.network.UpdateService;
import com.priratix.network.AnswerResultReceiver;
import com.priratix.rewardabletv.R;

public class TwitterAuthDialog extends Dialog {

    private AnswerResultReceiver receiver;
    private Activity activity;

    private WebView webView;
    private FrameLayout webContainer;
    private ProgressDialog pageProgress;
    private ProgressDialog authProgress;

    public TwitterAuthDialog(Activity activity,
                             AnswerResultReceiver receiver,
                             String authUrl) {
        // The translucent no-title theme lets the dialog cover the screen without a title bar.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.receiver = receiver;

        pageProgress = new ProgressDialog(getContext());
        pageProgress.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        pageProgress.setMessage(activity.getString(R.string.loading));

        // The content view must be set before the findViewById calls, which would otherwise return
        // null, and the layout has to contain both ids.
        setContentView(R.layout.alert_dialog_twitter_web_view);
        webContainer = (FrameLayout) findViewById(R.id.twitter_web_view_content);

        LinearLayout content = (LinearLayout) this.findViewById(R.id.twitter_web_view_container);

        authProgress = new ProgressDialog(activity);
        setupWebView(activity, content, authUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Activity activity, LinearLayout content, String authUrl) {
        // The WebView is created in code with the activity as context and appended to the
        // container; loading begins at loadUrl, before the view is attached.
        webView = new WebView(activity);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(authUrl);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(webView);
    }

    @Override
    protected void onStop() {
        // Dismissed here so the progress dialog does not stay on screen after this dialog stops.
        if(authProgress != null && authProgress.isShowing()) {
            authProgress.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (authProgress != null && authProgress.isShowing()) {
            authProgress.dismiss();
        }
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // parseUrlParams merges query and fragment parameters, so denied is found in either
            // part.
            Bundle parameters = TwitterManager.getInstance().parseUrlParams(url);

            String deniedError = parameters.getString("denied");
            if(deniedError == null && url.startsWith("oauth://twitterPost")) {
                startUpdateService(Uri.parse(url));
                TwitterAuthDialog.this.dismiss();
            } else {
                if (authProgress != null && authProgress.isShowing()) {
                    authProgress.dismiss();
                }
                // Returning true below stops the WebView from handling the URL itself, so this
                // explicit load is what moves navigation forward.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("Twitter-WebView", "Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            // Shown on every page start, so a redirect chain shows and hides it once per page.
            pageProgress.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageProgress.dismiss();
            // The container turns transparent and the WebView visible after a page finishes
            // loading.
            webContainer.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void startUpdateService(Uri authUri) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, activity, UpdateService.class);
        // The extra keys and request code 3005 must match what UpdateService reads from the
        // intent.
        intent.putExtra("extra_receiver", receiver);
        intent.putExtra("request_code", 3005);
        intent.putExtra("EXTRA_URI", authUri);
        activity.startService(intent);
    }
}
