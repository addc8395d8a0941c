/*
 * Checks the ad code inside the app's own screens against the server from StandInAdServer. With
 * the startup flag set, MainScreen starts YuMeActivity, clears the flag and reports the app's
 * package and version. FactScreen adds a BannerView beside its default banner, swaps their
 * visibility according to the banner's load result, and hides the whole layout while paused. The
 * static flag is reset after each test so it cannot leak into other tests.
 */
package com.zaldaren.adhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braneria.android.sdk.BannerView;
import com.zaldaren.adhandler.obj.yume.YuMeActivity;
import com.zaldaren.world_wonders_free.AdBanner;
import com.zaldaren.world_wonders_free.FactScreen;
import com.zaldaren.world_wonders_free.MainScreen;
import com.zaldaren.world_wonders_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.StandInAdServer;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class AdHandlerTest {
    private StandInAdServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInAdServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // showInterstitialOnStartup is static and outlives the activity, so it is put back to
        // false after every test.
        AdBanner.showInterstitialOnStartup = false;
    }

    @Test
    public void startupInterstitialShowsTheYuMePrerollAndAppInfoIsSent() {
        AdBanner.showInterstitialOnStartup = true;
        final MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // The preroll is readied off the main thread, so the test polls until the started intent
        // names YuMeActivity.
        Idle.until(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && YuMeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Once the interstitial has been launched, the startup path sets the flag back to false.
        assertTrue(!AdBanner.showInterstitialOnStartup);
        Idle.until(() -> server.count("GET", "/report/info") == 1);
        String query = server.hits().stream().filter(h -> h.path.equals("/report/info")).findFirst().get().query;
        // The report carries the app's package name and version as its only query parameters.
        assertEquals("app=com.zaldaren.world_wonders_free&version=1.0", query);
    }

    @Test
    public void factScreenShowsTheBraneriaBannerOrFallsBackToTheDefault() {
        ActivityController<FactScreen> controller = Robolectric.buildActivity(FactScreen.class, new Intent().putExtra("startFirst", true)).setup();
        FactScreen screen = controller.get();
        // The adBanner container's first child is the layout holding the default banner at index 0
        // and, once it is added, the BannerView at index 1.
        final ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.adBanner)).getChildAt(0);
        View defaultBanner = layout.getChildAt(0);
        Idle.until(() -> layout.getChildCount() == 2);
        BannerView banner = (BannerView) layout.getChildAt(1);
        WebView web = (WebView) banner.getChildAt(0);
        assertEquals(server.base() + "braneria/banner.html", shadowOf(web).getLastLoadedUrl());

        // A load that finishes without an error shows the banner and sets the default banner to
        // GONE.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.base() + "braneria/banner.html");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, defaultBanner.getVisibility());
        // Pausing sets the whole layout to INVISIBLE, and resuming makes it VISIBLE again.
        controller.pause();
        assertEquals(View.INVISIBLE, layout.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, layout.getVisibility());

        // An error followed by a finish removes the BannerView, bringing the child count back to
        // 1, and shows the default banner again.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "x");
        shadowOf(web).getWebViewClient().onPageFinished(web, server.base() + "braneria/banner.html");
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, defaultBanner.getVisibility());
    }
}
