/*
 * Hosts stage 30, with a button back to the start screen and a hint dialog. It ties the sound held
 * by a Stage30View instance, and Stage30View's static addpoint and mySoundPool30, to the activity
 * lifecycle. Sound starts on resume and restart and pauses on pause and stop. onStop also releases
 * addpoint, and onDestroy releases the view's BGM and mySoundPool30.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Stage30Activity extends Activity{
	private Button backBtn;
	private Button hintBtn;
	private Stage30View myView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stage30);

        // Built directly rather than found in the layout, and in this class it is used only for
        // its sound calls.
        myView = new Stage30View(this);

        //メニューへ戻るボタン
        backBtn = (Button)findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		backIntent();
        	}
		});

        // The hint dialog is built once and reused, and its text is set each time the hint button
        // is pressed.
        final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
        hintDialog.setContentView(R.layout.dialog_hint);
        hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
        final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);
        hintBtn = (Button)findViewById(R.id.hint_button);
        hintBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				hintText.setText(R.string.stage30_hint);
				hintDialog.show();
			}
		});
	}

	protected void onResume() {
    	super.onResume();
    	myView.startSound();
	}

	/**
	 * Android calls onResume after onRestart too, so returning from a stop reaches startSound
	 * twice.
	 */
	protected void onRestart() {
		super.onRestart();
		myView.startSound();
	}

    protected void onPause() {
        super.onPause();
        myView.stopSound();
    }

	@Override
    protected void onStop() {
    	super.onStop();
    	myView.stopSound();
    	Stage30View.addpoint.release();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        myView.releaseSound();
        Stage30View.mySoundPool30.release();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag;

		// The back key finishes the activity and returns false without passing to super. Other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			flag = false;


		}

		else
		{
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	//ゲームスタートの画面に戻るためのインテント（ボタンで使用）
	public void backIntent() {
	    Intent intent = new Intent(this, TheBoxedLifeActivity.class);
	    startActivity(intent);
	    finish();
	}
}
