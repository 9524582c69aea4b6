/*
 * Runs stage 6. A password dialog unlocks the stage, and after that a shake of the phone plays a
 * long vibration, cracks the drawn background and offers the goal dialog. State reaches Stage6View
 * through its static flags: isPass gates drawing and the shake, isCrack picks the cracked image,
 * isGoal marks a clear, and isEnd stops the view's redraw loop. The unlock is kept in the
 * preferences file as open6 and read back in each onResume, and a clear is written there as
 * result6 in onPause. Leaving by the back key, the back button or the goal dialog sets isEnd
 * before finishing.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Stage6Activity extends Activity {
	/**
	 * Compared with the dialog's text as an exact string match, with no trimming.
	 */
	public static final String PASSWORD = "6373";
	private Button backBtn;
	private Button hintBtn;
	private ShakeListener mShakeListener;
	private LinearLayout myLayout;
	private Stage6View myView;
	private Vibrator vibrator;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Dialog passDialog;
	private EditText text;
	private Toast notPassToast;
	private Activity me;
	private Dialog goalDialog;
	private Handler mHandler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage6);
		me = this;
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();
		// Built with the one-argument constructor, which sets up nothing, but the flags and
		// bitmaps read through it are static, so they are the same ones any Stage6View built from
		// a layout uses.
		myView = new Stage6View(getApplicationContext());
		myLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backIntent();
			}
		});
		// Built once and reused; the hint button only swaps its text before each show.
		final Dialog hintDialog = new Dialog(Stage6Activity.this,R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
		final TextView hintText = (TextView) hintDialog.findViewById(R.id.hintTextView);
        hintBtn = (Button) findViewById(R.id.hint_button);
        hintBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Before the unlock the first hint is shown and after it the second, so the hint
        		// follows the stage's progress.
        		if (!myView.isPass) {
	        		hintText.setText(R.string.stage6_hint);
	            	hintDialog.show();
        		}
        		else {
        			hintText.setText(R.string.stage6_hint_2);
	            	hintDialog.show();
        		}
        	}
        });
        // Built once here and shown only by the delayed runnable a shake posts; its two buttons
        // lead to the menu or to stage 7.
        goalDialog = new Dialog(me,R.style.dialog_notitle);
    	// setFlags with 0 and FLAG_DIM_BEHIND clears the dim flag, so the stage stays visible
    	// behind the dialog; the pass dialog does the same.
    	goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    goalDialog.setContentView(R.layout.dialog_goal);
	    final TextView goalText = (TextView) goalDialog.findViewById(R.id.goalTextView);
	    goalText.setText(R.string.stage6_clear);
	    goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		goalDialog.dismiss();
	    		backIntent();
	    	}
	    });
	    goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		goalDialog.dismiss();
	    		stage7Intent();
	    	}
	    });
	    passDialog = new Dialog(me,R.style.dialog_notitle);
		passDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    passDialog.setContentView(R.layout.dialog_pass);
	    text = (EditText) passDialog.findViewById(R.id.editText1);
	    // One toast object is reused for every wrong entry.
	    notPassToast = Toast.makeText(me, "Not a valid password.", Toast.LENGTH_SHORT);
	    passDialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		passDialog.dismiss();
	    	}
	    });
	    passDialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// if text == Password -> open
	    		String input = text.getText().toString();
	    		// A wrong or empty entry clears the field and shows the toast, and the dialog
	    		// stays open for another try.
	    		if (PASSWORD.equals(input)) {
	    			// commit writes the unlock at once, so onResume skips the dialog on later
	    			// visits.
	    			editor.putBoolean("open6", true);
	    			editor.commit();
	    			// Setting isPass and invalidating lets the background appear without waiting
	    			// for the view's next redraw tick.
	    			myView.isPass = true;
	    			passDialog.dismiss();
                    myLayout.invalidate();
                    myView.invalidate();
	    		}
	    		else {
	    			text.setText("");
	    			notPassToast.show();
	    		}
	    	}
	    });
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				// Shakes before the unlock do nothing. Each shake after it plays the pattern and
				// posts its own delayed runnable, so several shakes queue several goal shows.
				if (myView.isPass) {
					// Index 0 is the start delay, then entries alternate on and off. The 32
					// entries of 80 ms sum to 2560 ms, and the final 2000 ms buzz brings the total
					// to 4560 ms, which the delay below waits out, then 3 s more. -1 plays the
					// pattern once.
					long[] pattern = {0, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80
							, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80
							, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 2000};
					vibrator.vibrate(pattern, -1);
					// Set at the shake, so a pause while the phone buzzes still saves the clear.
					myView.isGoal = true;
	                // The wait is posted to mHandler, on the main thread this activity was built
	                // on, so the screen keeps answering while the phone buzzes.
	                mHandler.postDelayed(new Runnable() {
	                   public void run() {
	                       vibrator.vibrate(100);
	                       // isCrack switches onDraw to the cracked bitmap, and the 100 ms buzz
	                       // marks that moment.
	                       myView.isCrack = true;
	                       myLayout.invalidate();
	                       myView.invalidate();
	                       goalDialog.show();
	                       return;
	                       }
	                }, 4560 + 3000);
            	}
			}
		});
		// Looked up here; the shake callback above reads the field only when it runs.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	/**
	 * The shake listener is resumed here and paused in onPause, so it runs only while the stage is
	 * in front. The field is emptied each time, and the dialog reopens on every resume until open6
	 * or isPass is true.
	 */
	protected void onResume() {
		super.onResume();
		mShakeListener.onResume();
		text.setText("");
		if (pref.getBoolean("open6", false))
			myView.isPass = true;
		if (!myView.isPass)
			passDialog.show();
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * A clear set by a shake is saved here as result6, and isGoal is reset so a later pause does
	 * not write it again. isCrack is reset so a return draws the uncracked background.
	 */
	protected void onPause() {
		super.onPause();
		mShakeListener.onPause();
		if (myView.isGoal) {
			editor.putBoolean("result6", true);
			editor.commit();
			myView.isGoal = false;
		}
		if (myView.isCrack) {
			myView.isCrack = false;
		}
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// isPass is static and would outlive this activity, so clearing it leaves the next
		// instance to learn the unlock from open6 in onResume.
		myView.isPass = false;
		// Frees the bitmaps held in the view's static fields, here and not on stop, as a stage
		// left with Home and returned to draws them again. Only the view's two-argument
		// constructor creates them.
		if (myView.bmpTEPCO != null) {
            myView.bmpTEPCO.recycle();
            Log.d("Stage6View", "bmpTEPCO recycle done");
        }
		if (myView.bmpTEPCOcrack != null) {
            myView.bmpTEPCOcrack.recycle();
            Log.d("Stage6View", "bmpTEPCOcrack recycle done");
        }
		myView.addpoint.release();
		// A shake's goal still waiting to show has no screen left to show on.
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// isEnd stops the view's redraw loop at its next tick; returning false reports the key as
		// not handled after finish is called.
		case KeyEvent.KEYCODE_BACK:
			myView.isEnd = true;
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
			}
	}

	/**
	 * Opens the menu activity and finishes this one, setting isEnd first so the redraw loop stops.
	 */
	public void backIntent() {
		myView.isEnd = true;
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Same as backIntent, but opens stage 7.
	 */
	public void stage7Intent() {
		myView.isEnd = true;
		Intent intent = new Intent(this, Stage7Activity.class);
		startActivity(intent);
		finish();
	}
}
