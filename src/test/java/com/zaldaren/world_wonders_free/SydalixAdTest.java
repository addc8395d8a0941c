package com.zaldaren.world_wonders_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import adserver.StandInAdServer;
import android.app.Activity;
import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import com.sydalix.sdk.android.videoad.Ad;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import testsupport.Idle;

/** The Sydalix video ad in the fact screen, through the stand-in SDK and ad server. */
@RunWith(RobolectricTestRunner.class)
public class SydalixAdTest {
    /**
     * This is both the path requested from the server and, with "adserver-files" in front, the
     * class-path resource that the last test reads.
     */
    private static final String AD = "/sydalix/ad.json";
    private StandInAdServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInAdServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static FactScreen openAtFirstFact() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactScreen.class).putExtra("startFirst", true);
        return Robolectric.buildActivity(FactScreen.class, intent).setup().get();
    }

    /** Clicks the right arrow ten times, ending each slide (Robolectric draws none, so none ends by itself). */
    private static void stepToFact10(FactScreen screen) {
        for (int i = 0; i < 10; i++) {
            screen.findViewById(R.id.arrowRight).performClick();
            // Asking for the transformation at the slide's full duration, from start time 0, makes
            // the animation expire and fire its end. Without this the screen would stay mid-slide.
            Animation slide = screen.mAnimator.getInAnimation();
            slide.setStartTime(0);
            slide.getTransformation(slide.getDuration(), new Transformation());
        }
        assertEquals(10, screen.getFactIndex());
    }

    @Test
    public void adDownloadedAtFact0IsShownAtFact10AndTheResultClearsTheFlags() {
        FactScreen screen = openAtFirstFact();
        // Waits until the download on the worker thread has finished; it must take exactly one
        // GET.
        Idle.until(() -> screen._HasAd);
        assertEquals(1, server.count("GET", AD));

        stepToFact10(screen);
        ShadowActivity.IntentForResult video = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(48879, video.requestCode);
        assertEquals(Intent.ACTION_VIEW, video.intent.getAction());
        // The video URL comes from ad.json with "{base}" replaced by the server's base URL.
        assertEquals(server.base() + "sydalix/video.mp4", video.intent.getDataString());
        assertEquals("video/mp4", video.intent.getType());

        // Delivering RESULT_OK must clear both flags so that a new ad can be fetched.
        shadowOf(screen).receiveResult(video.intent, Activity.RESULT_OK, null);
        assertFalse(screen._HasAd);
        assertFalse(screen._DownloadingAd);
    }

    @Test
    public void serverErrorIsRetriedThreeTimesThenGivenUp() {
        server.answer(AD, 500);
        FactScreen screen = openAtFirstFact();
        Idle.until(() -> !screen._DownloadingAd);
        // A 500 answer gives four GETs: the first try plus three retries.
        assertEquals(4, server.count("GET", AD));
        assertFalse(screen._HasAd);
    }

    @Test
    public void noAdAtFact10RegistersTheAvailableImpression() {
        // A 204 answer means no ad, and it is not retried, so there is one GET.
        server.answer(AD, 204);
        FactScreen screen = openAtFirstFact();
        Idle.until(() -> !screen._DownloadingAd);
        assertEquals(1, server.count("GET", AD));

        stepToFact10(screen);
        // The report goes out on a worker thread, so the test waits for it; no video activity may
        // start.
        Idle.until(() -> server.count("GET", "/report/sydalix-available") == 1);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void servedAdKeepsItsEventsSortedAndFindsTheSkipEvent() throws Exception {
        InputStream in = getClass().getClassLoader().getResourceAsStream("adserver-files" + AD);
        Ad ad = new Ad(null, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        for (int i = 0; i < 4; i++) {
            // Events must come back sorted, with order 0 to 3 at indexes 0 to 3.
            assertEquals(i, ad.getEvents().get(i).getOrder());
        }
        assertEquals(2, ad.findSkipEvent().getOrder());
        assertEquals(5000, ad.getSkipDelay());
        assertEquals(new GregorianCalendar(2030, Calendar.MAY, 15), ad.getExpirationDate());
    }
}
