/*
 * Hosts stage 2: wires the back, hint and four direction buttons to a Stage2View, and coordinates
 * with that view through its static fields isEnd, isGoal and isCleared. The lifecycle callbacks
 * pair up: onResume starts music, sets a newly decoded background and loads result2 into
 * isCleared; onPause stops music, sets isEnd and saves result2 when isGoal is 1; onStop recycles
 * the background bitmap; onDestroy releases the player and addpoint. The menu key flips the
 * ViewFlipper and counts presses.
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
import android.widget.ViewFlipper;

public class Stage2Activity extends Activity {

	private AddPoint addpoint;

	// 複数のviewを格納する
	private ViewFlipper myViewFlipper;

	private LinearLayout myLayout;

	//カスタムView
	private Stage2View myView;
	private Activity me;
	
	// ボタン
	private Button backBtn;
	private Button hintBtn;

	private Button ctrlTop;
	private Button ctrlLeft;
	private Button ctrlRight;
	private Button ctrlBottom;

	// boolean 用
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	/**
	 * Counts menu-key releases for the flipper; only the tenth calls addpoint.goal().
	 */
	private int menuCount=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// コンテンツの表示
		setContentView(R.layout.stage2);

		// playservice
		addpoint = new AddPoint(this,2);
		
		// Kept so anonymous listeners can pass the Activity as a Context.
		me = this;
		
		// stage2.xml の id 名 topLayout を当てはめる
		myLayout = (LinearLayout) findViewById(R.id.topLayout);

		// SharedPreferences
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		myViewFlipper = (ViewFlipper) this.findViewById(R.id.flipper);

		// 表示するviewの作成
		myView = new Stage2View(this);

		// 戻るボタン
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				backIntent();
			}
		});

		// ＜＜＜＜＜＜＜＜＜＜ ヒントダイアログ ＞＞＞＞＞＞＞＞＞＞
		final Dialog hintDialog = new Dialog(me, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		final TextView hintText = (TextView) hintDialog
				.findViewById(R.id.hintTextView);

		View dism_btn = hintDialog.findViewById(R.id.hint_dismiss);
		dism_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});

		hintBtn = (Button) findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is set on every tap, just before show.
				hintText.setText(R.string.stage2_hint);
				hintDialog.show();
			}
		});
		
		// for control stage2
		// buttons ＜＜＜＜＜＜＜＜＜＜
		ctrlTop = (Button) findViewById(R.id.ctrlButton_top);
		ctrlLeft = (Button) findViewById(R.id.ctrlButton_left);
		ctrlRight = (Button) findViewById(R.id.ctrlButton_right);
		ctrlBottom = (Button) findViewById(R.id.ctrlButton_bottom);
		
		// Top maps to moveHuman(1), left to 2, right to 3 and bottom to 4.
		ctrlTop.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				myViewFlipper.invalidate();
				myView.moveHuman(1);
			}
		});
		ctrlLeft.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				myViewFlipper.invalidate();
				myView.moveHuman(2);
			}
		});
		ctrlRight.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				myViewFlipper.invalidate();
				myView.moveHuman(3);
			}
		});
		ctrlBottom.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				myViewFlipper.invalidate();
				myView.moveHuman(4);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// music start
		myView.startSound();
		//背景に画像をセットする
		Bitmap bmp_bg = BitmapFactory
				.decodeResource(getResources(), R.drawable.stage2_bg);
		// A new bitmap is decoded on every resume because onStop recycles the previous one.
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);
		
		//record check
		Stage2View.isCleared = pref.getBoolean("result2", false);
	}
	
	@Override
    protected void onRestart() {
        super.onRestart();
        myView.startSound();
    }

	// ＜＜＜＜＜＜＜＜＜＜ パーズ ＞＞＞＞＞＞＞＞＞＞
	@Override
	protected void onPause() {
		super.onPause();
		// music stop
		myView.stopSound();
		Stage2View.isEnd=true;
		// record
		if (Stage2View.isGoal == 1) {
			editor.putBoolean("result2", true);
			editor.commit();
			Stage2View.isGoal = -1;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// music stop
		myView.stopSound();
		// 背景 bitmap の解放
		Drawable toRecycle = myLayout.getBackground();
		// The cast relies on onResume having set a BitmapDrawable; recycling frees the pixels
		// while the Activity is hidden.
		if (toRecycle != null) {
			((BitmapDrawable) toRecycle).getBitmap().recycle();
			Log.d("Stage2", "recycle done");
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// music release
		myView.releaseSound();
		addpoint.release();
	}
	
	// ＜＜＜＜＜＜＜＜＜＜ バックキー／メニューキー ＞＞＞＞＞＞＞＞＞＞
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// キーが離された
		if(event.getAction() == KeyEvent.ACTION_UP){
			switch(event.getKeyCode()){
				case KeyEvent.KEYCODE_MENU:
					myViewFlipper.showNext();
					menuCount +=1;
					// Compared with ==, so the call happens only on the tenth press and not on
					// later ones.
					if(menuCount == 10){
						addpoint.goal();
					}
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// バックボタン
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// isEnd is set before finish() so the view stops before the activity goes away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Stage2View.isEnd = true;
			finish();
			// Returns false after finish(), so the key is not reported as handled here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ＜＜＜＜＜＜＜＜＜＜ ページ遷移 ＞＞＞＞＞＞＞＞＞＞
	// バックボタンクリック時
	public void backIntent() {
		// Signals the view to stop before the menu Activity starts and this one finishes.
		Stage2View.isEnd=true;
		
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
}
