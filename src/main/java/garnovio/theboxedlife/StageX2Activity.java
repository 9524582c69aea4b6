/*
 * Hosts the second extra stage and keeps its results in the "TheBoxedLifeResults" preferences.
 * Each resume marks result92 as true, clears StageX2View.score and loads the stored high score
 * into StageX2View.hiscore; each pause writes hiscore back.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class StageX2Activity extends Activity {
	private Button backBtn;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * StageX2 Activity
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stagex2);

		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		// BackButton
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backIntent();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This flag is set again on every resume, not only the first.
		editor.putBoolean("result92", true);
		editor.commit();
		StageX2View.score = 0;
		StageX2View.hiscore = pref.getInt("hiscoreX2", 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving in onPause persists the high score before the activity can be stopped or killed.
		editor.putInt("hiscoreX2", StageX2View.hiscore);
		editor.commit();
		StageX2View.score = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// StageX2View.addpoint is released on every stop, not only when the activity is destroyed.
		StageX2View.addpoint.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The hardware back key clears the score and finishes; result stays false for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // BackButton
			StageX2View.score = 0;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void backIntent() {
		// Opens the menu activity without finishing this one, so this stage stays on the back
		// stack.
		Intent intent = new Intent(StageX2Activity.this, TheBoxedLifeActivity.class);
		startActivity(intent);
	}
}
