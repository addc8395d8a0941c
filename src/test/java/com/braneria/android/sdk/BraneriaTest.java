/*
 * Drives BannerView and AdView under Robolectric by calling their WebViewClient callbacks and
 * their JavaScript bridge directly, as a WebView would, then reads the results back through
 * Robolectric shadows. A shared listener appends each banner outcome to outcomes in order, so a
 * test can compare the whole sequence as one string. idle() drains work already queued on the main
 * looper, while Idle.until polls for results that arrive later from other threads.
 */
package com.braneria.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.UrlInterceptRegistry;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.Idle;

/** The braneria banner and full-screen ad, their clients called as a WebView would. */
@RunWith(RobolectricTestRunner.class)
public class BraneriaTest {
    /**
     * Robolectric's WebView shadow only records loadUrl calls and fetches nothing, so no server
     * ever has to answer this URL.
     */
    private static final String PAGE = "http://127.0.0.1:1/braneria/banner.html";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity,
     * taken through create, start and resume by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> outcomes = new ArrayList<String>();
    /**
     * Each callback appends one word, so outcomes.toString() gives a string such as "[failed,
     * loaded, failed]".
     */
    private final BannerView.Listener listener = new BannerView.Listener() {
        public void onAdLoaded(BannerView banner) {
            outcomes.add("loaded");
        }

        public void onAdFailed(BannerView banner) {
            outcomes.add("failed");
        }
    };

    /**
     * The shadow keeps the last URL passed to loadUrl, including javascript: URLs, which is how
     * these tests see the scripts the code runs on a page.
     */
    private static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Runs only the tasks queued on the main looper right now; work posted later from background
     * threads is not covered, which is why Idle.until is used elsewhere.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerFallsBackOnBlankGifOrError() {
        BannerView banner = new BannerView(activity, PAGE, listener);
        WebView view = (WebView) banner.getChildAt(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A blank.gif resource load flags the load, so the next page finish reports "failed"
        // instead of "loaded".
        client.onLoadResource(view, "http://127.0.0.1:1/braneria/blank.gif");
        client.onPageFinished(view, PAGE);
        // The second finish reports "loaded", so the blank.gif flag does not carry past the finish
        // that reported it.
        client.onPageFinished(view, PAGE);
        // A load error makes the next finish report "failed", which gives the third entry of the
        // expected list.
        client.onReceivedError(view, -2, "host lookup", PAGE);
        client.onPageFinished(view, PAGE);
        assertEquals("[failed, loaded, failed]", outcomes.toString());
    }

    @Test
    public void bannerLinkOpensTheBrowser() {
        BannerView banner = new BannerView(activity, PAGE, listener);
        WebView view = (WebView) banner.getChildAt(0);
        String link = "http://127.0.0.1:1/braneria/landing.html";
        // Returning true keeps the banner's own WebView from loading the link; the link is instead
        // started from the activity as an ACTION_VIEW intent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
    }

    @Test
    public void adReportsInterceptedUrlsAndPassesTheWhitelisted() {
        AdView ad = new AdView(activity, "http://127.0.0.1:1/braneria/ad.html");
        WebView page = ad.sdk.bridge.webView;
        BridgeLib script = (BridgeLib) shadowOf(page).getJavascriptInterface("bridge");
        String landing = "http://127.0.0.1:1/track/landing";
        // Setting bridge properties acts as the page script would: the regex registers which URLs
        // are intercepted, and browserUrl loads the in-ad browser.
        script.setProperty("urlInterceptRegex", ".*/track/.*");
        script.setProperty("browserUrl", landing);
        // Both property changes take effect through posted main-looper work, so the queue is
        // drained before the browser is checked.
        idle();
        assertEquals(landing, lastUrl(ad.browser));
        assertEquals(View.VISIBLE, ((View) ad.browser.getParent()).getVisibility());
        // The landing URL matches the pattern but gets no intercepted response, and neither does a
        // URL outside the pattern.
        assertNull(UrlInterceptRegistry.getPluginData(landing, null));
        assertNull(UrlInterceptRegistry.getPluginData("http://127.0.0.1:1/other", null));
        // A matching URL is answered with status 200 and also reported to the page script.
        assertEquals(200, UrlInterceptRegistry.getPluginData("http://127.0.0.1:1/track/it's", null).getStatusCode());
        // The single quote in the URL reaches the page escaped as \', so the quoted javascript:
        // argument stays intact; Idle.until waits because the call arrives asynchronously.
        Idle.until(() -> "javascript:onUrlIntercepted('http://127.0.0.1:1/track/it\\'s')".equals(lastUrl(page)));
    }

    @Test
    public void adButtonsRunTheirScripts() {
        AdView ad = new AdView(activity, "http://127.0.0.1:1/braneria/ad.html");
        WebView page = ad.sdk.bridge.webView;
        // The browser's parent holds the button bar at index 0; in that bar, child 0 runs
        // onBrowserDone() and child 1 steps the browser back.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ad.browser.getParent()).getChildAt(0);
        bar.getChildAt(0).performClick();
        Idle.until(() -> "javascript:onBrowserDone()".equals(lastUrl(page)));

        // With two history entries, one back click calls goBack once and leaves the first entry
        // current.
        shadowOf(ad.browser).pushEntryToHistory("http://127.0.0.1:1/a");
        shadowOf(ad.browser).pushEntryToHistory("http://127.0.0.1:1/b");
        bar.getChildAt(1).performClick();
        assertEquals(1, shadowOf(ad.browser).getGoBackInvocations());
        assertEquals("http://127.0.0.1:1/a", ad.browser.getOriginalUrl());

        ((BridgeLib) shadowOf(page).getJavascriptInterface("bridge")).setProperty("button.Close", "closeAd()");
        idle();
        ViewGroup scriptButtons = (ViewGroup) ad.getChildAt(1);
        scriptButtons.getChildAt(0).performClick();
        Idle.until(() -> "javascript:closeAd()".equals(lastUrl(page)));
    }

    @Test
    public void adClickScriptWaitsForThePageLoad() throws Exception {
        AdView ad = new AdView(activity, "http://127.0.0.1:1/braneria/ad.html");
        WebView page = ad.sdk.bridge.webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        // While the page counts as loading, a click on it is held: after 300 ms onAdClick() has
        // still not run, and it runs only once onPageFinished arrives.
        client.onPageStarted(page, lastUrl(page), null);
        page.performClick();
        Thread.sleep(300);
        assertNotEquals("javascript:onAdClick()", lastUrl(page));
        client.onPageFinished(page, lastUrl(page));
        Idle.until(() -> "javascript:onAdClick()".equals(lastUrl(page)));
    }
}
