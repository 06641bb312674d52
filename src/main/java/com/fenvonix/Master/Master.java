/*
 * Loads the sound settings from preferences into MainView's public fields, forwards arrow, Enter,
 * digit and Menu keys to MainView, and takes back what GameSet returns under request code 1.
 * MainView reads those fields whenever it builds an intent, so they hold the live settings.
 * Preferences are rewritten only when a returned value differs.
 */
package com.fenvonix.Master;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Launcher activity hosting MainView. It keeps the sound settings in the "com.fenvonix.Master"
 * preferences and hands them to each screen.
 */
public class Master extends Activity {
	 
    private MainView mainView;
    
    /**
     * Defaults for missing extras (20, 20, 17, true, true) differ from onCreate's 50 for the
     * volumes, so a result without nVol turns volume 50 into 20 and counts as a change.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( requestCode == 1 && data != null){
			boolean bChanged = false;
			int tmpNum = data.getIntExtra("nVol",20);
            if(tmpNum!=mainView.volume){
            	mainView.volume = tmpNum;
            	// volumeRatio is derived from volume and must be refreshed with it.
            	mainView.updateVolumeRatio();
            	bChanged = true;
            }  
            tmpNum = data.getIntExtra("nMusic",20);
            if(tmpNum!=mainView.musicVolume){
            	mainView.musicVolume = tmpNum;
            	bChanged = true;
            }  
            tmpNum = data.getIntExtra("nMidi",17);
            if(tmpNum!=mainView.midiTrack){
            	mainView.midiTrack = tmpNum;
            	bChanged = true;
            }  
            boolean bTmpYes = data.getBooleanExtra("bVol", true);
            if(bTmpYes!=mainView.volumeOn){
            	mainView.volumeOn = bTmpYes;
            	bChanged = true;
            }  
            
            bTmpYes = data.getBooleanExtra("bMusic", true);
            if(bTmpYes!=mainView.musicOn){
            	mainView.musicOn = bTmpYes;
            	bChanged = true;
            }  
            // The five values are written together, and only if at least one changed; commit
            // writes them before it returns.
            if(bChanged){
            	SharedPreferences prefer = getSharedPreferences("com.fenvonix.Master", 0);
				SharedPreferences.Editor shareData = prefer.edit();
				shareData.putInt("nVol", mainView.volume);
				shareData.putInt("nMusic", mainView.musicVolume);
				shareData.putBoolean("bVol", mainView.volumeOn);
				shareData.putBoolean("bMusic", mainView.musicOn);
				shareData.putInt("nMidi", mainView.midiTrack);
				shareData.commit();
            }
		}
    
	}
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
             // Window flags and requestWindowFeature must come before setContentView; requesting a
             // feature after the content is set throws.
             this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        mainView = ( MainView)findViewById(R.id.myMain);
        mainView.activity = this;
        // Mode 0 is MODE_PRIVATE; first-run defaults are 50, 50, on, on and MIDI 17.
        SharedPreferences prefer = getSharedPreferences("com.fenvonix.Master", 0);
		
		mainView.volume  = prefer.getInt("nVol", 50);
		mainView.musicVolume = prefer.getInt("nMusic", 50); 		
		mainView.volumeOn =  prefer.getBoolean("bVol", true); 
		mainView.musicOn = prefer.getBoolean("bMusic", true); 
		mainView.midiTrack = prefer.getInt("nMidi", 17);
        // The hardware volume keys then adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
               
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Handled keys return true; any other key, Back included, goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
    			||keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    			||keyCode == KeyEvent.KEYCODE_DPAD_CENTER
    			||keyCode == KeyEvent.KEYCODE_ENTER
    			)   
    		 mainView.onKeyPressed(keyCode);  
		else if(keyCode == KeyEvent.KEYCODE_0)
		{    
			
			mainView. clickOption(0);
		}
		 
		else if(keyCode == KeyEvent.KEYCODE_1)
		{
			mainView. clickOption(1);  		
		}
		else if(keyCode == KeyEvent.KEYCODE_2)
		{
			mainView. clickOption(2);  		
		}
		else if(keyCode == KeyEvent.KEYCODE_3)
		{
			mainView. clickOption(3);  		
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Opens GameSet at once, with no delay; onDelayedEvent resets pendingTarget to -1
			// afterwards.
			mainView.pendingTarget = 2;
			mainView.onDelayedEvent(2);
		}
		else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
  
  
 
}
