/*
 * Edits five board settings passed in as extras: onCreate shows nDJ, nRZ, nGrd, nZipic and bRed in
 * three radio groups and two spinners. Back reads the controls into a RESULT_OK intent with the
 * same keys and closes. The values go only through intents and are not stored here.
 */
package com.fenvonix.Master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class XQSet extends Activity {
	private RadioGroup flipGroup;
    private RadioGroup djGroup;
    private RadioGroup rzGroup;
    private Spinner grdSpinner;
    private Spinner zipicSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xqset);
		
		flipGroup=(RadioGroup)findViewById(R.id.rg11);
    	djGroup=(RadioGroup)findViewById(R.id.rg1);
    	rzGroup=(RadioGroup)findViewById(R.id.rg2);
    	grdSpinner = (Spinner) findViewById(R.id.spinner2);
    	
       // Spinner entries come from the grd and zipic array resources, so nGrd and nZipic are
       // positions in those arrays.
       ArrayAdapter<CharSequence> adapter =ArrayAdapter.createFromResource(this, R.array.grd,android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   	
    	grdSpinner.setAdapter(adapter);

    	zipicSpinner = (Spinner) findViewById(R.id.spinner3);
    	
    	ArrayAdapter<CharSequence> adapter1 =ArrayAdapter.createFromResource(this, R.array.zipic,android.R.layout.simple_spinner_item);
    	adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   	
    	zipicSpinner.setAdapter(adapter1);
    	
    	Intent intent=getIntent();
    	int nDJ=intent.getIntExtra("nDJ",0);
		int nRZ=intent.getIntExtra("nRZ",0);
		int nGrd=intent.getIntExtra("nGrd",0);
		int nZipic=intent.getIntExtra("nZipic",0);
		boolean bRed=intent.getBooleanExtra("bRed",true);
		
		// Each group is cleared first, so an nDJ other than 0, 1 or 2 leaves djGroup with nothing
		// checked; any nRZ other than 0 to 2 checks rz3.
		flipGroup.clearCheck();
		if(bRed){
			flipGroup.check(R.id.flip0);
		}else{
			flipGroup.check(R.id.flip1);
		}
		
		djGroup.clearCheck();
		if(nDJ==0){
			djGroup.check(R.id.dj0);
		}else if(nDJ==1){
			djGroup.check(R.id.dj1);
		}else if(nDJ==2){
			djGroup.check(R.id.dj2);
		}		
		
		rzGroup.clearCheck();
		if(nRZ==0){
			rzGroup.check(R.id.rz0);
		}else if(nRZ==1){
			rzGroup.check(R.id.rz1);
		}else if(nRZ==2){
			rzGroup.check(R.id.rz2);
		}else{
			rzGroup.check(R.id.rz3);
		}	
		
		grdSpinner.setSelection(nGrd);
		zipicSpinner.setSelection(nZipic);
	}
	
	@ Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret =  true;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// bRed is true only when flip0 is checked.
    		boolean bRed=flipGroup.getCheckedRadioButtonId()==R.id.flip0;
    		int nDJ=0,nRZ=0,nGrd,nZipic;
    		// Anything but dj1 or dj2, including no selection (-1), maps to 0, so an nDJ of 5 from
    		// the caller comes back as 0; for rzGroup, anything but rz0 to rz2 maps to 3.
    		int nn=djGroup.getCheckedRadioButtonId();
    		if(nn==R.id.dj1){
    			nDJ=1;
    		}else if(nn==R.id.dj2){
    			nDJ=2;
    		}
    		nn=rzGroup.getCheckedRadioButtonId();
    		if(nn==R.id.rz0){
    			nRZ=0;
    		}else if(nn==R.id.rz1){
    			nRZ=1;
    		}else if(nn==R.id.rz2){
    			nRZ=2;
    		}else{
    			nRZ=3;
    		}
    		nGrd=grdSpinner.getSelectedItemPosition();
    		nZipic=zipicSpinner.getSelectedItemPosition();
    		Intent intent=new Intent();
    		intent.putExtra("nDJ",nDJ);
    		intent.putExtra("nRZ",nRZ);
    		intent.putExtra("nGrd",nGrd);
    		intent.putExtra("nZipic",nZipic);
    		intent.putExtra("bRed", bRed);
    		setResult(RESULT_OK,intent);
    		// Back is consumed here: the result is set before finish, and super.onKeyDown is not
    		// called.
    		this.finish();
    	}
    	else{  	

    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
}
