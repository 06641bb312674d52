/*
 * Draws the start screen: a full-view logo, then a menu image with four options, and turns taps,
 * digit keys and direction keys into launches of the game, help and settings activities. The first
 * onSizeChanged builds both images, scales the option rectangles and queues code 100, which later
 * clears showLogo. A tap stores the option in pendingTarget and redraws it highlighted. It then
 * queues a second event, whose handler starts the activity and resets pendingTarget to -1. Center
 * or Enter launches the key-selected option at once. Master fills the sound fields, and they
 * travel to each screen as extras.
 */
package com.fenvonix.Master;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MainView extends View
{
	private DelayedCallback delayedTask = new DelayedCallback(this);
	/**
	 * Option waiting to open: -1 none, 1 CNXQ, 12 HappyGame, 13 FiveZiGame, 3 HappyHelp, 2 GameSet
	 * (set by Master for the menu key); any value but -1 blocks taps and drives the highlight in
	 * onDraw.
	 */
	int pendingTarget = -1;
	boolean showLogo = true;
	private Bitmap logoBitmap;
	private Bitmap mainBitmap;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Stays true until the first onSizeChanged has built the bitmaps and scaled the rectangles;
	 * onDraw draws no menu while it is set.
	 */
	private boolean firstSize;
	private Paint paint;
	/**
	 * Hit areas in a 480 by 320 design space, left to right in selection order 1 to 4;
	 * onSizeChanged rescales them in place to the view's pixels.
	 */
	private Rect cnxqRect = new Rect(183,40,243,280);
	private Rect happyGameRect = new Rect(255,40,315,280);
	private Rect fiveZiRect = new Rect(327,40,387,280);
	private Rect helpRect = new Rect(399,40,459,280);
	//焦点框1-4
	private int selection=1;
	 /**
	  * Host activity that starts every screen; Master must set it before any launch, or these
	  * calls throw a NullPointerException.
	  */
	 public Master activity = null;
	
	public MainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint();
		selection=1;
		firstSize = true;
	}

	// Handles an event scheduled through delayedTask: 100 ends the logo screen,
	// anything else opens the activity chosen in pendingTarget.
	void onDelayedEvent(int what)
	{
		if(what == 100)
		{
			showLogo = false;
			postInvalidate();
		}
		else
		{
			if(pendingTarget == 1)
			{
				// Each game gets the five sound settings so it starts with the user's levels;
				// HappyHelp gets none.
				Intent intent = new Intent();
				intent.setClass(getContext(), CNXQ.class);
				intent.putExtra("nVol", volume);
		        intent.putExtra("nMusic", musicVolume);
		        intent.putExtra("nMidi", midiTrack);
		        intent.putExtra("bVol", volumeOn);
		        intent.putExtra("bMusic", musicOn);
				activity.startActivity(intent);
			}
			else if(pendingTarget == 12)
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), HappyGame.class);
				intent.putExtra("nVol", volume);
		        intent.putExtra("nMusic", musicVolume);
		        intent.putExtra("nMidi", midiTrack);
		        intent.putExtra("bVol", volumeOn);
		        intent.putExtra("bMusic", musicOn);
				activity.startActivity(intent);
			}
			else if(pendingTarget == 13)
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), FiveZiGame.class);
				intent.putExtra("nVol", volume);
		        intent.putExtra("nMusic", musicVolume);
		        intent.putExtra("nMidi", midiTrack);
		        intent.putExtra("bVol", volumeOn);
		        intent.putExtra("bMusic", musicOn);
				activity.startActivity(intent);
			}
			else if(pendingTarget == 2)
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), GameSet.class);
				intent.putExtra("bVol", volumeOn);
				intent.putExtra("bMusic", musicOn);
				intent.putExtra("nMusic", musicVolume);
				intent.putExtra("nVol", volume);
				intent.putExtra("nMidi", midiTrack);
				// Request code 1 is the one Master.onActivityResult checks before it reads back
				// and saves the settings.
				activity.startActivityForResult(intent, 1);
			}
			else if(pendingTarget == 3)
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), HappyHelp.class);
				activity.startActivity(intent);
			}
			// Clearing it lets taps through again and returns the highlight to the key selection.
			pendingTarget = -1;
			postInvalidate();
		}
	}

	/**
	 * A point outside all four rectangles changes nothing, though the event still counts as
	 * handled; a hit redraws first, so the option shows highlighted during the 250 wait before
	 * onDelayedEvent launches it.
	 */
	private boolean onTouchAt(int i, int j)
	{
		if(cnxqRect.contains(i,j))
		{
			pendingTarget = 1; 
			postInvalidate();
			delayedTask.schedule(250, 1);
		}
		else if(happyGameRect.contains(i,j))
		{
			pendingTarget = 12;
			postInvalidate();
			delayedTask.schedule(250,1);
		}
		else if(fiveZiRect.contains(i,j))
		{
			pendingTarget = 13 ;
			postInvalidate(); 
			delayedTask.schedule(250,1);
		}		
		else if(helpRect.contains(i,j))
		{
			pendingTarget = 3 ;
			postInvalidate(); 
			// onDelayedEvent tests only for 100, so codes 3 and 1 take the same branch and
			// pendingTarget alone picks the screen.
			delayedTask.schedule(250,3);
		}
		return true;
	}
	public int volume;
	public int musicVolume;
	public int midiTrack;
	public boolean volumeOn;
	public boolean musicOn;
	private float volumeRatio;
	public final void updateVolumeRatio()
	{
		// The cast keeps the division in floating point: volume 50 gives 0.5, where integer
		// division would give 0.
		volumeRatio = (float)volume/100;
	}
	/**
	 * Digit shortcut that presses 15 pixels inside the option's top-left corner, so it follows the
	 * same delayed path as a tap: 0 is help, 1 to 3 the games, other values do nothing; unlike
	 * onTouchEvent it does not check showLogo or pendingTarget.
	 */
	public final void clickOption(int i)
	{     
		
		if(i == 0)
			onTouchAt(helpRect.left + 15, helpRect.top+15);
		else if(i == 1)
			onTouchAt(cnxqRect.left+15,cnxqRect.top+15);
		else if(i == 2)
			onTouchAt(happyGameRect.left+15,happyGameRect.top+15);
		else if(i == 3)
			onTouchAt(fiveZiRect.left + 15, fiveZiRect.top+15);
	}

	/**
	 * Key codes are the Android values Master forwards: left, right, center and Enter.
	 */
	public final void onKeyPressed(int keyCode)
	{
		// Left and Right cycle selection through 1 to 4 with wrap-around: Left from 1 goes to 4,
		// Right from 4 goes to 1.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			if(selection <2)
			{
				selection = 4;
			}
			else
			{
				selection--;			
			}
			postInvalidate();
		}
		 
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{    
			if(selection >3)
			{
				selection = 1;
			}
			else
			{
				selection++;			
			}
			postInvalidate();
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
		{    
			if(selection == 1){
				Intent intent = new Intent();
				intent.setClass(getContext(), CNXQ.class);
				intent.putExtra("nVol", volume);
		        intent.putExtra("nMusic", musicVolume);
		        intent.putExtra("nMidi", midiTrack);
		        intent.putExtra("bVol", volumeOn);
		        intent.putExtra("bMusic", musicOn);
				activity.startActivity(intent);
			}
			else if(selection == 2)
			{    
				Intent intent = new Intent();
				intent.setClass(getContext(), HappyGame.class);
				intent.putExtra("nVol", volume);
		        intent.putExtra("nMusic", musicVolume);
		        intent.putExtra("nMidi", midiTrack);
		        intent.putExtra("bVol", volumeOn);
		        intent.putExtra("bMusic", musicOn);
		    	activity.startActivity(intent);  	
			}   
			else if(selection == 3)
			{    
				Intent intent = new Intent();
				intent.setClass(getContext(), FiveZiGame.class);
				intent.putExtra("nVol", volume);
		        intent.putExtra("nMusic", musicVolume);
		        intent.putExtra("nMidi", midiTrack);
		        intent.putExtra("bVol", volumeOn);
		        intent.putExtra("bMusic", musicOn);
		    	activity.startActivity(intent);  	
			}
			else if(selection == 4)
			{   		
				
				Intent intent = new Intent();
				intent.setClass(getContext(), HappyHelp.class);
				activity.startActivity(intent);
			}
			postInvalidate();
		}
	}

	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(showLogo)
		{
			canvas.drawBitmap(logoBitmap, 0.0F, 0.0F, null);
		}
		else if(!firstSize)
		{
		    
			canvas.drawBitmap(mainBitmap, 0.0F, 0.0F, null);
			// Only one option is highlighted, in half-transparent blue: the pending one, else the
			// selected one.
			if(pendingTarget != 1 && (selection != 1 || pendingTarget != -1))
			{
				
				// && binds tighter than ||: HappyGame lights when it is pending, or when nothing
				// is pending and selection is 2.
				if(pendingTarget == 12  || pendingTarget == -1 && selection ==2)
				{
					paint.setARGB(128, 0, 0, 255);
					canvas.drawRect(happyGameRect, paint);
				}
				else if(pendingTarget ==13 || pendingTarget == -1 && selection ==3)
				{
					paint.setARGB(128, 0, 0, 255);
					canvas.drawRect(fiveZiRect, paint);
				}
				else if(pendingTarget != 2  )
				{
					// Reached only when pendingTarget is not 2, so nothing is highlighted while
					// GameSet is pending.
					if(pendingTarget == 3  || selection ==4)
					{
						paint.setARGB(128, 0, 0, 255);
						canvas.drawRect(helpRect, paint);
					}				
				}				
			}		      
			else
			{
				paint.setARGB(128, 0, 0, 255);
				canvas.drawRect(cnxqRect, paint);
			}
		}
	}
 
	
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Setup runs only for the first size; later size changes keep the first bitmaps and
		// rectangles.
		if(firstSize)
		{
			viewWidth = w;
			viewHeight = h;
			Resources resources = getContext().getResources();
				// The logo and menu drawables are rendered once into view-sized RGB_565 bitmaps,
				// stretched to fill, so onDraw only copies them.
				logoBitmap = Bitmap.createBitmap(viewWidth, viewHeight, android.graphics.Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(logoBitmap);
				android.graphics.drawable.Drawable drawable = resources.getDrawable(R.drawable.logo);
				drawable.setBounds(0, 0, viewWidth, viewHeight);
				drawable.draw(canvas);
				showLogo = true;
				paint.setAntiAlias(true); 
				// Multiplying before dividing keeps integer precision: at 800 by 480, cnxqRect
				// becomes 305,60 to 405,420.
				cnxqRect.left = cnxqRect.left * viewWidth / 480;
				cnxqRect.right = cnxqRect.right * viewWidth / 480;
				cnxqRect.top = cnxqRect.top * viewHeight / 320;
				cnxqRect.bottom = cnxqRect.bottom * viewHeight / 320;
				
				happyGameRect.left = happyGameRect.left * viewWidth / 480;
				happyGameRect.right = happyGameRect.right * viewWidth / 480;
				happyGameRect.top = happyGameRect.top * viewHeight / 320;
				happyGameRect.bottom = happyGameRect.bottom * viewHeight / 320;
				
				
				
				
				fiveZiRect.left = fiveZiRect.left * viewWidth / 480;
				fiveZiRect.right = fiveZiRect.right * viewWidth / 480;
				fiveZiRect.top = fiveZiRect.top * viewHeight / 320;
				fiveZiRect.bottom = fiveZiRect.bottom * viewHeight / 320;
				helpRect.left = helpRect.left * viewWidth / 480;
				helpRect.right = helpRect.right * viewWidth / 480;
				helpRect.top = helpRect.top * viewHeight / 320;
				helpRect.bottom = helpRect.bottom * viewHeight / 320;
				mainBitmap = Bitmap.createBitmap(viewWidth, viewHeight, android.graphics.Bitmap.Config.RGB_565);
				Canvas menuCanvas = new Canvas(mainBitmap);
				android.graphics.drawable.Drawable menu = resources.getDrawable( R.drawable.main);
				menu.setBounds(0, 0, viewWidth, viewHeight);
				menu.draw(menuCanvas);
				updateVolumeRatio();
			    
			delayedTask.schedule(2000, 100);
			firstSize = false;
		}
	}

	public boolean onTouchEvent(MotionEvent motionevent)
	{
		// Presses made during the logo or a pending launch are dropped.
		if(motionevent.getAction() == MotionEvent.ACTION_DOWN && pendingTarget == -1 && !showLogo)
			onTouchAt((int)motionevent.getX(), (int)motionevent.getY());
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}

    

}
