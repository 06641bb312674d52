/*
 * Shows a full-screen ListView fed by GameListAdapter, and GameItemClickListener handles item
 * clicks; gameTitles holds eight collection names with their game counts. Back depends on
 * adapterAttached: when it is false the adapter is put back and the screen stays.
 */
package com.fenvonix.Master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;

public class Thua2 extends Activity {
	ListView listView;
	GameListAdapter adapter;
	boolean adapterAttached;
     
	static final String[] gameTitles = {
		 "★---1.趣味象棋(240局)","★---2.基本杀法(41局)","★---3.基本战术(48局)","★---4.中局杀法(153局)",
		"★---5.烂柯神机(249局)","★---6.江湖百局秘谱(100局)","★---7.象局汇存(50局)","★---8.橘中秘(137局)"
	};
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.rabsel);
		adapterAttached = true;
		adapter = new GameListAdapter(this, getApplicationContext());		
		listView =(ListView)findViewById(R.id.myList);   
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new GameItemClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret =  true;
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		
    		// Detaching and then re-setting the adapter makes the ListView rebuild its rows from
    		// the adapter.
    		if(adapterAttached == false){
    			listView.setAdapter(null);
    			adapterAttached = true;
        		listView.setAdapter(adapter);
        		
        		return ret;
    		}else{
    			// Returns RESULT_OK with strCore "s"; after finish the key still reaches
    			// super.onKeyDown, and its result is returned.
    			Intent intent=new Intent();

				intent.putExtra("strCore", "s"); 
				setResult(RESULT_OK, intent);
				this.finish();
			}
    		
    	}
    	ret = super.onKeyDown(keyCode, event);
    	return ret;
    }
}
