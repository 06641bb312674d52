package com.fenvonix.Master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

/**
 * Settings screen whose controls start from values passed in the launching intent's extras.
 */
public class GameSet extends Activity{

	SeekBar volumeSeek;		//volume seek
	SeekBar musicSeek;		//music seek
	Spinner midiSpinner;	//midi spinner
	CheckBox volumeCheck;	//volume check
	CheckBox musicCheck;	//music check

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		//full screen 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN  ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so keep this above the layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.setContentView(R.layout.myset);  //set content view	
		
		volumeSeek=(SeekBar)findViewById(R.id.myprog1);   //find volume seek view by id
		musicSeek=(SeekBar)findViewById(R.id.myprog2);	 //find music seek view by id
		midiSpinner=(Spinner)this.findViewById(R.id.spinner1);   //find spinner
		//find the string list and find drop down view
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(  
				this, 
				R.array.colors, 
				android.R.layout.simple_spinner_item);   
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		midiSpinner.setAdapter(adapter); //set the spinner's midi instrument list
		volumeCheck=(CheckBox)this.findViewById(R.id.chkVol);	//find the volume check
		musicCheck=(CheckBox)this.findViewById(R.id.chkMusic);	//find the music check
		Intent intent=getIntent();   
		// Each default applies only when the caller omits that extra: the screen then opens at
		// volume 30, music 30, instrument 17, both boxes checked.
		int volume= intent.getIntExtra("nVol", 30);	  //get the volume 
		int music= intent.getIntExtra("nMusic", 30);   //get the music
		int midi=intent.getIntExtra("nMidi", 17);  //get the midi
		boolean volCheck=intent.getBooleanExtra("bVol", true);//get the volume check
		boolean musCheck=intent.getBooleanExtra("bMusic", true);	//get the music check
		// Values beyond the seek bar's range are clamped by setProgress.
		this.volumeSeek.setProgress(volume);  //set the volume
		this.musicSeek.setProgress(music);  //set the music
		// midi is a position in the R.array.colors list.
		this.midiSpinner.setSelection(midi);	//set the midi
		this.volumeCheck.setChecked(volCheck);	//set the volume check, volume on->check on
		this.musicCheck.setChecked(musCheck);	//set the music check, music on->check on
		//set ok button listener
		Button btn_ok=(Button)this.findViewById(R.id.btnok);
		btn_ok.setOnClickListener(new SaveSettingsListener(this));   
		//set cancel button listener
		Button btn_cancel=(Button)this.findViewById(R.id.btncancel);
		btn_cancel.setOnClickListener(new CancelSettingsListener(this));
	}
}
