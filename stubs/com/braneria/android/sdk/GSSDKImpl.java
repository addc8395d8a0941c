// Stand-in for the braneria ad SDK's core (the real SDK can't be had here).
package com.braneria.android.sdk;

import android.content.Context;

/** One ad's SDK state: the bridge to the ad's script, on its own JavascriptWebView. */
final class GSSDKImpl {

    static Log log = new Log(GSSDKImpl.class, 3);

    final BridgeLib bridge;

    GSSDKImpl(Context context) {
        bridge = new BridgeLib(new JavascriptWebView(context));
    }
}
