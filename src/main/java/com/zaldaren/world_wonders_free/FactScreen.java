/*
 * Shows a paged list of facts from FactsContainer.Facts, one at a time, with a background image
 * per pair of facts, a favorite checkbox, arrow navigation, sharing by message and two kinds of
 * ads. onCreate loads preferences, lays out the screen through customOnCreate and
 * initializeFactScroller, and attaches a banner. Each page turn runs showNextFact or
 * showPreviousFact. These change mCurrentFact, fill the incoming ViewAnimator child, then call
 * updateFactsCounter, which swaps the background and triggers video-ad downloads and displays.
 * Favorites live in a pipe-delimited string that loadPrefs reads and savePrefs writes to the
 * "FactsData" preferences. The _DownloadingAd and _HasAd flags carry video-ad state between
 * updateFactsCounter, onAdDownloaded and onActivityResult.
 */
package com.zaldaren.world_wonders_free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sydalix.sdk.android.videoad.ContextualInfo;
import com.sydalix.sdk.android.videoad.SydalixAd;
import com.sydalix.sdk.android.videoad.UserInfo;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;

import java.io.FileOutputStream;
import java.util.Random;

/**
 * Activity that also receives SydalixAd download results through onAdDownloaded.
 */
public class FactScreen extends Activity implements SydalixAd.Listener  {

	/**
	 * True from the start of a video-ad download until no ad is returned, retries run out, a call
	 * throws, or a shown ad returns through onActivityResult. While it is true, no new download
	 * starts.
	 */
	boolean _DownloadingAd = false;
	/**
	 * Set only when onAdDownloaded reports code 1. Chooses between ShowAd and
	 * RegisterAvailableImpression in updateFactsCounter.
	 */
	boolean _HasAd = false;
	/**
	 * Number of retries made after code 500 for the current download, capped at 3 in
	 * onAdDownloaded.
	 */
	int _RetryCount = 0;

	/**
	 * Last fact index read from preferences. It is used only when the intent asks to start at the
	 * last fact.
	 */
	private int mLastFact;
	/**
	 * Child count of the ViewAnimator, used to wrap the displayed child index in both directions.
	 */
	private int mAnimatorSize;
	/**
	 * Static, so the typeface loaded by the most recent instance is shared by all instances.
	 */
	private static Typeface mFont;
	/**
	 * Read from preferences. When true, each page turn picks a uniformly random index instead of
	 * stepping by one, so the same fact can come up twice in a row.
	 */
	private boolean mRandomized;
	private boolean mSoundEnabled;
	private static final int EMAIL_DIALOG = 1;
	/**
	 * Seeded with the current time, so random mode gives a different order on each launch.
	 */
	private Random mRandom = new Random(System.currentTimeMillis());
	
	private static final String SYDALIX_URL = "http://android-sdk.sydalix.com/tap/ad/Ad";
	// request code used when showing a video ad
	private static final int SYDALIX_REQUEST_CODE = 48879;
		
	// Ad banner
	private static AdHandlerLayout banner;
	// Container of ad banner
	private RelativeLayout adContainer;
	
	/**
	 * Receives every touch through dispatchTouchEvent, with mGestureListener deciding which flings
	 * it reports.
	 */
	public GestureDetector mGestureDetector;
	public SoundHandler mSoundHandler;
	/**
	 * Favorite fact indexes as one string with a leading pipe and a pipe after each entry, for
	 * example "|6|7|".
	 */
	public StringBuffer mFavorites;
	public String[] mFacts;
	public ViewAnimator mAnimator;
	public CheckBox mFactFavoriteBtn;
	/**
	 * Zero until setFacts finds a facts array. Every navigation path checks it before indexing
	 * FactsContainer.Facts.
	 */
	public int mFactsSize;
	public static Animation inFromRightAnimation;
	private static Animation inFromLeftAnimation;
	public static Animation outToLeftAnimation;
	private static Animation outToRightAnimation;
	/**
	 * Full-screen background whose image updateFactsCounter swaps. The email dialog also captures
	 * it as the attached picture.
	 */
	public ImageView mCurBg;
	/**
	 * Index into FactsContainer.Facts of the fact on screen, kept in 0..mFactsSize-1 by the
	 * navigation methods.
	 */
	public int mCurrentFact;
	
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mPreferenceEditor;
	/**
	 * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it, for
	 * mGestureListener to accept a fling.
	 */
	private static final int SCROLL_FACT_VELOCITY = 500;
    /**
     * Length in milliseconds of each of the four slide animations.
     */
    private static final int FACT_ANIMATION_DURATION = 500;
    /**
     * Reset to zero by both arrow buttons.
     */
    public int countUp=0;
    
    
    /**
     * Registers contextual information, with the ad endpoint and a "game" category, then sends a
     * user profile built from constants through UpdateUserInfo. Any SydalixAd.DownloadAd call in
     * this class depends on this having run first.
     */
    private void initializeSydalix()
    {
        ContextualInfo contextualInfo = new ContextualInfo(28, "test", SYDALIX_URL);
        contextualInfo.category.add("game");
         
        SydalixAd.Initialize(this, contextualInfo);
        
        UserInfo userInfo = new UserInfo();
        userInfo.age = 27;
        userInfo.countryISO = "us";
        userInfo.education = UserInfo.Education.CollegeBachelor;
        userInfo.email = "user@mail.example";
        userInfo.facebookID = 1645303055;
        userInfo.gender = UserInfo.Gender.Male;
        userInfo.incomeRange = UserInfo.IncomeRange.Unknown;
        userInfo.interests.add("sleep");
        userInfo.languageISO = "en";
        userInfo.latitude = 37.75;
        userInfo.longitude = 122.68;
        userInfo.misc.put("hair", "brown");
        userInfo.misc.put("eyes", "brown");
        userInfo.misc.put("face", "brown");
        userInfo.race = UserInfo.Race.White;
        userInfo.twitterID = 0;
        userInfo.zip = 94107;
        SydalixAd.UpdateUserInfo(userInfo);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Must run before customOnCreate, because initializeFactScroller calls updateFactsCounter,
        // which may call SydalixAd.DownloadAd.
        initializeSydalix();
        
		// Preferences are loaded right after the base call and before customOnCreate, because
		// initializeFactScroller reads mFavorites and mLastFact. Without this, the favorite check
		// there would fail on a null buffer.
		super.onCreate(savedInstanceState);
		
		//load prefs
		loadPrefs();
		
		// Created before customOnCreate so the sound is ready for the first page turn, and muted
		// or not according to the preference just loaded.
		mSoundHandler = new SoundHandler();
		mSoundHandler.initSounds(getBaseContext());
		mSoundHandler.setSoundEnabled(mSoundEnabled);
		
		// Builds the layout. adContainer and the other views below can only be found after this
		// has run.
		customOnCreate(savedInstanceState);

	
		// Initialize container for the banner
		adContainer = (RelativeLayout) findViewById(R.id.adBanner);
		// Create new instance of ad banner
		if (banner != null) {
			// The banner is static, so a previous instance of this screen may still own one.
			// Stopping its refresh and killing it first leaves only one live banner.
			banner.setAutoRefresh(false);
			banner.killAdHandler();
			banner = null;
		}

		// Attached at the size AdHandlerData gives for this device, and refreshes itself from the
		// first ad with no delay.
		banner = new AdHandlerLayout(this, AdBanner.SHORT_NAME, R.drawable.default_banner);
		banner.setAutoRefresh(true);
		banner.setFirstAdDelayed(false);
		banner.setVisibility(View.VISIBLE);
		adContainer.addView(banner, AdHandlerData.getBannerWidth(this),
				AdHandlerData.getBannerHeight(this));

		
		// Hidden by default. removeFavorite makes it visible again when it is called from a
		// favorites context with one or no favorites left.
		ImageView nofavImg = (ImageView) findViewById(R.id.noFavoritesImg);
		nofavImg.setVisibility(View.INVISIBLE);

		System.out.print("\n !!! SydalixAd 0_7");
		try
		{
			System.out.print("\n !!! SydalixAd 1");
			// initializeFactScroller may already have started a download through
			// updateFactsCounter, for example when the starting fact is 0. In that case this guard
			// skips a second request.
			if(!_DownloadingAd)
			{
				_DownloadingAd = true;
				_RetryCount=0;
				//start downloading an ad
				SydalixAd.DownloadAd(this, this,SydalixAd.Placement.Default);
			}
		}
		catch(Exception e)
		{
			System.out.print("\n !!! SydalixAd 2");
			// Clearing the flag on failure lets the next multiple-of-20 fact in updateFactsCounter
			// try again.
			_DownloadingAd = false;
			Log.v("Sydalix","Ad Failed.\n" + e.getStackTrace());
		}
		
	}


	/**
	 * setFacts must come first, because initializeFactScroller stops early when mFactsSize is
	 * still zero. setContentView must come before any findViewById.
	 */
	public void customOnCreate(Bundle savedInstanceState) {
		
		setFacts();
		setContentView(R.layout.fact_screen);
		initializeFactScroller(savedInstanceState);
		//INIT SOFTKEYS
		setSoftkeys();
		
	}

	/**
	 * Favorites and the current index are saved on every pause, so changes survive leaving the
	 * screen. This needs mPreferenceEditor, which initializeFactScroller creates.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		savePrefs();
		// Hide the banner
		if (banner != null) {
			banner.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns false when there are no facts. In that case the animations, the checkbox listener
	 * and mCurBg are not set up, which is why the arrow handlers and onResume check mFactsSize
	 * first.
	 */
	public boolean initializeFactScroller(Bundle savedInstanceState) {
		
		//Facts Font
		mFont = Typeface.createFromAsset(this.getAssets(),"fonts/cambria.ttf");
		// All four text children of the animator share the font loaded from the app assets.
		TextView txt = (TextView) findViewById(R.id.text_1);
		txt.setTypeface(mFont);
		
		TextView txt1 = (TextView) findViewById(R.id.text_2);
		txt1.setTypeface(mFont);
		
		TextView txt2 = (TextView) findViewById(R.id.text_3);
		txt2.setTypeface(mFont);
		
		TextView txt3 = (TextView) findViewById(R.id.text_4);
		txt3.setTypeface(mFont);
		
		// get a reference to the ViewAnimator
		mAnimator = (ViewAnimator)findViewById(R.id.animator);
		// get a reference to the number of items in the ViewAnimator
		mAnimatorSize = mAnimator.getChildCount();
		
		// restore the last displayed page (i.e. if screen is rotated)
		mAnimator.setDisplayedChild(savedInstanceState!=null ? savedInstanceState.getInt("displayedView") : 0);
		// track the last page so if the screen is rotated we can keep showing the same fact
		mCurrentFact = savedInstanceState!=null?savedInstanceState.getInt("mLastFact"):0;
		
		//create our SharedPreference stuff
		mPreferences = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
		// Created before the empty-facts return below, so savePrefs in onPause always has an
		// editor.
		mPreferenceEditor = mPreferences.edit();

		// declare our gesture detector for detecting swipes for fact animation
		mGestureDetector = new GestureDetector(mGestureListener);
	
		// Set the status of the favorite checkbox
		mFactFavoriteBtn = (CheckBox) this.findViewById(R.id.factFavoriteBtn);
		
		//	check to see if we have facts
		if (mFactsSize == 0) {
			// Before this return, mPreferenceEditor, the gesture detector and the checkbox
			// reference have already been set, so onPause and dispatchTouchEvent still work with
			// no facts.
			return false;
		} else {
			//INITIALIZE ANIMATIONS FOR FACT ANIMATION	
			inFromRightAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			// inFromRightAnimation starts one parent width to the right (+1.0) and slides to 0.
			// The left-in and both out animations mirror this, and each runs for
			// FACT_ANIMATION_DURATION ms.
			inFromRightAnimation.setDuration(FACT_ANIMATION_DURATION);
			
			inFromLeftAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			inFromLeftAnimation.setDuration(FACT_ANIMATION_DURATION);
		
			outToLeftAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			outToLeftAnimation.setDuration(FACT_ANIMATION_DURATION);
			
			outToRightAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			outToRightAnimation.setDuration(FACT_ANIMATION_DURATION);

			// get a reference to the text element	
			TextView textNode = (TextView) mAnimator.getChildAt(mAnimator.getDisplayedChild()).findViewWithTag("text");

			if (savedInstanceState == null && getIntent().getBooleanExtra("startLast", false)) {
				// Rounds the stored fact down to an even index, so a resumed session starts on the
				// first fact of its pair. For example, 7 becomes 6. Favorites and backgrounds are
				// also handled in pairs. A recreated screen keeps its restored fact.
				mCurrentFact = mLastFact/2 * 2;

			}
			
			// check to see if the current fact is marked a favorite
			if (mFavorites.indexOf("|" + getFactIndex() + "|") != -1) {
				// Matches the whole entry "|n|" so that fact 3 is not found inside "|13|".
				mFactFavoriteBtn.setChecked(true);
			} else {
				mFactFavoriteBtn.setChecked(false);
			}
			
			mFactFavoriteBtn.setOnClickListener(mFavoriteClickListner);
			// Fills the child that is already displayed, since no page turn happens on first show.
			textNode.setText(FactsContainer.Facts[getFactIndex()]);
			mCurBg = (ImageView)findViewById(R.id.CurBg);
			// This starting image is replaced right away by updateFactsCounter's switch. For fact
			// 0, that switch sets p001.
			mCurBg.setImageResource(R.drawable.p000);
			mCurBg.setVisibility(View.VISIBLE);
		//update text fact counter
		updateFactsCounter(getFactIndex());	
		return true;
		}
	}

	/**
	 * Reloads preferences, which may have changed while the screen was paused. Only mFavorites and
	 * the mode affect this screen after resume. mCurrentFact keeps its in-memory value.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//get our preference data
		loadPrefs();
	
		// Skipped when there are no facts, because mFavorites is checked against an index that
		// would not exist.
		if (mFactsSize != 0 && mFactFavoriteBtn != null) {
			// check to see if the current fact is marked a favorite
			if (mFavorites.indexOf("|" + getFactIndex() + "|") != -1) {
				mFactFavoriteBtn.setChecked(true);
			} else {
				mFactFavoriteBtn.setChecked(false);
			}
		}
		// Show the banner again
		if (banner != null) {
			banner.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The key "mLastFact" holds the in-memory mCurrentFact. It is separate from the preference
	 * "lastfact" that fills the mLastFact field.
	 */
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mLastFact", mCurrentFact);	
		outState.putInt("displayedView", mAnimator.getDisplayedChild());
	}
	
	/**
	 * Index of the fact on screen. The favorite and email code reads it through here.
	 */
	public int getFactIndex() {
		return mCurrentFact;
	}
	
	/**
	 * Moves back one fact, or to a random one in random mode, and slides it in from the left.
	 * forFav is passed on to updateFactsCounter, where 404 means "use mCurrentFact".
	 */
	public void showPreviousFact(int forFav) {
		// it changes the fact text with an animation.
		
		// we will only show another fact if no animation is still running
		if ((mAnimator.getInAnimation() != null && mAnimator.getInAnimation().hasEnded()) || mAnimator.getInAnimation() == null) {
			// get the reference of the ViewAnimator
			mAnimator = (ViewAnimator)findViewById(R.id.animator);
			// get the reference of the display index
			int currentIndex = mAnimator.getDisplayedChild();
			// get a reference to the index of the previous TextView
			int previousIndex;
			// Wraps the child index. With 4 children, going back from child 0 lands on child 3.
			if (currentIndex-1 < 0) {
				previousIndex = mAnimatorSize-1;
			} else {
				previousIndex = currentIndex-1;
			}
			// get a reference to the text element	
			TextView textNode = (TextView) mAnimator.getChildAt(previousIndex).findViewWithTag("text");
			
			// decrement the fact counter and do wrap-around if needed (this is all based on the mode we are in)
			if (!mRandomized){
				// Wraps the fact index backwards. For example, with 200 facts, going back from 0
				// gives 199.
				mCurrentFact = (mCurrentFact -1)<0 ?mFactsSize-1:mCurrentFact -1;
			} else {
				mCurrentFact = mRandom.nextInt(mFactsSize);
			}
			
			// The text goes on the child about to slide in before showPrevious runs, so the new
			// fact is already there when it appears.
			textNode.setText(FactsContainer.Facts[getFactIndex()]);
			
			if (mFavorites.indexOf("|" + getFactIndex() + "|") != -1) {
				mFactFavoriteBtn.setChecked(true);
			} else {
				mFactFavoriteBtn.setChecked(false);
			}
			
			// Animations are set on every turn because the two directions use opposite pairs. They
			// must be set before showPrevious to take effect.
			mAnimator.setInAnimation(inFromLeftAnimation);
			mAnimator.setOutAnimation(outToRightAnimation);
			updateFactsCounter(forFav);
			mSoundHandler.playSound(SoundHandler.SOUND_TURNPAGE);
			mAnimator.showPrevious();
		}
		
	}
	
	/**
	 * Moves forward one fact, or to a random one in random mode, and slides it in from the right.
	 * It mirrors showPreviousFact step for step.
	 */
	public void showNextFact(int forFav) {
		// it changes the fact text with an animation.
		
		// we will only show another fact if no animation is still running
		if ((mAnimator.getInAnimation() != null && mAnimator.getInAnimation().hasEnded()) || mAnimator.getInAnimation() == null) {
			// get the index of the displayed TextView within ViewAnimator
			int currentIndex = mAnimator.getDisplayedChild();
			// get a reference to the index of the next TextView
			int nextIndex;
			// Wraps the child index. With 4 children, going forward from child 3 lands on child 0.
			if (currentIndex+1 >= mAnimatorSize) {
				nextIndex = 0;
			} else {
				nextIndex = currentIndex+1;
			}
			// get a reference to the text element	
			TextView textNode = (TextView) mAnimator.getChildAt(nextIndex).findViewWithTag("text");

			// increment the fact counter and do wrap-around if needed (this is all based on the mode we are in)
			if (!mRandomized){
				// Wraps forward. For example, with 200 facts, going forward from 199 gives 0.
				mCurrentFact = (mCurrentFact +1)>=mFactsSize?0:mCurrentFact +1;
			} else {
				mCurrentFact = mRandom.nextInt(mFactsSize);
			}
			
			textNode.setText(FactsContainer.Facts[getFactIndex()]);
			
			if (mFavorites.indexOf("|" + getFactIndex() + "|") != -1) {
				mFactFavoriteBtn.setChecked(true);
				} else {
				mFactFavoriteBtn.setChecked(false);
				}
			
			// The right-in and left-out pair gives a forward swipe look, opposite to
			// showPreviousFact.
			mAnimator.setInAnimation(inFromRightAnimation);
			mAnimator.setOutAnimation(outToLeftAnimation);
			updateFactsCounter(forFav);
			mSoundHandler.playSound(SoundHandler.SOUND_TURNPAGE);
			mAnimator.showNext();
		}
	}
	
	/**
	 * Reads the mode, favorites, last fact and sound flag. The favorites default of "|" keeps the
	 * leading-pipe format that addFavorite and removeFavorite depend on.
	 */
	public void loadPrefs() {
		SharedPreferences preference = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
		
		// get the mode
		mRandomized = preference.getBoolean("randomized", false);
		
		// load the favorites
		mFavorites = new StringBuffer(preference.getString("favorites", "|"));
		
		// load the last fact we showed
		mLastFact = preference.getInt("lastfact", 0);
		
		// check if sound is supposed to be playing
		mSoundEnabled = preference.getBoolean("soundEnabled", true);
		
	}
	
	/**
	 * Writes only the current index and favorites. The mode and sound flags are only read in this
	 * class.
	 */
	public void savePrefs() {
		// save mLastFact and favorites
		mPreferenceEditor.putInt("lastfact",mCurrentFact);
		mPreferenceEditor.putString("favorites",mFavorites.toString());
		// commit writes at once, before onPause returns, so the values are stored even if the
		// process ends right after.
		mPreferenceEditor.commit();
	}
	
	/**
	 * Appends "n|" only if "|n|" is absent, so each index is stored at most once. For example,
	 * adding 7 to "|6|" gives "|6|7|". Returns whether it was added.
	 */
	public boolean addFavorite(int fact) {
		String str = Integer.toString(fact);
		boolean added = false;
		if (mFavorites.indexOf("|"+str+"|") == -1)  {
			mFavorites.append(str+"|");
			added = true;
		}
		return added;
	}

	/**
	 * Deletes the "n|" part of an entry and returns whether one was found. When calledFromFavirite
	 * is true and favoriteCount is at most 1, it first hides the send button, the animator and the
	 * arrows, and shows the no-favorites image.
	 */
	public boolean removeFavorite(int fact, boolean calledFromFavirite, int favoriteCount) {
		String str = Integer.toString(fact);
		boolean removed = false;
		int index = mFavorites.indexOf("|"+str+"|");
		if (calledFromFavirite && favoriteCount <= 1) {
			System.out.println("\n!!!");
			//INIT SOFTKEYS
			ImageButton send = (ImageButton) findViewById(R.id.factsScreenSend);
			ImageButton arrowDown = (ImageButton) findViewById(R.id.arrowDown);
			
			send.setVisibility(View.INVISIBLE);
			mAnimator.setVisibility(View.INVISIBLE);
			arrowDown.setVisibility(View.INVISIBLE);
			
			ImageView nofavImg = (ImageView) findViewById(R.id.noFavoritesImg);
			nofavImg.setVisibility(View.VISIBLE);
						
			ImageButton right = (ImageButton) findViewById(R.id.arrowRight);
			ImageButton left = (ImageButton) findViewById(R.id.arrowLeft);
			
			right.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			
		}
		if (index != -1) {
			// index points at the leading pipe of "|n|", so this keeps that pipe and removes the
			// digits and the pipe after them. For example, removing 3 from "|3|7|" gives index 0,
			// delete(1,3), then "|7|".
			mFavorites.delete(index+1,index+str.length()+1+1);
			removed = true;
		}
		return removed;
	}
	
	/**
	 * Chooses the fact number, starts or shows video ads at fixed positions, then sets the
	 * background for that number. The arrow buttons pass 404 so the current fact is used. Any
	 * other value is taken as the number itself.
	 */
	public void updateFactsCounter(int numView) {
		int num;
		if (numView == 404){
			num = mCurrentFact;
		}
		else {
			num = numView;
		}
		
		// Every twentieth fact (0, 20, 40 …) starts a download, unless one is already running or
		// an ad is waiting.
		if ((num) % 20 == 0)
		{	
			System.out.print("\n !!! SydalixAd 0_7");
			try
			{
				System.out.print("\n !!! SydalixAd 1");
				if(!_DownloadingAd)
				{
					_DownloadingAd = true;
					_RetryCount=0;
					//start downloading an ad
					SydalixAd.DownloadAd(this, this,SydalixAd.Placement.Default);
				}
			}
			catch(Exception e)
			{
				System.out.print("\n !!! SydalixAd 2");
				_DownloadingAd = false;
				Log.v("Sydalix","Ad Failed.\n" + e.getStackTrace());
			}
		}
		// show the ad (or register the impression) halfway between two downloads
		if ((num+10) % 20 == 0)
		{
			System.out.print("\n !!! SydalixAd 0_13");			
	        	        // Halfway between downloads (10, 30, 50 …), a downloaded ad is shown with
	        	        // SYDALIX_REQUEST_CODE, or the missed opportunity is only registered. For
	        	        // example, with a download at fact 20, fact 30 shows the ad.
	        	        if(!_HasAd)
	        	        {
	        	        	try
	        	        	{
	        	        		System.out.print("\n !!! SydalixAd 3");
	        	        		
	        	        		SydalixAd.RegisterAvailableImpression(this);
						        
	        	        	}
	        	        	catch(Exception ex)
	        	        	{
	        	        		System.out.print("\n !!! SydalixAd 3_2");
	        	        		Log.v("sydalix","Ad Failed.\n" + ex.getStackTrace());
	        	        	}
	        	        	
	        	        }
	        	        else
	        	        {
	        	        	try
	        	        	{
	        	        		System.out.print("\n !!! SydalixAd 4");
	        	        		// The ad comes back through onActivityResult with this request
	        	        		// code, which clears both ad flags.
	        	        		SydalixAd.ShowAd(this,SYDALIX_REQUEST_CODE);
	        	        	}
	        	        	catch(Exception ex)
	        	        	{
	        	        		System.out.print("\n !!! SydalixAd 5");
	        	        		Log.v("sydalix","Ad Failed.\n" + ex.getStackTrace());
	        	        	}
	        	        }
		}

		
		
		//SET BACKGROUND IMAGE FOR CURRENT COUNT
		switch(num){
			// Each pair of facts shares one background, image number num/2 + 1. For example, facts
			// 6 and 7 both get p004, and 198 and 199 get p100.
			case 0: mCurBg.setImageResource(R.drawable.p001);
				break;
			case 1: mCurBg.setImageResource(R.drawable.p001);
				break;
			case 2: mCurBg.setImageResource(R.drawable.p002);
				break;
			case 3: mCurBg.setImageResource(R.drawable.p002);
				break;
			case 4: mCurBg.setImageResource(R.drawable.p003);
				break;
			case 5: mCurBg.setImageResource(R.drawable.p003);
				break;
			case 6: mCurBg.setImageResource(R.drawable.p004);
				break;
			case 7: mCurBg.setImageResource(R.drawable.p004);
				break;
			case 8: mCurBg.setImageResource(R.drawable.p005);
				break;
			case 9: mCurBg.setImageResource(R.drawable.p005);
				break;
			case 10: mCurBg.setImageResource(R.drawable.p006);
				break;
			case 11: mCurBg.setImageResource(R.drawable.p006);
				break;
			case 12: mCurBg.setImageResource(R.drawable.p007);
				break;
			case 13: mCurBg.setImageResource(R.drawable.p007);
				break;
			case 14: mCurBg.setImageResource(R.drawable.p008);
				break;
			case 15: mCurBg.setImageResource(R.drawable.p008);
				break;
			case 16: mCurBg.setImageResource(R.drawable.p009);
				break;
			case 17: mCurBg.setImageResource(R.drawable.p009);
				break;
			case 18: mCurBg.setImageResource(R.drawable.p010);
				break;
			case 19: mCurBg.setImageResource(R.drawable.p010);
				break;
			case 20: mCurBg.setImageResource(R.drawable.p011);
				break;
			case 21: mCurBg.setImageResource(R.drawable.p011);
				break;
			case 22: mCurBg.setImageResource(R.drawable.p012);
				break;
			case 23: mCurBg.setImageResource(R.drawable.p012);
				break;
			case 24: mCurBg.setImageResource(R.drawable.p013);
				break;
			case 25: mCurBg.setImageResource(R.drawable.p013);
				break;
			case 26: mCurBg.setImageResource(R.drawable.p014);
				break;
			case 27: mCurBg.setImageResource(R.drawable.p014);
				break;
			case 28: mCurBg.setImageResource(R.drawable.p015);
				break;
			case 29: mCurBg.setImageResource(R.drawable.p015);
				break;
			case 30: mCurBg.setImageResource(R.drawable.p016);
				break;
			case 31: mCurBg.setImageResource(R.drawable.p016);
				break;
			case 32: mCurBg.setImageResource(R.drawable.p017);
				break;
			case 33: mCurBg.setImageResource(R.drawable.p017);
				break;
			case 34: mCurBg.setImageResource(R.drawable.p018);
				break;
			case 35: mCurBg.setImageResource(R.drawable.p018);
				break;
			case 36: mCurBg.setImageResource(R.drawable.p019);
				break;
			case 37: mCurBg.setImageResource(R.drawable.p019);
				break;
			case 38: mCurBg.setImageResource(R.drawable.p020);
				break;
			case 39: mCurBg.setImageResource(R.drawable.p020);
				break;
			case 40: mCurBg.setImageResource(R.drawable.p021);
				break;
			case 41: mCurBg.setImageResource(R.drawable.p021);
				break;
			case 42: mCurBg.setImageResource(R.drawable.p022);
				break;
			case 43: mCurBg.setImageResource(R.drawable.p022);
				break;
			case 44: mCurBg.setImageResource(R.drawable.p023);
				break;
			case 45: mCurBg.setImageResource(R.drawable.p023);
				break;
			case 46: mCurBg.setImageResource(R.drawable.p024);
				break;
			case 47: mCurBg.setImageResource(R.drawable.p024);
				break;
			case 48: mCurBg.setImageResource(R.drawable.p025);
				break;
			case 49: mCurBg.setImageResource(R.drawable.p025);
				break;
			case 50: mCurBg.setImageResource(R.drawable.p026);
				break;
			case 51: mCurBg.setImageResource(R.drawable.p026);
				break;
			case 52: mCurBg.setImageResource(R.drawable.p027);
				break;
			case 53: mCurBg.setImageResource(R.drawable.p027);
				break;
			case 54: mCurBg.setImageResource(R.drawable.p028);
				break;
			case 55: mCurBg.setImageResource(R.drawable.p028);
				break;
			case 56: mCurBg.setImageResource(R.drawable.p029);
				break;
			case 57: mCurBg.setImageResource(R.drawable.p029);
				break;
			case 58: mCurBg.setImageResource(R.drawable.p030);
				break;
			case 59: mCurBg.setImageResource(R.drawable.p030);
				break;
			case 60: mCurBg.setImageResource(R.drawable.p031);
				break;
			case 61: mCurBg.setImageResource(R.drawable.p031);
				break;
			case 62: mCurBg.setImageResource(R.drawable.p032);
				break;
			case 63: mCurBg.setImageResource(R.drawable.p032);
				break;
			case 64: mCurBg.setImageResource(R.drawable.p033);
				break;
			case 65: mCurBg.setImageResource(R.drawable.p033);
				break;
			case 66: mCurBg.setImageResource(R.drawable.p034);
				break;
			case 67: mCurBg.setImageResource(R.drawable.p034);
				break;
			case 68: mCurBg.setImageResource(R.drawable.p035);
				break;
			case 69: mCurBg.setImageResource(R.drawable.p035);
				break;
			case 70: mCurBg.setImageResource(R.drawable.p036);
				break;
			case 71: mCurBg.setImageResource(R.drawable.p036);
				break;
			case 72: mCurBg.setImageResource(R.drawable.p037);
				break;
			case 73: mCurBg.setImageResource(R.drawable.p037);
				break;
			case 74: mCurBg.setImageResource(R.drawable.p038);
				break;
			case 75: mCurBg.setImageResource(R.drawable.p038);
				break;
			case 76: mCurBg.setImageResource(R.drawable.p039);
				break;
			case 77: mCurBg.setImageResource(R.drawable.p039);
				break;
			case 78: mCurBg.setImageResource(R.drawable.p040);
				break;
			case 79: mCurBg.setImageResource(R.drawable.p040);
				break;
			case 80: mCurBg.setImageResource(R.drawable.p041);
				break;
			case 81: mCurBg.setImageResource(R.drawable.p041);
				break;
			case 82: mCurBg.setImageResource(R.drawable.p042);
				break;
			case 83: mCurBg.setImageResource(R.drawable.p042);
				break;
			case 84: mCurBg.setImageResource(R.drawable.p043);
				break;
			case 85: mCurBg.setImageResource(R.drawable.p043);
				break;
			case 86: mCurBg.setImageResource(R.drawable.p044);
				break;
			case 87: mCurBg.setImageResource(R.drawable.p044);
				break;
			case 88: mCurBg.setImageResource(R.drawable.p045);
				break;
			case 89: mCurBg.setImageResource(R.drawable.p045);
				break;
			case 90: mCurBg.setImageResource(R.drawable.p046);
				break;
			case 91: mCurBg.setImageResource(R.drawable.p046);
				break;
			case 92: mCurBg.setImageResource(R.drawable.p047);
				break;
			case 93: mCurBg.setImageResource(R.drawable.p047);
				break;
			case 94: mCurBg.setImageResource(R.drawable.p048);
				break;
			case 95: mCurBg.setImageResource(R.drawable.p048);
				break;
			case 96: mCurBg.setImageResource(R.drawable.p049);
				break;
			case 97: mCurBg.setImageResource(R.drawable.p049);
				break;
			case 98: mCurBg.setImageResource(R.drawable.p050);
				break;
			case 99: mCurBg.setImageResource(R.drawable.p050);
				break;
			case 100: mCurBg.setImageResource(R.drawable.p051);
				break;
			case 101: mCurBg.setImageResource(R.drawable.p051);
				break;
			case 102: mCurBg.setImageResource(R.drawable.p052);
				break;
			case 103: mCurBg.setImageResource(R.drawable.p052);
				break;
			case 104: mCurBg.setImageResource(R.drawable.p053);
				break;
			case 105: mCurBg.setImageResource(R.drawable.p053);
				break;
			case 106: mCurBg.setImageResource(R.drawable.p054);
				break;
			case 107: mCurBg.setImageResource(R.drawable.p054);
				break;
			case 108: mCurBg.setImageResource(R.drawable.p055);
				break;
			case 109: mCurBg.setImageResource(R.drawable.p055);
				break;
			case 110: mCurBg.setImageResource(R.drawable.p056);
				break;
			case 111: mCurBg.setImageResource(R.drawable.p056);
				break;
			case 112: mCurBg.setImageResource(R.drawable.p057);
				break;
			case 113: mCurBg.setImageResource(R.drawable.p057);
				break;
			case 114: mCurBg.setImageResource(R.drawable.p058);
				break;
			case 115: mCurBg.setImageResource(R.drawable.p058);
				break;
			case 116: mCurBg.setImageResource(R.drawable.p059);
				break;
			case 117: mCurBg.setImageResource(R.drawable.p059);
				break;
			case 118: mCurBg.setImageResource(R.drawable.p060);
				break;
			case 119: mCurBg.setImageResource(R.drawable.p060);
				break;
			case 120: mCurBg.setImageResource(R.drawable.p061);
				break;
			case 121: mCurBg.setImageResource(R.drawable.p061);
				break;
			case 122: mCurBg.setImageResource(R.drawable.p062);
				break;
			case 123: mCurBg.setImageResource(R.drawable.p062);
				break;
			case 124: mCurBg.setImageResource(R.drawable.p063);
				break;
			case 125: mCurBg.setImageResource(R.drawable.p063);
				break;
			case 126: mCurBg.setImageResource(R.drawable.p064);
				break;
			case 127: mCurBg.setImageResource(R.drawable.p064);
				break;
			case 128: mCurBg.setImageResource(R.drawable.p065);
				break;
			case 129: mCurBg.setImageResource(R.drawable.p065);
				break;
			case 130: mCurBg.setImageResource(R.drawable.p066);
				break;
			case 131: mCurBg.setImageResource(R.drawable.p066);
				break;
			case 132: mCurBg.setImageResource(R.drawable.p067);
				break;
			case 133: mCurBg.setImageResource(R.drawable.p067);
				break;
			case 134: mCurBg.setImageResource(R.drawable.p068);
				break;
			case 135: mCurBg.setImageResource(R.drawable.p068);
				break;
			case 136: mCurBg.setImageResource(R.drawable.p069);
				break;
			case 137: mCurBg.setImageResource(R.drawable.p069);
				break;
			case 138: mCurBg.setImageResource(R.drawable.p070);
				break;
			case 139: mCurBg.setImageResource(R.drawable.p070);
				break;
			case 140: mCurBg.setImageResource(R.drawable.p071);
				break;
			case 141: mCurBg.setImageResource(R.drawable.p071);
				break;
			case 142: mCurBg.setImageResource(R.drawable.p072);
				break;
			case 143: mCurBg.setImageResource(R.drawable.p072);
				break;
			case 144: mCurBg.setImageResource(R.drawable.p073);
				break;
			case 145: mCurBg.setImageResource(R.drawable.p073);
				break;
			case 146: mCurBg.setImageResource(R.drawable.p074);
				break;
			case 147: mCurBg.setImageResource(R.drawable.p074);
				break;
			case 148: mCurBg.setImageResource(R.drawable.p075);
				break;
			case 149: mCurBg.setImageResource(R.drawable.p075);
				break;
			case 150: mCurBg.setImageResource(R.drawable.p076);
				break;
			case 151: mCurBg.setImageResource(R.drawable.p076);
				break;
			case 152: mCurBg.setImageResource(R.drawable.p077);
				break;
			case 153: mCurBg.setImageResource(R.drawable.p077);
				break;
			case 154: mCurBg.setImageResource(R.drawable.p078);
				break;
			case 155: mCurBg.setImageResource(R.drawable.p078);
				break;
			case 156: mCurBg.setImageResource(R.drawable.p079);
				break;
			case 157: mCurBg.setImageResource(R.drawable.p079);
				break;
			case 158: mCurBg.setImageResource(R.drawable.p080);
				break;
			case 159: mCurBg.setImageResource(R.drawable.p080);
				break;
			case 160: mCurBg.setImageResource(R.drawable.p081);
				break;
			case 161: mCurBg.setImageResource(R.drawable.p081);
				break;
			case 162: mCurBg.setImageResource(R.drawable.p082);
				break;
			case 163: mCurBg.setImageResource(R.drawable.p082);
				break;
			case 164: mCurBg.setImageResource(R.drawable.p083);
				break;
			case 165: mCurBg.setImageResource(R.drawable.p083);
				break;
			case 166: mCurBg.setImageResource(R.drawable.p084);
				break;
			case 167: mCurBg.setImageResource(R.drawable.p084);
				break;
			case 168: mCurBg.setImageResource(R.drawable.p085);
				break;
			case 169: mCurBg.setImageResource(R.drawable.p085);
				break;
			case 170: mCurBg.setImageResource(R.drawable.p086);
				break;
			case 171: mCurBg.setImageResource(R.drawable.p086);
				break;
			case 172: mCurBg.setImageResource(R.drawable.p087);
				break;
			case 173: mCurBg.setImageResource(R.drawable.p087);
				break;
			case 174: mCurBg.setImageResource(R.drawable.p088);
				break;
			case 175: mCurBg.setImageResource(R.drawable.p088);
				break;
			case 176: mCurBg.setImageResource(R.drawable.p089);
				break;
			case 177: mCurBg.setImageResource(R.drawable.p089);
				break;
			case 178: mCurBg.setImageResource(R.drawable.p090);
				break;
			case 179: mCurBg.setImageResource(R.drawable.p090);
				break;
			case 180: mCurBg.setImageResource(R.drawable.p091);
				break;
			case 181: mCurBg.setImageResource(R.drawable.p091);
				break;
			case 182: mCurBg.setImageResource(R.drawable.p092);
				break;
			case 183: mCurBg.setImageResource(R.drawable.p092);
				break;
			case 184: mCurBg.setImageResource(R.drawable.p093);
				break;
			case 185: mCurBg.setImageResource(R.drawable.p093);
				break;
			case 186: mCurBg.setImageResource(R.drawable.p094);
				break;
			case 187: mCurBg.setImageResource(R.drawable.p094);
				break;
			case 188: mCurBg.setImageResource(R.drawable.p095);
				break;
			case 189: mCurBg.setImageResource(R.drawable.p095);
				break;
			case 190: mCurBg.setImageResource(R.drawable.p096);
				break;
			case 191: mCurBg.setImageResource(R.drawable.p096);
				break;
			case 192: mCurBg.setImageResource(R.drawable.p097);
				break;
			case 193: mCurBg.setImageResource(R.drawable.p097);
				break;
			case 194: mCurBg.setImageResource(R.drawable.p098);
				break;
			case 195: mCurBg.setImageResource(R.drawable.p098);
				break;
			case 196: mCurBg.setImageResource(R.drawable.p099);
				break;
			case 197: mCurBg.setImageResource(R.drawable.p099);
				break;
			case 198: mCurBg.setImageResource(R.drawable.p100);
				break;
			case 199: mCurBg.setImageResource(R.drawable.p100);
				break;					
			// Indexes of 200 and above, and any negative forFav value, keep the last image, p100.
			default: mCurBg.setImageResource(R.drawable.p100);
				break;		
			}
		
	}
	
	/**
	 * Reports a fling only when the horizontal speed is above SCROLL_FACT_VELOCITY and there are
	 * at least two facts. It starts no page turn itself.
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// calculate motion for animation
			if (Math.abs(velocityX)>SCROLL_FACT_VELOCITY && mFactsSize > 1){
				return true;
			}
			return false;
		}
	};

	/**
	 * Marks or clears the whole pair that contains the current fact, matching the paired
	 * backgrounds. For example, fact 7 adds or removes both 6 and 7.
	 */
	public View.OnClickListener mFavoriteClickListner = new View.OnClickListener() {
		public void onClick(View v) {
		
			CheckBox cbx = (CheckBox) v;
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			if (cbx.isChecked()) {
				int curIndex = getFactIndex();
				addFavorite(curIndex/2 * 2);
				addFavorite(curIndex/2*2 + 1);
			} else {
				int curIndex = getFactIndex();
				removeFavorite(curIndex/2 * 2, false, 0);
				removeFavorite(curIndex/2*2+1, false, 0);
			}
		
		}
	};

	/**
	 * Shows the menu, send and left or right arrows and hides up and down, then sets a listener on
	 * each visible button. It needs the layout set and mSoundHandler created.
	 */
	public void setSoftkeys() {
		//INIT SOFTKEYS
		final ImageButton menu = (ImageButton) findViewById(R.id.factsScreenMenu);
		final ImageButton send = (ImageButton) findViewById(R.id.factsScreenSend);
		final ImageButton arrowUp = (ImageButton) findViewById(R.id.arrowUp);
		final ImageButton arrowDown = (ImageButton) findViewById(R.id.arrowDown);
		final ImageButton arrowRight = (ImageButton) findViewById(R.id.arrowRight);
		final ImageButton arrowLeft = (ImageButton) findViewById(R.id.arrowLeft);
		
		menu.setVisibility(View.VISIBLE);
		send.setVisibility(View.VISIBLE);
		arrowUp.setVisibility(View.INVISIBLE);
		arrowDown.setVisibility(View.INVISIBLE);
		arrowRight.setVisibility(View.VISIBLE);
		arrowLeft.setVisibility(View.VISIBLE);
		
		//menu ============================
        menu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				// Opens the main screen on top, without finishing this one.
				Intent intent = new Intent(FactScreen.this, MainScreen.class);
				startActivity(intent);
			}
		});
        
        send.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				// Goes through onCreateDialog, so the dialog is built on the first request and
				// reused afterwards.
				showDialog(FactScreen.EMAIL_DIALOG);
			}
		});
        
        // Any focus change resets the arrow to its off image, undoing the pressed look if focus
        // moves away.
        arrowRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View view, boolean hasFocus) {
				arrowRight.setImageResource(R.drawable.arrow_right_off);
			}
		}); 	
        
        arrowRight.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch go on to the click listener, so the pressed image
				// and the page turn both happen.
				arrowRight.setImageResource(R.drawable.arrow_right_on);
				return false;
			}
		});
		
        arrowRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
					// With one fact there is nothing to turn to, so only the sound plays and the
					// image resets.
					if (mFactsSize > 1) {
						showNextFact(404);
					}
					countUp = 0;
				arrowRight.setImageResource(R.drawable.arrow_right_off);
					
			}
		});
        
        arrowLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View view, boolean hasFocus) {
				arrowLeft.setImageResource(R.drawable.arrow_left_off);
			}
		});
        
        arrowLeft.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				arrowLeft.setImageResource(R.drawable.arrow_left_on);
				return false;
			}
		});
		
        arrowLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
					if (mFactsSize > 1) {
						showPreviousFact(404);
					}
					countUp = 0;
					arrowLeft.setImageResource(R.drawable.arrow_left_off);
			}
		});    
	}   
	 /**
	  * Only EMAIL_DIALOG is handled. Other ids return null.
	  */
	 protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch(id) {
				case EMAIL_DIALOG:
					dialog = getEmailFactDialog();
					break;
			}
			return dialog;
		}
    /**
     * Builds the confirmation dialog. OK captures the current background as a picture, stores it,
     * and opens a share chooser with the fact text, the subject and the picture. Cancel only
     * closes the dialog.
     */
    public Dialog getEmailFactDialog() {
		
		final Dialog dialog = new Dialog(FactScreen.this, R.style.Theme_Translucent);
		dialog.setContentView(R.layout.confirmation_dialog);
		
		final Button cancel = (Button) dialog.findViewById(R.id.confirmationCancelBtn);
		final Button ok = (Button) dialog.findViewById(R.id.confirmationOkBtn);
		
		ok.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {	

				ok.setBackgroundResource(R.drawable.close_dialog_yes_on);
				cancel.setBackgroundResource(R.drawable.close_dialog_no_off);
				
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				
				// The fact is quoted and followed by the app's share message from resources.
				String body = "\"" + FactsContainer.Facts[getFactIndex()] + "\"" + getString(R.string.sendFactMessage);

				String subject = getString(R.string.sendAppSubject);	
				
				ImageView background = (ImageView)findViewById(R.id.CurBg);
				Bitmap bm = null;
				boolean bmCreated = true;
				String url = null;
				// A drawing cache is enabled and built at the view's current size so its pixels
				// can be copied. The copy is made before the cache is disabled again.
				background.setDrawingCacheEnabled(true);
				background.layout(0, 0, background.getWidth(), background.getHeight());
				background.buildDrawingCache();
				try {
					bm = Bitmap.createBitmap(background.getDrawingCache(false));
				} catch (Exception e) {
					bmCreated = false;
					e.printStackTrace();
				}
				background.setDrawingCacheEnabled(false);
			    if(bmCreated) {
					// Saves the picture to the shared image store and keeps the returned URI
					// string for the attachment.
					url = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "world_wonders.jpg", null);
					try {
						// The earlier copy is removed first, so each share writes a fresh private
						// "send.jpeg" at full JPEG quality.
						deleteFile("send.jpeg");
						FileOutputStream fos = openFileOutput("send.jpeg", Context.MODE_WORLD_READABLE);   //create a file
				        if(bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				        	System.out.print("\n!!!!!!!!!!!!!!!!Written");
				        }
				        else
				        	System.out.print("\n!!!!!!!!!!!!!!!!Not Written");
					    fos.flush();
				    	fos.close();
			       }
			       catch(Exception e2){
			    	   e2.printStackTrace();
			       }
					
		        }
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		// Set mail's title
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		        // Set mail's body
		        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		        emailIntent.putExtra("sms_body", body); 
		        emailIntent.setType("image/jpg");
		        // Lets the receiving app read the attached URI.
		        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        if(bmCreated) {
		        	try {
		            // The image-store URI is tried first. The private file URI is used only if
		            // that throws. When no bitmap was captured, the message has no attachment.
		            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		        	} catch (Exception e) {
		        		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getFileStreamPath("send.jpeg")));
		        		e.printStackTrace();
		        	}
		        }
		        startActivity(Intent.createChooser(emailIntent, "Send message..."));
		        // The dialog closes after the chooser starts, whether or not the picture was
		        // saved.
		        dialog.cancel();
			}
		});
				
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ok.setBackgroundResource(R.drawable.close_dialog_yes_off);
				cancel.setBackgroundResource(R.drawable.close_dialog_no_on);
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				dialog.cancel();
				
			}
		});
		
		return dialog;
	}
    
	/**
	 * Views get the touch first. The return value then comes from the gesture detector, and is
	 * false until mAnimator exists, since the detector is created in the same method.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return mAnimator != null ? mGestureDetector.onTouchEvent(ev) : false;
	}
	
	/**
	 * Fades a view from fully visible to fully transparent over 1.5 s. fillAfter keeps it
	 * transparent once the fade ends.
	 */
	private void animateFadeOut(View v) {
		v.setVisibility(View.VISIBLE);
		Animation an = new AlphaAnimation(1.0f, 0.0f);
		an.setDuration(1500);
		an.setRepeatCount(0);
		an.setFillAfter(true);
		v.startAnimation(an);
	}
	
	/**
	 * Makes the view visible. With delay, it waits 1.5 s fully transparent (fillBefore) and then
	 * fades in over 1.5 s. Without delay, it just appears.
	 */
	private void animateFadeIn(View v, boolean delay) {
		v.setVisibility(View.VISIBLE);
		if (delay) {
			Animation an = new AlphaAnimation(0.0f, 1.0f);
			an.setDuration(1500);
			an.setRepeatCount(0);
			an.setFillAfter(true);
			an.setFillBefore(true);
			an.setStartOffset(1500);
			v.startAnimation(an);
		}
	}
	
	/**
	 * Copies the array length into mFactsSize. When the array is null it returns false and leaves
	 * the size at zero, which turns off the scroller setup and navigation.
	 */
	public boolean setFacts() {
		if (FactsContainer.Facts == null) {
			return false;
		} else {
			mFactsSize = FactsContainer.Facts.length;

			return true;
		}
	}
	
	/**
	 * Code 1 marks an ad as ready and keeps _DownloadingAd set, so no new download starts until
	 * the ad is shown. Code 204 ends the attempt. Code 500 retries.
	 */
	@Override
	public void onAdDownloaded(int errorCode) {
		if(errorCode == 1)
			_HasAd = true;
		else if(errorCode == 500)
		{
			// Up to three retries after the first request. _RetryCount goes 0 to 1, 2, 3, and the
			// fourth 500 clears the flag.
			if(_RetryCount >= 3)
				_DownloadingAd = false;
			else
			{				
				_RetryCount++;			
				try
				{
					SydalixAd.DownloadAd(this, this,SydalixAd.Placement.Default);
				}
				catch(Exception ex)
				{
					_DownloadingAd = false;
					Log.v("Sydalix", "Ad Failed.\n" + ex.getStackTrace());
				}
			}
		}
		else if(errorCode == 204)
			_DownloadingAd = false;
	}
	
	/**
	 * Only the video ad's request code is handled. Other results just reach the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case SYDALIX_REQUEST_CODE:
				//we no longer have the ad
				_DownloadingAd = false;
				// Both flags are cleared, so the next multiple of 20 starts a fresh download and
				// the next halfway point registers an impression until an ad arrives.
				_HasAd = false;
				break;
	    }
	}
}
