/*
 * Runs the stage 3 screen: it wires the back, how-to and two hint buttons, puts a freshly decoded
 * background on the top layout at each resume, and frees that bitmap on stop. Music and goal state
 * live in Stage3View. This activity only drives the music through startSound, stopSound and
 * releaseSound, and reads the view's static goal flags on pause. Because those flags are static
 * and outlive the activity, this class saves them to the "TheBoxedLifeResults" preferences and
 * then clears them.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Stage3Activity extends Activity {

	private Stage3View myView;

	private LinearLayout myLayout;
	// ステージ3のマップ描画に使用

	private SharedPreferences pref;
	/**
	 * Made once in onCreate and reused by every commit in onPause.
	 */
	private Editor editor;

	private Button backBtn;
	private Button hintBtn;
	private Button howtoBtn;
	private Activity me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage3);
		me = this;

		// マップ描画のためのレイアウト取得
		myLayout = (LinearLayout) findViewById(R.id.topLayout);

		// 保存領域の設定
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		// ステージ3の描画領域
		myView = new Stage3View(getApplicationContext());

		// 戻るボタン
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				backIntent();
			}
		});

		// howtoボタン
		////////////////////////////////////////////

		final Dialog howtoDialog = new Dialog(me,
				R.style.dialog_transparent_01);
		howtoDialog.setContentView(R.layout.dialog_howto);
		howtoDialog.findViewById(R.id.howto_dismiss).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						howtoDialog.dismiss();
					}
				});
		final TextView howtoText = (TextView) howtoDialog
				.findViewById(R.id.howtoTextView);
		howtoBtn = (Button) findViewById(R.id.howto_button);
		howtoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				howtoText.setText(R.string.howto3);
				howtoDialog.show();
			}
		});

		////////////////////////////////////////////

		// ヒントボタン
		////////////////////////////////////////////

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
				hintText.setText(R.string.stage3_hint);
				hintDialog.show();
			}
		});

		// Shares hintDialog with the first hint button, and each button sets its own string just
		// before show, so the button pressed last decides the text.
		Button hintBtn2 = (Button) findViewById(R.id.hint_button2);
		hintBtn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hintText.setText(R.string.stage3_hint2);
				hintDialog.show();
			}
		});
		////////////////////////////////////////////

	}

	protected void onResume() {
		super.onResume();
		myView.startSound();

		// マップの設定
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage3_bg);
		// A new bitmap is decoded on every resume because onStop recycles the previous one, and a
		// recycled bitmap cannot be drawn again.
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);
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

		// Saved under "result3". isGoal is static, so it outlives this activity and would still
		// read 1 on a later pause unless it is put back.
		if (Stage3View.isGoal == 1) {
			editor.putBoolean("result3", true);
			editor.commit();

			// ゴールしたフラグは戻しておく
			Stage3View.isGoal = -1;
		}

		// A second static flag, written under "openX1" in the same way and cleared after the
		// commit.
		if (Stage3View.isGoalX1) {
			editor.putBoolean("openX1", true);
			editor.commit();
			Stage3View.isGoalX1 = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		myView.stopSound();

		Drawable toRecycle = myLayout.getBackground();
		// The cast assumes the background is the BitmapDrawable set in onResume. Recycling frees
		// its pixels at once instead of waiting for garbage collection.
		if (toRecycle != null) {
			((BitmapDrawable) toRecycle).getBitmap().recycle();
			Log.d("Stage3", "recycle done");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myView.releaseSound();
		// addpoint is a static field of Stage3View; it is released here, as a stage left with
		// Home and returned to still pays its bonus through it.
		Stage3View.addpoint.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back only finishes this activity, which returns to whatever screen lies below it.
			// backIntent instead starts the title screen explicitly.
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
