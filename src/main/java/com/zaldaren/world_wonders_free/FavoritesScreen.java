/*
 * Shows the user's saved favorite facts on top of FactScreen's paging screen. setFacts parses the
 * favorites string into mFacts, an array of fact numbers, while mCurrentFact is a position in that
 * array. getFactIndex, getNextFactIndex and getPrevFactIndex turn positions into fact numbers for
 * FactsContainer.Facts and the paging calls. onCreate loads preferences, parses them, swaps in its
 * own favorite-toggle listener and then builds the screen, with an empty-state layout when nothing
 * is saved. Unchecking a favorite removes entries, reparses the list and flips the animator, and
 * savePrefs writes the string back.
 */
package com.zaldaren.world_wonders_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class FavoritesScreen extends FactScreen 
{			

	/**
	 * Dialog id the send button passes to showDialog.
	 */
	private static final int EMAIL_DIALOG = 1;
	private static Typeface mFont;
	/**
	 * Favorite fact numbers as strings, in saved order; setFacts leaves it unchanged when there
	 * are none.
	 */
	private String[] mFacts;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	   // setFacts reads mFavorites, so loadPrefs must run before it. The listener is replaced
	   // before super.onCreate runs.
	   mFont = Typeface.createFromAsset(getAssets(), "fonts/cambria.ttf");
	   super.loadPrefs();
		setFacts();
		mFavoriteClickListner = mNewFavoriteBtnListner;
	   super.onCreate(savedInstanceState);	 
	   // With no favorites, the displayed page shows a message and the navigation, send and
	   // favorite controls are hidden.
	   if(mFactsSize==0)
	   {
		   TextView textNode =(TextView)mAnimator.getChildAt(mAnimator.getDisplayedChild()).findViewWithTag("text");
		   
		   ImageButton sendBtn = (ImageButton) findViewById(R.id.factsScreenSend);
		   sendBtn.setVisibility(View.INVISIBLE);
		   ImageView noFavImgFrame = (ImageView)findViewById(R.id.noFavoritesImg);
		   noFavImgFrame.setVisibility(View.VISIBLE);
		   ImageButton arrowRight = (ImageButton) findViewById(R.id.arrowRight);
		   ImageButton arrowLeft = (ImageButton) findViewById(R.id.arrowLeft);
		   arrowRight.setVisibility(View.INVISIBLE);
		   arrowLeft.setVisibility(View.INVISIBLE);
			textNode.setText(R.string.noFavoritesText);
			mFactFavoriteBtn.setVisibility(View.GONE);
			findViewById(R.id.favoritesScreenSend).setVisibility(View.GONE);
	   }
	   else
	   {
		   updateFactsCounter(getFactIndex());
	   }
		
	}
	
	/**
	 * Returns the fact number at position mCurrentFact. Any failure yields 0, such as mFacts still
	 * being null, an out-of-range position or a non-numeric entry.
	 */
	public int getFactIndex() 
	{ 
		int factIndex = 0;
		try{
			factIndex = Integer.parseInt(mFacts[mCurrentFact]);
		}
		catch (Exception e) {
		}
		return factIndex;
	}
	
	/**
	 * Returns the fact number after the current position without moving it, wrapping from the last
	 * entry to the first; with mFacts {"3","7"} and mCurrentFact 1 it returns 3.
	 */
	public int getNextFactIndex() 
	{
		int nextFact = mCurrentFact;
		
		if(nextFact >= mFacts.length-1)
		{
			nextFact = 0;
		}
		else
		{
			nextFact += 1;
		}
		
		return Integer.parseInt(mFacts[nextFact]);
	}
	
	/**
	 * Mirror of getNextFactIndex: from position 0 it wraps to the last entry, so {"3","7"} at
	 * position 0 gives 7.
	 */
	public int getPrevFactIndex() 
	{
		int prevFact = mCurrentFact;
		
		
		if(mCurrentFact <= 0)
		{
			prevFact = mFacts.length-1;
		}
		else
		{
			prevFact -= 1;
		}
		
		return Integer.parseInt(mFacts[prevFact]);
	}
	
	/**
	 * mFavorites holds entries wrapped in '|' separators, so "|3|7|" becomes mFacts {"3","7"} with
	 * mFactsSize 2. Fewer than two characters means no favorites, a size of 0 and a false result.
	 */
	public boolean setFacts()
	{
		boolean hasFacts =true;
		// Copy without the leading and trailing separators
		StringBuffer favorites = new StringBuffer(mFavorites);
		if( mFavorites.length()<2)	
		{
					mFactsSize = 0;
					hasFacts = false;
			
		}
		else
		{
			favorites.deleteCharAt(0);
			favorites.deleteCharAt(favorites.length()-1);

			mFacts = favorites.toString().split("\\|");
			mFactsSize = mFacts.length;
		}
		return hasFacts;
	}
	
	/**
	 * Stores mFavorites under the "favorites" key of the private "FactsData" preferences; commit
	 * writes synchronously.
	 */
	public void savePrefs() 
	{
	      // Save user preferences. We need an Editor object to
	      // make changes.
	      SharedPreferences preference = getSharedPreferences("FactsData", Context.MODE_PRIVATE);
	      SharedPreferences.Editor editor = preference.edit();

	      editor.putString("favorites",mFavorites.toString() );
	      
	      // Commit the edits!
	      editor.commit();
	}
	
	public void setSoftkeys()
	{
		ImageButton factsMenuBtn = (ImageButton) findViewById(R.id.factsScreenMenu);
		ImageButton sendBtn = (ImageButton) findViewById(R.id.favoritesScreenSend);
		final ImageButton arrowUp = (ImageButton) findViewById(R.id.arrowUp);
		final ImageButton arrowDown = (ImageButton) findViewById(R.id.arrowDown);
		final ImageButton arrowRight = (ImageButton) findViewById(R.id.arrowRight);
		final ImageButton arrowLeft = (ImageButton) findViewById(R.id.arrowLeft);
		factsMenuBtn.setVisibility(View.VISIBLE);
		sendBtn.setVisibility(View.VISIBLE);		
				
		// The up and down scroll arrows start hidden for any fact number.
		if(getFactIndex()%2==1 )
		{
			arrowUp.setVisibility(View.INVISIBLE);
			arrowDown.setVisibility(View.INVISIBLE);
		}
		else
		{
			arrowUp.setVisibility(View.INVISIBLE);
			arrowDown.setVisibility(View.INVISIBLE);

		}
		arrowRight.setVisibility(View.VISIBLE);
		arrowLeft.setVisibility(View.VISIBLE);
		
		
		factsMenuBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				Intent myIntent = new Intent(FavoritesScreen.this, MainScreen.class);
				startActivity(myIntent);	
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				showDialog(EMAIL_DIALOG);	
			}
		});
		
		// Each up tap scrolls the text 30 pixels back and decrements countUp; the arrow hides
		// again once countUp returns to 0.
		arrowUp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				TextView textNode =(TextView)mAnimator.getChildAt(mAnimator.getDisplayedChild()).findViewWithTag("text");
				textNode.scrollBy(0,-30);
				countUp--;
				if(countUp==0)
					arrowUp.setVisibility(View.INVISIBLE);
				arrowDown.setVisibility(View.VISIBLE);
			}
		});
		// Text lengths, in characters, that decide how many 30-pixel steps down are allowed.
		final int largTxtLen = 200;
		final int mdmTxtLen = 90;
		
		arrowDown.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				arrowUp.setVisibility(View.VISIBLE);
				
				TextView textNode =(TextView)mAnimator.getChildAt(mAnimator.getDisplayedChild()).findViewWithTag("text");
				textNode.scrollBy(0,30);
				countUp++;
				
				// Down hides once countUp reaches 8 (240 pixels) for text under 90 characters, 21
				// for text under 200, and 41 for any text.
				if((countUp>7 && textNode.getText().length()<mdmTxtLen))
					arrowDown.setVisibility(View.INVISIBLE);
				else if((countUp>20 && textNode.getText().length()<largTxtLen))
					arrowDown.setVisibility(View.INVISIBLE);
				else if((countUp>40 ))
					arrowDown.setVisibility(View.INVISIBLE);
				
			}
		});
		
		arrowRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View view, boolean hasFocus) {
	        	arrowRight.setImageResource(R.drawable.arrow_right_off);
	        }
	    });
		
		// Touch shows the pressed image; returning false lets the click handler still run, and
		// that handler restores the off image.
		arrowRight.setOnTouchListener(new View.OnTouchListener()
		{

		    public boolean onTouch(View v, MotionEvent event) 
		    {
		    	arrowRight.setImageResource(R.drawable.arrow_right_on);
		        return false; //return false so that onClick can still be called
		    }
		});
		
		arrowRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				// With a single favorite there is nowhere to move, so only the arrows and the
				// scroll count are reset.
				if (mFactsSize > 1)
				{
					showNextFact(getNextFactIndex());	
				}
				if(getFactIndex()%2==1 )
				{
					arrowUp.setVisibility(View.INVISIBLE);
					arrowDown.setVisibility(View.INVISIBLE);
				}
				else
				{
					arrowUp.setVisibility(View.INVISIBLE);
					arrowDown.setVisibility(View.INVISIBLE);
				}
				// Restart the scroll step count for the fact now shown.
				countUp=0;
				arrowRight.setImageResource(R.drawable.arrow_right_off);
			}
		});
		
		
		arrowLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View view, boolean hasFocus) {
	        	arrowLeft.setImageResource(R.drawable.arrow_left_off);
	        }
	    });
		
		arrowLeft.setOnTouchListener(new View.OnTouchListener()
		{

		    public boolean onTouch(View v, MotionEvent event) 
		    {
		    	arrowLeft.setImageResource(R.drawable.arrow_left_on);
		        return false; //return false so that onClick can still be called
		    }
		});
		
		arrowLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mSoundHandler.playSound(SoundHandler.SOUND_CLICK);
				// Same as the right arrow, but moving to the previous entry with wrap-around.
				if (mFactsSize > 1) {
					showPreviousFact(getPrevFactIndex());
				}

				if(getFactIndex()%2==1 )
				{
					arrowUp.setVisibility(View.INVISIBLE);
					arrowDown.setVisibility(View.INVISIBLE);
				}
				else
				{
					arrowUp.setVisibility(View.INVISIBLE);
					arrowDown.setVisibility(View.INVISIBLE);
				}
				countUp=0;
				arrowLeft.setImageResource(R.drawable.arrow_left_off);
			}
		});			
	}
	
	/**
	 * Replaces the base toggle listener. Checking does nothing here; unchecking removes two
	 * entries, one per loop pass, and refreshes the page after each.
	 */
	private View.OnClickListener mNewFavoriteBtnListner = new View.OnClickListener()
	{
		public void onClick(View v) 
		{						
			CheckBox checkbox = (CheckBox) v;
				// Favorite is about to be removed
				if(!checkbox.isChecked())
				{
					int countMin=0;
					// On an odd position with a following entry, first step back to the previous
					// fact so removal starts from the even position.
					if ((mFactsSize > 1)&&(mCurrentFact%2==1)&&(mFacts.length>mCurrentFact+1)){
						System.out.print("\n In if");
						showPreviousFact(getPrevFactIndex());
					}

					for(int i=0; i<2; i++)
					{
						// Removes the current fact number; setFacts then re-parses so mFacts and
						// mFactsSize match the shorter list.
						removeFavorite(getFactIndex(),true,mFactsSize);
						setFacts();
						int nextChild =mAnimator.getDisplayedChild();
												
						// Next animator child, the one showNext shows, wrapping to 0 after the last.
						if(nextChild+1>=mAnimator.getChildCount())
							nextChild = 0;
						else
							nextChild++;
						
						// Fill the page that showNext brings in, sliding in from the right.
						TextView aView =(TextView)mAnimator.getChildAt(nextChild).findViewWithTag("text");
						mAnimator.setInAnimation(inFromRightAnimation);
						mAnimator.setOutAnimation(outToLeftAnimation);
						

						// Removing the last entry leaves mCurrentFact one past the end, so it
						// steps back. If only the second pass does so, it steps back twice. With
						// four entries at position 2, the first pass leaves three, and the second
						// leaves two with position 2, which becomes 0.
						if(mCurrentFact == mFactsSize)
						{
							System.out.print("\n In mCurrentFact == mFactsSize");
							mCurrentFact--;
							countMin++;
							if(i==1 && countMin==1)
								mCurrentFact--;
						}
						
						// List emptied: show the no-favorites text and hide the favorite and send
						// buttons.
						if(mFactsSize == 0){
							System.out.print("\n In mFactsSize==0");
							aView.setText(R.string.noFavoritesText);
							mFactFavoriteBtn.setVisibility(View.GONE);
							findViewById(R.id.favoritesScreenSend).setVisibility(View.GONE);
						}
						else
						{
							System.out.print("\n In mFactsSize!=0");
							aView.setText(FactsContainer.Facts[getFactIndex()]);
							// The fact now shown is still a favorite, so its box is checked again.
							mFactFavoriteBtn.setChecked(true);
						}
						updateFactsCounter(getFactIndex());
						mSoundHandler.playSound(SoundHandler.SOUND_TURNPAGE);	
						mAnimator.showNext();
					}
				
				}

				
			}
	 };
	 
	
}
