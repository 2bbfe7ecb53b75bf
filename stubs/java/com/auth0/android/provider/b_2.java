// Stand-in for the Auth0 Android SDK's login callback (com.auth0.android.provider.AuthCallback),
// under the name this app calls it.
package com.auth0.android.provider;

import com.auth0.android.authentication.AuthenticationException;

public interface b_2 {

    /** onSuccess */
    void a(com.auth0.android.d.a_2 credentials);

    /** onFailure */
    void a(AuthenticationException error);
}
