/*
 * Shows only the facts a search found, reusing the fact browsing of FactScreen. setFacts takes the
 * list of fact positions sent by SearchResults under "foundFacts", and getFactIndex,
 * getNextFactIndex and getPrevFactIndex map the current position within that list to a position in
 * the whole fact set. The next and previous lookups wrap around at both ends. setSoftkeys wires
 * the menu, send and arrow buttons, with the up and down arrows scrolling the shown text in 30
 * pixel steps counted in countUp.
 */
package com.zaldaren.world_wonders_free;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchScreen extends FactScreen {
    private static final int EMAIL_DIALOG = 1;
    private static Typeface mFont;
    private ArrayList<Integer> mFacts;

    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The font and preferences are loaded before the parent's onCreate runs.
        mFont = Typeface.createFromAsset(getAssets(), "fonts/cambria.ttf");
        super.loadPrefs();
        
        super.onCreate(savedInstanceState);
    }
    
    
    /**
     * Expects the "foundFacts" extra that SearchResults always sends; its size becomes the number
     * of facts that can be browsed.
     */
    public boolean setFacts() {
        Intent intent = getIntent();
        mFacts = intent.getIntegerArrayListExtra("foundFacts");
        mFactsSize = mFacts.size();
        
        return true;
    }
    
    /**
     * Turns the position within the search results into a position in the whole fact set.
     */
    public int getFactIndex() {
        return mFacts.get(mCurrentFact);
    }
    
    public int getNextFactIndex() {
    // Wraps past the end: with mFacts [3, 7, 12] and mCurrentFact 2, the next fact is 3; with
    // mCurrentFact 0 it is 7.
    if(mCurrentFact >= mFacts.size()-1) {
            return mFacts.get(0);
        } else {
            return mFacts.get(mCurrentFact + 1);
        }
    }

    public int getPrevFactIndex() {
    // Wraps before the start: with mFacts [3, 7, 12] and mCurrentFact 0, the previous fact is 12.
    if(mCurrentFact <= 0) {
            return mFacts.get(mFacts.size() - 1);
        } else {
            return mFacts.get(mCurrentFact - 1);
        }
    }
    public void setSoftkeys() {
  		
        ImageButton menu = (ImageButton) findViewById(R.id.factsScreenMenu);
        ImageButton send = (ImageButton) findViewById(R.id.favoritesScreenSend);

        final ImageButton arrowUp = (ImageButton) findViewById(R.id.arrowUp);
        final ImageButton arrowDown = (ImageButton) findViewById(R.id.arrowDown);


        final ImageButton arrowRight = (ImageButton) findViewById(R.id.arrowRight);
        final ImageButton arrowLeft = (ImageButton) findViewById(R.id.arrowLeft);

        menu.setVisibility(View.VISIBLE);
        send.setVisibility(View.VISIBLE);

        // The up and down arrows start hidden whichever fact is shown.
        if(getFactIndex() % 2 == 1) {
	    	arrowUp.setVisibility(View.INVISIBLE);
	    	arrowDown.setVisibility(View.INVISIBLE);
        } else {
        	arrowUp.setVisibility(View.INVISIBLE);
	    	arrowDown.setVisibility(View.INVISIBLE);
        }

        arrowRight.setVisibility(View.VISIBLE);
        arrowLeft.setVisibility(View.VISIBLE);
        
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
                Intent intent = new Intent(SearchScreen.this, MainScreen.class);
                startActivity(intent);
            }
        });
        

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
                showDialog(EMAIL_DIALOG);

            }
        });
        
        arrowUp.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {    			
        		mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
        		// The text view is looked up by its "text" tag in the child the animator currently
        		// shows.
        		TextView scrollTxt = (TextView) mAnimator.getChildAt(mAnimator.getDisplayedChild()).findViewWithTag("text");
    			scrollTxt.scrollBy(0, -30);
    			// countUp holds how many 30 pixel steps the text is scrolled down; at 0 it is back
    			// at the top, so the up arrow hides.
    			countUp--;
    			if(countUp == 0) {
    				arrowUp.setVisibility(View.INVISIBLE);
    			}
    			arrowDown.setVisibility(View.VISIBLE);
    			
    		}
    	});
    	arrowDown.setOnClickListener(new View.OnClickListener() {
    			
    		public void onClick(View v) {    			
    			mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
        		arrowUp.setVisibility(View.VISIBLE);
    			TextView scrollTxt = (TextView) mAnimator.getChildAt(mAnimator.getDisplayedChild()).findViewWithTag("text");
    			scrollTxt.scrollBy(0, 30);
    			countUp++;
    			
    			// The down arrow hides after 8 steps for a text under 90 characters, after 21 under
    			// 200, and after 41 (1230 pixels) for any longer one.
    			if((countUp > 7 &&  scrollTxt.getText().length() < 90) || (countUp > 20 && scrollTxt.getText().length() < 200) || (countUp > 40)) {
    				arrowDown.setVisibility(View.INVISIBLE);
    			}
    			
    		}});
    	arrowRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
    		public void onFocusChange(View view, boolean hasFocus) {
    			arrowRight.setImageResource(R.drawable.arrow_right_off);
    			
    			
    		}
    	}); 	
    	// Returning false lets the click still fire; the touch only switches the arrow to its
    	// pressed image, which the click or a focus change resets.
    	arrowRight.setOnTouchListener(new View.OnTouchListener() {
    		
			
			public boolean onTouch(View v, MotionEvent event) {
				arrowRight.setImageResource(R.drawable.arrow_right_on);
				return false;
			}
		});
        arrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
                showNextFact(getNextFactIndex());
                if(getFactIndex() % 2 == 1) {
        	    	arrowUp.setVisibility(View.INVISIBLE);
        	    	arrowDown.setVisibility(View.INVISIBLE);
                } else {
                	arrowUp.setVisibility(View.INVISIBLE);
        	    	arrowDown.setVisibility(View.INVISIBLE);
                }
                // Each new fact starts unscrolled, so the step count is reset along with the
                // hidden arrows.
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
                showPreviousFact(getPrevFactIndex());
                if(getFactIndex() % 2 == 1) {
        	    	arrowUp.setVisibility(View.INVISIBLE);
        	    	arrowDown.setVisibility(View.INVISIBLE);
                } else {
                	arrowUp.setVisibility(View.INVISIBLE);
        	    	arrowDown.setVisibility(View.INVISIBLE);
                }
            	// Same reset as for the right arrow, so scrolling limits apply afresh to the new
            	// fact.
            	countUp = 0;
            	arrowLeft.setImageResource(R.drawable.arrow_left_off);
            }
        });
    }
      
}
