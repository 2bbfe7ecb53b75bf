// Stand-in for the Auth0 Android SDK's credentials class (com.auth0.android.result.Credentials).
package com.auth0.android.result;

public class Credentials {

    private final String accessToken;
    private final String refreshToken;

    /**
     * Real Credentials also carry ID token and expiry.
     */
    public Credentials(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
