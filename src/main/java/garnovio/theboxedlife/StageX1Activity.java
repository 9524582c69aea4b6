/*
 * Hosts the StageX1 stage: its layout buttons forward to a StageX1View, and the lifecycle
 * callbacks start and stop that view's sound, reset its score and hit points, and release its
 * resources. Results are kept in the "TheBoxedLifeResults" preferences: each resume marks
 * "result91" true and loads the high score, and each pause writes the score back. The background
 * bitmap is decoded on every resume and recycled on every stop.
 */
package garnovio.theboxedlife;

import android.app.Activity;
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

public class StageX1Activity extends Activity {

	private StageX1View myView;
	private LinearLayout myLayout, topLayout;
	private Button backBtn, ctrlTepco, ctrlTop, ctrlBottom;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stagex1);
		topLayout = (LinearLayout) findViewById(R.id.topLayout);

		
		//sharedpreferences
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		// Viewのサンプル表示
		myView = new StageX1View(getApplicationContext());

		backBtn = (Button) findViewById(R.id.back_button);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backIntent();
			}
		});


		// コントロール
		myLayout = (LinearLayout) findViewById(R.id.linearLayout3);

		ctrlTepco = (Button) findViewById(R.id.buttonTepco);
		ctrlTop = (Button) findViewById(R.id.buttonTop);
		ctrlBottom = (Button) findViewById(R.id.buttonBottom);

		ctrlTepco.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myLayout.invalidate();
				myView.removeOpp();
			}
		});

		ctrlTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myLayout.invalidate();
				// The Top button passes 1 and the Bottom button passes 2.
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

	// HINTボタン押下処理
	public void onClickHint(View myButton) {
		// Does the same as the Tepco button.
		myView.removeOpp();
	}

	public void backIntent() {
		// This activity is not finished here, so it stays on the back stack.
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		editor.putBoolean("result91", true);
		// commit writes synchronously, so the flag is stored before the stage goes on.
		editor.commit();
		// 音楽再生
		myView.startSound();

		// 初期化
		myView.score = 0;
		// Defaults to 0 on the first run and reads the key that onPause writes.
		myView.hiscore = pref.getInt("hiscoreX1_fix", 0);
		
		
		
		// 背景イメージを設定する
		Bitmap bmp_bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.stagex1_bg2);
		// A new bitmap on every resume, which makes the recycle in onStop match it one for one.
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		topLayout.setBackgroundDrawable(draw_bg);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		myView.startSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 音楽停止
		myView.stopSound();
		//xml register
		editor.putInt("hiscoreX1_fix", myView.hiscore);
		editor.commit();

		// HitPoint、スコア初期化
		myView.hitPoint = 5;
		myView.score = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		myView.stopSound();
		// 画像を開放する
		Drawable toRecycle = topLayout.getBackground();
		if (toRecycle != null) {
			((BitmapDrawable)toRecycle).getBitmap().recycle();
			Log.d("StageX1", "recycle done");
		}
		
		myView.addpoint.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// サウンドプール解放
		myView.releaseSound();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myView.score = 0;
			finish(); // 戻るボタン押下で終了
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
