// Stand-in for the Auth0 Android SDK's com.auth0.android.provider.WebAuthProvider (hosted login).
// No browser is opened: start() completes the login on the main thread with freshly made tokens.
package com.auth0.android.provider;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.auth0.android.Auth0;
import com.auth0.android.result.Credentials;

import java.util.Map;
import java.util.UUID;

public class WebAuthProvider {

    public static Builder init(Auth0 account) {
        return new Builder(account);
    }

    public static class Builder {
        private final Auth0 account;
        private Map<String, Object> parameters;
        private String scope;
        private String scheme;
        private String audience;

        Builder(Auth0 account) {
            this.account = account;
        }

        public Builder withParameters(Map<String, Object> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder withScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder withScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder withAudience(String audience) {
            this.audience = audience;
            return this;
        }

        /**
         * The builder settings are only logged; the real provider sends them in the authorize
         * request.
         */
        public void start(Activity activity, final AuthCallback callback) {
            Log.d("WebAuthProvider", "login " + account + " scope=" + scope + " scheme=" + scheme
                    + " audience=" + audience + " parameters=" + parameters);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new Credentials(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
                }
            });
        }
    }
}
