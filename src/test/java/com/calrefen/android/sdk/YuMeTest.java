/*
 * Runs the preroll flow end to end: YuMeAppInterfaceImpl initialises the SDK against the server
 * from StandInAdServer, the SDK fetches a playlist and downloads the asset, the ready event starts
 * YuMeActivity from the host activity, and that activity plays the file in a VideoView. setUp and
 * tearDown set the glue's two static fields to null by reflection, so no singleton or API
 * interface carries over between tests. The last tests drive DownloadTask directly against a small
 * HttpServer to check cancel and chunked-response handling, reading each outcome as a Handler
 * message code.
 */
package com.calrefen.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.StandInAdServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zaldaren.adhandler.obj.yume.YuMeActivity;
import com.zaldaren.adhandler.obj.yume.YuMeAppInterfaceImpl;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import testsupport.Idle;

/** The YuMe preroll through the glue, the SDK stand-in and the given downloader, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YuMeTest {
    /**
     * The downloaded file takes the last path segment, preroll.mp4, as its name in the SDK's cache
     * directories.
     */
    private static final String ASSET = "/yume/assets/preroll.mp4";

    private StandInAdServer server;
    private Activity host;
    private YuMeAppInterfaceImpl glue;

    @Before
    public void setUp() throws Exception {
        // Reset before starting as well, so this test never picks up a singleton built by some
        // other test in the same run.
        resetGlue();
        server = StandInAdServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        glue = YuMeAppInterfaceImpl.getYuMeAppInterfaceImpl();
        // isOnline and the launch on the ready event both go through this activity, so it has to
        // be set before any ad is initialised.
        glue.setActivity(host);
    }

    @After
    public void tearDown() throws Exception {
        // De-initialised while the server still runs, and only then is the server stopped.
        glue.sdkDeInit();
        server.stop();
        resetGlue();
    }

    /** The glue is a process-wide singleton whose API interface sdkDeInit nulls: each test starts anew. */
    private static void resetGlue() throws Exception {
        // With both fields null, the next getYuMeAppInterfaceImpl builds a new glue, whose
        // constructor in turn builds a new API interface.
        for (String name : new String[] {"yumeAppInterfaceImpl", "yumeApiInterface"}) {
            Field field = YuMeAppInterfaceImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void initAd(String domainId) {
        // The domain id selects the playlist: "wonders" yields one with the asset, while "empty"
        // yields none.
        glue.sdkInit(server.base() + "yume/", domainId);
        glue.sdkInitAd();
    }

    /** Init and InitAd; ADREADY starts YuMeActivity, which is then built. */
    private ActivityController<YuMeActivity> adShown() {
        initAd("wonders");
        // The SDK fetches and downloads off the main thread, so the test polls until the host has
        // started an activity.
        Idle.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(YuMeActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes YuMeActivity through create, start and resume, and by the time it returns
        // the video has been started.
        return Robolectric.buildActivity(YuMeActivity.class, intent).setup();
    }

    private static VideoView videoOf(Activity activity) {
        // The VideoView is the first child of the first child of the content frame, which is how
        // YuMeActivity lays it out.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static boolean logged(String text) {
        // Only entries under the glue's tag count here; sdkStopAd logs its errors under another
        // tag, so those are never matched.
        return ShadowLog.getLogsForTag("YuMeSample").stream().anyMatch(item -> item.msg.contains(text));
    }

    private static File sdkDir(String name) {
        // The SDK keeps partial downloads in downloading_assets and finished files in
        // downloaded_assets, both under the app's cache directory.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "yume_android_sdk/" + name);
    }

    @Test
    public void readyAdIsShownAndItsEndFinishesTheActivity() {
        ActivityController<YuMeActivity> ad = adShown();
        VideoView video = videoOf(ad.get());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(new File(sdkDir("downloaded_assets"), "preroll.mp4").getPath(), shadowOf(video).getVideoPath());
        // The impression is tracked after playback starts; the counts show that each request, from
        // playlist and filled tracker to HEAD and GET of the asset, was made exactly once.
        Idle.until(() -> server.count("GET", "/track/yume/impression") == 1);
        assertEquals(1, server.count("GET", "/yume/playlist/wonders.json"));
        assertEquals(1, server.count("GET", "/track/yume/filled"));
        assertEquals(1, server.count("HEAD", ASSET));
        assertEquals(1, server.count("GET", ASSET));

        // Calling the completion listener as the player would makes the SDK send the completed
        // event, which finishes the registered play view.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Idle.until(() -> ad.get().isFinishing());
        assertTrue(logged("AD COMPLETED"));
    }

    @Test
    public void leavingTheAdStopsIt() {
        ActivityController<YuMeActivity> ad = adShown();
        VideoView video = videoOf(ad.get());
        // Pausing and then stopping the activity stops the video, and the activity then finishes.
        ad.pause().stop();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        Idle.until(() -> ad.get().isFinishing());
    }

    @Test
    public void partialAssetIsResumedWithRange() throws Exception {
        byte[] asset = getClass().getClassLoader().getResourceAsStream("adserver-files" + ASSET).readAllBytes();
        sdkDir("downloading_assets").mkdirs();
        // A partial file of the first 1000 bytes makes the download ask for "bytes=1000-" and
        // append the rest, so the final file equals the whole asset.
        Files.write(new File(sdkDir("downloading_assets"), "preroll.mp4").toPath(), Arrays.copyOf(asset, 1000));
        adShown();
        StandInAdServer.Hit get = server.hits().stream()
                .filter(hit -> hit.method.equals("GET") && hit.path.equals(ASSET)).findFirst().get();
        assertEquals("bytes=1000-", get.range);
        assertArrayEquals(asset, Files.readAllBytes(new File(sdkDir("downloaded_assets"), "preroll.mp4").toPath()));
    }

    @Test
    public void assetServerErrorIsRetriedThenReported() throws Exception {
        initAd("wonders");
        // the HEAD's result is handled on the main looper: the asset fails from its first GET on
        for (int i = 0; server.count("HEAD", ASSET) == 0; i++) {
            assertTrue(i < 1500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.answer(ASSET, 500);
        Idle.until(() -> logged("Error Info: Download failed (500)"));
        // Three GETs means the first try plus two retries; the failure is then logged as the error
        // event, and no activity is started.
        assertEquals(3, server.count("GET", ASSET));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void afterDeInitTheNextInitShowsAnAd() {
        initAd("empty");
        Idle.until(() -> logged("AD NOT READY"));
        // De-initialising gives the glue a fresh API interface, so the init that follows loads the
        // "wonders" playlist and shows its ad.
        glue.sdkDeInit();
        adShown();
    }

    @Test
    public void emptyPlaylistGivesNoAd() {
        initAd("empty");
        // An empty playlist fires the unfilled tracker once and the not-ready event, requests no
        // asset and starts nothing.
        Idle.until(() -> server.count("GET", "/track/yume/unfilled") == 1 && logged("AD NOT READY"));
        assertEquals(0, server.count("HEAD", ASSET));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A server of the test's own on 127.0.0.1, for answers the stand-in server does not give. */
    private static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached thread pool means a handler blocked in one exchange does not hold up the
        // others.
        own.setExecutor(Executors.newCachedThreadPool());
        own.createContext("/", handler);
        own.start();
        return own;
    }

    /** A task of the given type for the asset on that server, as DownloadController makes it, whose results land in results. */
    private static DownloadTask task(HttpServer own, DownloadType type, List<Integer> results) {
        DownloadController controller = new DownloadController();
        controller.assetCache = new AssetCache(sdkDir("downloaded_assets").getPath());
        // The callback records msg.what for every message the task sends to the main looper, and
        // returns true to mark it handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        DownloadTask task = controller.createTask("http://127.0.0.1:" + own.getAddress().getPort() + "/preroll.mp4",
                handler, 10, YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL, type);
        // Two retries spaced 1 s apart keep the timed waits in these tests short.
        task.maxRetries = 2;
        task.retryDelaySeconds = 1;
        task.downloadDir = sdkDir("downloading_assets").getPath();
        task.destDir = sdkDir("downloaded_assets").getPath();
        // Both directories are created because the task writes its partial file in one and moves
        // the finished file into the other.
        sdkDir("downloading_assets").mkdirs();
        sdkDir("downloaded_assets").mkdirs();
        return task;
    }

    @Test
    public void cancelledSizeCheckIsNeitherReportedNorRetried() throws Exception {
        AtomicInteger heads = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // The handler counts each request and then blocks until release, so the task is still
        // waiting for its answer when it is cancelled.
        HttpServer own = serve(ex -> {
            heads.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            ex.close();
        });
        List<Integer> results = new CopyOnWriteArrayList<>();
        DownloadTask head = task(own, DownloadType.YUME_DOWNLOADTYPE_HEAD, results);
        head.start();
        Idle.until(() -> heads.get() == 1);
        head.cancel();
        // Waiting 1.5 s, longer than the 1 s retry delay, gives any retry time to appear; only one
        // request arrives, and 0 is the sole code recorded.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the blocked handler first lets stop(0) shut the server down without an
        // exchange still held open.
        release.countDown();
        own.stop(0);
        assertEquals(1, heads.get());
        assertEquals(Arrays.asList(0), results);
    }

    @Test
    public void assetSentWithoutLengthIsMovedAndReported() throws Exception {
        byte[] asset = getClass().getClassLoader().getResourceAsStream("adserver-files" + ASSET).readAllBytes();
        HttpServer own = serve(ex -> {
            // A response length of 0 makes HttpServer send the body chunked, with no
            // Content-Length header.
            ex.sendResponseHeaders(200, 0);  // chunked: no Content-Length
            ex.getResponseBody().write(asset);
            ex.close();
        });
        List<Integer> results = new CopyOnWriteArrayList<>();
        task(own, DownloadType.YUME_DOWNLOADTYPE_ASSET, results).start();
        // Waits for message code 2; the moved file in downloaded_assets must then match the asset
        // byte for byte.
        Idle.until(() -> results.contains(2));
        own.stop(0);
        assertArrayEquals(asset, Files.readAllBytes(new File(sdkDir("downloaded_assets"), "preroll.mp4").toPath()));
    }
}
