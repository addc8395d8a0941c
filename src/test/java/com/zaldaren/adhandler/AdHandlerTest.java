package com.zaldaren.adhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braneria.android.sdk.BannerView;
import com.zaldaren.adhandler.obj.Adnetwork;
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

import java.util.List;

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
        AdBanner.showInterstitialOnStartup = false;
    }

    @Test
    public void networkListIsHeldSortedByPriority() {
        List<Adnetwork> networks = AdHandlerData.loadNetworks(AdBanner.SHORT_NAME);
        assertEquals(3, networks.size());
        assertEquals(Adnetwork.YUME_CODE, networks.get(0).id);
        assertEquals(Adnetwork.BRANERIA_CODE, networks.get(1).id);
        assertEquals(Adnetwork.ADMOB_CODE, networks.get(2).id);
        assertEquals(server.base() + "braneria/banner.html", networks.get(1).param1);
        assertEquals(Adnetwork.BRANERIA_CODE, AdHandlerData.bestNetwork(networks, false).id);
    }

    @Test
    public void startupInterstitialShowsTheYuMePrerollAndAppInfoIsSent() {
        AdBanner.showInterstitialOnStartup = true;
        final MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        Idle.until(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && YuMeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(!AdBanner.showInterstitialOnStartup);
        Idle.until(() -> server.count("GET", "/report/info") == 1);
        String query = server.hits().stream().filter(h -> h.path.equals("/report/info")).findFirst().get().query;
        assertEquals("app=com.zaldaren.world_wonders_free&version=1.0", query);
    }

    @Test
    public void factScreenShowsTheBraneriaBannerOrFallsBackToTheDefault() {
        FactScreen screen = Robolectric.buildActivity(FactScreen.class, new Intent().putExtra("startFirst", true)).setup().get();
        final ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.adBanner)).getChildAt(0);
        View defaultBanner = layout.getChildAt(0);
        Idle.until(() -> layout.getChildCount() == 2);
        BannerView banner = (BannerView) layout.getChildAt(1);
        WebView web = (WebView) banner.getChildAt(0);
        assertEquals(server.base() + "braneria/banner.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, server.base() + "braneria/banner.html");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, defaultBanner.getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "x");
        shadowOf(web).getWebViewClient().onPageFinished(web, server.base() + "braneria/banner.html");
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, defaultBanner.getVisibility());
    }

    @Test
    public void withNoServerRunningTheDefaultBannerStays() throws Exception {
        server.stop();
        System.setProperty(StandInAdServer.PROPERTY, server.base());
        FactScreen screen = Robolectric.buildActivity(FactScreen.class, new Intent().putExtra("startFirst", true)).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.adBanner)).getChildAt(0);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Idle.until(() -> true);
            Thread.sleep(50);
        }
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
        System.clearProperty(StandInAdServer.PROPERTY);
    }
}
