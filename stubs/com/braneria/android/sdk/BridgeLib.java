// Stand-in for the braneria ad SDK's JavaScript bridge (the real SDK can't be had here).
package com.braneria.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The bridge between the ad's script and the SDK. The script sets properties through the JavaScript
 * interface "bridge" (bridge.setProperty(name, value)); the PropertyListeners are told on the main
 * thread. Script for the ad's page runs in order on one worker thread, since loadJavascript waits
 * while the page loads. Public, so the WebView may call setProperty on it.
 */
public final class BridgeLib {

    static final String INTERFACE_NAME = "bridge";

    private static final ExecutorService scripts = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "braneria-bridge");
            t.setDaemon(true);
            return t;
        }
    });

    private static BridgeLib current;

    final JavascriptWebView webView;
    private final Map<String, String> properties = new ConcurrentHashMap<String, String>();
    private final List<PropertyListener> listeners = new CopyOnWriteArrayList<PropertyListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BridgeLib(JavascriptWebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, INTERFACE_NAME);
        current = this;
    }

    /** Runs js in the ad's page of the newest bridge. */
    static void clientExecJavascript(String js) {
        BridgeLib bridge = current;
        if (bridge != null) {
            bridge.execJavascript(0, js);
        }
    }

    void registerPropertyListener(PropertyListener listener) {
        listeners.add(listener);
    }

    String getProperty(String name) {
        return properties.get(name);
    }

    /** Called by the ad's script; null removes the property. */
    @JavascriptInterface
    public void setProperty(final String name, String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
        mainHandler.post(new Runnable() {
            public void run() {
                for (PropertyListener listener : listeners) {
                    listener.propertyChanged(name);
                }
            }
        });
    }

    /** Runs js in the ad's page once it has loaded; frame 0 is that page, the only one here. */
    void execJavascript(int frame, final String js) {
        scripts.execute(new Runnable() {
            public void run() {
                webView.loadJavascript(js);
            }
        });
    }
}
