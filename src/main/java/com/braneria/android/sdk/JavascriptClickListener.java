/*
 * On click, logs the stored name and runs the stored script through
 * BridgeLib.clientExecJavascript; the AdView argument is unused and the name only labels the log
 * line.
 */
package com.braneria.android.sdk;

import android.view.View;

final class JavascriptClickListener implements View.OnClickListener {

    private final String clickName;
    private final String script;

    JavascriptClickListener(AdView adView, String name, String script) {
        this.clickName = name;
        this.script = script;
    }

    public final void onClick(View view) {
        AdView.log.debug("onClick(%s)", this.clickName);
        BridgeLib.clientExecJavascript(this.script);
    }
}
