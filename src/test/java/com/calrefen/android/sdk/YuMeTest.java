package com.calrefen.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.StandInAdServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zaldaren.adhandler.obj.yume.YuMeActivity;
import com.zaldaren.adhandler.obj.yume.YuMeAppInterfaceImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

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
    private static final String ASSET = "/yume/assets/preroll.mp4";

    private StandInAdServer server;
    private Activity host;
    private YuMeAppInterfaceImpl glue;

    @Before
    public void setUp() throws Exception {
        resetGlue();
        server = StandInAdServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        glue = YuMeAppInterfaceImpl.getYuMeAppInterfaceImpl();
        glue.setActivity(host);
    }

    @After
    public void tearDown() throws Exception {
        glue.sdkDeInit();
        server.stop();
        resetGlue();
    }

    /** The glue is a process-wide singleton whose API interface sdkDeInit nulls: each test starts anew. */
    private static void resetGlue() throws Exception {
        for (String name : new String[] {"yumeAppInterfaceImpl", "yumeApiInterface"}) {
            Field field = YuMeAppInterfaceImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void initAd(String domainId) {
        glue.sdkInit(server.base() + "yume/", domainId);
        glue.sdkInitAd();
    }

    /** Init and InitAd; ADREADY starts YuMeActivity, which is then built. */
    private ActivityController<YuMeActivity> adShown() {
        initAd("wonders");
        Idle.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(YuMeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(YuMeActivity.class, intent).setup();
    }

    private static VideoView videoOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("YuMeSample").stream().anyMatch(item -> item.msg.contains(text));
    }

    private static File sdkDir(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "yume_android_sdk/" + name);
    }

    @Test
    public void readyAdIsShownAndItsEndFinishesTheActivity() {
        ActivityController<YuMeActivity> ad = adShown();
        VideoView video = videoOf(ad.get());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(new File(sdkDir("downloaded_assets"), "preroll.mp4").getPath(), shadowOf(video).getVideoPath());
        Idle.until(() -> server.count("GET", "/track/yume/impression") == 1);
        assertEquals(1, server.count("GET", "/yume/playlist/wonders.json"));
        assertEquals(1, server.count("GET", "/track/yume/filled"));
        assertEquals(1, server.count("HEAD", ASSET));
        assertEquals(1, server.count("GET", ASSET));

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Idle.until(() -> ad.get().isFinishing());
        assertTrue(logged("AD COMPLETED"));
    }

    @Test
    public void leavingTheAdStopsIt() {
        ActivityController<YuMeActivity> ad = adShown();
        VideoView video = videoOf(ad.get());
        ad.pause().stop();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        Idle.until(() -> ad.get().isFinishing());
    }

    @Test
    public void partialAssetIsResumedWithRange() throws Exception {
        byte[] asset = getClass().getClassLoader().getResourceAsStream("adserver-files" + ASSET).readAllBytes();
        sdkDir("downloading_assets").mkdirs();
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
        assertEquals(3, server.count("GET", ASSET));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void emptyPlaylistGivesNoAd() {
        initAd("empty");
        Idle.until(() -> server.count("GET", "/track/yume/unfilled") == 1 && logged("AD NOT READY"));
        assertEquals(0, server.count("HEAD", ASSET));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
