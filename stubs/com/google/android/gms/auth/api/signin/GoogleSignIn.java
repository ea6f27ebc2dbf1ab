/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, which the build leaves out).
 * No Google service is asked: one local account is signed in until GoogleSignInClient.signOut(). The sign-in screen
 * answers with the intent that GoogleSignInClient gave it, which carries that account (extra "googleSignInAccount");
 * getSignedInAccountFromIntent signs in only when the intent carries one, and else gives a failed task (as for a
 * cancelled sign-in, which answers with no intent).
 * The account's name is the default SharedPreferences string "google_sign_in_account" (default "user@localhost").
 * Whether it is signed out is kept in the SharedPreferences file "google_sign_in" (boolean "signed_out").
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Default SharedPreferences key holding the local account's name. */
    public static final String ACCOUNT_NAME_KEY = "google_sign_in_account";
    public static final String DEFAULT_ACCOUNT_NAME = "user@localhost";

    /** The sign-in result's extra: the signed-in account's name. */
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    static final String STATE_FILE = "google_sign_in";
    static final String SIGNED_OUT_KEY = "signed_out";

    /** Application context of the last call that had one; getSignedInAccountFromIntent has none of its own. */
    static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        if (state(appContext).getBoolean(SIGNED_OUT_KEY, false)) {
            return null;
        }
        return new GoogleSignInAccount(accountName(appContext));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (name == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        state(appContext).edit().putBoolean(SIGNED_OUT_KEY, false).apply();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    static String accountName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ACCOUNT_NAME_KEY, DEFAULT_ACCOUNT_NAME);
    }

    static SharedPreferences state(Context context) {
        return context.getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }
}
