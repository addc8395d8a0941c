/*
 * Lets the user type a query and search the fact texts for it, then opens SearchScreen with the
 * matches or shows a "no matches" dialog. The Enter key or the search button calls doSearch, which
 * reads the field, locks the input and runs searchFacts on a new thread; that thread reports the
 * result to the Handler, which acts on it on the main thread. The query is read from the
 * "FactsData" preferences in onCreate and written back in onPause. mIsSearching goes into the
 * saved instance state so that a screen recreated mid-search keeps its input locked on the first
 * onResume.
 */
package com.zaldaren.world_wonders_free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchResults extends Activity {
    /**
     * Dialog id shared by showDialog, onCreateDialog, onPrepareDialog and removeDialog.
     */
    private static final int NO_MATCHES = 1;
    private static final int MAXIMUM_SEARCH_RESULT_STRING_LENGTH = 22;

    private static Typeface mFont;
    private ImageButton mSearchBtn;
    private ImageButton mBackBtn;
    private ImageButton ok;
    private EditText mText;
    private String mSearchString;
    private ArrayList<Integer> mFacts;
    private Thread mSearchThread;
    private SoundHandler mSoundHandler;
    private Boolean mSoundEnabled;
    /**
     * Set true by the search thread and false by the Handler once a result arrives; also restored
     * from the saved instance state in onCreate.
     */
    private Boolean mIsSearching;
    /**
     * True only from onCreate until the first onResume, so onResume can tell a fresh creation from
     * a plain return to the screen.
     */
    private Boolean mOnCreateCalled;
    

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnCreateCalled = true;
        // Must run before the SoundHandler is set up, since it fills mSoundEnabled and
        // mSearchString.
        this.loadPrefs();
        mIsSearching = savedInstanceState != null ? savedInstanceState.getBoolean("mIsSearching") : false;

        mSoundHandler = new SoundHandler();
        mSoundHandler.initSounds(getBaseContext());
        mSoundHandler.setSoundEnabled(mSoundEnabled);
        
        setContentView(R.layout.search_screen);
        mFont = Typeface.createFromAsset(getAssets(), "fonts/cambria.ttf");

        //get the EditText
        mText = (EditText) findViewById(R.id.searchTextField);
        mText.setTypeface(mFont);
        // Puts the last saved query back into the field.
        mText.setText(mSearchString);
        mText.requestFocus();

        mText.setOnKeyListener(mKeyListener);

        mSearchBtn = (ImageButton) findViewById(R.id.searchBtn);
        mSearchBtn.setOnClickListener(mSearchListener);

        //set the text view font
        TextView txt = (TextView)findViewById(R.id.searchText);

        txt.setTypeface(mFont);
        mSearchBtn.setClickable(true);
        mText.setFocusable(true);
        mText.setFocusableInTouchMode(true);
        mText.setCursorVisible(true);

        setSearchSoftkeys();
    }
    
    private View.OnClickListener mSearchListener = new View.OnClickListener() {
        public void onClick(View v) {
        	mSearchBtn.setImageResource(R.drawable.search_search_on);
            mBackBtn.setImageResource(R.drawable.search_x_off);
        	doSearch();
        }
    };
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter starts a search and is consumed; every other key returns
            // false so typing still reaches the field.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    doSearch();
                    return true;
                }
            }
            return false;
        }
    };
    
    private void onComeBack() {
        mSearchBtn.setImageResource(R.drawable.search_search_off);
        mBackBtn.setImageResource(R.drawable.search_x_off);
    }
    
    public void onPause() {
        super.onPause();
        this.savePrefs();
    }
    
    public void onResume() {
        super.onResume();
        this.onComeBack();
        
        mText = (EditText) findViewById(R.id.searchTextField);
        // A screen recreated while a search was running keeps the search button and field locked;
        // otherwise the input is unlocked for a new query.
        if(mIsSearching && mOnCreateCalled == true) {
            mSearchBtn.setClickable(false);
            mText.setFocusable(false);
            mText.setCursorVisible(false);
        } else {
        mText.requestFocus();
        mSearchBtn.setClickable(true);
        mText.setFocusable(true);
        mText.setFocusableInTouchMode(true);
        mText.setCursorVisible(true);          
        }
        
        // Both flags are cleared so any later resume, such as coming back from SearchScreen,
        // unlocks the input.
        mOnCreateCalled = false;
        mIsSearching = false;
    }
    
    /**
     * Runs on the search thread and returns true when at least one fact matched, leaving the
     * matching positions in mFacts; the list is reused and cleared on each call.
     */
    public boolean searchFacts() {
        if(mFacts == null) {
            mFacts = new ArrayList<Integer>();
        } else {
            mFacts.clear();
        }
        // Matching ignores case: the query "Pyramid" becomes "pyramid" and matches a fact
        // containing "Great PYRAMID".
        String searchString = mSearchString.toLowerCase();
        int factCount = FactsContainer.Facts.length;

        for(int i=0; i<factCount; i++){
        	String fact = FactsContainer.Facts[i];
            // A fact matches when it contains the query anywhere; an empty query is found at
            // position 0 of every text, so every fact matches.
            if(fact.toLowerCase().indexOf(searchString) != -1){
                mFacts.add(i);
            }
        }
    	
        if(mFacts.size() == 0) {
        	return false;
        } else {
        	return true;
        }
    }

    /**
     * Called each time the no-matches dialog is about to be shown; it unlocks the input that
     * doSearch locked.
     */
    protected void onPrepareDialog (int id, Dialog dialog) {
    	if(id == NO_MATCHES) {
    		mSearchBtn.setClickable(true);
        	mText.setFocusable(true);
        	mText.setFocusableInTouchMode(true);
        	mText.setCursorVisible(true);          
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
            case NO_MATCHES:
            	dialog = getNoMatchesDialog();
                break;
        }
        return dialog;
    }
    
    private Dialog getNoMatchesDialog() { 
    	Dialog dialog = new Dialog(this, R.style.Theme_Translucent);
    	String searchString = mSearchString;
    	if(searchString.length() > MAXIMUM_SEARCH_RESULT_STRING_LENGTH) {
    		searchString = searchString.substring(0, MAXIMUM_SEARCH_RESULT_STRING_LENGTH);
    		searchString = searchString + "...";
    	}
    	

    	dialog.setContentView(R.layout.information_dialog);
		ok = (ImageButton) dialog.findViewById(R.id.informationOkBtn);

    	TextView text = (TextView) dialog.findViewById(R.id.informationDialogText);
    	text.setTypeface(mFont);
    	
    	text.setText(getString(R.string.noMatchesText));
        ok.setImageResource(R.drawable.world_wonders_search_x_off);
        ok.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 	            ok.setImageResource(R.drawable.world_wonders_search_x_on);
 	            mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
 	            // Removing the dialog rather than dismissing it means the next showDialog builds
 	            // it afresh through onCreateDialog.
 	            removeDialog(NO_MATCHES);
 	            mText.requestFocus();
 	            
 			}
 		}); 
    	return dialog;
    }
    
    /**
     * The input stays locked from here until the Handler reports a result, so only one search is
     * started at a time from the button or Enter key.
     */
    private void doSearch() {
        mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
        mSearchString = mText.getText().toString();    

        mSearchBtn.setClickable(false);
        mText.setFocusable(false);
        mText.setCursorVisible(false);

        // The scan over all facts runs off the main thread; its result comes back only through the
        // Handler.
        mSearchThread = new Thread(mTask);
        mSearchThread.start();
    }    
    
    Runnable mTask = new Runnable() {
        public void run() {
            mIsSearching = true;
            // Message 0 means matches were found and 1 means none; the Handler switches on these
            // values.
            if(searchFacts() == true) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Created with the activity, so its messages are handled on the main thread, where starting
     * activities and showing dialogs may happen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mIsSearching = false;
            switch (msg.what) {
            case 0:
                Intent intent = new Intent(SearchResults.this, SearchScreen.class);
                // SearchScreen reads this list under the same "foundFacts" key.
                intent.putIntegerArrayListExtra("foundFacts", mFacts);
                startActivity(intent);
                break;
            case 1:
                try {
	            	// showDialog throws BadTokenException when the activity's window is no longer
	            	// valid, such as after the screen has gone away during the search; the result
	            	// is then dropped.
	            	showDialog(NO_MATCHES);
	            } catch (WindowManager.BadTokenException e){
	            	
	            }
                break;
            default:
                super.handleMessage(msg);
            }
        }
    };
    
    public void loadPrefs() {
        // Missing keys default to an empty query and sound off.
        SharedPreferences preference = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
        mSearchString = preference.getString("searchString", "");
        mSoundEnabled = preference.getBoolean("soundEnabled", false);
    }
    
    public void savePrefs() {
        
        SharedPreferences preference = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // The field's current text is preferred; if the view cannot be found, the last query held
        // in mSearchString is saved instead.
        mText = (EditText) findViewById(R.id.searchTextField);

        if(mText != null) {
        	mSearchString = mText.getText().toString();
        }
        
        editor.putString("searchString", mSearchString);

        editor.commit();
    }
    
    private void setSearchSoftkeys() {
  	
    	mBackBtn = (ImageButton) findViewById(R.id.searchScreenBack);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mSearchBtn.setImageResource(R.drawable.search_search_off);
                mBackBtn.setImageResource(R.drawable.search_x_on);
                mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
                // Closing this activity returns to the screen that opened it.
                finish();
            }
        });
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so a recreated screen knows a search was running.
        outState.putBoolean("mIsSearching", mIsSearching);
    }
}
