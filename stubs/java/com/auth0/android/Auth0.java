// Stand-in for the Auth0 Android SDK's com.auth0.android.Auth0 (account settings), with the members this app calls.
package com.auth0.android;

public class Auth0 {

    private final String clientId;
    private final String domain;
    private boolean oidcConformant;

    public Auth0(String clientId, String domain) {
        this.clientId = clientId;
        this.domain = domain;
    }

    /** setOIDCConformant */
    public void a(boolean oidcConformant) {
        this.oidcConformant = oidcConformant;
    }

    @Override
    public String toString() {
        return "Auth0{clientId=" + clientId + ", domain=" + domain + ", oidc=" + oidcConformant + "}";
    }
}
