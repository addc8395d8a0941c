// Stand-in for the braneria ad SDK's full-screen ad (the real SDK can't be had here).
package com.braneria.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.UrlInterceptRegistry;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The full-screen ad: the ad's page in the bridge's web view (a click on it goes to the script's
 * onAdClick()), a bar of the buttons the script names, and the in-app browser over them. The
 * script drives it through bridge properties: "urlInterceptRegex" (browser urls reported to it),
 * "button.&lt;label&gt;" (a button running the value as script), "browserUrl" (opens that url,
 * whitelisted, in the browser; empty closes it) and "closed" ("true" removes the ad).
 */
public class AdView extends FrameLayout implements PropertyListener {

    static Log log = new Log(AdView.class, 3);

    private static final String BUTTON = "button.";

    final GSSDKImpl sdk;
    final WebView browser;
    private final InterceptWebViewClient browserClient;
    private final LinearLayout browserPanel;
    private final LinearLayout buttonBar;

    public AdView(Context context, String adUrl) {
        super(context);
        sdk = new GSSDKImpl(context);
        JavascriptWebView adPage = sdk.bridge.webView;
        adPage.setOnClickListener(new AdViewClickListener(this));
        addView(adPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buttonBar = new LinearLayout(context);
        addView(buttonBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        browser = new WebView(context);
        browser.getSettings().setJavaScriptEnabled(true);
        browserClient = new InterceptWebViewClient(sdk);
        browser.setWebViewClient(browserClient);
        UrlInterceptRegistry.registerHandler(browserClient);
        LinearLayout browserBar = new LinearLayout(context);
        browserBar.addView(button("Done", new BrowserDoneListener(this, browser)));
        browserBar.addView(button("Back", new BackNavigationListener(this, browser)));
        browserPanel = new LinearLayout(context);
        browserPanel.setOrientation(LinearLayout.VERTICAL);
        browserPanel.setBackgroundColor(Color.WHITE);
        browserPanel.setVisibility(GONE);
        browserPanel.addView(browserBar);
        browserPanel.addView(browser, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(browserPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        sdk.bridge.registerPropertyListener(this);
        adPage.loadUrl(adUrl);
    }

    void handleClick() {
        log.debug("handleClick()");
        sdk.bridge.execJavascript(0, "onAdClick()");
    }

    public void propertyChanged(String name) {
        String value = sdk.bridge.getProperty(name);
        if (name.startsWith(BUTTON) && value != null) {
            String label = name.substring(BUTTON.length());
            buttonBar.addView(button(label, new JavascriptClickListener(this, label, value)));
        } else if ("browserUrl".equals(name)) {
            if (value == null || value.length() == 0) {
                browserPanel.setVisibility(GONE);
            } else {
                browserClient.clearWhitelist();
                browserClient.whitelistUrl(value);
                browser.loadUrl(value);
                browserPanel.setVisibility(VISIBLE);
            }
        } else if ("closed".equals(name) && "true".equals(value)) {
            UrlInterceptRegistry.unregisterHandler(browserClient);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    private Button button(String label, View.OnClickListener listener) {
        Button b = new Button(getContext());
        b.setText(label);
        b.setOnClickListener(listener);
        return b;
    }
}
