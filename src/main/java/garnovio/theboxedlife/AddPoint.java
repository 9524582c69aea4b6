/*
 * Shows a dialog that awards 10 Boxed Points for one stage, and credits them at most once through
 * goal() in the "TheBoxedLifeResults" preferences. The constructor sets the message by locale,
 * wires the dismiss button and loads a sound into a one-stream SoundPool. goal() reads the stage's
 * first and second clear flags. It adds points only when the first flag is set and the second is
 * not, then sets the second flag, plays the sound and shows the dialog. goal() plays through the
 * pool, so release() belongs after the last goal() call.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

//this is add Boxed Points dialog.
public class AddPoint {
	//constants
	private String TAG = "AddPoint";
	
	//variables
	private int stage = 0;
	private int point = 0;
	
	//objects
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Dialog dialog;
	TextView text;
	public SoundPool mySoundPool;
	public int SE;
	
	
	//Constructor
	public AddPoint(Context context, int mStage){
		this.pref 				= context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		this.editor 			= this.pref.edit();
		this.stage 				= mStage;
		// Must be set before the message below, which embeds it; the same value is the amount
		// goal() adds.
		this.point				= 10;
		
		this.dialog = new Dialog(context, R.style.dialog_notitle);
		// A flags value of 0 under the FLAG_DIM_BEHIND mask clears that flag, so the screen behind
		// the dialog is not darkened.
		this.dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
		this.dialog.setContentView(R.layout.dialog_point);
    	
    	this.text = (TextView) this.dialog.findViewById(R.id.pointTextView);
    	if(Locale.JAPAN.equals(Locale.getDefault())){
    		this.text.setText("窮屈さが" + point + "アップしました");
    	} else{
    		this.text.setText("Get "+ point +" Boxed Points!");
    	}
        
        this.dialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddPoint.this.dialog.dismiss();
			}
		});
        
        this.mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // SE is the ID later passed to play(); SoundPool loads in the background, so a play()
        // issued right after construction may be silent.
        this.SE = mySoundPool.load(context, R.raw.point, 1);
		
		Log.v(this.TAG, "Constructor End");
		Log.v(this.TAG, "stage = " + this.stage);
	}
	
	//Methods
	public void goal(){
		// Keys are built from the stage number, e.g. stage 5 reads "result5" and "result2nd5".
		boolean result = this.pref.getBoolean("result"+this.stage, false);
		Log.v(this.TAG, "result"+this.stage+ " = " + result);
		boolean result2nd = this.pref.getBoolean("result2nd"+this.stage, false);
		Log.v(this.TAG, "result2nd"+this.stage+ " = " + result2nd);
		int boxedPoint = 0;
		
		if(result){//if the 1st goal is over
			if(!result2nd){//if not yet 2nd goal
				boxedPoint = this.pref.getInt("boxedPoint", 0);
				Log.v(this.TAG,"boxedPoint before = " + boxedPoint);
				
				// Example: a stored total of 30 becomes 40, and "result2nd5" is set so a repeat
				// call takes the "already cleared" branch.
				boxedPoint += this.point;
				Log.v(this.TAG,"boxedPoint after = " + boxedPoint);
				this.editor.putInt("boxedPoint", boxedPoint);
				this.editor.putBoolean("result2nd"+this.stage, true);
				this.editor.commit();
				
			} else{ //if already 2nd goal
				String message;
				if(Locale.JAPAN.equals(Locale.getDefault())){
		    		message = "すでにクリアしています。";
				} else{
					message = "Already cleared.";
				}
				// Overwrites the points message on this instance's dialog; the total is read only
				// for logging.
				this.text.setText(message);
				Log.v(this.TAG, "already 2nd goal");
				
				boxedPoint = this.pref.getInt("boxedPoint", 0);
				Log.v(this.TAG, "boxedPoint = " + boxedPoint);
			}
			mySoundPool.play(SE, 1.0f, 1.0f, 0, 0, 1.0f);
			this.dialog.show();
		} else{
			// Without a first clear, neither the sound nor the dialog appears.
			Log.v(this.TAG, "not yet 1st goal");
    	}
		
		Log.v(this.TAG, "goal() End");
	}
	
	public void release(){
        this.mySoundPool.release();
        Log.v(this.TAG, "SoundPool release stage=" + this.stage);
	}
}
