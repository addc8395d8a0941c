// Stand-in for the braneria ad SDK's banner (the real SDK can't be had here).
package com.braneria.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner: the banner page in a JavascriptWebView whose client, BannerWebViewClient, reports
 * whether it loaded. Hidden until then; a failure is handed back to the listener.
 */
public class BannerView extends FrameLayout {

    public interface Listener {
        void onAdLoaded(BannerView banner);

        void onAdFailed(BannerView banner);
    }

    final Context context;
    private final Listener listener;

    public BannerView(Context context, String url, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setVisibility(INVISIBLE);
        JavascriptWebView webView = new JavascriptWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BannerWebViewClient(this));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    void onAdLoaded() {
        setVisibility(VISIBLE);
        listener.onAdLoaded(this);
    }

    void onAdFailed() {
        listener.onAdFailed(this);
    }
}
