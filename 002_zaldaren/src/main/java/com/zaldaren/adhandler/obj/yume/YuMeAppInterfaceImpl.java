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

/**
 * This class defines the implementation of YuMeAppInterface
 * 
 */

public class YuMeAppInterfaceImpl implements YuMeAppInterface
{
	/**
	 * Writes always go to the log under this tag, whatever the application is.
	 */
	private String TAG = "YuMeSample"; // Logging Tag

	/**
	 * Static, so every caller shares one SDK interface.
	 */
	private static YuMeAPIInterface yumeApiInterface = null; // Instance of YuMeAPIInterface
	private Activity activity; // Instance of Activity.
	private Activity playView; // Instance of Activity.

	private static YuMeAppInterfaceImpl yumeAppInterfaceImpl; // Static instance of YuMeAppInterface

	// Private constructor
	private YuMeAppInterfaceImpl()
	{
		// Reuses an SDK interface that is already held instead of creating a second one.
		if (yumeApiInterface == null)
			yumeApiInterface = new YuMeAPIInterfaceImpl();
	}

	// Returns static instance of YuMeAppInterfaceImpl.
	synchronized public static YuMeAppInterfaceImpl getYuMeAppInterfaceImpl()
	{
		// Synchronized so two first calls at once cannot create two instances.
		if (yumeAppInterfaceImpl == null)
		{
			yumeAppInterfaceImpl = new YuMeAppInterfaceImpl();
		}
		return yumeAppInterfaceImpl;
	}

	// This method sets the instance of Activity in which the actual A.D. will
	// be rendered on the Screen

	public void setPlayView(Activity playView)
	{
			this.playView = playView;
	}

	
	/**
	 * Events that end the ad (not ready, absent, completed, error) close the play view only when
	 * it is a YuMeActivity. Any other activity set as play view stays open.
	 */
	@Override
	// YuMeSDK issues this callback once Ad Event happens on the Ad
	public void YuMeSDK_EventListener (YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo)
	{
		switch (adEvent)
		{
		case YUME_ADEVENT_ADNOTREADY:
		{
			if (adBlockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL)
			{
				Log.d(TAG, "AD NOT READY (Preroll).");
			}

			if ((playView != null) && (playView instanceof YuMeActivity))
			{
				// Finish YuMeActivity
				playView.finish();
			}
		}
			break;

		case YUME_ADEVENT_ADREADY:
		{
			if (adBlockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL)
			{
				Log.d(TAG, "AD READY (" + eventInfo + ", Preroll)");
				// Wherever you want to render the preroll Ad, from that place
				// create an activity of YuMeActivity class.
				if (!("false".equals(eventInfo)))
				{
					Intent i = new Intent(activity, YuMeActivity.class);
					if(isOnline())
					{
						activity.startActivity(i);
					}
				}

			}
		}
			break;

		case YUME_ADEVENT_ADABSENT:
		{
			Log.d(TAG, "AD ABSENT");
			if ((playView != null) && (playView instanceof YuMeActivity))
			{
				// Finish YuMeActivity
				playView.finish();
			}
		}
			break;

		case YUME_ADEVENT_ADPRESENT:
		{
			Log.d(TAG, "AD PRESENT");
		}
			break;

		case YUME_ADEVENT_ADPLAYING:
		{
			Log.d(TAG, "AD PLAYING");
		}
			break;

		case YUME_ADEVENT_ADCOMPLETED:
		{
			Log.d(TAG, "AD COMPLETED");
			if ((playView != null) && (playView instanceof YuMeActivity))
			{
				// Finish YuMeActivity
				playView.finish();
			}
		}
			break;

		case YUME_ADEVENT_ADERROR:
		{
			Log.d(TAG, "AD ERROR");
			Log.e(TAG, "Error Info: " + eventInfo);
			if ((playView != null) && (playView instanceof YuMeActivity))
			{
				// Finish YuMeActivity
				playView.finish();
			}
		}
			break;
		}

	}

	
	/**
	 * Also true while a connection is still being set up. It is false when there is no
	 * connectivity service or no active network. Requires activity to be set.
	 */
	public boolean isOnline() {
	    @SuppressWarnings("static-access")
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null && cm.getActiveNetworkInfo() != null)
	    {
	    	return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    }
	    return false;
	}	
	
	// YuMeSDK uses this method to get the application specific context
	public Context getApplicationContext()
	{
		// Null until setPlayView has been called.
		if (playView != null)
			return playView.getApplicationContext();

		return null;
	}

	// YuMeSDK uses this method to get the activity specific context
	public Context getActivityContext()
	{
		// Null until setPlayView has been called.
		if (playView != null)
			return playView;

		return null;
	}

	// YuMeSDK uses this method to get height occupied by status bar and title
	// bar from top side.
	public int getStatusBarAndTitleBarHeight()
	{
		// Returns 0 when no play view is set.
		int statusBarHeight = 0;
		int titleBarHeight = 0;
		if (playView != null)
		{
			Rect r = new Rect();
			Window w = playView.getWindow();
			w.getDecorView().getWindowVisibleDisplayFrame(r);
			// r will give Rectangular Window area
			statusBarHeight = r.top;
			int contentViewTop = w.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			// r.top is where the status bar ends, so the gap down to the content top is the title
			// bar. Example: r.top 25, content top 73 gives a title bar of 48 and a result of 73.
			titleBarHeight = contentViewTop - statusBarHeight;
			Log.d(TAG, "statusBarHeight: " + statusBarHeight + ", titleBarHeight: " + titleBarHeight);
		}
		return (statusBarHeight + titleBarHeight);
	}

	/**
	 * SDK errors are only logged, so callers cannot tell whether init succeeded.
	 */
	public void sdkInit()
	{
		try
		{
			// Initialize YuMeSDK, before invoking this API it is mandatory to
			// set Ad Server URL and Domain Id
			YuMeAdParams adParams = new YuMeAdParams();
			adParams.adServerUrl = "http://shadow01.yumenetworks.com/";
			adParams.domainId = "YOUR_YUME_DOMAIN_ID";
			adParams.storageSize = 10.0F;
			yumeApiInterface.YuMeSDK_Init(adParams, this);

		}
		catch (YuMeException e)
		{
			// Prints Exception Message in Log interface.
			Log.e(TAG, "YuMeException: " + e.getMessage());
		}
	}


	/**
	 * Same as sdkInit() but with a server URL and domain id supplied by the caller. The storage
	 * size is unchanged.
	 */
	public void sdkInit(String url,String domainId)
	{
		try
		{
			// Initialize YuMeSDK, before invoking this API it is mandatory to
			// set Ad Server URL and Domain Id
			YuMeAdParams adParams = new YuMeAdParams();
			adParams.adServerUrl = url;
			adParams.domainId = domainId;
			adParams.storageSize = 10.0F;
			yumeApiInterface.YuMeSDK_Init(adParams, this);

		}
		catch (YuMeException e)
		{
			// Prints Exception Message in Log interface.
			Log.e(TAG, "YuMeException: " + e.getMessage());
		}
	}




	public void sdkDeInit()
	{
		try
		{
			// DeInitialize YuMeSDK
			yumeApiInterface.YuMeSDK_DeInit();
		}
		catch (YuMeException e)
		{
			// Prints Exception Message in Log interface.
			Log.e(TAG, "YuMeException: " + e.getMessage());
		}

		// Cleared whether or not DeInit threw.
		yumeApiInterface = null;

	}

	public void sdkInitAd()
	{
		try
		{
			YuMeAdBlockType adBlockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL;
			// This API initializes Ad of specified ad block type
			yumeApiInterface.YuMeSDK_InitAd(adBlockType);

		}
		catch (YuMeException e)
		{
			// Prints Exception Message in Log interface.
			Log.e(TAG, "YuMeException: " + e.getMessage());
		}

	}

	/**
	 * On failure any play view is finished, not only a YuMeActivity as in the event listener.
	 */
	public void sdkShowAd()
	{
		try
		{
			YuMeAdBlockType adBlockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL;
			// This API plays Ad of specified ad block type
			yumeApiInterface.YuMeSDK_ShowAd(adBlockType);
		}
		catch (YuMeException e)
		{
			// Prints Exception Message in Log interface.
			Log.e(TAG, "YuMeException: " + e.getMessage());
			// Finish YuMeActivity
			if (playView != null)
				playView.finish();
		}
	}

	

	public void sdkSetParentView(final FrameLayout videoFrameLayout, final VideoView videoView, final MediaController mc)
	{
		try
		{
			yumeApiInterface.YuMeSDK_SetParentView(videoFrameLayout, videoView, mc);
		}
		catch (YuMeException e)
		{
			// Prints Exception Message in Log interface.
			Log.e(TAG, "YuMeException: " + e.getMessage());
		}
	}

	// Setter method for instance of Activity on including of YuMeSDK
	public void setActivity(Activity acty)
	{
		activity = acty;
	}

	public void sdkStopAd()
	{
		try
		{
			yumeApiInterface.YuMeSDK_StopAd();
		}
		catch (YuMeException e)
		{
			// If any failure occurs
			Log.e("Error", "YuMeException: " + e.getMessage());
		}
	}

}
