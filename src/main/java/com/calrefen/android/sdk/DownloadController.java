/*
 * Builds one HttpClient over a thread-safe connection manager and passes it, with a per-call
 * handler, timeout and download type, to each tracker DownloadTask it creates. Each tracker task
 * is queued through the DownloadManager rather than run here. Three url-keyed task maps, each
 * paired with a url list (active, cl and common), back the abort methods. Each abort method
 * returns at once when its map or list is null, and otherwise starts a new thread running its own
 * runnable, so the caller does not wait for the abort to finish.
 */
package com.calrefen.android.sdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

final class DownloadController {
	Logger logger = Logger.getInstance();

	HttpClient httpClient;
	/**
	 * Used only by trackGeneric; the other tracker calls pass trackerTimeout, an int field that
	 * reads 0 unless it is assigned.
	 */
	private int defaultTimeout = 4;  // 4 seconds
	Scheduler scheduler;
	RequestQueue requestQueue;
	TrackerQueue trackerQueue;
	AdQueue adQueue;
	StatsSender statsSender;

	int trackerTimeout;

	AssetCache assetCache;

	/**
	 * Removing a task from a map leaves its url in the matching list, so a list can hold urls that
	 * no longer have a map entry.
	 */
	volatile HashMap<String, DownloadTask> activeMap = null;
	volatile ArrayList<String> activeList = null;
	volatile HashMap<String, DownloadTask> clMap = null;
	volatile ArrayList<String> clList = null;

	volatile HashMap<String, DownloadTask> commonMap = null;
	volatile ArrayList<String> commonList = null;

	// directories
	String downloadingDir = "/mnt/sdcard/yume_android_sdk/" + "downloading_assets";
	String downloadedDir = "/mnt/sdcard/yume_android_sdk/" + "downloaded_assets";

	// handlers
	Handler trackerHitHandler = new TrackerHitHandler(this);
	Handler progressHandler = new ProgressHandler(this);	
	private Handler assetHandler = new AssetHandler(this);
	private Handler clHandler = new ClHandler(this);
	private Handler adHandler = new AdHandler(this);
	private Handler commonHandler = new CommonHandler(this);
	Handler doneHandler = new DoneHandler(this);
	Handler errorHandler = new ErrorHandler(this);

	// runnables
	private Runnable stopRunnable = new StopRunnable(this);
	private Runnable failureRunnable = new FailureHandler(this);
	private Runnable abortRunnable = new AbortRunnable(this);
	Runnable cleanupRunnable = new CleanupRunnable(this);
	Runnable trackerRunnable = new TrackerRunnable(this);

	/**
	 * Requests use HTTP/1.1 with ISO-8859-1 as the content charset and Expect: 100-continue. Plain
	 * sockets serve http on port 80 and the SSL socket factory serves https on port 443. The
	 * thread-safe manager lets tasks on different threads share httpClient.
	 */
	public DownloadController() {
		// Create and initialize HTTP parameters
		final BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);

		// Register the "http" and "https" protocol schemes
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// Use strict hostname verification for https
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		// The strict verifier rejects a server certificate whose names do not match the requested
		// host.
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		// and create an HttpClient using it

		final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(cm, params);
	}

	final synchronized void removeActive(final DownloadTask task) {
		if (activeMap != null) {
			activeMap.remove(task.url);
		}
	}

	final synchronized void removeCl(final DownloadTask task) {
		if (clMap != null) {
			clMap.remove(task.url);
		}
	}

	/**
	 * Unlike the remove methods, this does not take the object lock; it creates both collections
	 * on first use. A repeated url replaces its map entry but adds a second list entry.
	 */
	final void addCommon(final DownloadTask task) {
		if (commonMap == null) {
			commonMap = new HashMap<String, DownloadTask>();
		}
		commonMap.put(task.url, task);
		if (commonList == null) {
			commonList = new ArrayList<String>();
		}
		commonList.add(task.url);
	}

	final synchronized void removeCommon(final DownloadTask task) {
		if (commonMap != null) {
			commonMap.remove(task.url);
		}
	}

	/** Abort the Downloads thread */
	public final synchronized void abortDownloads(final boolean filled) {
		// The filled flag changes only the log message; both cases start the same abort thread.
		if (activeMap == null || activeList == null) {
			return;
		}

		if (filled) {
			logger.info("Aborting remaining Downloads as an asset download failed.");
		} else {
			logger.info("Aborting Downloads...");
		}

		new Thread(abortRunnable).start();
	}

	/** Abort the Common Downloads thread */
	public final synchronized void abortCommon() {
		// Needs both commonMap and commonList to exist, so the abort does nothing until addCommon
		// has run at least once.
		if (commonMap == null || commonList == null) {
			return;
		}

		logger.info("Aborting Common Downloads...");

		new Thread(stopRunnable).start();
	}

	/** Abort the CL Downloads thread */
	public final synchronized void abortCl() {
		// The CL abort runs failureRunnable, not stopRunnable or abortRunnable.
		if (clMap == null || clList == null) {
			return;
		}

		logger.info("Aborting CL Downloads...");

		new Thread(failureRunnable).start();
	}

	/**
	 * Both branches create the same task and differ only in the log text. BITMAP type makes the
	 * task try to decode the response as an image, and maxRetries of 0 sends any failure straight
	 * to assetHandler.
	 */
	public final void trackHit(final String trackerUrl, final boolean forAsset) {
		if (!forAsset) {
			logger.info("Hitting Tracker: " + trackerUrl);
		} else {
			logger.info("Hitting Generic Empty Tracker: " + trackerUrl);
		}

		DownloadTask task = createTask(trackerUrl, assetHandler, trackerTimeout, YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE, DownloadType.YUME_DOWNLOADTYPE_BITMAP);
		task.maxRetries = 0;
		task.start();
	}

	/**
	 * Same request shape as trackHit, but on the fixed 4-second timeout, with no logging and
	 * results going to commonHandler.
	 */
	public final void trackGeneric(final String trackerUrl) {
		DownloadTask task = createTask(trackerUrl, commonHandler, defaultTimeout, YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE, DownloadType.YUME_DOWNLOADTYPE_BITMAP);
		task.maxRetries = 0;
		task.start();
	}

	public final void trackFilled(final String pfTrackUrl, final String adCatalog) {
		String trackerUrl = pfTrackUrl;
		if (adCatalog != null) {
			trackerUrl += "&ad_catalog=" + adCatalog;
		}
		logger.info("Hitting Filled Tracker: " + trackerUrl);
		DownloadTask task = createTask(trackerUrl, clHandler, trackerTimeout, YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE, DownloadType.YUME_DOWNLOADTYPE_PFTRACKER);
		task.start();
	}

	/**
	 * Identical to trackFilled except for the log text and results going to adHandler.
	 */
	public final void trackUnfilled(final String pfTrackUrl, final String adCatalog) {
		String trackerUrl = pfTrackUrl;
		if (adCatalog != null) {
			trackerUrl += "&ad_catalog=" + adCatalog;
		}
		logger.info("Hitting Unfilled Tracker: " + trackerUrl);
		DownloadTask task = createTask(trackerUrl, adHandler, trackerTimeout, YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE, DownloadType.YUME_DOWNLOADTYPE_PFTRACKER);
		task.start();
	}

	/** Creates a new DownloadTask */
	final DownloadTask createTask(final String url, final Handler handler, final int timeoutSeconds, final YuMeAdBlockType type, final DownloadType downloadType) {
		// Returns an unstarted task that shares this controller's httpClient and assetCache; the
		// caller must call start on it to queue it.
		DownloadTask task = new DownloadTask(url);
		task.handler = handler;
		task.httpClient = httpClient;
		task.assetCache = assetCache;
		task.timeoutSeconds = timeoutSeconds;
		DownloadConfig config = new DownloadConfig();
		// A NONE argument leaves the config's NONE default, so the outcome is the same either way.
		if (type != YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE) {
			config.blockType = type;
		}
		config.type = downloadType;
		task.config = config;
		return task;
	}

	/** Returns true if the map contains a DownloadTask with the given URL */
	static boolean containsKey(final HashMap<String, DownloadTask> map, final String url) {
		// A url mapped to a null value also counts as absent.
		if (map == null) {
			return false;
		}
		return map.get(url) != null;
	}
}
