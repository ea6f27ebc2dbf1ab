/*
 * Stand-in for com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
 * (google-api-client-android, left out of the build): a GoogleAuthIOException that the user can resolve by starting
 * getIntent() (an account-consent screen in the real library).
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthIOException extends GoogleAuthIOException {

    private final Intent intent;

    public UserRecoverableAuthIOException(Exception wrapped, Intent intent) {
        super(wrapped);
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
