/*
 * Runs stage 8. It loads the stage8 layout, wires a back button and two lane buttons, and passes
 * input and lifecycle events to a Stage8View that it builds itself. The up and down buttons call
 * moveHuman with 1 or 2, and onClickHint calls removeOpp. The lifecycle callbacks start, pause and
 * release that view's background music. Most of Stage8View's game state is static, so these calls
 * act on state shared by every Stage8View instance. When the stage has been cleared, onPause
 * records it as result8 in the TheBoxedLifeResults preferences.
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
import android.widget.LinearLayout;

public class Stage8Activity extends Activity {
	private LinearLayout myLayout;
	private Stage8View myView;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Button backBtn, ctrlTop, ctrlBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 全画面表示であるタイトルバーをなくすコード

		setContentView(R.layout.stage8);

		// The editor is kept for onPause, which writes the cleared flag; Stage9Activity opens the
		// same preferences file under its own key.
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		// Built with the one-argument constructor, which only creates and starts the looping BGM
		// and sets up no handler, bitmaps or addpoint; moveHuman and removeOpp still take effect
		// through the static fields they change.
		myView = new Stage8View(getApplicationContext());

		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backIntent();
			}
		});

		myLayout = (LinearLayout) findViewById(R.id.linearLayout3);

		ctrlTop = (Button) findViewById(R.id.buttonTop);
		ctrlBottom = (Button) findViewById(R.id.buttonBottom);

		// Top passes 1 (one lane up) and bottom passes 2 (one lane down); a press at the top or
		// bottom lane leaves the figure where it is.
		ctrlTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myLayout.invalidate();
				myView.moveHuman(1);
			}
		});
		ctrlBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myLayout.invalidate();
				myView.moveHuman(2);
			}
		});
	}

	/**
	 * Each call respawns the reporters and the police off to the right and raises the static
	 * hintCount; once it reaches 4, the next game-loop tick ends the game.
	 */
	public void onClickHint(View myButton) {
		myView.removeOpp();
	}

	public void backIntent() {
		// ステージセレクトに遷移させるためのIntent
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myView.startSound();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		myView.startSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only pauses the player, so onResume and onRestart can start it again from where it
		// stopped.
		myView.stopSound();
		// isGoal is static, so this sees the flag set by whichever view's loop reached the goal;
		// clearing it after the synchronous commit stops a later pause from saving again.
		if (myView.isGoal) {
			editor.putBoolean("result8", true);
			editor.commit();
			myView.isGoal = false;
		}
		myView.hintCount = 0; // 画面が終わったらヒントの回数を０に戻す
	}

	@Override
	protected void onStop() {
		super.onStop();
		myView.stopSound();
		// addpoint is static and is assigned only in Stage8View's two-argument constructor.
		myView.addpoint.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the MediaPlayer, which is not created again, so this must be the last sound call
		// on this view.
		myView.releaseSound();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without opening the stage select, unlike backIntent, and returns false
		// instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
