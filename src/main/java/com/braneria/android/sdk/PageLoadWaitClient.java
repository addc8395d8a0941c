/*
 * Tracks whether the WebView is mid-load with a semaphore and passes every other WebViewClient
 * callback on to an optional delegate. onPageStarted empties the semaphore and onPageFinished adds
 * a permit, so waitForPageLoad blocks from the start of a load until it finishes. Each override
 * forwards to the delegate when one is set, and otherwise falls back to the default WebViewClient
 * behaviour. The JavascriptWebView constructor argument is not stored.
 */
package com.braneria.android.sdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.Semaphore;

final class PageLoadWaitClient extends WebViewClient {

    /**
     * Starts with one permit, so a wait before any page has started returns at once.
     */
    private Semaphore pageLoadSemaphore;

    private WebViewClient delegate;

    PageLoadWaitClient(JavascriptWebView webView) {
        this.pageLoadSemaphore = new Semaphore(1);
    }

    /**
     * Takes a permit and gives it straight back, so any number of waiters can pass once a permit
     * exists; with zero permits it blocks until onPageFinished releases one.
     */
    final void waitForPageLoad() throws InterruptedException {
        this.pageLoadSemaphore.acquire();
        this.pageLoadSemaphore.release();
    }

    /**
     * Not synchronized; passing null restores the default WebViewClient behaviour for every
     * callback.
     */
    final void setDelegate(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // drainPermits drops all permits to zero whatever their count, e.g. 2 after two finishes
        // with no start in between, so later waits block until this load finishes.
        this.pageLoadSemaphore.drainPermits();
        if (this.delegate != null) {
            this.delegate.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Released before the delegate runs, so waiters are freed even if the delegate's callback
        // throws.
        this.pageLoadSemaphore.release();
        if (this.delegate != null) {
            this.delegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Callbacks that return a value return the delegate's decision when one is set.
        if (this.delegate != null) {
            return this.delegate.shouldOverrideUrlLoading(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (this.delegate != null) {
            this.delegate.onLoadResource(view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (this.delegate != null) {
            this.delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.delegate != null) {
            this.delegate.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (this.delegate != null) {
            this.delegate.onFormResubmission(view, dontResend, resend);
        } else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (this.delegate != null) {
            this.delegate.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (this.delegate != null) {
            this.delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (this.delegate != null) {
            return this.delegate.shouldOverrideKeyEvent(view, event);
        } else {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    @Override
    public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (this.delegate != null) {
            this.delegate.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (this.delegate != null) {
            this.delegate.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }
}
