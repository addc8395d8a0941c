/*
 * Decides a banner's load outcome from WebView callbacks: a received error or any resource URL
 * containing blank.gif marks the load failed, and onPageFinished then reports onAdFailed and
 * resets the flag, otherwise onAdLoaded.
 */
package com.braneria.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BannerWebViewClient extends WebViewClient {

    private BannerView banner;
    /**
     * Set by onLoadResource or onReceivedError during a load; read and cleared only in
     * onPageFinished.
     */
    private boolean loadFailed = false;

    BannerWebViewClient(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        banner.context.startActivity(i);
        // Returning true keeps the WebView from loading the URL itself, since an ACTION_VIEW
        // activity handles it instead.
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // An error or a blank.gif load during the page decides the outcome here; the flag is then
        // cleared.
        if (loadFailed) {
            banner.onAdFailed();
            loadFailed = false;
        } else {
            banner.onAdLoaded();
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (url.contains("blank.gif")) {
            loadFailed = true;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadFailed = true;
    }
}
