/*
 * Stand-in for com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException
 * (google-api-client-android, left out of the build): an IOException wrapping the reason why no token could be had.
 * The real one wraps a GoogleAuthException (play-services-auth); this one wraps any exception.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class GoogleAuthIOException extends IOException {

    public GoogleAuthIOException(Exception wrapped) {
        super(wrapped);
    }
}
