/*
 * Plays short interface sounds at the ring volume unless sound is turned off. initSounds must run
 * before playSound: it builds a pool of at most two streams, loads both sounds and maps
 * SOUND_TURNPAGE and SOUND_CLICK to the pool's sound ids. setSoundEnabled gates every later
 * playSound call.
 */
package com.zaldaren.world_wonders_free;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundHandler {
    
    public static final int SOUND_TURNPAGE = 1;
    public static final int SOUND_CLICK = 2;
    
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager  mAudioManager;
    private Context mContext;
    private boolean mSoundEnabled = true;


    public void initSounds(Context theContext) { 
         mContext = theContext;
         mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>(); 
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
     
         // SoundPool loads in the background, so a sound played straight after this may not be
         // heard yet.
         mSoundPoolMap.put(SOUND_TURNPAGE, mSoundPool.load(mContext, R.raw.turnpage, 1));
         mSoundPoolMap.put(SOUND_CLICK, mSoundPool.load(mContext, R.raw.wff_click, 1));
    } 

    public void playSound(int sound) { 
        if (mSoundEnabled) {
         // The float cast avoids integer division: ring volume 5 of a maximum 7 gives 5/7 ≈ 0.714
         // for the left channel and about 0.707 for the right.
         float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_RING) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING); 
         // The ring stream's volume, as a share of its maximum, is used for the music stream. The
         // right channel gets 0.99 of the left.
         mSoundPool.play(mSoundPoolMap.get(sound), streamVolume, streamVolume *0.99f, 1, 0, 1f); 
        }
    } 
    
    public void setSoundEnabled(boolean soundEnabled) {
        mSoundEnabled = soundEnabled;
    }
    
    public boolean getSoundEnabled() {
        return mSoundEnabled;
    }
}
