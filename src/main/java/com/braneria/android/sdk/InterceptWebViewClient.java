/*
 * Intercepts requests whose URL fully matches a regex read from the bridge's urlInterceptRegex
 * property, answering them with an empty response and reporting the URL to the ad's script as
 * onUrlIntercepted. The pattern is refreshed through propertyChanged whenever the bridge reports a
 * change. URLs added with whitelistUrl pass through until clearWhitelist empties the set. Finished
 * pages are reported to the script as onWebViewFinished.
 */
package com.braneria.android.sdk;

import android.webkit.CacheManager;
import android.webkit.PluginData;
import android.webkit.UrlInterceptHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This WebViewClient intercepts url loads that match the configured
 * regex and reports them to the ad's javascript.
 */
final class InterceptWebViewClient extends WebViewClient implements UrlInterceptHandler, PropertyListener {

    private GSSDKImpl sdkImpl;

    // matches urls to intercept
    private Pattern urlPattern;

    // urls that are always passed through
    private HashSet whitelist = new HashSet();

    private PluginData pluginData;

    InterceptWebViewClient(GSSDKImpl sdkImpl) {
        this.sdkImpl = sdkImpl;
        // Registers before reading the property once, so the current value is loaded now and later
        // changes arrive through propertyChanged.
        sdkImpl.bridge.registerPropertyListener(this);
        propertyChanged("urlInterceptRegex");
        ByteArrayInputStream stream = new ByteArrayInputStream(new byte[0]);
        HashMap map = new HashMap();
        // A single canned response with an empty body, length 0, no headers and status 200, shared
        // by every intercepted URL.
        pluginData = new PluginData(stream, 0, map, 200);
    }

    public final void propertyChanged(String name) {
        if ("urlInterceptRegex".equals(name)) {
            String value = sdkImpl.bridge.getProperty(name);
            // A missing property turns interception off; an invalid regex is logged and the
            // previous pattern stays in use.
            if (value == null) {
                urlPattern = null;
            } else {
                try {
                    urlPattern = Pattern.compile(value);
                } catch (PatternSyntaxException e) {
                    GSSDKImpl.log.error(e, "Invalid %s value: %s", name, value);
                }
            }
        }
    }

    public final PluginData getPluginData(String url, Map headers) {
        GSSDKImpl.log.verbose("getPluginData(%s)", url);
        if (!whitelist.contains(url) 
        		&& urlPattern != null 
        		&& urlPattern.matcher(url).matches()) {
        	GSSDKImpl.log.debug("Intercepting url: %s", url);
            String jsString = String.format("onUrlIntercepted('%s')", Util.escapeJavascript(url));
            sdkImpl.bridge.execJavascript(0, jsString);
            // Returning the canned data replaces the real load, while returning null lets the
            // request proceed normally.
            return pluginData;
        } else {
            GSSDKImpl.log.debug("Passing through url: %s", url);
            return null;
        }
    }

    public final CacheManager.CacheResult service(String url, Map headers) {
        GSSDKImpl.log.debug("service(%s)", url);
        // Never supplies a cached result.
        return null;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        GSSDKImpl.log.debug("onPageFinished(%s, %s)", view, url);
        // Notify the ad that the web view is done loading.
    	String jsString = String.format("onWebViewFinished('%s')", Util.escapeJavascript(url));
        sdkImpl.bridge.execJavascript(0, jsString);
    }

    public final void clearWhitelist() {
        whitelist.clear();
    }

    public final void whitelistUrl(String url) {
        whitelist.add(url);
    }
}
