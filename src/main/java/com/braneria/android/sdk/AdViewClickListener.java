/*
 * Forwards each click on the view it is attached to to the AdView's handleClick.
 */
package com.braneria.android.sdk;

import android.view.View;

final class AdViewClickListener implements View.OnClickListener {

    private AdView adView;

    AdViewClickListener(AdView adView) {
        this.adView = adView;
    }

    public final void onClick(View view) {
        adView.handleClick();
    }
}
