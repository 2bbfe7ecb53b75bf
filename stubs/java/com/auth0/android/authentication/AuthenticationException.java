// Stand-in for the Auth0 Android SDK's com.auth0.android.authentication.AuthenticationException.
package com.auth0.android.authentication;

/**
 * An unchecked exception whose description is the message it was given.
 */
public class AuthenticationException extends RuntimeException {

    private final String description;

    public AuthenticationException(String description) {
        super(description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
