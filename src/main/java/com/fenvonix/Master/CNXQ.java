/*
 * Runs the chess screen as a full-screen activity that owns one XQView and feeds it settings, key
 * input and lifecycle events. onCreate loads saved options from the private preferences file and
 * audio options from the launching intent into the view's public fields, then attaches itself to
 * the view. Key presses become small command codes for handleKey. onActivityResult applies a
 * settings result (request 1) or a position string (request 2). onPause and onDestroy pause and
 * stop the view's music, so the view's audio follows the activity's lifetime.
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
 * Hosts the chess view. Saved options come from the "com.fenvonix.CNXQ" preferences, and audio
 * options come from the launching intent.
 */
public class CNXQ extends Activity {
	/**
	 * Assigned in onCreate from the layout; every other method here dereferences it.
	 */
	private XQView xqView;
	
	/**
	 * Request 1 carries changed options back from a settings screen; request 2 carries a position
	 * string to load.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode){
			case 1://返回界面设置
				// A null result skips every change and the save, but music is still resumed below.
				if(data!=null){
					boolean needReset=false;
					
					//开局
					 int nRZ = data.getIntExtra("nRZ", 0); 
						// Opening type, level and side each only set needReset, so startGame runs
						// once at the end even when several of them changed.
						if (xqView.openingType!=nRZ){
							xqView.openingType=nRZ;
							needReset=true;
						}
				
					//难度
					 int nDJ = data.getIntExtra("nDJ", 0); 
						if (xqView.level!=nDJ){
							xqView.level=nDJ;
							needReset=true;
						}
				   
					//我方
					 boolean bRed = data.getBooleanExtra("bRed", true); 
					 // flipped holds the inverse of bRed, so equality means the side changed: bRed
					 // true with flipped true sets flipped to false and restarts.
					 if (bRed==xqView.flipped) {
							xqView.flipped=!bRed;
							needReset=true;
						}
					 if (needReset) xqView.startGame ();
					
					 boolean needResetBitmap=false; 
						
						//棋盘样式
					 int nGrd = data.getIntExtra("nGrd", 0); 
						if (xqView.boardStyle!=nGrd){
							xqView.boardStyle=nGrd;
							// A board-style change rebuilds the board bitmap at once, while a
							// piece-style change only needs a redraw; both defer invalidate until
							// after saving.
							xqView.buildBoardBitmap(); 
							needResetBitmap=true;
						}
					
					 //棋子样式
					 int nZipic = data.getIntExtra("nZipic", 0); 
						if (xqView.pieceStyle!=nZipic){
							xqView.pieceStyle=nZipic;
							needResetBitmap=true;
						}
				
					//保存设置
					SharedPreferences mySettings=getSharedPreferences("com.fenvonix.CNXQ",MODE_PRIVATE);
					// All four values are written whenever a result arrives, even if none changed;
					// commit writes synchronously.
					SharedPreferences.Editor editor = mySettings.edit();
					editor.putInt("nRZ", xqView.openingType);
					editor.putInt("nDJ", xqView.level);
					editor.putInt("nGrd", xqView.boardStyle);
					editor.putInt("nZipic", xqView.pieceStyle);
					editor.commit();
					if (needResetBitmap) xqView.invalidate();
				}
				// Runs for every request-1 return, with or without data.
				xqView.resumeMusic();
				break;//case 1返回界面设置结束
			case 2://载入棋盘
				String strCore;
				strCore=data!=null?data.getStringExtra("strCore"):null;
				 // A missing extra or a string shorter than five characters is ignored, leaving
				 // the current position as it is.
				 if (strCore!=null&&strCore.length()>=5){
					 xqView.loadPosition(strCore);
				}
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);   //去标题栏和系统状态栏
	    // The framework requires requestWindowFeature to run before setContentView, which comes
	    // next.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);   //去应用标题栏
	    SharedPreferences mySettings = getSharedPreferences("com.fenvonix.CNXQ",MODE_PRIVATE);
		mySettings.getBoolean("bADCancel", false);
	    setContentView(R.layout.main2);
	    xqView=(XQView)findViewById(R.id.my);
	    xqView.adEnabled=true;
	    
	    xqView.state[0]=0;
	    // Zeroes the first 512 entries of state, so that array needs at least 512 elements;
	    // entries 19 and 20 then get nonzero start values.
	    for (int i=0;i<512;i++)xqView.state[i]=0;
	    xqView.state[17]=0;
	    xqView.state[19]=3;
	    xqView.state[20]=2;
	    
        //得到设置信息
		mySettings = getSharedPreferences("com.fenvonix.CNXQ",MODE_PRIVATE);
		// Defaults of 0 apply until a settings result has been saved.
		xqView.openingType = mySettings.getInt("nRZ", 0);
		xqView.level = mySettings.getInt("nDJ", 0);
		xqView.boardStyle= mySettings.getInt("nGrd", 0);
		xqView.pieceStyle= mySettings.getInt("nZipic", 0);
		xqView.hintOn = mySettings.getBoolean("bHelpFull", false);
		
		xqView.reservedCount = mySettings.getInt("nNoADCnt", 0); 
		xqView.reserved = mySettings.getInt("nTotalSpend", 0);
		
       //接收参数		
		Intent intent=this.getIntent();
		// Each audio extra falls back to its default when the launcher supplied none.
		xqView.musicOn=intent.getBooleanExtra("bMusic", true);
	    xqView.soundOn=intent.getBooleanExtra("bVol", true);
		xqView.effectVolumePercent=intent.getIntExtra("nVol", 20);
		xqView.musicVolumePercent=intent.getIntExtra("nMusic", 20);
		xqView.trackIndex=intent.getIntExtra("nMidi", 17);
		// Track 17, which is also the default, turns on shuffle; any other value keeps one fixed
		// track.
		if (xqView.trackIndex==17){
			xqView.shuffleMode=true;
		}else{
			xqView.shuffleMode=false;
		}
		
		// The cast comes before the division so 20 percent yields 0.2f instead of integer 0.
		xqView.effectVolume= (float)xqView.effectVolumePercent/100;
		xqView.attachActivity(this);
		
		// Hardware volume keys then adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	    xqView.setClickable(true);
	    xqView.setEnabled(true);
	    xqView.setFocusable(true);
	}
	public void onDestroy()
	{
		super.onDestroy();
		//关闭音乐
		xqView.stopMusic();
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys handled here return true; unlisted keys go to the default handling.
		boolean bResult=true;
		if (keyCode==KeyEvent.KEYCODE_BACK){
			// Back is consumed to show the view's exit dialog, so the default finish does not
			// happen here.
			xqView.showExitDialog();
		}else if ((keyCode==KeyEvent.KEYCODE_ENTER)||
				(keyCode==KeyEvent.KEYCODE_5)||
				(keyCode==KeyEvent.KEYCODE_6)||
				(keyCode==KeyEvent.KEYCODE_7)||
				(keyCode==KeyEvent.KEYCODE_8)||
				(keyCode==KeyEvent.KEYCODE_9)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)||
				(keyCode==KeyEvent.KEYCODE_DPAD_CENTER)){
			// Enter, digits 5 to 9, play/pause and the d-pad centre all collapse to command 100;
			// arrows and their media twins map to 101-104, and digits 0 to 4 pass their own value.
			xqView.handleKey(100);
		}else if ((keyCode==KeyEvent.KEYCODE_DPAD_UP)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)){
			xqView.handleKey(101);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_DOWN)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_REWIND)){
			xqView.handleKey(102);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS)){
			xqView.handleKey(103);
		}
		else if ((keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)||
				(keyCode==KeyEvent.KEYCODE_MEDIA_NEXT)){
			xqView.handleKey(104);
		}
		else if(keyCode==KeyEvent.KEYCODE_0){
			xqView.handleKey(0);
		}else if(keyCode==KeyEvent.KEYCODE_1){
			xqView.handleKey(1);
		}else if(keyCode==KeyEvent.KEYCODE_2){
			xqView.handleKey(2);
		}else if(keyCode==KeyEvent.KEYCODE_3){
			xqView.handleKey(3);
		}else if(keyCode==KeyEvent.KEYCODE_4){
			xqView.handleKey(4);
		}else{
			bResult=super.onKeyDown(keyCode, event);
		}
		
		return bResult;
	}
	@Override
	protected void onPause() 
	{
		//暂停音乐
		xqView.pauseMusic();
		super.onPause();
	}
}
