/*
 * Runs stage 15, a ring of nine lamps whose on/off states live in the static Stage15View.status
 * array and are changed here by three inputs. A shake flips both ring neighbours of every lit
 * lamp. A sound reaching the SoundSwitch volume moves every lit lamp one step forward. A menu-key
 * release inverts all nine. The shake and menu paths set Stage15View.isGoal once all nine are lit,
 * and onPause, the back key and the back button then store result15 in preferences. onResume
 * builds the scaled bitmaps the view draws and starts the listeners; onPause stops the listeners
 * and onStop recycles the bitmaps, so each resume must rebuild them.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.cyberagent.AMoAdView;

public class Stage15Activity extends Activity
{
	/**
	 * Static so that Stage15View can play the tap sound as well; the pool is created in onCreate
	 * and released in onDestroy, and fingerSE is only valid between those two calls.
	 */
	public static SoundPool stage15SoundPool;
	public static int fingerSE;
	
	private Stage15View myView;
	private SoundSwitch mSoundSwitch;
	private Button backBtn;
	private Button hintBtn;
	private ShakeListener mShakeListener;
	private Vibrator vibrator;
	private LinearLayout myLayout;
	private LinearLayout upperLayout;
	/**
	 * Both handlers are created with the activity on its main thread, so Runnables posted from the
	 * shake and sound callbacks run there, where the views are redrawn.
	 */
	private Handler mHandler = new Handler();
	private Handler audioHandler = new Handler();
	
	private Activity me;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	//広告のためのインスタンス
	private AddPoint addpoint;
	
	/**
	 * Screen size in pixels, read once in onCreate; onResume scales every bitmap against an 800 by
	 * 480 design using these values.
	 */
	private float dW;
	private float dH;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage15);
		
		// 広告ポイントを加えるActivityを生成
		addpoint = new AddPoint(this,15);
		
		//スクリーンサイズの取得//
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = (float)disp.getWidth();		//ディスプレーの幅を取得
		dH = (float)disp.getHeight();
		
		me = this;
		
		//amoad
		AMoAdView adview = (AMoAdView)findViewById(R.id.amoAdView);
		adview.setSid("YOUR_AMOAD_SID");
		adview.requestFreshAd();
		
		myLayout = (LinearLayout)findViewById(R.id.topLayout);
		upperLayout = (LinearLayout)findViewById(R.id.linearLayout2);
		// The same preferences file that Stage17Activity writes result17 to; this stage writes
		// only the result15 key.
		pref = this.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();
		
		//Sound
		stage15SoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		fingerSE = stage15SoundPool.load(this, R.raw.finger, 1);
		
		// Built through the one-argument constructor, which sets no positions or state; lamp state
		// is read and written through Stage15View's static fields instead.
		myView = new Stage15View(getApplicationContext());
		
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
				hintText.setText(R.string.stage15_hint);
				hintDialog.show();
			}
		});
		
		//ShakeListener生成
		mShakeListener = new ShakeListener(this);
		// Each shake copies the lamps first, so flips made during this pass do not change which
		// lamps count as lit later in the same pass. Then, for every lamp lit in the copy, both
		// ring neighbours are flipped, with 0 and 8 adjacent. Example: only lamp 6 lit flips 5 and
		// 7, giving 5, 6 and 7 lit. Two lit lamps two apart flip their shared middle lamp twice,
		// leaving it as it was.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				vibrator.vibrate(100);
				int i, NUM=9;
				boolean temp[] = new boolean[NUM];
				//check status
				for (i=0; i<NUM; i++) {
					temp[i] = false;
					if (Stage15View.status[i]) temp[i] = true;
				}
				for (i=0; i<NUM; i++) {
					if (i == 0) {
						if (temp[i]) {
							if (Stage15View.status[8]) Stage15View.status[8] = false;
							else Stage15View.status[8] = true;
							if (Stage15View.status[i+1]) Stage15View.status[i+1] = false;
							else Stage15View.status[i+1] = true;
						}
					}
					else if (i == 8) {
						if (temp[i]) {
							if (Stage15View.status[i-1]) Stage15View.status[i-1] = false;
							else Stage15View.status[i-1] = true;
							if (Stage15View.status[0]) Stage15View.status[0] = false;
							else Stage15View.status[0] = true;
						}
					}
					else {
						if (temp[i]) {
							if (Stage15View.status[i-1]) Stage15View.status[i-1] = false;
							else Stage15View.status[i-1] = true;
							if (Stage15View.status[i+1]) Stage15View.status[i+1] = false;
							else Stage15View.status[i+1] = true;
						}
					}
				}
				//check isGoal//
				boolean goal = true;
				for (i=0; i<NUM; i++) {
					if (!Stage15View.status[i]) goal = false;
				}
				if (goal) Stage15View.isGoal = true;
				
				// 画面に反映
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						stage15SoundPool.play(fingerSE,0.2f,0.2f,0,0,1.0f);
						upperLayout.invalidate();
						myView.invalidate();
					}
				});
			}
		});
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	}
	
	//アプリの起動、復帰時に動作
	protected void onResume()
	{
		super.onResume();
		
		//背景の長さを合わせる//
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.stage15_bg);
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);
		
		// Both lamp images are scaled to 279/800 of the screen width and 376/480 of its height,
		// for example 279 by 376 pixels on an 800 by 480 screen. The matrix and crop size come
		// from the first image, so the second must be at least that large for createBitmap to
		// accept the crop.
		Stage15View.bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.mona_on);
		int bitmapWidth = Stage15View.bitmap.getWidth();
		int bitmapHeight = Stage15View.bitmap.getHeight();
		Matrix matrix = new Matrix();
		Stage15View.fW = (dW * 279.0f) / 800.0f;
		Stage15View.fH = (dH * 376.0f) / 480.0f;
		matrix.postScale(Stage15View.fW / (float) bitmapWidth, Stage15View.fH / (float) bitmapHeight);
		Stage15View.bmpLamp[0] = Bitmap.createBitmap(Stage15View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		Stage15View.bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.mona);
		Stage15View.bmpLamp[1] = Bitmap.createBitmap(Stage15View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		// The reset and submit images share one matrix at 75/800 by 366/480 of the screen, and
		// submit is cropped with reset's width and height; fW and fH keep this last size once
		// onResume is done.
		Stage15View.bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.reset);
		bitmapWidth = Stage15View.bitmap.getWidth();
		bitmapHeight = Stage15View.bitmap.getHeight();
		Matrix matrix1 = new Matrix();
		Stage15View.fW = (dW * 75.0f) / 800.0f;
		Stage15View.fH = (dH * 366.0f) / 480.0f;
		matrix1.postScale(Stage15View.fW / (float) bitmapWidth, Stage15View.fH / (float) bitmapHeight);
		Stage15View.bmpReset = Bitmap.createBitmap(Stage15View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix1, true);
		Stage15View.bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.stage15submit);
		Stage15View.bmpSubmit = Bitmap.createBitmap(Stage15View.bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix1, true);
		
		// The SoundSwitch is created anew on every resume and run on its own thread; onPause stops
		// it.
		mShakeListener.onResume();
		mSoundSwitch = new SoundSwitch();
		mSoundSwitch.setOnVolumeReachedListener(new SoundSwitch.OnReachedVolumeListener(){
			@Override
			public void onReachedVolume(short volume) {
				// All state changes happen inside the posted Runnable. For every lamp lit in the
				// copy, the lamp is cleared and then the next lamp in the ring is lit, so the
				// pattern turns one step: lamps 6 and 8 become 7 and 0. Clearing all of them
				// before lighting any keeps a newly lit successor from being cleared again. This
				// path never touches isGoal.
				audioHandler.post(new Runnable() {
					@Override
					public void run() {
						int i, NUM=9;
						boolean temp[] = new boolean[NUM];
						//check status
						for (i=0; i<NUM; i++) {
							temp[i] = false;
							if (Stage15View.status[i]) temp[i] = true;
						}
						for (i=0; i<NUM; i++) {
							if (i == 8) {
								if (temp[i]) Stage15View.status[i] = false;
							}
							else {
								if (temp[i]) Stage15View.status[i] = false;
							}
						}
						for (i=0; i<NUM; i++) {
							if (i == 8) {
								if (temp[i]) Stage15View.status[0] = true;
							}
							else {
								if (temp[i]) Stage15View.status[i+1] = true;
							}
						}
						stage15SoundPool.play(fingerSE,0.2f,0.2f,0,0,1.0f);
						upperLayout.invalidate();
						myView.invalidate();
					}
				});
			}
		});
		new Thread(mSoundSwitch).start();
	}
	
	//アプリの再起動時に動作
	protected void onRestart()
	{
		super.onRestart();
	}
	
	protected void onPause()
	{
		super.onPause();
		// Tells Stage15View's 20 ms redraw loop to stop at its next tick.
		Stage15View.isEnd = true;
		//ゴールしている場合はセーブ//
		if(Stage15View.isGoal)
		{
			editor.putBoolean("result15",true);
			editor.commit();
			Stage15View.isGoal = false;
		}
		mShakeListener.onPause();
		mSoundSwitch.stop();
	}
	
	//アプリの終了時に動作
	protected void onStop()
	{
		super.onStop();
		//背景のdrawableをリサイクル//
		Drawable toRecycle = myLayout.getBackground();
		if(toRecycle != null)
		{
			((BitmapDrawable)toRecycle).getBitmap().recycle();
			Log.d("Stage15","recycle done");
		}
		// bitmap holds the last decoded source image, the submit one; the scaled copies are
		// recycled separately below.
		if (Stage15View.bitmap != null) {
			Stage15View.bitmap.recycle();
			Log.d("Stage15View","bitmap recycle done");
		}
		if (Stage15View.bmpLamp[0]!=null) {
			Stage15View.bmpLamp[0].recycle();
			Log.d("Stage15View","bmpLamp[0] recycle done");
		}
		if (Stage15View.bmpLamp[1]!=null) {
			Stage15View.bmpLamp[1].recycle();
			Log.d("Stage15View","bmpLamp[1] recycle done");
		}
		if (Stage15View.bmpReset!=null) {
			Stage15View.bmpReset.recycle();
			Log.d("Stage15View","bmpReset recycle done");
		}
		if (Stage15View.bmpSubmit!=null) {
			Stage15View.bmpSubmit.recycle();
			Log.d("Stage15View","bmpSubmit recycle done");
		}
		//広告をリセットする
		addpoint.release();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// The pool survives onStop, so sounds still play after a restart; onRestart does not
		// reload them.
		stage15SoundPool.release();
	}
	
	/**
	 * A menu-key release inverts all nine lamps and consumes the event; other keys and key presses
	 * go to the default dispatch. With no goal set, isGoal is set when the inversion leaves all
	 * nine lit. With a goal already set, the press clears it, reports the goal through addpoint
	 * and saves result15. Example: from all dark, one press lights all nine and sets isGoal, and a
	 * second press darkens them and records the clear.
	 */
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
						int i;
						for(i = 0; i < Stage15View.NUMBEROFIMG; i++)
						{
							if(Stage15View.status[i]) Stage15View.status[i] = false;
							else Stage15View.status[i] = true;
						}
						//check isGoal//
						if (!Stage15View.isGoal) {
							boolean goal = true;
							for (int j=0; j<Stage15View.NUMBEROFIMG; j++) {
								if (!Stage15View.status[j]) goal = false;
							}
							if (goal) Stage15View.isGoal = true;
						}
						else {
							Stage15View.isGoal = false;
							addpoint.goal();
							editor.putBoolean("result15",true);
							editor.commit();
						}
						stage15SoundPool.play(fingerSE,0.2f,0.2f,0,0,1.0f);
						upperLayout.invalidate();
						myView.invalidate();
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
	 * Back saves a reached goal the same way onPause does, then finishes and returns false; every
	 * other key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean ret = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				Stage15View.isEnd = true;
				//ゴールしている場合はセーブ//
				if(Stage15View.isGoal)
				{
					editor.putBoolean("result15",true);
					editor.commit();
					Stage15View.isGoal = false;
				}
				
				finish();
				break;
			default:
				ret = super.onKeyDown(keyCode,event);
		}
		return ret;
	}
	
	/**
	 * Called by the on-screen back button: it saves the same way as the back key, then starts
	 * TheBoxedLifeActivity before finishing.
	 */
	public void backIntent()
	{
		Stage15View.isEnd = true;
		if(Stage15View.isGoal)
		{
			editor.putBoolean("result15",true);
			editor.commit();
			Stage15View.isGoal = false;
		}
		Intent intent = new Intent(this,TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
}
