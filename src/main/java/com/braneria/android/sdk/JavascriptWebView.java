/*
 * A WebView that runs javascript: URLs only once any page load in progress has finished, using a
 * PageLoadWaitClient kept installed as its real client.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavascriptWebView extends WebView {

    private static Log log = new Log(JavascriptWebView.class, 6);
    
    private PageLoadWaitClient pageClient = new PageLoadWaitClient(this);

    public JavascriptWebView(Context context) {
        this(context, null);
    }

    private JavascriptWebView(Context context, AttributeSet attrs) {
        super(context, null);
        // Installed through super because the overridden setWebViewClient only sets the delegate.
        super.setWebViewClient(this.pageClient);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.pageClient.setDelegate(client);
    }

    /**
     * Synchronized so concurrent callers run one at a time; an interrupted wait is logged and the
     * script is loaded anyway.
     */
    public final synchronized void loadJavascript(String js) {
        try {
            this.pageClient.waitForPageLoad();
        } catch (InterruptedException e) {
            log.warn("Interrupted while waiting on page load.  Continuing with next load.");
        }
        loadUrl("javascript:" + js);
    }
}
