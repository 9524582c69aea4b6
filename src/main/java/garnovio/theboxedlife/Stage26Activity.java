/*
 * Sets up stage 26's screen without a title bar. The back button goes to the title activity and
 * the hint button opens a transparent dialog with the stage's hint. Each time the activity stops,
 * it calls release() on Stage26View's static addpoint.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Stage 26: stop the counter. Stage26View, inflated from layout stage26, plays the stage; this
 * activity holds it with the back and hint buttons.
 */
public class Stage26Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage26);

		//バックボタン
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backIntent();
			}
		});

		//ヒントダイアログ
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		((TextView) hintDialog.findViewById(R.id.hintTextView)).setText(R.string.stage26_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
		findViewById(R.id.hint_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintDialog.show();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs whenever the activity leaves the screen, not only when it finishes, so the
		// release also happens when the player just switches away.
		Stage26View.addpoint.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key only finishes this activity, unlike the back button, whose backIntent
			// starts the title activity first.
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void backIntent() {
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
}
