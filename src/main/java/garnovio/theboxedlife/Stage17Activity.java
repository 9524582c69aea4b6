/*
 * Hosts stage 17 around Stage17View, whose static isGoal and isCleared fields this activity reads
 * and sets. Each resume starts the view's sound, loads the background and copies the isCleared
 * intent extra into the view. Each pause stops the sound and stores result17 when isGoal is set,
 * and onStop recycles the background and clears isGoal. The twentieth menu-key release reports a
 * goal through addpoint.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import jp.co.cyberagent.AMoAdView;

public class Stage17Activity extends Activity
{
	private Stage17View myView;
	private Button backBtn;
	private Button hintBtn;
	private LinearLayout myLayout;
	/**
	 * Counts menu-key releases for this instance only; only the twentieth calls addpoint.goal, and
	 * later releases do nothing more.
	 */
	private int menuCount = 0;
	
	private Activity me;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	//広告のためのインスタンス
	private AddPoint addpoint;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage17);
		
		// 広告ポイントを加えるActivityを生成
		addpoint = new AddPoint(this,17);

		//amoad
		AMoAdView adview = (AMoAdView)findViewById(R.id.amoAdView);
		adview.setSid("YOUR_AMOAD_SID");
		adview.requestFreshAd();

		me = this;
		
		myLayout = (LinearLayout)findViewById(R.id.topLayout);
		pref = this.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();
		
		// Created with the application context and used here only for its sound calls.
		myView = new Stage17View(getApplicationContext());
		
		//BackBtnの実装
		backBtn = (Button)findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				backIntent();
			}
		});
		
		//Dialog
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hintDialog.dismiss();
			}
		});
		final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);
		hintBtn = (Button)findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hintText.setText(R.string.stage17_hint);
				hintDialog.show();
			}
		});
	
	}

	//アプリの起動、復帰時に動作
	protected void onResume()
	{
		super.onResume();
		myView.startSound();
		
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.stage2_bg);
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);
		
		// Read on every resume, so an intent without the extra sets the flag back to false.
		Stage17View.isCleared = getIntent().getBooleanExtra("isCleared",false);
		Log.d("onResume","intent receive");
	}
	//アプリの再起動時に動作
	protected void onRestart()
	{
		super.onRestart();
		// startSound also runs in the onResume that follows a restart, so it is called twice on
		// that path.
		myView.startSound();
	}
	
	protected void onPause()
	{
		super.onPause();
		myView.stopSound();
		
		//ゴールしている場合はセーブ//
		if(Stage17View.isGoal)
		{
			editor.putBoolean("result17",true);
			editor.commit();
		}
	}
	
	//アプリの終了時に動作
	protected void onStop()
	{
		super.onStop();
		// stopSound runs again here after onPause has already called it.
		myView.stopSound();
		//背景のdrawableをリサイクル//
		Drawable toRecycle = myLayout.getBackground();
		// The cast holds because onResume sets a BitmapDrawable as this background.
		if(toRecycle != null)
		{
			((BitmapDrawable)toRecycle).getBitmap().recycle();
			Log.d("Stage17","recycle done");
		}
		
		//ゴールしている場合フラグを戻す//
		if(Stage17View.isGoal)
			Stage17View.isGoal = false;
		//広告をリセットする
		addpoint.release();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		myView.releaseSound();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		switch(event.getAction())
		{
			case KeyEvent.ACTION_DOWN:
				break;
			case KeyEvent.ACTION_UP:
				switch(event.getKeyCode())
				{
					case KeyEvent.KEYCODE_MENU:
						menuCount++;
						if(menuCount == 20)
						{
							//ゴールのattemptをつける
							addpoint.goal();
						}
						// The menu key is consumed on release whatever the count.
						return true;
					default:
						break;
				}
				break;
			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Back only finishes; a reached goal is still saved because onPause runs on the way out.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean ret = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				ret = super.onKeyDown(keyCode,event);
		}
		return ret;
	}
	
	/**
	 * Starts the menu activity and finishes, relying on onPause to save a reached goal.
	 */
	public void backIntent()
	{
		Intent intent = new Intent(this,TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
}
