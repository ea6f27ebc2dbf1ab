/*
 * Stand-in for com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
 * (google-api-client-android, which the build leaves out). There is no Google token service: the credential holds the
 * selected account and its OAuth 2.0 scope, and lets a request through only once an account is selected (otherwise
 * the request fails with GoogleAuthIOException, as the real one does when it cannot get a token). It sends no
 * Authorization header; the local Drive stand-in server (stubs.drive.DriveServer) asks for none.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    final String scope;
    private Account selectedAccount;

    public GoogleAccountCredential(Context context, String scope) {
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, "oauth2: " + String.join(" ", scopes));
    }

    public final GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.setInterceptor(r -> {
            if (selectedAccount == null) {
                throw new GoogleAuthIOException(new IllegalStateException("No account selected for " + scope));
            }
        });
    }
}
