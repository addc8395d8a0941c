package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebView;

/**
 * This OnClickListener navigates the given WebView back one page.
 */
final class BackNavigationListener implements View.OnClickListener {

    private final WebView webView;

    BackNavigationListener(AdView ad, WebView webView) {
        this.webView = webView;
    }

    public final void onClick(View view) {
        AdView.log.debug("onClick(done)");
        // Goes back one entry in this WebView's history; the AdView argument is not kept.
        this.webView.goBack();
    }
}
