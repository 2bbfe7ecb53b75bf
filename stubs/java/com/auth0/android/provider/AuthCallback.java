// Stand-in for the Auth0 Android SDK's login callback (com.auth0.android.provider.AuthCallback).
package com.auth0.android.provider;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

public interface AuthCallback {

    void onSuccess(Credentials credentials);

    void onFailure(AuthenticationException error);
}
