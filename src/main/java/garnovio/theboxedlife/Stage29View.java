/*
 * Runs a puzzle stage as a custom View. Three furniture bitmaps and a button are scaled from an
 * 800×480 design grid; the player drags the furniture and presses the button. Releasing the button
 * reads the clock. In the target quarter hour, handlerGoal drops five snacks and then shows the
 * goal dialog; in the bonus quarter hour, addpoint.goal() is called; otherwise handlerOver flies
 * everything off screen and sets isGameover. onDraw reads the position arrays and flags that
 * onTouchEvent and both handlers change, and each handler re-posts itself every 10 ms until its
 * animation ends.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class Stage29View extends View {

	/**
	 * Static, so each construction with attributes replaces the instance that onTouchEvent later
	 * uses.
	 */
	public static AddPoint addpoint;

	private float x, y;
	private float firstX, firstY;

	// drawable ことなり 3つの image のための array
	private final int NUMOFIMG = 3;
	/**
	 * Parallel arrays share one index: 0 holds the bitmap decoded from stage29_table, 1 from
	 * stage29_sofa and 2 from stage29_mona, with their size, position and drag state.
	 */
	private Bitmap[] bmp = new Bitmap[NUMOFIMG];
	private boolean[] isDrug = new boolean[NUMOFIMG];
	private float[] iW = new float[NUMOFIMG];
	private float[] iH = new float[NUMOFIMG];
	private float[] iX = new float[NUMOFIMG];
	private float[] iY = new float[NUMOFIMG];
	/**
	 * The position at ACTION_DOWN; a drag sets the position to this start plus the total finger
	 * offset, so rounding never piles up across move events.
	 */
	private float[] iFirstX = new float[NUMOFIMG];
	private float[] iFirstY = new float[NUMOFIMG];

	private boolean isBtnPush;
	private boolean isAdd;
	private boolean isGoal;
	private boolean isGameover;

	// 饅頭
	private float[] snackX = new float[5];
	/**
	 * All five snacks share bmpSnack and come to rest at y = dH*315/480.
	 */
	private float[] snackY = new float[5];

	// time
	int hour = 99;
	/**
	 * Stays 99 until the first button release reads the clock, and is shown in the goal text.
	 */
	int minute = 99;
	Calendar cal;

	// 効果音
	public static SoundPool mySoundPool29;
	public static int gameoverSE;
	public static int snackSE;

	// boolean チェック用
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	// delay用 ハンドラ
	private static final long delay_milisec = 10;
	private Handler handlerOver, handlerGoal;
	/**
	 * Counts handlerOver steps; retry sets it back to 0, otherwise the next game over would end at
	 * once.
	 */
	private int count = 0;

	// リトライ用
	private String retryString;

	// variables
	private Paint paint;
	private int dW;
	private int dH;
	private Bitmap bitmap;
	private float btnX;
	private float btnY;
	private float btnW;
	private float btnH;
	private Bitmap bmpBtn;
	private float snackW;
	private float snackH;
	private Bitmap bmpSnack;
	private Bitmap bmpGoal;
	private MediaPlayer myBGM;

	// ゲームクリア後ダイアログ
	Dialog goalDialog;
	TextView goalText;

	// game over text
	private Paint pOver;

	// ＜＜＜＜＜＜＜＜＜＜ コンストラクタ ＞＞＞＞＞＞＞＞＞＞
	public Stage29View(Context context) {
		super(context);

		// BGM の再生
		myBGM = MediaPlayer.create(getContext(), R.raw.gold22);
		myBGM.setLooping(true);
		myBGM.start();
	}

	public Stage29View(Context context, AttributeSet attrs) {
		super(context, attrs);

		// playservice
		addpoint = new AddPoint(context, 29);

		// SharedPreferences
		pref = context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putBoolean("isClickAOY", true);
		editor.commit();

		// time
		cal = Calendar.getInstance();

		// 効果音の準備
		mySoundPool29 = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		gameoverSE = mySoundPool29.load(getContext(), R.raw.stagex2_damage_1, 1);
		snackSE = mySoundPool29.load(getContext(), R.raw.stage29, 1);

		// retry string
		Resources res = getResources();
		retryString = res.getString(R.string.gameover_retry);

		paint = new Paint();

		// 端末の画面サイズの取得
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Every size and position below derives from these pixel dimensions, so layout follows the
		// screen, not the bitmaps.
		dW = disp.getWidth();
		dH = disp.getHeight();

		// create bmp
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage29_table);
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();
		// 拡大率取得
		iW[0] = dW * 550 / 800;
		iH[0] = dH * 142 / 480;
		float scale_width_table = iW[0] / bmpWidth;
		float scale_height_table = iH[0] / bmpHeight;
		// 拡大定義
		matrix.postScale(scale_width_table, scale_height_table);

		// Scaling to exactly iW×iH keeps the drawn image equal to the box that onTouchEvent
		// hit-tests.
		bmp[0] = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix,
				true);
		iX[0] = 0f;
		iY[0] = dH - iH[0];

		// create bmp
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage29_sofa);
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
		Matrix matrix_sofa = new Matrix();
		// 拡大率取得
		iW[1] = dW * 480 / 800;
		iH[1] = dH * 297 / 480;
		float scale_width_sofa = iW[1] / bmpWidth;
		float scale_height_sofa = iH[1] / bmpHeight;
		// 拡大定義
		matrix_sofa.postScale(scale_width_sofa, scale_height_sofa);

		bmp[1] = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix_sofa, true);
		iX[1] = dW * 286 / 800;
		iY[1] = dH * 165 / 480;

		// create bmp
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage29_mona);
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
		Matrix matrix_mona = new Matrix();
		// 拡大率取得
		iW[2] = dW * 134 / 800;
		iH[2] = dH * 205 / 480;
		float scale_width_mona = iW[2] / bmpWidth;
		float scale_height_mona = iH[2] / bmpHeight;
		// 拡大定義
		matrix_mona.postScale(scale_width_mona, scale_height_mona);

		bmp[2] = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix_mona, true);
		iX[2] = dW * 132 / 800;
		iY[2] = dH * 91 / 480;

		// create bmp
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage29_btn);
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
		Matrix matrix_btn = new Matrix();
		// 拡大率取得
		btnW = dW * 219 / 800;
		btnH = dH * 45 / 480;
		float scale_width_btn = btnW / bmpWidth;
		float scale_height_btn = btnH / bmpHeight;
		// 拡大定義
		matrix_btn.postScale(scale_width_btn, scale_height_btn);

		bmpBtn = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix_btn, true);
		btnX = dW * 414 / 800;
		btnY = dH * 214 / 480;

		// create bmp
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage29_snack);
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
		Matrix matrix_snack = new Matrix();
		// 拡大率取得
		snackW = dW * 135 / 800;
		snackH = dH * 85 / 480;
		float scale_width_snack = snackW / bmpWidth;
		float scale_height_snack = snackH / bmpHeight;
		// 拡大定義
		matrix_snack.postScale(scale_width_snack, scale_height_snack);

		bmpSnack = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix_snack, true);
		// x steps by 145/800 of the width; each y starts further above the rest line (0.9 to 1.3
		// screen heights), so the snacks land one after another and index 4 lands last. With dH =
		// 480, snack 0 starts at 315 - 432 = -117.
		snackX[0] = dW * 36 / 800;
		snackY[0] = dH * 315 / 480 - dH * 0.9f;
		snackX[1] = dW * 181 / 800;
		snackY[1] = dH * 315 / 480 - dH * 1.0f;
		snackX[2] = dW * 326 / 800;
		snackY[2] = dH * 315 / 480 - dH * 1.1f;
		snackX[3] = dW * 471 / 800;
		snackY[3] = dH * 315 / 480 - dH * 1.2f;
		snackX[4] = dW * 616 / 800;
		snackY[4] = dH * 315 / 480 - dH * 1.3f;

		// create dialog_goal
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.goal_face);
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
		Matrix matrix2 = new Matrix();
		float bmpGoalWidth = dW * 188 / 800;
		float bmpGoalHeight = dH * 374 / 480;

		float scale_width_goal = bmpGoalWidth / bmpWidth;
		float scale_height_goal = bmpGoalHeight / bmpHeight;

		// リサイズ比を設定
		matrix2.postScale(scale_width_goal, scale_height_goal);

		bmpGoal = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix2, true);

		// ＜＜＜＜＜＜＜＜＜＜ ゲームクリア後ダイアログ ＞＞＞＞＞＞＞＞＞＞
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		// setFlags(0, FLAG_DIM_BEHIND) clears the dimming flag, so the stage stays undimmed behind
		// the dialog.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);
		goalText = (TextView) goalDialog.findViewById(R.id.goalTextView);

		View goback_btn = goalDialog.findViewById(R.id.go_back);
		goback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goalDialog.dismiss();
				Intent intent = new Intent(getContext(), TheBoxedLifeActivity.class);
				getContext().startActivity(intent);
			}
		});
		View next_btn = goalDialog.findViewById(R.id.next_stage);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goalDialog.dismiss();
				Intent intent = new Intent(getContext(), Stage30Activity.class);
				getContext().startActivity(intent);
			}
		});

		// ＜＜＜＜＜＜＜＜＜＜ ゲームオーバー後 ＞＞＞＞＞＞＞＞＞＞
		pOver = new Paint();
		pOver.setColor(Color.parseColor("#000000"));
		pOver.setTextSize(dH * 0.05f);
		pOver.setAntiAlias(true);

		// 家具とボタンを画面外へ飛ばし、終わったら game over 表示
		handlerOver = new Handler() {
			public void handleMessage(Message msg) {
				// Runs 20 steps about 10 ms apart; the table moves 0.1*dW left per step, 2*dW in
				// total, so every piece ends off screen before isGameover switches onDraw to the
				// text.
				if (count < 20) {
					count++;
					iX[0] -= dW * 0.1f;
					iX[1] += dW * 0.12f;
					iX[2] += dW * 0.14f;
					iY[0] -= dH * 0.1f;
					iY[1] -= dH * 0.12f;
					iY[2] += dH * 0.14f;
					btnX -= dW * 0.11f;
					btnY += dH * 0.11f;

					Stage29View.this.invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				} else {
					Stage29View.this.isGameover = true;
					Stage29View.this.invalidate();
				}
			}
		};

		// ＜＜＜＜＜＜＜＜＜＜ ゴール後 ＞＞＞＞＞＞＞＞＞＞
		// snack を落とし、全部着地したらゴール
		handlerGoal = new Handler() {
			public void handleMessage(Message msg) {
				for (int i = 0; i < 5; i++) {
					// A snack falls 0.1*dH per tick until it reaches the rest line, where it is
					// snapped exactly onto the line and plays snackSE once.
					if (snackY[i] < (dH * 315 / 480)) {
						snackY[i] += dH * 0.1f;
						if (snackY[i] >= (dH * 315 / 480)) {
							snackY[i] = dH * 315 / 480;
							mySoundPool29.play(snackSE, 0.8f, 0.8f, 0, 0, 1f);
						}
					}
				}
				Stage29View.this.invalidate();
				// Snack 4 starts highest, so its landing means all have landed. With dH = 480 it
				// falls 48 px per tick from 624 px above, so about 13 ticks.
				if (snackY[4] < (dH * 315 / 480))
					sendEmptyMessageDelayed(0, delay_milisec);
				else {
					// Guards against repeated messages writing the record and showing the dialog
					// again.
					if (!isGoal) {
						isGoal = true;
						// boolean record 書き込み
						editor.putBoolean("result29", true);
						editor.commit();
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							goalText.setText("現在時刻、" + hour + "時" + minute
									+ "分。\nおやつの時間です。");
						} else {
							goalText.setText("It is " + hour + ":" + minute + " now.\n"
									 + "Time for the meal!");
						}
						goalDialog.show();
					}
				}
			}
		};
	}

	// ＜＜＜＜＜＜＜＜＜＜ 描画 ＞＞＞＞＞＞＞＞＞＞
	@Override
	protected void onDraw(Canvas canvas) {

		// While not game over, the button is drawn first, so furniture covers it; pressing draws
		// it 10 px lower.
		if (!isGameover) {
			// btn
			if (!isBtnPush)
				canvas.drawBitmap(bmpBtn, btnX, btnY, paint);
			else
				canvas.drawBitmap(bmpBtn, btnX, btnY + 10f, paint);
			// 3つの image を表示（mona, sofa, table の順）
			for (int i = NUMOFIMG - 1; i >= 0; i--) {
				canvas.drawBitmap(bmp[i], iX[i], iY[i], paint);
			}
			// snack
			for (int i = 0; i < 5; i++) {
				canvas.drawBitmap(bmpSnack, snackX[i], snackY[i], paint);
			}
			// ゲームクリア
			if (isGoal)
				canvas.drawBitmap(bmpGoal, 0f, dH * 70 / 480, paint);
		} else {// gameover
			canvas.drawText("GAME OVER", dW * 0.4f, dH * 0.4f, pOver);
			canvas.drawText(retryString, dW * 0.4f, dH * 0.5f, pOver);
		}
	}

	// ＜＜＜＜＜＜＜＜＜＜ タッチ ＞＞＞＞＞＞＞＞＞＞
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isGameover) {
				// タッチ判定: image
				for (int i = 0; i < NUMOFIMG; i++) {
					// Every image under the finger is flagged, so overlapping images drag
					// together. firstX/firstY take the last match, but all matches share the same
					// touch point.
					if (x > iX[i] && x < iX[i] + iW[i] && y > iY[i]
							&& y < iY[i] + iH[i]) {
						isDrug[i] = true;
						iFirstX[i] = iX[i];
						iFirstY[i] = iY[i];
						firstX = x;
						firstY = y;
					}
				}
				// タッチ判定: btn
				if (x > btnX && x < btnX + btnW && y > btnY && y < btnY + btnH
						&& !isDrug[0] && !isDrug[1] && !isDrug[2])
					isBtnPush = true;

			} else if (x > dW * 0.3f && x < dW * 0.7f && y > dH * 0.3
					&& y < dH * 0.7) { // retry
				// Retry fires only for a tap inside the middle 40% of the screen in both axes. The
				// values below repeat the constructor's and must be kept equal to them.
				isGameover = false;
				count = 0;
				// image reset
				iX[0] = 0f;
				iY[0] = dH - iH[0];
				iX[1] = dW * 286 / 800;
				iY[1] = dH * 165 / 480;
				iX[2] = dW * 132 / 800;
				iY[2] = dH * 91 / 480;
				// btn reset
				btnX = dW * 414 / 800;
				btnY = dH * 214 / 480;
				// snack reset
				snackX[0] = dW * 36 / 800;
				snackY[0] = dH * 315 / 480 - dH * 0.9f;
				snackX[1] = dW * 181 / 800;
				snackY[1] = dH * 315 / 480 - dH * 1.0f;
				snackX[2] = dW * 326 / 800;
				snackY[2] = dH * 315 / 480 - dH * 1.1f;
				snackX[3] = dW * 471 / 800;
				snackY[3] = dH * 315 / 480 - dH * 1.2f;
				snackX[4] = dW * 616 / 800;
				snackY[4] = dH * 315 / 480 - dH * 1.3f;
			}
			// ＜＜＜＜＜ タッチ終了 ＞＞＞＞＞
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Indexes 0 and 1 follow the finger only horizontally; index 2 moves on both axes and
			// is clamped so its bottom edge stays at or above dH*345/480.
			for (int i = 0; i < NUMOFIMG - 1; i++) {
				if (isDrug[i]) {
					iX[i] = iFirstX[i] + (x - firstX);
				}
			}
			if (isDrug[2] == true) {
				iX[2] = iFirstX[2] + (x - firstX);
				iY[2] = iFirstY[2] + (y - firstY);
				// 縛り y
				if (iY[2] > dH * 345 / 480 - iH[2])
					iY[2] = dH * 345 / 480 - iH[2];
			}
			// ＜＜＜＜＜ タッチ終了 ＞＞＞＞＞
			Stage29View.this.invalidate();
			break;

		case MotionEvent.ACTION_UP:
			for (int i = 0; i < NUMOFIMG; i++) {
				// Lifting the finger ends every drag, so the next ACTION_DOWN must hit an image
				// again.
				isDrug[i] = false;
			}
			if (isBtnPush) {
				// The clock is read at release time, and these fields also fill the goal dialog
				// text.
				cal = Calendar.getInstance();
				hour = cal.get(Calendar.HOUR_OF_DAY);
				minute = cal.get(Calendar.MINUTE);
				// minute <= 15 covers a whole quarter hour: in the Japanese locale 15:00–15:15
				// wins and 3:00–3:15 is the bonus; elsewhere 12:00–12:15 and 0:00–0:15. For
				// example, 15:16 in Japan leads to game over.
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					// goal
					if (hour == 15 && minute <= 15) {
						handlerGoal.sendEmptyMessageDelayed(0, delay_milisec);
					} else if (hour == 3 && minute <= 15) { // bonus
						addpoint.goal();
					} else {
						handlerOver.sendEmptyMessageDelayed(0, delay_milisec);
						mySoundPool29.play(gameoverSE, 1f, 1f, 0, 0, 1f);
					}
				} else {
					if (hour == 12 && minute <= 15) {
						handlerGoal.sendEmptyMessageDelayed(0, delay_milisec);
					} else if (hour == 0 && minute <= 15) { // bonus
						addpoint.goal();						
					} else {
						handlerOver.sendEmptyMessageDelayed(0, delay_milisec);
						mySoundPool29.play(gameoverSE, 1f, 1f, 0, 0, 1f);
					}
				}
				// Cleared on every release with a press, so onDraw raises the button again.
				isBtnPush = false;
			}

			// ＜＜＜＜＜ タッチ終了 ＞＞＞＞＞
			Stage29View.this.invalidate();
			break;
		}
		// Returning true for ACTION_DOWN keeps the MOVE and UP events of the same gesture coming
		// to this view.
		return true;
	}

	// ＜＜＜＜＜＜＜＜＜＜ ＢＧＭスタート ＞＞＞＞＞＞＞＞＞＞
	public void startSound() {
		myBGM.start();
	}

	// ＜＜＜＜＜＜＜＜＜＜ ＢＧＭストップ ＞＞＞＞＞＞＞＞＞＞
	public void stopSound() {
		// pause keeps the playback position, so startSound resumes from there.
		myBGM.pause();
	}

	public void releaseSound() {
		// After release the player cannot be started again, so this belongs at the end of the
		// view's life.
		myBGM.release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes both spec sizes as they are, whatever the measure mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
}
