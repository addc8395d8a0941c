// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK. InitAd fetches the playlist "<adServerUrl>playlist/<domainId>.json"; a filled one,
 * {"filled": url, "unfilled": url, "ad": {"asset": url, "impression": url, "catalog": name}}, is
 * tracked as filled and its asset is size-checked (HEAD) and downloaded into the app's cache, then
 * ADREADY; one with no "ad" is tracked as unfilled and gives ADNOTREADY. ShowAd plays the asset.
 * All network work goes through DownloadController; its results come back on the UI thread.
 */
public class YuMeAPIInterfaceImpl implements YuMeAPIInterface {
	private static final int TIMEOUT_SECONDS = 10;
	private static final int MAX_RETRIES = 2;
	private static final int RETRY_DELAY_SECONDS = 1;

	/** The ad the playlist gave (first asset URL, second impression tracker, third catalog). */
	static final class AdController {
		StringRecord currentAd = null;
	}

	static final class SdkState {
		boolean adInProgress = false;
	}

	final class AdCompletionHandler {
		/** An ad that was shown is used up. */
		void onAdCompleted(final YuMeAdBlockType blockType) {
			adController.currentAd = null;
			logger.info("Ad completed: " + blockType);
		}
	}

	boolean adShowing = false;
	final AdController adController = new AdController();
	final SdkState sdkState = new SdkState();
	final AdCompletionHandler adHandler = new AdCompletionHandler();

	private final Logger logger = Logger.getInstance();
	private final Handler results = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			return onResult(msg);
		}
	});
	private YuMeAdParams params;
	DownloadController downloadController = null;  // null until Init and after DeInit
	AdEventNotifier notifier;
	private VideoView videoView;

	@Override
	public void YuMeSDK_Init(final YuMeAdParams params, final YuMeAppInterface appInterface) throws YuMeException {
		if (params == null || TextUtils.isEmpty(params.adServerUrl)) {
			throw new YuMeException("Invalid Ad Server Url");
		}
		if (TextUtils.isEmpty(params.domainId)) {
			throw new YuMeException("Invalid Domain Id");
		}
		this.params = params;
		final File root = new File(cacheDir(appInterface), "yume_android_sdk");
		final DownloadController controller = new DownloadController();
		controller.downloadingDir = new File(root, "downloading_assets").getPath();
		controller.downloadedDir = new File(root, "downloaded_assets").getPath();
		new File(controller.downloadingDir).mkdirs();
		new File(controller.downloadedDir).mkdirs();
		controller.assetCache = new AssetCache(controller.downloadedDir);
		controller.trackerTimeout = TIMEOUT_SECONDS;
		notifier = new AdEventNotifier(this);
		notifier.activity = new AdActivity(appInterface);
		downloadController = controller;
	}

	/** The glue gives a context only once its ad screen is up, so the app's own is the fallback. */
	private static File cacheDir(final YuMeAppInterface appInterface) throws YuMeException {
		Context context = appInterface.getApplicationContext();
		try {
			if (context == null) {
				context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			}
		} catch (final ReflectiveOperationException e) {
			throw new YuMeException("No application context: " + e);
		}
		return context.getCacheDir();
	}

	private void checkInit() throws YuMeException {
		if (downloadController == null) {
			throw new YuMeException("YuMe SDK is not initialized");
		}
	}

	@Override
	public void YuMeSDK_DeInit() throws YuMeException {
		checkInit();
		downloadController.abortDownloads(false);
		downloadController.abortCl();
		downloadController.abortCommon();
		downloadController = null;
	}

	@Override
	public void YuMeSDK_InitAd(final YuMeAdBlockType blockType) throws YuMeException {
		checkInit();
		start(params.adServerUrl + "playlist/" + params.domainId + ".json", blockType, DownloadType.YUME_DOWNLOADTYPE_PLAYLIST);
	}

	/** Queues a download whose result comes to onResult; HEADs go in the CL map, the rest in the active one. */
	private void start(final String url, final YuMeAdBlockType blockType, final DownloadType type) {
		final DownloadController dc = downloadController;
		final DownloadTask task = dc.createTask(url, results, TIMEOUT_SECONDS, blockType, type);
		task.maxRetries = MAX_RETRIES;
		task.retryDelaySeconds = RETRY_DELAY_SECONDS;
		task.downloadDir = dc.downloadingDir;
		task.destDir = dc.downloadedDir;
		synchronized (dc) {
			if (type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
				if (dc.clMap == null) {
					dc.clMap = new HashMap<String, DownloadTask>();
					dc.clList = new ArrayList<String>();
				}
				dc.clMap.put(url, task);
				dc.clList.add(url);
			} else {
				if (dc.activeMap == null) {
					dc.activeMap = new HashMap<String, DownloadTask>();
					dc.activeList = new ArrayList<String>();
				}
				dc.activeMap.put(url, task);
				dc.activeList.add(url);
			}
		}
		task.start();
	}

	/** A download's result: msg.what 0 start (no task), 1 error, 2 success. */
	private boolean onResult(final Message msg) {
		final DownloadTask task = (DownloadTask) msg.obj;
		if (task == null || downloadController == null) {
			return true;  // a start, or a result that comes after DeInit
		}
		downloadController.removeActive(task);
		downloadController.removeCl(task);
		final YuMeAdBlockType blockType = task.config.blockType;
		if (msg.what == 1) {
			fail(blockType, "Download failed (" + task.statusCode + "): " + task.url);
			return true;
		}
		switch (task.config.type) {
		case YUME_DOWNLOADTYPE_PLAYLIST:
			onPlaylist(blockType, task.body);
			break;
		case YUME_DOWNLOADTYPE_HEAD:
			if (task.contentLength > (long) (params.storageSize * 1024 * 1024)) {
				fail(blockType, "Asset too large for the storage size: " + task.contentLength + " bytes");
			} else {
				start(task.url, blockType, DownloadType.YUME_DOWNLOADTYPE_ASSET);
			}
			break;
		case YUME_DOWNLOADTYPE_ASSET:
			notifier.dispatch(blockType, YuMeAdEvent.YUME_ADEVENT_ADREADY, YuMeAdEvent.YUME_ADEVENT_NONE, null);
			break;
		default:
			break;
		}
		return true;
	}

	private void onPlaylist(final YuMeAdBlockType blockType, final String body) {
		try {
			final JSONObject playlist = new JSONObject(body);
			final JSONObject ad = playlist.optJSONObject("ad");
			if (ad == null) {
				downloadController.trackUnfilled(playlist.getString("unfilled"), null);
				notifier.dispatch(blockType, YuMeAdEvent.YUME_ADEVENT_ADNOTREADY, YuMeAdEvent.YUME_ADEVENT_NONE, null);
				return;
			}
			final StringRecord record = new StringRecord();
			record.first = ad.getString("asset");
			record.second = ad.getString("impression");
			record.third = ad.optString("catalog", null);
			adController.currentAd = record;
			downloadController.trackFilled(playlist.getString("filled"), record.third);
			start(record.first, blockType, DownloadType.YUME_DOWNLOADTYPE_HEAD);
		} catch (final JSONException e) {
			fail(blockType, "Bad playlist: " + e.getMessage());
		}
	}

	private void fail(final YuMeAdBlockType blockType, final String message) {
		logger.error(message);
		adController.currentAd = null;
		notifier.dispatch(blockType, YuMeAdEvent.YUME_ADEVENT_ADERROR, YuMeAdEvent.YUME_ADEVENT_NONE, message);
	}

	@Override
	public void YuMeSDK_SetParentView(final FrameLayout layout, final VideoView videoView, final MediaController mediaController) throws YuMeException {
		checkInit();
		this.videoView = videoView;
	}

	/** Plays the downloaded ad in the parent VideoView; with none ready, the ad is absent. */
	@Override
	public void YuMeSDK_ShowAd(final YuMeAdBlockType blockType) throws YuMeException {
		checkInit();
		notifier.blockType = blockType;
		final StringRecord ad = adController.currentAd;
		if (ad == null || !downloadController.assetCache.isDownloaded(ad.first)) {
			notifier.notifyAbsent();
			return;
		}
		if (videoView == null) {
			throw new YuMeException("No parent view set");
		}
		notifier.active = true;
		adShowing = true;
		sdkState.adInProgress = true;
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				notifier.notifyCompleted();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				notifier.dispatch(notifier.blockType, YuMeAdEvent.YUME_ADEVENT_ADERROR, YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED, "Playback error " + what);
				return true;
			}
		});
		videoView.setVideoPath(downloadController.assetCache.getFile(ad.first).getPath());
		videoView.start();
		notifier.notifyPresent();
		notifier.notifyPlaying();
		downloadController.trackHit(ad.second, false);
	}

	/** Stops a playing ad, which then counts as completed. */
	@Override
	public void YuMeSDK_StopAd() throws YuMeException {
		checkInit();
		if (adShowing) {
			videoView.stopPlayback();
			notifier.notifyCompleted();
		}
	}
}
