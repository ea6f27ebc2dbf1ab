// Stand-in for the DS Photo Editor SDK's featured-apps web client (not served): dismisses the loading dialog once
// the page has loaded.
package app.editor.sdk.web;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmenia.sdk.activity.IxmeNiaAppsActivity;

public class AppsWebViewClient extends WebViewClient {
    private final IxmeNiaAppsActivity activity;

    public AppsWebViewClient(IxmeNiaAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ProgressDialog dialog = IxmeNiaAppsActivity.getProgressDialog(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
