/*
 * Main menu activity. In onCreate it loads two boolean settings from the "FactsData" preferences,
 * sets up the ad library and binds the menu views. On a first launch it covers the screen with a
 * splash overlay for about two seconds while a second thread cycles loading frames. Menu buttons
 * either open the fact, favorites or search screens, show confirmation dialogs through showDialog
 * and onCreateDialog, or slide a ViewFlipper to a settings page. The checkboxes change fields that
 * savePrefs writes back on every onPause. The static mTaskComplete and mFont are shared across
 * instances, and loadPrefs must run before initialize, which must run before any dialog is built.
 */
package com.zaldaren.world_wonders_free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldaren.adhandler.AdHandlerData;

public class MainScreen extends Activity{
	
	/**
	 * Length in milliseconds of each of the four settings slide animations.
	 */
	private static final int FACT_ANIMATION_DURATION = 500;
	/**
	 * Built in initialize and read by the settings and back listeners; being static, each onCreate
	 * replaces them.
	 */
	private static Animation inFromLeftAnimation,
							 inFromRightAnimation,
							 outToLeftAnimation,
							 outToRightAnimation;
	
	/**
	 * Holds the menu page and the settings page; showNext and showPrevious move between them with
	 * the animations above.
	 */
	private ViewFlipper mFlipper;
	/**
	 * Plays the click sound on every control; its enabled state follows mSoundEnabled.
	 */
	private SoundHandler mSoundHandler;
	
	/*Dialog id constants*/
	private static final int QUIT_DIALOG = 0;
	/**
	 * These ids go to showDialog and are matched in onCreateDialog.
	 */
	private static final int EMAIL_DIALOG = 1;
	private static final int CLEAR_FAVS_DIALOG = 2;
	
	private ImageButton 
	mShowFirstBtn,
	mShowLastBtn,
	mFavoritesBtn,
	mSearchBtn,
	mQuitBtn;
	private Button 
	mEmailBtn, 
	mSettingsBtn,
	mClearFavsBtn,
	mSettingsBackBtn;
	private TextView 
	mRandomText,
	mSoundText,
	mSettingsText;
	
	private CheckBox
	mRandomCbx,
	mSoundCbx;
	/**
	 * Boxed values; loadPrefs fills both before initialize or savePrefs unbox them.
	 */
	private Boolean
	mRandomized,
	mSoundEnabled;
	
	/**
	 * Quit dialog buttons are kept in fields so their own click listeners can swap their images;
	 * they are assigned each time getQuitDialog builds the dialog.
	 */
	private ImageButton cancel, ok, zaldaren;
	
	private static final String ZALDAREN_ANDROID_MARKET = "market://search?q=pub:ZALDAREN"; // Market URI to be used to start android market

	private View mSplashScreen;
	private ImageView loadingRoll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initialize, which passes mSoundEnabled to the sound handler and would
        // fail unboxing a null.
        loadPrefs();
        setContentView(R.layout.main);
        
        /**ZALDAREN ADS*/
		AdHandlerData.setListener(interstitialHandler);
		AdHandlerData.fetchConfig(this, AdBanner.SHORT_NAME);
		AdHandlerData.setBackgroundColor(Color.GRAY); // default gray
		AdHandlerData.setTextColor(Color.BLACK); // default black
        
        // interstitialHandler clears this flag once the ad is shown, so a later onCreate in the
        // same process does not prepare another startup ad.
        if(AdBanner.showInterstitialOnStartup)
        {
        	//prepare an Interstitial ad
        	AdHandlerData.prepareInterstitialAd(this);
        }
        
        AdHandlerData.sendZaldarenInfo(this);
        mSplashScreen = findViewById(R.id.splash_screen);
        initialize();
        // mTaskComplete is static and set by handler, so the splash appears only until it first
        // finishes in this process, and not again when the activity is recreated.
        if (!mTaskComplete){
        	System.out.print("\n+++Wait!!!");
        	mSplashScreen.setVisibility(View.VISIBLE);
        	mSplashScreen.bringToFront();
        	animateLoadingRoll();
        	// mTask sleeps off the UI thread and then posts to handler, which hides the overlay; a
        	// null thread group means the current thread's group.
        	new Thread(null, mTask).start();
        }
	}
	
	// shows the startup interstitial once the ad handler reports what == 1
	private Handler interstitialHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				// Clearing the flag right after showing keeps a repeated what == 1 message from
				// showing the ad a second time.
				if (AdBanner.showInterstitialOnStartup) {
					AdHandlerData.showInterstitialAd(); // show interstitial ad
					AdBanner.showInterstitialOnStartup = false;
				}
			}
		}
	};
	
	/**
	 * Runs the frame loop on its own thread so its sleeps do not hold up onCreate.
	 */
	private void animateLoadingRoll(){
		new Thread(null, mLoad).start();
	}
	
	 /**
	  * Waits two seconds without blocking the UI, then signals handler with message 0.
	  */
	 Runnable mTask = new Runnable(){
			public void run(){
				try {
					// An interrupt only shortens the wait; the message is still sent below.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				handler.sendEmptyMessage(0);
			}
    };
    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * views; it marks the splash done, stops the roll animation and hides the overlay.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		mTaskComplete = true;
    		findViewById(R.id.loading_roll).clearAnimation();
        	mSplashScreen.setVisibility(View.GONE);
    	}

    };
    /**
     * Shows 18 frames 200 ms apart, about 3.6 seconds in all, then returns with loading_18 left on
     * screen.
     */
    Runnable mLoad = new Runnable() {
		
		
		public void run() {
			int i;
			ImageView loadingRoll = (ImageView) findViewById(R.id.loading_roll);
			loadingRoll.setVisibility(View.VISIBLE);
			for (i = 0; i < 18; i++){
				// i % 18 + 1 maps i from 0..17 to cases 1..18, so for example i = 9 shows
				// loading_10.
				switch (i%18+1) {
				case 1:	
					loadingRoll.setImageResource(R.drawable.loading_01);
					break;
				case 2:	
					loadingRoll.setImageResource(R.drawable.loading_02);
					break;
				case 3:	
					loadingRoll.setImageResource(R.drawable.loading_03);
					break;
				case 4:	
					loadingRoll.setImageResource(R.drawable.loading_04);
					break;
				case 5:	
					loadingRoll.setImageResource(R.drawable.loading_05);
					break;
				case 6:	
					loadingRoll.setImageResource(R.drawable.loading_06);
					break;
				case 7:	
					loadingRoll.setImageResource(R.drawable.loading_07);
					break;
				case 8:	
					loadingRoll.setImageResource(R.drawable.loading_08);
					break;
				case 9:	
					loadingRoll.setImageResource(R.drawable.loading_09);
					break;
				case 10:loadingRoll.setImageResource(R.drawable.loading_10);
					break;
				case 11:loadingRoll.setImageResource(R.drawable.loading_11);
					break;
				case 12:loadingRoll.setImageResource(R.drawable.loading_12);
					break;
				case 13:loadingRoll.setImageResource(R.drawable.loading_13);
					break;
				case 14:loadingRoll.setImageResource(R.drawable.loading_14);
					break;
				case 15:loadingRoll.setImageResource(R.drawable.loading_15);
					break;
				case 16:loadingRoll.setImageResource(R.drawable.loading_16);
					break;
				case 17:loadingRoll.setImageResource(R.drawable.loading_17);
					break;
				case 18:loadingRoll.setImageResource(R.drawable.loading_18);
					break;
				default:loadingRoll.setImageResource(R.drawable.loading_01);
					break;
				}
				try{
					Thread.sleep(200);
				} catch(InterruptedException ex){
					System.out.println("InterruptedException caught");
				}
			}
		}
	};
	
	/**
	 * Saving on every pause keeps checkbox changes even when the activity is not resumed
	 * afterwards.
	 */
	@Override
    public void onPause() {
    	super.onPause();
    	savePrefs();
    }
	
	/**
	 * Looks up views, sets fonts and listeners, builds the slide animations and restores the
	 * checkboxes; it needs setContentView and loadPrefs to have run first.
	 */
	private void initialize(){
		// Static font shared with the dialog builders, which therefore require initialize to have
		// run.
		mFont = Typeface.createFromAsset(getAssets(), "fonts/cambria.ttf");
		mSoundHandler = new SoundHandler();
		//mSoundHandler - новый обьект класса SoundHandler
		mSoundHandler.initSounds(getBaseContext());
		//вызываем метод, который инициализирует аудио плеер
		mSoundHandler.setSoundEnabled(mSoundEnabled);
		// These lookups depend on R.layout.main already being set in onCreate.
		mFlipper = (ViewFlipper) this.findViewById(R.id.settingsFlipper);
		mShowLastBtn = (ImageButton) findViewById(R.id.menuShowLastBtn);
		mEmailBtn = (Button) findViewById(R.id.menuEmailBtn);
		mFavoritesBtn = (ImageButton) findViewById(R.id.menuFavoritesBtn);
		mSearchBtn = (ImageButton) findViewById(R.id.menuSearchBtn);
		mSettingsBtn = (Button) findViewById(R.id.menuSettingsBtn);
		mQuitBtn = (ImageButton) findViewById(R.id.menuQuitBtn);
		mShowFirstBtn = (ImageButton) findViewById(R.id.menuShowFirstBtn);
		mClearFavsBtn = (Button) findViewById(R.id.settingsClearFavsBtn);
		mSettingsBackBtn = (Button) findViewById(R.id.settingsBackBtn);
		mRandomText = (TextView) findViewById(R.id.randomText);
		mSoundText = (TextView) findViewById(R.id.soundText);
		mRandomCbx = (CheckBox) findViewById(R.id.settingsRandomCbx);
		mSoundCbx = (CheckBox) findViewById(R.id.settingsSoundCbx);
		
		mEmailBtn.setTypeface(mFont);
		mSettingsBtn.setTypeface(mFont);
		mClearFavsBtn.setTypeface(mFont);
		mSettingsBackBtn.setTypeface(mFont);
		mRandomText.setTypeface(mFont);
		mSoundText.setTypeface(mFont);
		mSettingsText = (TextView)findViewById(R.id.settingsText);
		mSettingsText.setTypeface(mFont);

		mShowFirstBtn.setOnClickListener(mShowFirstListener);
		mShowLastBtn.setOnClickListener(mShowLastListener);
		mEmailBtn.setOnClickListener(mEmailListener);
		mFavoritesBtn.setOnClickListener(mFavoritesListener);
		mSearchBtn.setOnClickListener(mSearchListener);
		mSettingsBtn.setOnClickListener(mSettingsListener);
		mQuitBtn.setOnClickListener(mQuitListener);
		mClearFavsBtn.setOnClickListener(mClearFavsListener);
		mSettingsBackBtn.setOnClickListener(mSettingsBackListener);
		// Listeners are attached before the boxes are restored below, so restoring a checked state
		// calls them, plays the click sound and rewrites the same value.
		mRandomCbx.setOnCheckedChangeListener(mRandomListener);
		mSoundCbx.setOnCheckedChangeListener(mSoundListener);
		
		// X runs from +1.0 to 0.0 parent widths: with a 480 px parent the page starts 480 px to
		// the right and slides to 0 over 500 ms.
		inFromRightAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,
				+1.0f,
				Animation.RELATIVE_TO_PARENT,
				0.0f, 
				Animation.RELATIVE_TO_PARENT, 
				0.0f,
				Animation.RELATIVE_TO_PARENT, 
				0.0f);
		inFromRightAnimation.setDuration(FACT_ANIMATION_DURATION);
		 
		// From -1.0 to 0.0 parent widths: the page enters from the left, used when going back.
		inFromLeftAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,
				-1.0f,
				Animation.RELATIVE_TO_PARENT,
				0.0f,
				Animation.RELATIVE_TO_PARENT,
				0.0f, 
				Animation.RELATIVE_TO_PARENT, 
				0.0f);
		inFromLeftAnimation.setDuration(FACT_ANIMATION_DURATION);
 
		// From 0.0 to -1.0 parent widths: the current page leaves to the left as settings come in.
		outToLeftAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,			
				0.0f, 
				Animation.RELATIVE_TO_PARENT,
				-1.0f,
				Animation.RELATIVE_TO_PARENT,			
				0.0f, 
				Animation.RELATIVE_TO_PARENT, 
				0.0f);
		outToLeftAnimation.setDuration(FACT_ANIMATION_DURATION);
 
		// From 0.0 to +1.0 parent widths: the settings page leaves to the right on back.
		outToRightAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,			
				0.0f, 
				Animation.RELATIVE_TO_PARENT,
				+1.0f,			
				Animation.RELATIVE_TO_PARENT,			
				0.0f, 
				Animation.RELATIVE_TO_PARENT, 
				0.0f);
		outToRightAnimation.setDuration(FACT_ANIMATION_DURATION);
		
		// Reads "randomized" from the same "FactsData" file as loadPrefs, so the result matches
		// the value already loaded.
		mRandomized = getSharedPreferences("FactsData", Context.MODE_PRIVATE).getBoolean("randomized", false);
		// Only a true value is applied, so a false setting leaves the box as the layout defines
		// it.
		if(mRandomized){
			mRandomCbx.setChecked(true);
		}
		
		if(mSoundEnabled){
			mSoundCbx.setChecked(true);
		}

	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	
    	onComeBack();
    }
    
    /**
     * Puts all five image buttons back to their "off" images; listeners call it first so only the
     * pressed button then shows "on".
     */
    private void onComeBack(){

    	//при возврате устанавливаем всё в состояние OFF
    	mQuitBtn.setImageResource(R.drawable.main_menu_x_off);
    	mSearchBtn.setImageResource(R.drawable.main_menu_search_off);
    	mFavoritesBtn.setImageResource(R.drawable.main_menu_favorites_off);
    	mShowLastBtn.setImageResource(R.drawable.main_menu_start_last_slide_off);
    	mShowFirstBtn.setImageResource(R.drawable.main_menu_start_from_beggin_off);

    }
	
	/**
	 * With managed dialogs this runs only on the first showDialog for an id, and the Activity
	 * reuses the result afterwards; an unknown id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case QUIT_DIALOG:
			dialog = getQuitDialog();
			break;
		case EMAIL_DIALOG:
			dialog = getEmailDialog();
			break;
		case CLEAR_FAVS_DIALOG:
			dialog = getClearFavsDialog();
			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Confirmation dialog whose OK sends a plain-text share intent built from string resources.
	 */
	private Dialog getEmailDialog(){
		final Dialog dialog = new Dialog(this,R.style.Theme_Translucent);
		dialog.setContentView(R.layout.confirmation_dialog);
		
		final Button 
		cancel = (Button)dialog.findViewById(R.id.confirmationCancelBtn),
		ok = (Button)dialog.findViewById(R.id.confirmationOkBtn);
		
		TextView txt = (TextView)dialog.findViewById(R.id.confirmationDialogText);
		txt.setText(R.string.messageComposerText);
		//установка фонтов
        cancel.setTypeface(mFont);
        ok.setTypeface(mFont);
        txt.setTypeface(mFont);
        
        cancel.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				dialog.cancel();
			}
		});
        
        ok.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			    String body = getString(R.string.sendAppMessage);
			    String subject = getString(R.string.sendAppSubject);
			    Intent emailIntent = new Intent(Intent.ACTION_SEND);
			    emailIntent.setType("text/plain");
			    emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
			    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			    // The chooser asks the user to pick an app each time instead of using a default
			    // handler.
			    startActivity(Intent.createChooser(emailIntent,"Send message..."));
        		dialog.cancel();
        	}
        });
		return dialog;
	}
	
	/**
	 * Confirmation dialog whose OK empties the stored favorites.
	 */
	private Dialog getClearFavsDialog(){
		final Dialog dialog = new Dialog(this,R.style.Theme_Translucent);
		dialog.setContentView(R.layout.confirmation_dialog);
		Button 
		cancel = (Button)dialog.findViewById(R.id.confirmationCancelBtn),
		ok = (Button)dialog.findViewById(R.id.confirmationOkBtn);
		TextView txt = (TextView)dialog.findViewById(R.id.confirmationDialogText);
		txt.setText(R.string.clearFavsText);
		//установка фонтов
        cancel.setTypeface(mFont);
        ok.setTypeface(mFont);
        txt.setTypeface(mFont);
        
        cancel.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				dialog.cancel();
			}
		});
        
        ok.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				SharedPreferences preference = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				// Resets favorites to a single "|" in the same preferences file; commit writes it
				// synchronously before the dialog closes.
				editor.putString("favorites", "|");
				editor.commit();
				dialog.cancel();
			}
		});
		return dialog;
	}
	
	/**
	 * Quit dialog with three image buttons: stay, leave, or open the store search.
	 */
	private Dialog getQuitDialog(){
		final Dialog dialog = new Dialog(this,R.style.Theme_Translucent);
		dialog.setContentView(R.layout.quit_dialog);
		cancel = (ImageButton) dialog.findViewById(R.id.quitCancelBtn);
		ok = (ImageButton) dialog.findViewById(R.id.quitOkBtn);
		zaldaren = (ImageButton) dialog.findViewById(R.id.quitZaldarenBtn);

        TextView txt = (TextView) dialog.findViewById(R.id.quitPopupQuestion);
        txt.setTypeface(mFont);
        TextView txt1 = (TextView) dialog.findViewById(R.id.quitPopupText);
        txt1.setTypeface(mFont);
        
        cancel.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				cancel.setImageResource(R.drawable.close_dialog_no_on);
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				dialog.cancel();
				// The dialog is reused, so it and the menu come back in their off state.
				cancel.setImageResource(R.drawable.close_dialog_no_off);
				onComeBack();
			}
		});
        
        ok.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				ok.setImageResource(R.drawable.close_dialog_yes_on);
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				// Ends this activity; the dialog and the "on" image are not reset because the
				// screen is going away.
				finish();
			}
		});
        
        zaldaren.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				zaldaren.setImageResource(R.drawable.close_dialog_logo_on);
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				dialog.cancel();
				// If no app can handle the market URI the exception is caught, so the tap just
				// closes the dialog.
				Uri marketUri = Uri.parse(ZALDAREN_ANDROID_MARKET);
				Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
				try { // best effort to start market
					startActivity(marketIntent);
				} catch (ActivityNotFoundException ex) { // if market is not available

				}
			}
		});
		return dialog;
	}
	
	/**
	 * Opens FactScreen with the extra "startFirst" set to true.
	 */
	private View.OnClickListener mShowFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			onComeBack();
	    	mShowFirstBtn.setImageResource(R.drawable.main_menu_start_from_beggin_on);
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			Bundle startFirst = new Bundle();
			startFirst.putBoolean("startFirst", true);
			Intent showFirstIntent = new Intent(MainScreen.this,FactScreen.class);
			showFirstIntent.putExtras(startFirst);
			startActivity(showFirstIntent);
		}
	};
	
	/**
	 * Opens FactScreen with the extra "startLast" set to true.
	 */
	private View.OnClickListener mShowLastListener = new View.OnClickListener() {
		public void onClick(View v) {
			onComeBack();
	    	mShowLastBtn.setImageResource(R.drawable.main_menu_start_last_slide_on);
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			Bundle startLast = new Bundle();
			startLast.putBoolean("startLast", true);
			Intent showLastIntent = new Intent(MainScreen.this,FactScreen.class);
			showLastIntent.putExtras(startLast);
			startActivity(showLastIntent);
		}
	};
	
	/**
	 * Only the dialog is shown here; sharing happens on its OK button.
	 */
	private View.OnClickListener mEmailListener = new View.OnClickListener() {
		public void onClick(View v) {
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			showDialog(EMAIL_DIALOG);
		}
	};
	
	/**
	 * Opens FavoritesScreen after marking its button "on".
	 */
	private View.OnClickListener mFavoritesListener = new View.OnClickListener() {
		public void onClick(View v) {
			onComeBack();
			mFavoritesBtn.setImageResource(R.drawable.main_menu_favorites_on);
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			Intent favoritesIntent = new Intent(MainScreen.this,FavoritesScreen.class);
			startActivity(favoritesIntent);
		}
	};
	
	/**
	 * Opens SearchResults after marking its button "on".
	 */
	private View.OnClickListener mSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			onComeBack();
			mSearchBtn.setImageResource(R.drawable.main_menu_search_on);
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			Intent searchIntent = new Intent(MainScreen.this,SearchResults.class);
			startActivity(searchIntent);
		}
	};
	
	/**
	 * Marks the quit button "on"; the dialog's cancel resets it via onComeBack.
	 */
	private View.OnClickListener mQuitListener = new View.OnClickListener() {
		public void onClick(View v) {
			onComeBack();
			mQuitBtn.setImageResource(R.drawable.main_menu_x_on);
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			showDialog(QUIT_DIALOG);
		}
	};
	
	/**
	 * New page slides in from the right while the current one leaves to the left;
	 * mSettingsBackListener does the reverse with showPrevious.
	 */
	private View.OnClickListener mSettingsListener = new View.OnClickListener() {
		public void onClick(View v) {
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			mFlipper.setInAnimation(inFromRightAnimation);
			mFlipper.setOutAnimation(outToLeftAnimation);
			mFlipper.showNext();
		}
	};
	
	private View.OnClickListener mSettingsBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			mFlipper.setInAnimation(inFromLeftAnimation);
			mFlipper.setOutAnimation(outToRightAnimation);
			mFlipper.showPrevious();
		}
	};
	
	/**
	 * Favorites are cleared only after the dialog's OK.
	 */
	private View.OnClickListener mClearFavsListener = new View.OnClickListener() {
		public void onClick(View v) {
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			showDialog(CLEAR_FAVS_DIALOG);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mRandomListener = new CompoundButton.OnCheckedChangeListener(){
		// Only updates the field; the value reaches storage when onPause calls savePrefs.
		public void onCheckedChanged(CompoundButton cbx, boolean isChecked) {
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			mRandomized = isChecked;
		}
	};
	
	/**
	 * Unlike the random option, the new state is applied to the sound handler at once as well as
	 * stored for savePrefs.
	 */
	private CompoundButton.OnCheckedChangeListener mSoundListener = new CompoundButton.OnCheckedChangeListener(){
		public void onCheckedChanged(CompoundButton cbx, boolean isChecked) {
			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
			mSoundEnabled = isChecked;
			if(isChecked){
				mSoundHandler.setSoundEnabled(true);
			}
			else{
				mSoundHandler.setSoundEnabled(false);
			}
		}
	};
	
	/**
	 * Missing keys fall back to randomized false and sound enabled true.
	 */
	private void loadPrefs(){
		SharedPreferences preference = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
		mRandomized = preference.getBoolean("randomized", false);
		mSoundEnabled = preference.getBoolean("soundEnabled", true);
	}
	
	/**
	 * Both fields were set in loadPrefs, so unboxing them here does not meet null.
	 */
	private void savePrefs(){
		SharedPreferences preference = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("randomized", mRandomized);
		editor.putBoolean("soundEnabled", mSoundEnabled);
		// commit writes synchronously, so the values are stored before onPause returns.
		editor.commit();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Marking the splash as done means a later onCreate in this process skips it.
		mTaskComplete = true;
	}
	
	/**
	 * Static, so it lasts across activity instances in one process; only the UI-thread handler and
	 * onConfigurationChanged set it.
	 */
	private static boolean mTaskComplete = false;

	private static Typeface mFont;
}
