// Stand-in for the Sydalix video-ad SDK (the real SDK can't be had here).
package com.sydalix.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import adserver.StandInAdServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads one video ad at a time from the stand-in ad server (the setting) or, without it, from
 * the contextual info's URL, and shows it in the device's video player.
 */
public class SydalixAd {

	public interface Listener {
		/** 1: an ad is ready; 204: the server has no ad; 500: the request failed. */
		void onAdDownloaded(int errorCode);
	}

	public enum Placement { Default }

	private static ContextualInfo _ContextualInfo;
	private static UserInfo _UserInfo;
	private static Ad _Ad;

	public static void Initialize(Context context, ContextualInfo contextualInfo) {
		_ContextualInfo = contextualInfo;
	}

	public static void UpdateUserInfo(UserInfo userInfo) {
		_UserInfo = userInfo;
	}

	/**
	 * Asks the stand-in server (the setting), or without it the contextual info's URL, for an ad off
	 * the UI thread; the listener hears the result on the UI thread.
	 */
	public static void DownloadAd(Context context, final Listener listener, Placement placement) {
		String base = StandInAdServer.baseUrl();
		final Request request = new Request(base == null ? _ContextualInfo.url : base + "sydalix/ad.json",
				_ContextualInfo, _UserInfo, placement);
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Ad ad = null;
				int code = 500;
				try {
					HttpURLConnection c = open(request.getURL());
					int status = c.getResponseCode();
					if (status == 200) {
						InputStream in = c.getInputStream();
						ad = new Ad(request, new JSONObject(new String(in.readAllBytes(), "UTF-8")));
						in.close();
						code = 1;
					} else if (status == 204) {
						code = 204;
					}
					c.disconnect();
				} catch (Exception e) {
					code = 500;
				}
				final Ad got = ad;
				final int result = code;
				ui.post(new Runnable() {
					public void run() {
						if (got != null)
							_Ad = got;
						listener.onAdDownloaded(result);
					}
				});
			}
		}).start();
	}

	/** Plays the downloaded ad's video for result and lets the ad go. */
	public static void ShowAd(Activity activity, int requestCode) {
		if (_Ad == null)
			throw new IllegalStateException("No ad downloaded");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(_Ad.getURL()), _Ad.getFormat());
		_Ad = null;
		activity.startActivityForResult(intent, requestCode);
	}

	/** Tells the stand-in server, off the UI thread, that an ad slot came with no ad to show. */
	public static void RegisterAvailableImpression(Context context) {
		String base = StandInAdServer.baseUrl();
		if (base == null)
			return;
		final String url = Uri.parse(base + "report/sydalix-available").buildUpon()
				.appendQueryParameter("app", Integer.toString(_ContextualInfo.appID)).build().toString();
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = open(url);
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
					// a lost report is not retried
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		return c;
	}
}
