/*
 * Runs a stage that is cleared by leaving the device alone. A runnable polled every 10 ms on the
 * main thread compares the current time with startTime, and once more than 180000 ms have passed
 * it marks the goal and shows the clear dialog. Touches that reach the activity, key presses,
 * opening or closing the hint, resume and pause all reset startTime, so any interaction restarts
 * the wait. onPause saves a clear as result13 in the shared results preferences, and the goal
 * dialog leads back to the title or on to Stage14Activity.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Stage13Activity extends Activity{
	private Button backBtn;
	private Button hintBtn;
	private Dialog goalDialog;
	/**
	 * Set only by the runnable; onPause saves it and then clears it.
	 */
	private boolean isGoal = false;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	Handler handler;
	/**
	 * Time of the last interaction; the runnable measures idle time from it, so every interaction
	 * point below overwrites it.
	 */
	long startTime = 0;
	long endTime = 0;
	long erapsedTime = 0;
	/**
	 * Reposts itself every 10 ms until the limit passes, then stops posting, so the dialog appears
	 * once and checking ends until the next onResume. Example: startTime 1000 and now 181001 give
	 * 180001, which is over 180000, so the goal is reached.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 現在の時刻をミリ秒で取得
			endTime = System.currentTimeMillis();
			// 経過時間を計算
			erapsedTime = endTime - startTime;
			if(erapsedTime > 180000){
				isGoal = true;
				goalDialog.show();
			}else{
				handler.postDelayed(runnable, 10);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage13);
		
		final Window window = getWindow();
	    // Without this the screen could time out during the three-minute wait, pausing the
	    // activity and resetting the timer.
	    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pref = 
				getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();
		
		backBtn = (Button)findViewById(R.id.back_button);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				backIntent();
			}
		});
		
		
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Closing the hint also counts as interaction and restarts the wait.
				startTime = System.currentTimeMillis();
				Log.d("reset time", "hint OK " + erapsedTime);
				hintDialog.dismiss();
			}
		});
		final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);
		hintBtn = (Button)findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				hintText.setText(R.string.stage13_hint);
				startTime = System.currentTimeMillis();
				Log.d("reset time", "hint " + erapsedTime);
				hintDialog.show();
			}
		});
		
		
		goalDialog = new Dialog(this, R.style.dialog_notitle);
		// setFlags with value 0 and this mask clears dimming, so the stage stays visible behind
		// the clear dialog.
		goalDialog.getWindow().setFlags(0, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);
		TextView goalText = (TextView)goalDialog.findViewById(R.id.goalTextView);
		goalText.setText(R.string.stage13_clear);
		goalDialog.findViewById(R.id.go_back).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				goalDialog.dismiss();
				backIntent();
			}
		});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				goalDialog.dismiss();
				stage14Intent();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new Handler is made on each resume; onPause removes the runnable from this same
		// handler, so the two calls must stay paired.
		startTime = System.currentTimeMillis();
		Log.d("reset time", "resume " + erapsedTime);
		
		handler = new Handler();
		handler.post(runnable);

	}
	@Override
	protected void onRestart(){
		super.onRestart();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		startTime = System.currentTimeMillis();
		Log.d("reset time", "pause " + erapsedTime);
		
		handler.removeCallbacks(runnable);
	    
		// Writes the clear only when the goal was reached, then resets the flag so later pauses do
		// not write it again.
		if(isGoal){
			editor.putBoolean("result13", true);
			editor.commit();
			isGoal = false;
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
		
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// Every key, including Back, restarts the idle wait before it is handled.
		startTime = System.currentTimeMillis();
		Log.d("reset time", "kye down " + erapsedTime);
		
		switch(keyCode){
		// Back only finishes this activity and does not start the title screen, unlike backIntent.
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes arrive here; the hint button resets the timer
		// in its own listener.
		startTime = System.currentTimeMillis();
		Log.d("reset time", "touch " + erapsedTime);
		return super.onTouchEvent(event);
	}
	
	/**
	 * Starts the title screen and finishes this stage so it is not left on the back stack.
	 */
	public void backIntent(){
		Intent intent =
				new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
	public void stage14Intent(){
		Intent intent =
				new Intent(this, Stage14Activity.class);
		startActivity(intent);
		finish();
	}
	
	
	
}
