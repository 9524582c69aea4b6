/*
 * Runs one stage as a custom view. A Handler moves a mirrored human figure down with growing speed
 * and redraws every 12 ms, until the figure passes the bottom edge; that switches the view to a
 * game-over screen and plays a sound. Pressing on the figure starts a drag and kicks it upward,
 * and moving drags it sideways. Releasing after a swipe wider than 80% of the screen reports a
 * goal through addpoint once. On the game-over screen a Retry area restarts the fall, and ten taps
 * on the coffin open the clear dialog.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Stage9View extends View {

	private float imageX = 0;
	/**
	 * Top edge of the figure, kept as a double because the handler adds vY * t * 1.0 to it each
	 * tick; the fall ends once it reaches dH.
	 */
	private double imageY = 0;
	private float coffinX = 0;
	private float coffinY = 0;
	/**
	 * -1 means no drag; ACTION_DOWN on the figure sets it to 1 and ACTION_UP sets it back.
	 */
	private int isDrug = -1;
	private boolean isGameover = false;
	private boolean isTouch = false;
	/**
	 * Number of finished coffin taps on the game-over screen; onDraw turns the stage into a goal
	 * at 10.
	 */
	private int count = 0;
	private float x = 0;
	private float y = 0;
	/**
	 * Per tick imageY grows by vY * t and t then rises by one, so the speed grows linearly with
	 * the tick count.
	 */
	private float vY = 0;
	private int t = 0;
	private float startX , endX;
	/**
	 * Keeps addpoint.goal() to a single call for the life of this view.
	 */
	private boolean isAddPointGoal;

	private static final long delay_milisec = 12L;

	public static AddPoint addpoint;
	private Paint paint, paintRE, paintGAME, paintGameover;
	private Bitmap bitmap, human, bmpGameover, bmpGameoverCrack;
	private Dialog goalDialog;
	private Handler handler;
	private int dW, dH;
	private float hW, hH;
	/**
	 * Static, so it is shared by every instance; it starts at -1, and this class only ever sets it
	 * to 1.
	 */
	public static int isGoal = -1;
	
	// サウンドパラメータ
	private int gameoverSE;
	public static SoundPool mySoundPool;

	public Stage9View(Context context) {
		super(context);
	}

	public Stage9View(Context context, AttributeSet attrs) {
		super(context, attrs);

		// AddPointの初期化
		addpoint = new AddPoint(context, 9);
		// サウンドの設定
		// stage9
		mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		gameoverSE = mySoundPool.load(this.getContext(), R.raw.stage9_se, 1);

		// 画面サイズを取得
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		
		// Integer division: with dW = 800 this gives 425.
		imageX = (dW * 85) / 160;
		imageY = (dH * 1) / 10;
		// Worked fall: from dH/10 the figure must cover 0.9 * dH = 540 * vY, and after n ticks it
		// has covered n(n-1)/2 * vY, so it leaves the screen after 34 ticks (33 * 34 / 2 = 561),
		// about 0.4 s at 12 ms.
		vY = dH / 600f;
		coffinX = (dW * 95) / 800;
		coffinY = (dH * 97) / 480;
		paint = new Paint();
		paintGameover = new Paint();

		// 人型オブジェクトの読み込み
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.human_stage1);

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();
		hW = (dW * 14) / 160;
		hH = (dH * 14) / 100;
		// 縮小
		matrix.postScale(-hW / bitmapWidth, hH / bitmapHeight);
		// オブジェクト作成
		human = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

		// GAMEOVERの読み込み
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage9_gameover);

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		Matrix matrixGameover = new Matrix();
		float widthTemp = (dW * 650) / 800;
		float heightTemp = (dH * 286) / 480;
		// 縮小
		matrixGameover.postScale(widthTemp / bitmapWidth, heightTemp / bitmapHeight);
		// オブジェクト作成
		bmpGameover = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrixGameover, true);

		// GAMEOVERの(割れた)読み込み
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage9_gameover_crack);

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		Matrix matrixGameover1 = new Matrix();
		widthTemp = (dW * 715) / 800;
		heightTemp = (dH * 395) / 480;
		// 縮小
		matrixGameover1.postScale(widthTemp / bitmapWidth, heightTemp / bitmapHeight);
		// オブジェクト作成
		bmpGameoverCrack = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrixGameover1, true);

		
		paintGAME = new Paint();
		paintGAME.setColor(Color.BLACK);
		paintGAME.setTextSize((dH * 5) / 48);
		paintGAME.setAntiAlias(true);
			
		paintRE = new Paint();
		paintRE.setColor(Color.BLACK);
		paintRE.setTextSize((dH * 35) / 480);
		paintRE.setAntiAlias(true);
		
		// 目標画面の表示
		goalDialog = new Dialog(this.getContext(), R.style.dialog_notitle);
		// Clears FLAG_DIM_BEHIND so the view behind the dialog is not darkened.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);		
		// ゲームのクリアメッセージ
		TextView txt = (TextView)goalDialog.findViewById(R.id.goalTextView);
		txt.setText(R.string.stage9_clear);
		// MainMenuに戻る
		View goBackButton = goalDialog.findViewById(R.id.go_back);
		goBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalDialog.dismiss();
				Intent intent = new Intent(getContext(), TheBoxedLifeActivity.class);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			}
			
		});
		// 次の部屋へ
		View nextStageButton = goalDialog.findViewById(R.id.next_stage);
		nextStageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalDialog.dismiss();
				Intent intent = new Intent(getContext(), Stage10Activity.class);
				getContext().startActivity(intent);				
				((Activity) getContext()).finish();
			}
			
		});
		
		// handlerの処理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 指定された時間ごとに再描画
				if (imageY < dH) {
					imageY = imageY + vY * t * 1.0;
					t++;
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				} else if(imageY >= dH) {
					isGameover = true;
					invalidate();
					// se の再生
					mySoundPool.play(gameoverSE, 0.3f, 0.3f, 0, 0, 1);
				}
			}
		};

		// 最初
		handler.sendEmptyMessageDelayed(0, delay_milisec);
	}

	protected void onDraw(Canvas canvas) {
		if (!isGameover) {
			canvas.drawBitmap(human, imageX, (float) imageY, paint);
		} else {
			// The count is checked while drawing, so the goal appears on the redraw that the tenth
			// release triggers.
			if(count >= 10) {
				isGoal = 1;
			}
			
			// 目標画面の表示
			if(isGoal == 1) {
				goalDialog.show();
			}
			
			canvas.drawColor(Color.BLACK);
			if(isGoal == 1) {
				canvas.drawBitmap(bmpGameoverCrack, (dW * 425) / 8000, (dH * 0) / 4800, paintGameover);
			} else {
				canvas.drawBitmap(bmpGameover, coffinX, coffinY, paintGameover);
		
				canvas.drawText("GAME OVER", (dW * 270) / 800, (dH * 210) / 480, paintGAME);
				canvas.drawText("Retry", (dW * 370) / 800, (dH * 280) / 480, paintRE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		// タッチパネルを有効にする
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isDrug != -1) {
				// Only the horizontal position follows the finger, placing the left edge hW to its
				// left; the vertical position stays with the handler.
				imageX = x - hW;
			}
			break;
		
		case MotionEvent.ACTION_UP:
			if (isDrug != -1) {
				imageX = x - hW;
				isDrug = -1;
				endX = x;
				float disX = Math.abs(endX - startX); 
				// Example: with dW = 800 the press and the release must be more than 640 px apart
				// horizontally.
				if (disX > dW * 0.8f && !isAddPointGoal) {
					isAddPointGoal = true;
					addpoint.goal();
				}
			}
			
			if(isGameover) {
				// Gameover画面をRetryでスタート
				if (x > (dW * 340) / 800 && x < (dW * 510) / 800
						&& y > (dH * 220) / 480 && y < (dH * 330) / 480) {
					isGameover = false;
					imageX = (dW * 85) / 160;
					imageY = (dH * 1) / 10;
					// t = 0 restarts the fall from rest, and the new message restarts the loop
					// that stopped at game over.
					t = 0;
					handler.sendEmptyMessageDelayed(0, delay_milisec);
				}
				
				// GAME OVER画面の棺桶をクリックしようとしているかの判定
				if(isTouch) {
					// カウンターを加算
					count++;
					isTouch = false;
					// Moves the coffin back down by the same step the press moved it up.
					coffinY = coffinY + ((dH * 10) / 480);
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:
			// The hit box runs from one figure size before the bitmap to one after it, e.g. from
			// imageX - hW to imageX + 2 * hW.
			if (x > imageX - hW && x < imageX + hW * 2 && y > imageY - hH && y < imageY + hH * 2) {
				isDrug = 1;
				// A negative t moves the figure up first: over the next 18 ticks it rises vY * (18
				// + 17 + ... + 1) = 171 * vY, about 0.285 * dH, and then falls from rest at t = 0.
				t = -18;
				startX = x;
			}
			
			if (isGameover) {
				// touch if GAME OVER画面の棺桶をクリックしたか
				if (x > (dW * 95) / 800 && x < (dW * 250) / 800 && y > (dH * 150) / 480 && y < (dH * 350) / 480) {
					isTouch = true;
					coffinY = coffinY - ((dH * 10) / 480);
					invalidate();
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// これは必須
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
}
