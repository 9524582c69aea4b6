/*
 * Runs stage 22, which is cleared by turning the screen off and on again. The SCREEN_OFF receiver
 * records startTime; the SCREEN_ON receiver takes the difference and, if it is above 100 ms, sets
 * isGoal and shows the goal dialog. The static isPlaying flag gates both receivers: each lifecycle
 * entry point sets it true, while the back button, back key and onUserLeaveHint set it false.
 * onPause zeroes the timestamps and saves result22 when isGoal is set.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Stage22Activity extends Activity {
	private Button backBtn;
	private SharedPreferences pref;  
	private SharedPreferences.Editor editor;
	private Dialog goalDialog;
	private BroadcastReceiver offReceiver, onReceiver;
	private String TAG = "Stage22Activity";
 
	/**
	 * Millisecond timestamps from System.currentTimeMillis, reset to 0 in onCreate and onPause.
	 */
	public static long startTime = 0;
	public static long endTime = 0;
	public static long erapsedTime = 0;
	
	/**
	 * isGoal stays set until the next onPause writes result22 and clears it.
	 */
	public static boolean isPlaying = false;
	public static boolean isGoal = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title //ActionBarを消す
		
		setContentView(R.layout.stage22);
		
		isPlaying = true;
		Log.v(TAG,"onCreate isPlaying=true;");
		
		startTime = 0;
		endTime = 0;
		erapsedTime = 0;
		
		// SCREEN_OFF and SCREEN_ON can only be received through receivers registered at runtime.
		// They are registered on the application context, so they keep firing while this activity
		// is paused, and isPlaying decides whether they act. onDestroy unregisters them.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		getApplicationContext().registerReceiver(offReceiver = new BroadcastReceiver() {
			
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	if(isPlaying){
			    	Log.v(TAG, "SCREEN_OFF onReceive()");
			    	
			    	startTime = System.currentTimeMillis();
			    	
			    	Log.v(TAG,"Start time "+startTime);
			    }else{
			    	Log.v(TAG, "not played");
			    }
		    }
		}, filter);
		
		final IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
     	getApplicationContext().registerReceiver(onReceiver = new BroadcastReceiver() {
     		
     		@Override
     		public void onReceive(Context context, Intent intent) {
		    	if(isPlaying){
		    		Log.v(TAG, "SCREEN_ON onReceive()");
				
		    		endTime = System.currentTimeMillis();
			    	
			    	Log.v(TAG,"End time "+endTime);
			    	
			    	// For example, off at 1000 and on at 1350 gives 350, which counts as a clear.
			    	// If startTime is still 0, never set or zeroed by onPause, the result equals
			    	// endTime itself and passes the test.
			    	erapsedTime = endTime - startTime;
			    	
			    	Log.v(TAG,"Erapsed time"+erapsedTime);
			    	
			    	// Only gaps above 100 ms count; exactly 100 does not.
			    	if(erapsedTime > 100) {
			    		isGoal = true;
			    		goalDialog.show();
			    	}
		    	}else{
		    		Log.v(TAG, "not played");
		    	}
     		}
     	}, filter1);
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pref = getSharedPreferences("TheBoxedLifeResults",Activity.MODE_PRIVATE);  
    	editor = pref.edit();
    	
    	backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		isPlaying = false;
        		Log.v(TAG,"Back Button isPlaying=false;");
        		
        		backIntent();
        	}
		});

        
      //Initialize
        goalDialog = new Dialog(this,R.style.dialog_notitle);
        // Clears FLAG_DIM_BEHIND so the stage behind the goal dialog is not dimmed.
        goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND) ; 
        goalDialog.setContentView(R.layout.dialog_goal);
        TextView goalText = (TextView) goalDialog.findViewById(R.id.goalTextView);
        goalText.setText(R.string.stage22_clear);
        goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goalDialog.dismiss();
				backIntent();
			}
		});
        // Both target methods finish this activity, which leads to onDestroy unregistering the
        // screen receivers.
        goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goalDialog.dismiss();
				stage23Intent();
			}
		});
    }
    
    protected void onResume() {
        super.onResume();

        // Re-armed on every return, since leaving through back or home cleared it.
        isPlaying = true;
        Log.v(TAG,"onResume isPlaying=true;");
   } 
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        isPlaying = true;
        Log.v(TAG,"onRestart isPlaying=true;");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        isPlaying = true;
        Log.v(TAG,"onStart isPlaying=true;");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Releases Stage22View's shared sound pool on every pause.
        Stage22View.mySoundPool.release();
        
        // Drops any off/on measurement that was in progress.
        startTime = 0;
		endTime = 0;
		erapsedTime = 0;
        
        if(isGoal){
        	editor.putBoolean("result22", true);
        	editor.commit();
        	isGoal = false;
        }
    }
    
    // アクティビティが終了するときに呼び出される
    @Override
    protected void onStop() {
        super.onStop();
        Stage22View.addpoint.release();
    }
    
    // アクティビティが破棄されるときに呼び出される
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered on the application context, so they must be unregistered
        // from it; otherwise they outlive the activity.
        getApplicationContext().unregisterReceiver(offReceiver);
        getApplicationContext().unregisterReceiver(onReceiver);
    }
    
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Cleared before finishing, so a screen toggle while closing is not counted as a
        	// clear.
        	isPlaying = false;
        	Log.v(TAG,"Back Key isPlaying=false;");
        	
            finish();
        
            return false;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
	}
   
    public void backIntent() {
    	Intent it = new Intent(this,TheBoxedLifeActivity.class);
    	startActivity(it);
        finish();
    }
    
    public void stage23Intent() {
    	Intent it = new Intent(this,Stage23Activity.class);
    	startActivity(it);
        finish();
    }
    
    @Override
    public void onUserLeaveHint(){
	    isPlaying = false;
	    Log.v(TAG,"Home Key isPlaying=false;");
	}
}
