/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth, left out of the build).
 * signOut() signs the local account out (see the GoogleSignIn stand-in); the sign-in intent names no Google activity:
 * it carries the local account, so that, given back as the sign-in screen's result, it signs that account in again.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(activity.getPackageName())
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignIn.accountName(activity));
    }

    public Task<Void> signOut() {
        GoogleSignIn.state(activity).edit().putBoolean(GoogleSignIn.SIGNED_OUT_KEY, true).apply();
        return Tasks.forResult(null);
    }
}
