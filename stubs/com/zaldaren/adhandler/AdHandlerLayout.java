// Stand-in for the ad mediation's banner layout (the real one can't be had here).
package com.zaldaren.adhandler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.braneria.android.sdk.BannerView;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.util.List;

/**
 * Stand-in for the ad mediation's banner layout (the real one can't be had here). It shows the best
 * banner network of the app's list: braneria through its BannerView with param1; any other
 * network, none, or a failure shows the default banner image.
 */
public class AdHandlerLayout extends FrameLayout implements BannerView.Listener {
    static final long REFRESH_MILLIS = 60000;

    private final String name;
    private final ImageView defaultBanner;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoRefresh;
    private boolean killed;

    private final Runnable refresh = new Runnable() {
        public void run() {
            loadAd();
            if (autoRefresh) {
                handler.postDelayed(this, REFRESH_MILLIS);
            }
        }
    };

    public AdHandlerLayout(Context context, String name, int defaultBannerRes) {
        super(context);
        this.name = name;
        setBackgroundColor(AdHandlerData.backgroundColor);
        defaultBanner = new ImageView(context);
        defaultBanner.setImageResource(defaultBannerRes);
        defaultBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(defaultBanner);
    }

    /** Reloads the banner every REFRESH_MILLIS while on, until killAdHandler. */
    public void setAutoRefresh(boolean on) {
        autoRefresh = on && !killed;
        handler.removeCallbacks(refresh);
        if (autoRefresh) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    /** With false, the first banner is loaded at once instead of at the first refresh. */
    public void setFirstAdDelayed(boolean delayed) {
        if (!delayed) {
            loadAd();
        }
    }

    public void killAdHandler() {
        killed = true;
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    private void loadAd() {
        new Thread(new Runnable() {
            public void run() {
                final List<Adnetwork> list = AdHandlerData.loadNetworks(name);
                handler.post(new Runnable() {
                    public void run() {
                        show(AdHandlerData.bestNetwork(list, false));
                    }
                });
            }
        }).start();
    }

    private void show(Adnetwork network) {
        if (killed) {
            return;
        }
        if (network != null && network.id == Adnetwork.BRANERIA_CODE) {
            BannerView banner = new BannerView(getContext(), network.param1, this);
            banner.setVisibility(INVISIBLE);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            showOnly(defaultBanner);
        }
    }

    public void onAdLoaded(BannerView banner) {
        showOnly(banner);
    }

    public void onAdFailed(BannerView banner) {
        removeView(banner);
        showOnly(defaultBanner);
    }

    private void showOnly(View shown) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != shown && child != defaultBanner) {
                removeView(child);
            }
        }
        shown.setVisibility(VISIBLE);
        defaultBanner.setVisibility(shown == defaultBanner ? VISIBLE : GONE);
    }
}
