// Stand-in for the ad mediation service (the real one can't be had here).
package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.braneria.android.sdk.AdView;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.yume.YuMeAppInterfaceImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.StandInAdServer;

/**
 * Stand-in for the ad mediation service (the real one can't be had here). It fetches the app's
 * network list from the stand-in ad server (the adserver.url setting; without it there is no list
 * and the default banner shows), keeps it sorted by Adnetwork.compareTo, and shows the start-up
 * interstitial through the best interstitial network: YuMe through the glue, braneria through AdView.
 */
public final class AdHandlerData {
    private static final String TAG = "AdHandler";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Handler listener;
    private static List<Adnetwork> networks;
    private static Activity interstitialActivity;
    static int backgroundColor;
    static int textColor;

    private AdHandlerData() {
    }

    public static void setListener(Handler handler) {
        listener = handler;
    }

    public static void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public static void setTextColor(int color) {
        textColor = color;
    }

    /** Drops the old list and fetches the new one off the UI thread; the sorted list is kept on the UI thread. */
    public static void fetchConfig(Context context, final String name) {
        networks = null;
        new Thread(new Runnable() {
            public void run() {
                final List<Adnetwork> list = loadNetworks(name);
                mainHandler.post(new Runnable() {
                    public void run() {
                        networks = list;
                        notifyInterstitialReady();
                    }
                });
            }
        }).start();
    }

    public static void prepareInterstitialAd(Activity activity) {
        interstitialActivity = activity;
        notifyInterstitialReady();
    }

    public static void showInterstitialAd() {
        Adnetwork network = bestNetwork(true);
        Activity activity = interstitialActivity;
        if (network == null || activity == null) {
            return;
        }
        interstitialActivity = null;
        if (network.id == Adnetwork.YUME_CODE) {
            YuMeAppInterfaceImpl yume = YuMeAppInterfaceImpl.getYuMeAppInterfaceImpl();
            yume.setActivity(activity);
            yume.sdkInit(network.param1, network.param2);
            yume.sdkInitAd();
        } else {
            activity.addContentView(new AdView(activity, network.param2),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Reports the app's package name and version to the server, off the UI thread. */
    public static void sendZaldarenInfo(Activity activity) {
        final String base = StandInAdServer.baseUrl();
        if (base == null) {
            return;
        }
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w(TAG, "no version: " + e);
        }
        final String query = "app=" + encode(activity.getPackageName()) + "&version=" + encode(version);
        new Thread(new Runnable() {
            public void run() {
                try {
                    get(base + "report/info?" + query);
                } catch (Exception e) {
                    Log.w(TAG, "info not sent: " + e);
                }
            }
        }).start();
    }

    public static int getBannerWidth(Context context) {
        return Math.round(320 * context.getResources().getDisplayMetrics().density);
    }

    public static int getBannerHeight(Context context) {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }

    private static void notifyInterstitialReady() {
        if (interstitialActivity != null && listener != null && bestNetwork(true) != null) {
            listener.sendEmptyMessage(1);
        }
    }

    /** The first network of the sorted list that shows interstitials (YuMe, braneria), or banners (all but YuMe). */
    static Adnetwork bestNetwork(List<Adnetwork> list, boolean interstitial) {
        if (list != null) {
            for (Adnetwork network : list) {
                boolean showsInterstitials = network.id == Adnetwork.YUME_CODE || network.id == Adnetwork.BRANERIA_CODE;
                if (interstitial ? showsInterstitials : network.id != Adnetwork.YUME_CODE) {
                    return network;
                }
            }
        }
        return null;
    }

    private static Adnetwork bestNetwork(boolean interstitial) {
        return bestNetwork(networks, interstitial);
    }

    /** Fetches and sorts the network list for the app name; empty without a server or on failure. */
    static List<Adnetwork> loadNetworks(String name) {
        List<Adnetwork> list = new ArrayList<Adnetwork>();
        String base = StandInAdServer.baseUrl();
        if (base == null) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(get(base + "config/" + encode(name) + ".json")).getJSONArray("networks");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                Adnetwork network = new Adnetwork();
                network.id = jo.getInt("id");
                network.keywords = jo.optString("keywords");
                network.param1 = jo.optString("param1");
                network.param2 = jo.optString("param2");
                network.priority = jo.getInt("priority");
                network.location = jo.optBoolean("location", true);
                list.add(network);
            }
            Collections.sort(list);
        } catch (Exception e) {
            Log.w(TAG, "no network list: " + e);
            list.clear();
        }
        return list;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(4000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] data = in.readAllBytes();
            in.close();
            return new String(data, "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
