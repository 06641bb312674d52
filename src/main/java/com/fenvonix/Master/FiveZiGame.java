/*
 * Runs the five-in-a-row screen as a full-screen activity around one GameView. onCreate gives the
 * view a reference to this activity and loads board size, side and skill from the private
 * preferences file, plus audio options from the launching intent, into the view's fields. Keys map
 * to the same command codes as the chess screen and go to pressKey. saveSettings writes the three
 * game options back under the keys onCreate reads. onPause and onDestroy pause the view and stop
 * its music.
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
 * Hosts the five-in-a-row view. Board size, side and skill are kept in "com.fenvonix.FiveZi", and
 * audio options come from the intent.
 */
public class FiveZiGame extends Activity {
	private GameView game;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);   //去标题栏和系统状态栏
	    // Must precede setContentView on the next line, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);   //去应用标题栏
	    setContentView(R.layout.fivezigame);
	    game=(GameView)findViewById(R.id.myGame3);
	    game.game=this;
		SharedPreferences mySettings= getSharedPreferences("com.fenvonix.FiveZi",MODE_PRIVATE);
		// Defaults of 13, 2 and 3 apply until saveSettings has stored values.
		game.boardSize = mySettings.getInt("nBoardSize", 13);
		game.playerSide=mySettings.getInt("nMyColor", 2);
		game.difficulty = mySettings.getInt("nSkill", 3);
		
		//接收参数		
        Intent intent=this.getIntent();
		// Volumes stay integer percentages here; nothing in this activity scales them.
		game.volumeLevel=intent.getIntExtra("nVol", 20);
		game.musicVolume=intent.getIntExtra("nMusic", 20);
		game.soundEnabled=intent.getBooleanExtra("bVol", true);
		game.musicEnabled=intent.getBooleanExtra("bMusic", true);
		game.musicTrack=intent.getIntExtra("nMidi", 17);
		// Track 17, also the default, selects shuffle; any other value keeps a fixed track.
		if (game.musicTrack==17){
			game.musicShuffle=true;
		}else{
			game.musicShuffle=false;
		}
	    //添加音量控制
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	    game.setClickable(true);
	    game.setEnabled(true);
	    game.setFocusable(true);
	}
	public void onDestroy()
	{
		super.onDestroy();
		game.stopMusic();
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult=true;
		// Back is consumed to show the exit dialog instead of finishing; handled keys return true.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			game.showExitDialog();
		}else if ((keyCode==KeyEvent.KEYCODE_ENTER)||
				(keyCode==KeyEvent.KEYCODE_5)||
				(keyCode==KeyEvent.KEYCODE_6)||
				(keyCode==KeyEvent.KEYCODE_7)||
				(keyCode==KeyEvent.KEYCODE_8)||
				(keyCode==KeyEvent.KEYCODE_9)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)||
				(keyCode==KeyEvent.KEYCODE_DPAD_CENTER)){
			// Same grouping as the other screens: confirm-style keys give 100, directions and
			// media skip/seek keys give 101-104, digits 0 to 4 their own value.
			game.pressKey(100);
		}else if ((keyCode==KeyEvent.KEYCODE_DPAD_UP)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)){
			game.pressKey(101);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_DOWN)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_REWIND)){
			game.pressKey(102);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS)){
			game.pressKey(103);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_NEXT)){
			game.pressKey(104);
		}
		else if(keyCode==KeyEvent.KEYCODE_0){
			game.pressKey(0);
		}else if(keyCode==KeyEvent.KEYCODE_1){
			game.pressKey(1);
		}else if(keyCode==KeyEvent.KEYCODE_2){
			game.pressKey(2);
		}else if(keyCode==KeyEvent.KEYCODE_3){
			game.pressKey(3);
		}else if(keyCode==KeyEvent.KEYCODE_4){
			game.pressKey(4);
		}else{
			bResult=super.onKeyDown(keyCode, event);
		}
		
		return bResult;
	}
	@Override
	protected void onPause() 
	{
		//音乐原地暂停
		game.pause();
		super.onPause();
	}
	/**
	 * Stores under the same keys onCreate reads, so the next launch starts with these values;
	 * commit blocks until written.
	 */
	public final void saveSettings(){
		SharedPreferences mySettings=getSharedPreferences("com.fenvonix.FiveZi",MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();
		editor.putInt("nBoardSize", game.boardSize);
		editor.putInt("nMyColor", game.playerSide);
		editor.putInt("nSkill", game.difficulty);
		editor.commit();
	}
}
