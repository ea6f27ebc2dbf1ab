/*
 * Shows a featured-apps web page inside a WebView, with a spinner dialog displayed while it loads.
 * onCreate creates and shows the dialog before the page load starts. The activity is handed to
 * AppsWebViewClient, and the static getProgressDialog accessor exposes that same dialog to it.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.editor.core.R;
import app.editor.sdk.util.DialogUtils;
import app.editor.sdk.web.AppsWebViewClient;

public class IxmeNiaAppsActivity extends Activity {
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ds_photo_editor_featured_apps);

        // The dialog is shown before loadUrl is called, so it is already visible when the client
        // first sees the page load.
        this.progressDialog = DialogUtils.createProgressDialog(
                this,
                getString(R.string.ds_photo_editor_loading_indicator_loading),
                ProgressDialog.STYLE_SPINNER,
                false);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        final WebView webView = findViewById(R.id.ds_photo_editor_apps_web_view);

        final WebSettings webSettings = webView.getSettings();
        // Overview mode together with a wide viewport zooms the page out to fit the screen width;
        // JavaScript is enabled for the remote page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new AppsWebViewClient(this));
        webView.loadUrl("https://www.sdk-vendor.example/featured-apps");
    }

    /**
     * Handler that takes the clicked View; it acts only when that view is the top back button, and
     * then behaves like the system back key.
     */
    public void onAppsBackClick(final View view) {
        if (view.getId() == R.id.ds_photo_editor_apps_top_button_back) {
            onBackPressed();
        }
    }

    // Gives the web view client access to the loading dialog
    public static ProgressDialog getProgressDialog(IxmeNiaAppsActivity activity) {
        return activity.progressDialog;
    }
}
