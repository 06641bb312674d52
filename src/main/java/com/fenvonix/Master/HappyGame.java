/*
 * Runs the Go screen as a full-screen activity around one HappyView. onCreate gives the view a
 * reference to this activity, loads board size, handicap and skill from the private preferences
 * file, fixes the player colour and copies audio options from the launching intent. Keys map to
 * the shared command codes and go to handleCommand. saveSettings writes the options back, and
 * onPause and onDestroy pause the game and release its music.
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
 * Hosts the Go view. Board size, handicap and skill are kept in "com.fenvonix.HappyGo", and audio
 * options come from the intent.
 */
public class HappyGame extends Activity {
	private HappyView happyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);   //去标题栏和系统状态栏
	    // Has to run before setContentView below, as the framework requires.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);   //去应用标题栏
	    setContentView(R.layout.happygame);
	   
	    happyView=(HappyView)findViewById(R.id.myGame2);
	    happyView.game=this;
		SharedPreferences mySettings= getSharedPreferences("com.fenvonix.HappyGo",MODE_PRIVATE);
	    // Defaults of 9 for size, 0 for handicap and 2 for skill apply until saveSettings has
	    // stored values.
	    happyView.boardSize = mySettings.getInt("nBoardSize", 9);
		// Player colour is set to 2 on every start; the nMyColor value that saveSettings stores is
		// not read back here.
		happyView.humanColor=2;
		happyView.handicap=mySettings.getInt("nHandcap", 0);
		happyView.difficulty = mySettings.getInt("nSkill", 2);
        
		//接收参数		
	    Intent intent=this.getIntent();
		// Volumes are copied as integer percentages with no scaling in this activity.
		happyView.soundVolume=intent.getIntExtra("nVol", 20);
		happyView.musicVolume=intent.getIntExtra("nMusic", 20);
		happyView.soundEnabled=intent.getBooleanExtra("bVol", true);
		happyView.musicEnabled=intent.getBooleanExtra("bMusic", true);
		happyView.musicTrack=intent.getIntExtra("nMidi", 17);
		// Track 17, which is also the default, selects shuffle; any other value keeps one fixed
		// track.
		if (happyView.musicTrack==17){
			happyView.shuffleMusic=true;
		}else{
			happyView.shuffleMusic=false;
		}
		
		happyView.setClickable(false);
	    
	    //添加音量控制
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	    // These calls leave the view clickable, enabled and focusable, overriding the
	    // setClickable(false) above.
	    happyView.setClickable(true);
	    happyView.setEnabled(true);
	    happyView.setFocusable(true);
	}
	public void onDestroy()
	{
		super.onDestroy();
		//关闭音乐
		happyView.releaseMusic();
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult=true;
		// Back is consumed to show the exit dialog rather than finishing the activity.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			happyView.showExitDialog();
		}else if ((keyCode==KeyEvent.KEYCODE_ENTER)||
				(keyCode==KeyEvent.KEYCODE_5)||
				(keyCode==KeyEvent.KEYCODE_6)||
				(keyCode==KeyEvent.KEYCODE_7)||
				(keyCode==KeyEvent.KEYCODE_8)||
				(keyCode==KeyEvent.KEYCODE_9)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)||
				(keyCode==KeyEvent.KEYCODE_DPAD_CENTER)){
			// Confirm-style keys give 100, direction and media skip/seek keys give 101-104, and
			// digits 0 to 4 pass their own value.
			happyView.handleCommand(100);
		}else if ((keyCode==KeyEvent.KEYCODE_DPAD_UP)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)){
			happyView.handleCommand(101);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_DOWN)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_REWIND)){
			happyView.handleCommand(102);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS)){
			happyView.handleCommand(103);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_NEXT)){
			happyView.handleCommand(104);
		}
		else if(keyCode==KeyEvent.KEYCODE_0){
			happyView.handleCommand(0);
		}else if(keyCode==KeyEvent.KEYCODE_1){
			happyView.handleCommand(1);
		}else if(keyCode==KeyEvent.KEYCODE_2){
			happyView.handleCommand(2);
		}else if(keyCode==KeyEvent.KEYCODE_3){
			happyView.handleCommand(3);
		}else if(keyCode==KeyEvent.KEYCODE_4){
			happyView.handleCommand(4);
		}else{
			bResult=super.onKeyDown(keyCode, event);
		}
		
		return bResult;
	}
	@Override
	protected void onPause() 
	{
		//音乐原地暂停
		happyView.pauseGame();
		super.onPause();
	}
	/**
	 * Writes size, colour, handicap and skill synchronously with commit.
	 */
	public final void saveSettings(){
		SharedPreferences mySettings=getSharedPreferences("com.fenvonix.HappyGo",MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();
		editor.putInt("nBoardSize", happyView.boardSize);
		editor.putInt("nMyColor", happyView.humanColor);
		editor.putInt("nHandcap", happyView.handicap);
		editor.putInt("nSkill", happyView.difficulty);
		editor.commit();
	}
}
