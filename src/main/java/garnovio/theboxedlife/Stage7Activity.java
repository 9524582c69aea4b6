/*
 * Hosts stage 7. It sets up the back and hint buttons and keeps a Stage7View whose one-argument
 * constructor starts looping music, then ties that music and the stage background to the activity
 * lifecycle. The view itself detects the goal and opens the next stage; the activity only saves
 * the clear as result7 in onPause, reading the view's static isGoal, where 1 means reached and -1
 * means not.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Stage7Activity extends Activity {
	private Button backBtn;
	private Button hintBtn;
	private LinearLayout myLayout;
	private Stage7View myView;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Activity me;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage7);
		me = this;
		myLayout = (LinearLayout) findViewById(R.id.topLayout);
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		// Built with the one-argument constructor, which creates and starts the looping music that
		// the lifecycle methods pause, restart and release.
		myView = new Stage7View(getApplicationContext());
		
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backIntent();
			}
		});
		final Dialog hintDialog = new Dialog(me,R.style.dialog_transparent_01);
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
        		hintText.setText(R.string.stage7_hint);
        		hintDialog.show();
        	}
        });
		
	}
	
	protected void onResume() {
		super.onResume();
		myView.startSound();
		// The background is decoded on each resume and its bitmap is recycled in onStop, so it is
		// held only while the stage is in front.
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.stage7_bg);
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);
	}
	
	/**
	 * onResume follows onRestart, so a return calls startSound twice; start is valid on a player
	 * that is already started.
	 */
	protected void onRestart() {
		super.onRestart();
		myView.startSound();
	}
	
	protected void onPause() {
		super.onPause();
		myView.stopSound();
		// isGoal is static, so after saving it is set back to -1, letting the next entry into the
		// stage start unfinished.
		if (myView.isGoal == 1) {
			editor.putBoolean("result7", true);
			editor.commit();
			myView.isGoal = -1;
		}
	}
	
	protected void onStop() {
		super.onStop();
		myView.stopSound();
		// The background here is the BitmapDrawable set in onResume, so the cast reaches its
		// bitmap.
		Drawable toRecycle = myLayout.getBackground();
        if (toRecycle != null) {
            ((BitmapDrawable) toRecycle).getBitmap().recycle();
            Log.d("Stage7", "recycle done");
        }
	}

	protected void onDestroy() {
		super.onDestroy();
		myView.releaseSound();
        myView.addpoint.release();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back finishes without opening the menu, unlike backIntent.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
			}
	}

	public void backIntent() {
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
}
