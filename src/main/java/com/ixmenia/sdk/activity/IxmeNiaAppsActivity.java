package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.editor.sdk.Layouts;
import app.editor.sdk.Strings;
import app.editor.sdk.ViewIds;
import app.editor.sdk.util.DialogUtils;
import app.editor.sdk.web.AppsWebViewClient;

public class IxmeNiaAppsActivity extends Activity {
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_ds_photo_editor_featured_apps);

        this.progressDialog = DialogUtils.createProgressDialog(
                this,
                getString(Strings.ds_photo_editor_loading_indicator_loading),
                0,
                false);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        final WebView webView = findViewById(ViewIds.ds_photo_editor_apps_web_view);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new AppsWebViewClient(this));
        webView.loadUrl("https://www.sdk-vendor.example/featured-apps");
    }

    public void onAppsBackClick(final View view) {
        if (view.getId() == ViewIds.ds_photo_editor_apps_top_button_back) {
            onBackPressed();
        }
    }

    // Gives the web view client access to the loading dialog
    public static ProgressDialog getProgressDialog(IxmeNiaAppsActivity activity) {
        return activity.progressDialog;
    }
}
