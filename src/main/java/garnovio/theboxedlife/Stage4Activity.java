package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Stage 4 screen. The map is a Stage4View. This activity saves "result4" on pause and frees the
 * view's static resources on destroy.
 */
public class Stage4Activity extends Activity {

	private Stage4View myView;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private Button backBtn;
	private Button hintBtn;

	private Activity me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage4);
		me = this;

		// 保存領域の設定
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		// 描画領域
		myView = new Stage4View(getApplicationContext());

		// 戻るボタン
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				backIntent();
			}
		});

		// ヒントボタン
		////////////////////////////////////////////////
		final Dialog hintDialog = new Dialog(me, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
					}
				});
		final TextView hintText = (TextView) hintDialog
				.findViewById(R.id.hintTextView);
		hintBtn = (Button) findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is built once, so the text is set on every click before showing it.
				hintText.setText(R.string.stage4_hint);
				hintDialog.show();
			}
		});
		///////////////////////////////////////////////

	}

	/**
	 * startSound() is called here and in onRestart, so after onStop both run before the stage is
	 * visible again.
	 */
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
		myView.stopSound();

		// Stage4View.isGoal is static. It is reset after saving so the next Stage4View doesn't
		// start in the goal state (goal face drawn, goal text hidden).
		if (Stage4View.isGoal == 1) {
			editor.putBoolean("result4", true);
			editor.commit();

			// フラグは戻しておく
			Stage4View.isGoal = -1;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		myView.stopSound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myView.releaseSound();

		// bmpMap and addpoint are static and assigned only in the two-argument Stage4View
		// constructor. They are freed here, not on stop, as a stage left with Home and returned
		// to draws the same view again.
		if (Stage4View.bmpMap != null) {
			Stage4View.bmpMap.recycle();
			Log.d("Stage4View", "recycle done");
		}
		Stage4View.addpoint.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	// タイトル画面に戻る
	public void backIntent() {
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}

}
