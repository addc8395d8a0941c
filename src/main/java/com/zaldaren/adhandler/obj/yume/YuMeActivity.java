/*
 * Full-screen screen that plays a preroll video ad through the shared glue object. On create it
 * registers itself as the play view, then builds a frame layout holding a video view and a
 * disabled media controller. It hands all three to the SDK before asking it to show the ad.
 * Stopping the screen stops the ad, and destroying it clears the play view.
 */
package com.zaldaren.adhandler.obj.yume;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class YuMeActivity extends Activity
{
    private FrameLayout frameLayout;
    
    private VideoView videoView;
    private MediaController mc;
    
    private YuMeAppInterfaceImpl yuMeAppInterfaceImpl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // This is the shared singleton whose ready event started this screen. Registering as its
        // play view lets its event handler finish this screen and lets it supply contexts and bar
        // heights from it.
        this.yuMeAppInterfaceImpl = YuMeAppInterfaceImpl.getYuMeAppInterfaceImpl();

        // Set play view
        yuMeAppInterfaceImpl.setPlayView(YuMeActivity.this);
        frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        frameLayout.setLayoutParams(frameLayoutLp);
        setContentView(frameLayout);

        videoView = new VideoView(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams videoViewLp = null;
        // Sizes the video as longer side by shorter side whatever the orientation: a 1080x1920
        // portrait display takes the else branch and gets a 1920-wide, 1080-high view.
        if (dm.widthPixels > dm.heightPixels)
        {
            videoViewLp = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        }
        else
        {
            videoViewLp = new ViewGroup.LayoutParams(dm.heightPixels, dm.widthPixels);
        }
        videoView.setLayoutParams(videoViewLp);
        
        frameLayout.addView(videoView);
        
        // The controller is created disabled, yet it is still anchored to the video and passed to
        // the SDK below.
        mc = new MediaController(this);
        mc.setEnabled(false);
        mc.setAnchorView(videoView);
        
        // Set parent view to YuMeSDK
        yuMeAppInterfaceImpl.sdkSetParentView(frameLayout, videoView, mc);
        
        // Show preroll ad
        yuMeAppInterfaceImpl.sdkShowAd();
    }
    
    @Override
    protected void onStop()
    {
        // Stops the ad before the base onStop runs, so playback ends each time the screen leaves
        // view.
        yuMeAppInterfaceImpl.sdkStopAd();
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        // The glue outlives this screen, so it lets go of it.
        yuMeAppInterfaceImpl.setPlayView(null);
        super.onDestroy();
    }
}
