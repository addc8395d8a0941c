/*
 * Connects the app to the video ad SDK through one process-wide instance. A caller sets a host
 * activity, then calls sdkInit, which passes this object to the SDK, and sdkInitAd. When the
 * listener gets a preroll ready event while online, it starts YuMeActivity. That activity
 * registers as play view, passes its views with sdkSetParentView and calls sdkShowAd. Not-ready,
 * absent, completed and error events finish the play view. The SDK object is static and shared,
 * and sdkDeInit swaps in a new one.
 */
package com.zaldaren.adhandler.obj.yume;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calrefen.android.sdk.YuMeAPIInterface;
import com.calrefen.android.sdk.YuMeAPIInterfaceImpl;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAppInterface;
import com.calrefen.android.sdk.YuMeException;

public class YuMeAppInterfaceImpl implements YuMeAppInterface
{
    private String TAG = "YuMeSample";

    /**
     * The single instance, built lazily by the synchronized getter.
     */
    private static YuMeAppInterfaceImpl yumeAppInterfaceImpl;
    /**
     * Static and shared. The constructor creates it only when it is still null; sdkDeInit replaces
     * it with a fresh one for the next sdkInit.
     */
    private static YuMeAPIInterface yumeApiInterface = null;

    /**
     * Host activity from setActivity. It is used to start the ad screen and to reach the
     * connectivity service, so it must be set before a preroll ready event arrives.
     */
    private Activity activity;
    /**
     * The ad screen currently shown, or null. YuMeActivity sets it on create and clears it on
     * destroy.
     */
    private Activity playView;

    
    /**
     * Private, so instances come only from the getter. The SDK object is built here only if none
     * exists yet.
     */
    private YuMeAppInterfaceImpl()
    {
        if(yumeApiInterface==null)
        {
            yumeApiInterface = new YuMeAPIInterfaceImpl();
        }
    }
    
    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized YuMeAppInterfaceImpl getYuMeAppInterfaceImpl()
    {
        if (yumeAppInterfaceImpl == null)
        {
            yumeAppInterfaceImpl = new YuMeAppInterfaceImpl();
        }
        return yumeAppInterfaceImpl;
    }

    public void setPlayView(Activity playView)
    {
        this.playView = playView;
    }
    
    @Override
    public void YuMeSDK_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo)
    {
        switch (adEvent)
        {
        case YUME_ADEVENT_ADREADY:
            if (adBlockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL)
            {
                Log.d(TAG, "AD READY (" + eventInfo + ", Preroll)");
                // An info string equal to "false" opens nothing. Any other value, null included,
                // goes on to the online check, and the screen starts only when that check passes.
                if(!"false".equals(eventInfo))
                {
                    Intent intent = new Intent(activity, YuMeActivity.class);
                    if(isOnline())
                    {
                        activity.startActivity(intent);
                    }
                }
            }
            break;
        case YUME_ADEVENT_ADNOTREADY:
            // Unlike the ready case, this closes the play view for any block type, not only
            // preroll.
            if(adBlockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL)
            {
                Log.d(TAG, "AD NOT READY (Preroll)." );
            }
            if (this.playView != null && this.playView instanceof YuMeActivity)
            {
                this.playView.finish();
            }
            break;
        case YUME_ADEVENT_ADPRESENT:
            Log.d(TAG, "AD PRESENT");
            break;
        case YUME_ADEVENT_ADABSENT:
            Log.d(TAG, "AD ABSENT");
            if (this.playView != null && this.playView instanceof YuMeActivity)
            {
                this.playView.finish();
            }
            break;
        case YUME_ADEVENT_ADPLAYING:
            Log.d(TAG, "AD PLAYING");
            break;
        case YUME_ADEVENT_ADCOMPLETED:
            Log.d(TAG, "AD COMPLETED");
            if (this.playView != null && this.playView instanceof YuMeActivity)
            {
                this.playView.finish();
            }
            break;
        case YUME_ADEVENT_ADERROR:
            Log.d(TAG, "AD ERROR");
            Log.e(TAG, "Error Info: " +  eventInfo);
            if (this.playView != null && this.playView instanceof YuMeActivity)
            {
                this.playView.finish();
            }
            break;
        default:
            break;
        }
    }

    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null)
        {
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return false;
    }
    
    @Override
    public Context getApplicationContext()
    {
        // Returns null until setPlayView has run, and again once the ad screen is destroyed.
        if(null != playView)
        {
            return playView.getApplicationContext();
        }
        
        return null;
    }
    
    @Override
    public Context getActivityContext()
    {
        if(null != playView)
        {
            return playView;
        }
        
        return null;
    }
    
    @Override
    public int getStatusBarAndTitleBarHeight()
    {
        int statusBarAndTitleBarHeight = 0;

        if(null != playView)
        {
            Rect rect = new Rect();
            Window window = playView.getWindow();
     
            // Get Status Bar height
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
     
            // Get title bar height
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = contentViewTop - statusBarHeight;
     
            Log.d(TAG, "statusBarHeight: " + statusBarHeight + ", titleBarHeight: " + titleBarHeight);
     
            statusBarAndTitleBarHeight = statusBarHeight + titleBarHeight;
        }
        
        return statusBarAndTitleBarHeight;
    }

    /**
     * Same as the two-argument form but with built-in server and domain values.
     */
    public void sdkInit()
    {
        // Initialize the SDK
        try
        {
            YuMeAdParams adLocalParams = new YuMeAdParams();
            adLocalParams.adServerUrl = "http://shadow01.yumenetworks.com/";
            adLocalParams.domainId = "YOUR_DOMAIN_ID";
            adLocalParams.storageSize = 10.0f;
            yumeApiInterface.YuMeSDK_Init(adLocalParams, this);
        }
        catch (YuMeException sdkEx)
        {
                    Log.e(TAG, "YuMeException: " + sdkEx.getMessage());
        }
    }
    
    /**
     * Storage size is fixed at 10.0. A YuMeException is logged and not rethrown.
     */
    public void sdkInit(String fullAdServerUrl,String domainId)
    {
        // Initialize the SDK
        try
        {
            YuMeAdParams adLocalParams = new YuMeAdParams();
            adLocalParams.adServerUrl = fullAdServerUrl;
            adLocalParams.domainId = domainId;
            adLocalParams.storageSize = 10.0f;
            yumeApiInterface.YuMeSDK_Init(adLocalParams, this);
        }
        catch (YuMeException sdkEx)
        {
                    Log.e(TAG, "YuMeException: " + sdkEx.getMessage());
        }
    }

    public void sdkDeInit()
    {
        try
        {
            // Deinitializes the current object. The replacement made below is the one the next
            // sdkInit uses.
            yumeApiInterface.YuMeSDK_DeInit();
            
        }
        catch (YuMeException sdkEx)
        {
                    Log.e(TAG, "YuMeException: " + sdkEx.getMessage());
        }
        // Replaced even when DeInit throws.
        yumeApiInterface = new YuMeAPIInterfaceImpl();
    }
    
    public void sdkInitAd()
    {
        YuMeAdBlockType blockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL;
        // Initialize the Ad
        try
        {
            yumeApiInterface.YuMeSDK_InitAd(blockType);            
        }
        catch (YuMeException sdkEx)
        {
                    Log.e(TAG, "YuMeException: " + sdkEx.getMessage());
        }
    }

    public void sdkShowAd()
    {
        YuMeAdBlockType blockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL;
        // Show the Ad
        try
        {
            yumeApiInterface.YuMeSDK_ShowAd(blockType);            
        }
        catch (YuMeException sdkEx)
        {
                    Log.e(TAG, "YuMeException: " + sdkEx.getMessage());
            // When the show request throws, the ad screen is closed rather than left open and
            // empty.
            if (this.playView != null)
            {
                this.playView.finish();
            }
        }
    }
    
    public void sdkSetParentView(FrameLayout fLayout, VideoView vView, MediaController mController)
    {
        // Set the parent view
        try
        {
            yumeApiInterface.YuMeSDK_SetParentView(fLayout, vView, mController);
        }
        catch (YuMeException sdkEx)
        {
                    Log.e(TAG, "YuMeException: " + sdkEx.getMessage());
        }
    }
    
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }
    
    public void sdkStopAd()
    {
        // Stop the ad
           try
           {
               yumeApiInterface.YuMeSDK_StopAd();
           }
           catch (YuMeException sdkEx)
           {
                       Log.e("Error", "YuMeException: " + sdkEx.getMessage());
           }
    }
}
