/*
 * On click, stops the given WebView's current load and then runs the script onBrowserDone()
 * through BridgeLib; the AdView argument is not kept.
 */
package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebView;

final class BrowserDoneListener implements View.OnClickListener {

    private final WebView webView;

    BrowserDoneListener(AdView ad, WebView webView) {
        this.webView = webView;
    }

    public final void onClick(View view) {
        AdView.log.debug("onClick(done)");
        this.webView.stopLoading();
        BridgeLib.clientExecJavascript("onBrowserDone()");
    }
}
