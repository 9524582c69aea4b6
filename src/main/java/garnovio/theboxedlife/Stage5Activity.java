/*
 * Runs stage 5, where the player punches by making sound. A SoundSwitch on its own thread calls
 * back on loud enough input, and each callback flashes the boxing image, plays a punch sound and
 * counts a punch. At ten punches the switch stops and a goal dialog offers the title or stage 6,
 * and onPause then saves "result5". Each resume builds a new background and a new SoundSwitch
 * thread; pause stops the switch and stop recycles the background, so these steps must stay
 * paired. Pressing hint after five or more punches also calls addpoint.goal().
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
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Stage5Activity extends Activity {

	// ゴールしたらTrue
	// isGoal and punch are set on the SoundSwitch thread and read on the UI thread.
	private volatile boolean isGoal = false;
	/**
	 * Built once in onCreate and shown later from a posted Runnable, because the count that
	 * triggers it runs off the UI thread.
	 */
	public Dialog goalDialog;

	// パンチの回数
	private volatile int punch = 0;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private Button backBtn;
	private Button hintBtn;
	private Button howtoBtn;
	private Activity me;

	// ボクシング中の画像
	private ImageButton mImageButton;

	// マップ描画のためのレイアウト
	private LinearLayout myLayout;

	/**
	 * Created along with the activity on the UI thread, so every Runnable the listener posts
	 * through it runs there.
	 */
	private Handler mHandler = new Handler();

	private int punchSE;
	private SoundPool mySoundPool;

	private SoundSwitch mSoundSwitch;

	private AddPoint addpoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage5);

		addpoint = new AddPoint(this, 5);

		// Play is by sound rather than touch, so without this flag the screen could time out
		// during the stage.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		me = this;

		// マップ表示の取得
		myLayout = (LinearLayout) findViewById(R.id.topLayout);

		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		mImageButton = (ImageButton) findViewById(R.id.imageButton1);
		mImageButton.setScaleType(ImageView.ScaleType.FIT_XY);

		// At most one stream, so a new punch sound cuts off one still playing. load works
		// asynchronously and returns the id that play uses.
		mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		punchSE = mySoundPool.load(this, R.raw.boxing, 1);

		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				backIntent();

			}
		});

		// ヒントボタン
		//////////////////////////////////////////////////////////

		final Dialog hintDialog = new Dialog(me, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
		final TextView hintText = (TextView) hintDialog.findViewById(R.id.hintTextView);
		hintBtn = (Button) findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hintText.setText(R.string.stage5_hint);
				hintDialog.show();

				// punch is never reset, so punches counted before an earlier pause of this
				// instance still count toward the five.
				if (punch >= 5) {
			    	addpoint.goal();
				}
			}
		});
		///////////////////////////////////////////////////////////

		// howtoボタン
		///////////////////////////////////////////////////////////
		final Dialog howtoDialog = new Dialog(me, R.style.dialog_transparent_01);
		howtoDialog.setContentView(R.layout.dialog_howto);
		howtoDialog.findViewById(R.id.howto_dismiss).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				howtoDialog.dismiss();
			}
		});
		final TextView howtoText = (TextView) howtoDialog.findViewById(R.id.howtoTextView);
		howtoBtn = (Button) findViewById(R.id.howto_button);
		howtoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				howtoText.setText(R.string.howto5);
				howtoDialog.show();
			}
		});
		///////////////////////////////////////////////////////////

		// ゴール画面
		//////////////////////////////////////////////////////////
		goalDialog = new Dialog(this, R.style.dialog_notitle);

		// Clears FLAG_NOT_FOCUSABLE, the same way the stage 4 goal dialog does, so this window can
		// take focus.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		goalDialog.setContentView(R.layout.dialog_goal);
		final TextView goalText = (TextView) goalDialog.findViewById(R.id.goalTextView);
		goalText.setText(R.string.stage5_clear);

		goalDialog.findViewById(R.id.go_back).setOnClickListener(
				// タイトルへ戻る
				new OnClickListener() {
					public void onClick(View v) {
						goalDialog.dismiss();
						backIntent();
					}
				});

		goalDialog.findViewById(R.id.next_stage).setOnClickListener(
				// 次のステージへ
				new OnClickListener() {
					public void onClick(View v) {
						goalDialog.dismiss();
						stage6Intent();
					}
				});
		/////////////////////////////////////////////////////////////////

	}

	protected void onResume() {
		super.onResume();

		// マップの背景設定
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.stage5_bg);
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);

		// A new SoundSwitch is made at each resume because onPause stops the previous one. The
		// listener runs on that switch's thread, so all view and sound work goes through mHandler.
		mSoundSwitch = new SoundSwitch();
		mSoundSwitch.setOnVolumeReachedListener(new SoundSwitch.OnReachedVolumeListener() {
			public void onReachedVolume(short volume) {
				// 音量がしきい値に達したときに呼ばれる
				mHandler.post(new Runnable() {
					public void run() {
						mImageButton.setImageResource(R.drawable.boxing2);

						// SE
						mySoundPool.play(punchSE, (float) 0.7, (float) 0.7, 0, 0, 1);
					}
				});

				try {
					// Blocks the listener's thread between the two posts, so the punch image stays
					// up for about 200 ms before boxing1 returns.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Log.e("looper", "InterruptedException");
				}



				mHandler.post(new Runnable() {
					public void run() {
						mImageButton.setImageResource(R.drawable.boxing1);
					}
				});

				punch += 1;

				// For example, the tenth callback takes punch from 9 to 10. isGoal is then set for
				// onPause to save, stop is called from inside the switch's own callback, and
				// showing the dialog is posted to the UI thread.
				if (punch >= 10) {
					isGoal = true;
					mSoundSwitch.stop();
					mHandler.post(new Runnable() {
						public void run() {
							goalDialog.show();
						}
					});
				}
			}
		});

		new Thread(mSoundSwitch).start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the thread started in onResume. The goal is saved here, so leaving through either
		// dialog button, both of which finish the activity, still commits it.
		mSoundSwitch.stop();

		if (isGoal) {
			editor.putBoolean("result5", true);
			editor.commit();
			isGoal = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		Drawable toRecycle = myLayout.getBackground();
		// Relies on the background being the BitmapDrawable set in onResume, which decodes a fresh
		// one after this recycle.
		if (toRecycle != null) {
			((BitmapDrawable) toRecycle).getBitmap().recycle();
			Log.d("Stage5", "recycle done");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mySoundPool.release();
		// addpoint is created in onCreate, so it is released here and not on every stop.
		addpoint.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Unlike stage 3, Back goes to the title screen explicitly rather than to the screen
			// below.
			backIntent();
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

	// ステージ6へ遷移
	public void stage6Intent() {
		// finish removes this stage from the back stack, so Back on stage 6 does not return here.
		Intent intent = new Intent(this, Stage6Activity.class);
		startActivity(intent);
		finish();
	}

}
