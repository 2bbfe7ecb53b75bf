// Stand-in for the Auth0 Android SDK's credentials class (com.auth0.android.result.Credentials),
// under the name this app calls it.
package com.auth0.android.d;

public class a_2 {

    private final String accessToken;
    private final String refreshToken;

    public a_2(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /** getRefreshToken */
    public String b() {
        return refreshToken;
    }

    /** getAccessToken */
    public String c() {
        return accessToken;
    }
}
