/*
 * Hosts stage 18: it shows the stage18 layout with back and hint buttons, fills Stage18View's
 * static comment array with eight scaled and rotated bitmaps, and drives that view's background
 * music through the lifecycle. The bitmaps and the background are decoded in onResume and recycled
 * in onStop, so they are rebuilt each time the activity returns to the foreground. When
 * Stage18View.isGoal is set, onPause records the stage as cleared under result18 in the
 * TheBoxedLifeResults preferences. The back button returns to TheBoxedLifeActivity, while the
 * hardware back key only finishes.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Stage18Activity extends Activity {

	private LinearLayout myLayout;
	private Activity me;
	private Button backBtn;
	private Button hintBtn;

	/**
	 * In the shown code this view is used only for its sound methods; it is built with the
	 * application context.
	 */
	private Stage18View myView;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	// 画面サイズ
	private float dW;
	/**
	 * Kept as float so the size ratios in onResume are computed without integer truncation.
	 */
	private float dH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, which is why the title bar is
		// removed first.
		setContentView(R.layout.stage18);
		me = this;

		//背景画像
		myLayout = (LinearLayout) findViewById(R.id.topLayout);
		// SharedPreferencesの用意、editor取得
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		myView = new Stage18View(getApplicationContext());

		//画面サイズ取得
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();

		//バックボタン
		backBtn = (Button)this.findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backIntent();
			}
		});


		//ヒントダイアログ
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss)
		.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});

		// Captured once so the hint button can set the text each time before showing the dialog.
		final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);

		hintBtn = (Button)findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hintText.setText(R.string.stage18_hint);
				hintDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		myView.startSound();
		
		//背景指定
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_bg);
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);
		
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_c0);
		int bitmapWidth = Stage18View.bitmap.getWidth(), bitmapHeight = Stage18View.bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Sizes are fractions of an 800x480 reference: on that screen comment[0] becomes 65x130
		// pixels.
		float fW = dW *  65 / 800;
		float fH = dH * 130 / 480;
		matrix.postScale(fW / bitmapWidth, fH / bitmapHeight);
		Stage18View.comment[0] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_c1);
		// postRotate accumulates on the same matrix, so comment[1] is scaled and turned 180°,
		// comment[2] 270° and comment[3] 450°, which is 90°.
		matrix.postRotate(180);
		// The crop region reuses c0's width and height, so c1 to c3 must be at least that large or
		// createBitmap throws.
		Stage18View.comment[1] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_c2);
		matrix.postRotate(90);
		Stage18View.comment[2] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_c3);
		matrix.postRotate(180);
		Stage18View.comment[3] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_c4);
		bitmapWidth = Stage18View.bitmap.getWidth(); bitmapHeight = Stage18View.bitmap.getHeight();
		Matrix matrix2 = new Matrix();
		fW = dW *  65 / 800;
		fH = dH * 195 / 480;
		// A fresh matrix for the taller pieces, 65x195 on 800x480; comment[5] is turned -90° and
		// comment[6] -90+180 = 90°.
		matrix2.postScale(fW / bitmapWidth, fH / bitmapHeight);
		Stage18View.comment[4] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix2, true);
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_c5);
		matrix2.postRotate(-90);
		Stage18View.comment[5] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix2, true);
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage18_c6);
		matrix2.postRotate(180);
		Stage18View.comment[6] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix2, true);
	
		// The last slot holds the stage's human image scaled to 130x65 on 800x480;
		// Stage18View.bitmap is left pointing at this source, so onStop can recycle it.
		Stage18View.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.human_stage18);
		bitmapWidth = Stage18View.bitmap.getWidth(); bitmapHeight = Stage18View.bitmap.getHeight();
		Matrix matrix3 = new Matrix();
		fW = dW * 130 / 800;
		fH = dH *  65 / 480;
		matrix3.postScale(fW / bitmapWidth, fH / bitmapHeight);
		Stage18View.comment[7] = Bitmap.createBitmap(
				Stage18View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix3, true);
		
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
		
		// ステージクリアをSharedPreferencesに保存しておく
		if(Stage18View.isGoal){
			editor.putBoolean("result18", true);
			editor.commit();
			// Resetting isGoal after the commit keeps a later pause from writing again unless the
			// stage is cleared again.
			Stage18View.isGoal = false;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		myView.stopSound();

		//background recycle
		Drawable tmpDrawable = myLayout.getBackground();
		// The cast assumes the background is the BitmapDrawable set in onResume; recycling it here
		// is balanced by onResume decoding a new one.
		if(tmpDrawable != null){
			((BitmapDrawable)tmpDrawable).getBitmap().recycle();
			Log.d("Stage18", "bg recycle done");
		}
		
		//myView recycle
		if(Stage18View.bitmap != null){
			Stage18View.bitmap.recycle();
			Log.d("Stage18View", "bitmap recycle done");
		}
		// The bound matches the eight slots filled in onResume; the null checks skip any slot that
		// was never filled.
		for(int i = 0; i < 8; i++){
			if(Stage18View.comment[i] != null){
				Stage18View.comment[i].recycle();
				Log.d("Stage18View", "comment[" + i +"] recycle done");
			}
		}
		Stage18View.addpoint.release();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		myView.releaseSound();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Unlike backIntent, the key only finishes this activity without starting
		// TheBoxedLifeActivity.
		case KeyEvent.KEYCODE_BACK://バックボタンを押された時
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Starts the main menu activity and finishes this one, so stage 18 is not left on the back
	 * stack.
	 */
	public void backIntent() {
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();

	}

}
