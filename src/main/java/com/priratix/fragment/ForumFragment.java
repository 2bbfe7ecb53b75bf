/*
 * Shows the forum web page in a WebView for logged-in users and a login button for everyone else,
 * under the balance top bar inherited from BalanceFragment. updateForumView chooses between the
 * two states and is rerun when the login status broadcast arrives, after cookies and cache are
 * cleared, and when the login activity returns success. A first-time overlay covers the page until
 * the continue button records completion in PreferenceStore. A custom WebViewClient hands links to
 * other hosts to an ACTION_VIEW intent and shows a loading overlay for page loads not started by
 * an in-page forum link.
 */
package com.priratix.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratix.activity.MainActivity;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.PreferenceStore;
import com.priratix.util.JsBridge;

public class ForumFragment extends BalanceFragment implements FragmentCallback {
    private static final String FORUM_URL = "https://forum.example/";
    WebView webView;
    Button loginButton;
    RelativeLayout loadingLayout;
    TextView loadingMessage;
    RelativeLayout firstTimeUseLayout;
    Button continueButton;

    /**
     * Active for the view's lifetime, from onActivityCreated to onDestroyView; cookies are wiped
     * before the view is rebuilt so the new login state starts without the previous session's
     * cookies.
     */
    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.priratix.LOGIN_STATUS_CHANGED")) {
                clearCookies();
                updateForumView();
            }
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stored before the overlay is hidden so updateForumView and onPageStarted treat
            // first-time use as done from now on.
            PreferenceStore.setFirstTimeUseComplete(getActivity());
            firstTimeUseLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBaseAttached(BalanceFragment fragment) {
    }

    @Override
    public void onBaseDetached(BalanceFragment fragment) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forum2, container, false);

        firstTimeUseLayout = (RelativeLayout) view.findViewById(R.id.first_time_use_layout);
        continueButton = (Button) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(continueClickListener);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        loadingMessage = (TextView) view.findViewById(R.id.loading_message);
        webView = (WebView) view.findViewById(R.id.web_view);
        loginButton = (Button) view.findViewById(R.id.login_button);

        // Needs the login button, the first-time overlay and the web view found above.
        updateForumView();

        return view;
    }

    public boolean goBackIfPossible() {
        // Returns true when the WebView used the back step within its own history, false when it
        // is on its first page.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void openLogin() {
        ((MainActivity) getActivity()).startLogin();
    }

    private void updateForumView() {
        // Each call reapplies the client and JavaScript settings and reloads FORUM_URL, so
        // repeated calls restart the page from the forum's start address.
        if (ParseUserProxy.isUserLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            if (!PreferenceStore.isFirstTimeUseComplete(getActivity())) {
                //First time use
                firstTimeUseLayout.setVisibility(View.VISIBLE);
            } else {
                firstTimeUseLayout.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(forumWebViewClient);
            webView.loadUrl(FORUM_URL);
            // Exposes JsBridge to page scripts under the name Android.
            webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");
        } else {
            firstTimeUseLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            // A new listener replaces the previous one each time the logged-out state is applied.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLogin();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(getString(R.string.forum_fragment_title));
        updateBalance();

        // Registered here rather than in onStart, so it keeps receiving while the fragment is
        // stopped as long as its view exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.priratix.LOGIN_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginStatusReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginStatusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8564 is the login request code
        if (resultCode == Activity.RESULT_OK && requestCode == 8564) {
            // Only a successful result with that code rebuilds the view; a cancelled login leaves
            // the login button in place.
            Logger.d("ForumFragment - Login success");
            updateForumView();
        }
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop the cookie calls are synchronous and take no callback; from Lollipop on
        // they run asynchronously and report a Boolean result to callbacks that only log it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeSessionCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object cookiesExpired) {
                    logResult((Boolean) cookiesExpired);
                }

                public void logResult(Boolean cookiesExpired) {
                    Logger.d("ForumFragment - removeSessionCookies: " + cookiesExpired);
                }
            });
            cookieManager.removeAllCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object cookiesRemoved) {
                    logResult((Boolean) cookiesRemoved);
                }

                public void logResult(Boolean cookiesRemoved) {
                    Logger.d("ForumFragment - removeAllCookies: " + cookiesRemoved);
                }
            });
        }
        // Passing true also removes cached files on disk, not only the memory cache.
        webView.clearCache(true);
    }

    private void showLoading(String message) {
        loadingMessage.setText(message);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private WebViewClient forumWebViewClient = new WebViewClient() {
        // Set for a same-host link just before its page starts and cleared in onPageStarted, so it
        // affects only the next page start.
        boolean urlOverridden = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Other sites open in the browser, so no page but the forum's sees the "Android" bridge.
            if (!Uri.parse(FORUM_URL).getHost().equals(Uri.parse(url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ex) {
                    Logger.e(ex);
                }
                return true;
            }
            // Returning false lets the WebView load the forum link itself.
            urlOverridden = true;
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The loading overlay appears for loads that did not pass through
            // shouldOverrideUrlLoading, such as the loadUrl in updateForumView, and never while
            // first-time use is still pending.
            if (ParseUserProxy.isUserLoggedIn() && !urlOverridden && PreferenceStore.isFirstTimeUseComplete(getActivity())) {
                showLoading(getString(R.string.loading_forum_message));
            }
            urlOverridden = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the overlay on every finished page, whether or not it was shown.
            hideLoading();
        }
    };
}
