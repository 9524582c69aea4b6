/*
 * Shows the stage 27 layout without a title bar and hides its ad container on every resume. On
 * every stop it releases the static addpoint held by Stage27View.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class Stage27Activity extends Activity{
	public static LinearLayout adLayout27;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage27);
		adLayout27 = (LinearLayout)findViewById(R.id.AdLayout27);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adLayout27.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Stage27View.addpoint.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity
	    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
	        // Returning false after finish reports the key as unhandled, but the activity still
	        // closes.
	        finish();
	        return false;
	    }else {
	        // Other keys get the default handling
	        return super.onKeyDown(keyCode, event);
	     }
	}

	/**
	 * Opens the title screen on top of this one without finishing this activity.
	 */
	public void backIntent(){
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
	}
}
