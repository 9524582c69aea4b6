/*
 * Runs a lane-dodging game: the player's figure stays at a fixed x in one of three lanes while six
 * reporters, a police officer and an angel scroll in from the right. The two-argument constructor
 * sizes everything from the display, prepares mirrored or scaled bitmaps and two dialogs, and
 * starts a Handler loop that moves opponents and tests collisions every 30 ms. A hit or a fourth
 * hint stops the loop as game over, and reaching the angel stops it as a goal; onDraw then shows
 * the matching dialog. moveHuman and removeOpp change static fields the loop reads.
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
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 
 * ドローイングのくクラス
 * 
 */
public class Stage8View extends View {

	/**
	 * Only creates and starts the looping BGM; positions, bitmaps, dialogs and the game loop come
	 * from the two-argument constructor.
	 */
	public Stage8View(Context context) {
		super(context);
		// 各ステージのBGMの再生
		myBGM = MediaPlayer.create(getContext(), R.raw.gold14);
		myBGM.setLooping(true);
		myBGM.start();
	}

	/**
	 * Every coordinate is a fraction of the display size. For an 800x480 display: vX = 800/60 = 13
	 * (integer division), lanes Y1 = 96, Y2 = 192 and Y3 = 288, and the figure starts at imageX =
	 * 100 in the middle lane.
	 */
	public Stage8View(final Context context, AttributeSet attrs) {
		super(context, attrs);

		// Stored in a static field, which is how the activity's onStop reaches it through its own
		// view reference.
		addpoint = new AddPoint(context, 8);

		/* 端末のウィンドウマネージャのインスタンス取得 */
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		/* ディスプレイのインスタンス生成 */
		Display disp = wm.getDefaultDisplay();
		/* 画面サイズの取得 */
		dW = disp.getWidth();
		dH = disp.getHeight();

		vX = dW / 60;
		Y1 = dH * 20 / 100;
		Y2 = dH * 40 / 100;
		Y3 = dH * 60 / 100;

		/* ゲーム進行用の変数の初期化 */
		imageX = dW * 2 / 16;
		imageY = Y2;
		// Reporters 0 to 2 start in [dW, 4dW) and reporters 3 to 5 in [1.5dW, 4.5dW), each fixed
		// to one lane, so all begin off-screen to the right.
		oppX[0] = (float) (Math.random() * dW * 3 + dW);
		oppX[1] = (float) (Math.random() * dW * 3 + dW);
		oppX[2] = (float) (Math.random() * dW * 3 + dW);
		oppX[3] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
		oppX[4] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
		oppX[5] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
		oppY[0] = Y1;
		oppY[1] = Y2;
		oppY[2] = Y3;
		oppY[3] = Y1;
		oppY[4] = Y2;
		oppY[5] = Y3;
		// The police starts in [5dW, 6dW) and the angel in [10dW, 20dW), so both arrive later than
		// the reporters.
		oppPX = (float) (Math.random() * dW + dW * 5);
		oppPY = Y2;
		oppGX = (float) (Math.random() * dW * 10 + dW * 10);
		oppGY = Y2;

		double ran = Math.random();

		// Picks a police lane and an angel lane that always differ (top/middle, middle/bottom or
		// bottom/top), each with roughly equal odds; the angel keeps this lane for the whole game.
		if (ran > 0.66) {
			oppPY = Y1;
			oppGY = Y2;
		} else if (ran > 0.33) {
			oppPY = Y2;
			oppGY = Y3;
		} else {
			oppPY = Y3;
			oppGY = Y1;
		}

		paint = new Paint();

		// 主人公画像の準備
		Bitmap bitmapTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.human_stage1);
		int bitmapTempWidth = bitmapTemp.getWidth();
		int bitmapTempHeight = bitmapTemp.getHeight();
		Matrix matrix = new Matrix();
		// The figure is 1/16 of the width by 16% of the height, which is 50 x 76 on 800x480; the
		// negative x scale mirrors it horizontally.
		hW = dW * 1 / 16;
		hH = dH * 16 / 100;
		matrix.postScale((-hW) / (float) bitmapTempWidth, hH
				/ (float) bitmapTempHeight);
		human = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth,
				bitmapTempHeight, matrix, true);

		// 記者画像の準備
		bitmapTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.reporter);
		bitmapTempWidth = bitmapTemp.getWidth();
		bitmapTempHeight = bitmapTemp.getHeight();
		Matrix matrix1 = new Matrix();
		float reporterW = dW * 1 / 16;
		float reporterH = dH * 2 / 10;
		matrix1.postScale(reporterW / (float) bitmapTempWidth, reporterH
				/ (float) bitmapTempHeight);
		bmpN = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth,
				bitmapTempHeight, matrix1, true);

		// 警官画像の準備
		bitmapTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.police);
		bitmapTempWidth = bitmapTemp.getWidth();
		bitmapTempHeight = bitmapTemp.getHeight();
		Matrix matrix2 = new Matrix();
		// The police bitmap is dW*5/16 wide; the loop uses the same value as the point at which
		// the police has fully left the left edge.
		float policeW = dW * 5 / 16;
		float policeH = dH * 2 / 10;
		matrix2.postScale(policeW / bitmapTempWidth, policeH / bitmapTempHeight);
		bmpP = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth,
				bitmapTempHeight, matrix2, true);

		bitmapTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.angel);
		bitmapTempWidth = bitmapTemp.getWidth();
		bitmapTempHeight = bitmapTemp.getHeight();
		Matrix matrix3 = new Matrix();
		float angelW = dW * 2 / 16;
		float angelH = dH * 2 / 10;
		matrix3.postScale(angelW / bitmapTempWidth, angelH / bitmapTempHeight);
		bmpG = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth,
				bitmapTempHeight, matrix3, true);

		bitmapTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.goal_face);
		int bmpGoalWidth = bitmapTemp.getWidth();
		int bmpGoalHeight = bitmapTemp.getHeight();
		Matrix matrix21 = new Matrix();
		float bmpGoal2Width = dW * 188 / 800;
		float bmpGoal2Height = dH * 374 / 480;
		// The negative x scale mirrors the goal face as well.
		matrix21.postScale(-bmpGoal2Width / bmpGoalWidth, bmpGoal2Height
				/ bmpGoalHeight);
		bmpGoal = Bitmap.createBitmap(bitmapTemp, 0, 0, bmpGoalWidth,
				bmpGoalHeight, matrix21, true);

		// ゲームオーバーのダイアログのセットアップ
		gameoverDialog = new Dialog(getContext(), R.style.gameover_dialog_notitle);
		// Clearing FLAG_DIM_BEHIND keeps the stage visible behind the dialog.
		gameoverDialog.getWindow().setFlags(0,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		gameoverDialog.setContentView(R.layout.dialog_gameover);
		gameoverDialog.findViewById(R.id.gameover_dismiss).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Puts the figure back in the middle lane and restarts the loop, which
						// stopped posting itself when the game ended; the loop's game-over branch
						// has already respawned the opponents' x positions.
						imageY = Y2;
						isGameover = false;
						hintCount = 0; // ゲームオーバーになったらヒントの回数を０に戻す
						gameoverDialog.dismiss();
						invalidate();
						handler.sendEmptyMessageDelayed(0, delay_milisec);
					}
				});

		// ゴールのダイアログのセットアップ
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		goalDialog.getWindow().setFlags(0,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);
		TextView goalText = (TextView) goalDialog.findViewById(
				R.id.goalTextView);
		goalText.setText(R.string.stage8_clear);
		goalDialog.findViewById(R.id.go_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						goalDialog.dismiss();
						// Both buttons cast getContext() to Activity, so this view needs an
						// Activity context for them to finish the stage.
						getContext().startActivity(
								new Intent(getContext(),
										TheBoxedLifeActivity.class));
						((Activity) getContext()).finish();
					}
				});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						goalDialog.dismiss();
						getContext().startActivity(
								new Intent(getContext(), Stage9Activity.class));
						((Activity) getContext()).finish();
					}
				});

		// ペイントセットアップ
		paintWhite = new Paint();
		paintWhite.setStrokeWidth(5);
		paintWhite.setColor(Color.parseColor("#ffffff"));

		paintYellow = new Paint();
		paintYellow.setStrokeWidth(5);
		paintYellow.setColor(Color.parseColor("#eec400"));

		// ハンドラの生成
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The fourth call to removeOpp ends the game at the next tick.
				if (hintCount >= 4) {
					isGameover = true;
				}
				/* ゲームオーバーになったかどうかの判定 */
				if (!isGameover) {
					/* i=0でループの初期化 */
					i = 0;
					/* 画像座標移動を以下の処理でさせる */
					while (i < 6) {
						/* 記者の移動に関する判断 */
						if (oppX[i] <= 0)
							oppX[i] = (float) (Math.random() * dW * 2 + dW);
						else
							oppX[i] -= vX;
						// Reporters move left by vX each tick (13 px at 800 wide) and, once at or
						// past x = 0, respawn in [dW, 3dW) in the same lane.
						i++;
					}

					/* 警官の移動の方向に関する判断 */
					if (oppPX <= -(dW * 5 / 16)) {
						// 敵の移動場所をランダムで決める
						oppPX = (float) (Math.random() * dW * 3 + dW * 2);
						// The police counts as gone once x <= -dW*5/16, its bitmap width; it
						// respawns in [2dW, 5dW) in a newly drawn lane.
						random = Math.random();
						if (random > 0.66) {
							oppPY = Y1;
						} else if (random > 0.33) {
							oppPY = Y2;
						} else
							oppPY = Y3;
					} else {
						// The police moves at twice the reporters' speed.
						oppPX -= vX * 2;
					}
					// The angel moves at 1.2 times vX and wraps to [10dW, 20dW) at x <= 0, keeping
					// its lane.
					if (oppGX <= 0)
						oppGX = (float) (Math.random() * dW * 10 + dW * 10);
					else
						oppGX -= vX * 12 / 10;
					/*
					 * 以下の4の処理は、人物画像に対する敵の接触に関する処理です。 ぶつかったら、isGameover = trueとなります。
					 */
					/* i=0でループの初期化 */
					i = 0;
					/* 記者の位置に関する動作 */
					while (i < 6) {
						// A reporter hits when its x is within 3/4 of the figure's width of imageX
						// in the same lane. On 800 wide that is oppX in (62.5, 137.5). Lanes
						// compare by exact value because every y comes from Y1 to Y3.
						if (oppX[i] > (imageX - (hW * 3 / 4))
								&& oppX[i] < (imageX + (hW * 3 / 4))
								&& oppY[i] == imageY) {
							isGameover = true;
						}
						i++;
					}
					// The police hit window extends dW*45/160 to the left to cover its wider
					// bitmap: (-125, 137.5) on an 800-wide display.
					if (oppPX > (imageX - (dW * 45 / 160))
							&& oppPX < (imageX + (hW * 3 / 4))
							&& oppPY == imageY) {
						isGameover = true;
					}
					// addpoint.goal() fires when the police is in the same lane with x in (imageX
					// - 45dW/160, imageX - 15dW/160), which is (-125, 25) on 800 wide. Nothing in
					// this class clears isAddPointGoal, so it fires at most once per view.
					if (oppPX > (imageX - (dW * 45 / 160))
							&& oppPX < (imageX - (dW * 15 / 160))
							&& oppPY == imageY && !isAddPointGoal) {
						isAddPointGoal = true;
						addpoint.goal();
					}
					/* 敵とゴールに関する動作 */
					if (oppGX > (imageX - hW)
							&& oppGX < (imageX + (hW * 3 / 4))
							&& oppGY == imageY && !isGameover) {
						// Sets the static isGoal and returns without posting, which stops the
						// loop; the redraw then shows the goal dialog. The !isGameover test lets a
						// hit in the same tick take precedence.
						isGoal = true;
						invalidate();
						return;
					}
					/* 画面の再描画と,次呼び出しの指定 */
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				} else {
					/* x座標を、初期座標に戻す */
					oppX[0] = (float) (Math.random() * dW * 3 + dW);
					oppX[1] = (float) (Math.random() * dW * 3 + dW);
					oppX[2] = (float) (Math.random() * dW * 3 + dW);
					oppX[3] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
					oppX[4] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
					oppX[5] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
					oppPX = (float) (Math.random() * dW + dW * 5);
					oppGX = (float) (Math.random() * dW * 10 + dW * 10);
					// Only x positions are respawned here. Lane, imageY, hintCount and isGameover
					// are reset by the game-over dialog's button, and nothing is posted, so the
					// loop stays stopped.
					invalidate();
				}
			}
		};
		// Starts the loop; onDetachedFromWindow removes any pending ticks.
		handler.sendEmptyMessageDelayed(0, delay_milisec);
	}

	/**
	 * Draws the road, then the figure and every opponent at their current coordinates, then shows
	 * the dialog for the current state, with game over taking precedence over goal. Each tick's
	 * invalidate triggers it, so it runs about every 30 ms during play.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		/* 線の描画 */
		// 道路ライン上
		canvas.drawLine(0, Y1, dW, Y1, paintYellow);
		// 道路ライン間
		canvas.drawLine(dW * 1 / 15, Y2, dW * 1 / 15 + dW * 1 / 5, Y2,
				paintWhite);
		// Each dashed lane divider has three dashes of length dW/5, starting at dW/15, dW/15 +
		// dW/3 and dW/15 + 2dW/3.
		canvas.drawLine(dW * 1 / 15 + dW * 1 / 3, Y2, dW * 1 / 15 + dW * 1 / 3
				+ dW * 1 / 5, Y2, paintWhite);
		canvas.drawLine(dW * 1 / 15 + dW * 2 / 3, Y2, dW * 1 / 15 + dW * 2 / 3
				+ dW * 1 / 5, Y2, paintWhite);
		canvas.drawLine(dW * 1 / 15, Y3, dW * 1 / 15 + dW * 1 / 5, Y3,
				paintWhite);
		canvas.drawLine(dW * 1 / 15 + dW * 1 / 3, Y3, dW * 1 / 15 + dW * 1 / 3
				+ dW * 1 / 5, Y3, paintWhite);
		canvas.drawLine(dW * 1 / 15 + dW * 2 / 3, Y3, dW * 1 / 15 + dW * 2 / 3
				+ dW * 1 / 5, Y3, paintWhite);
		// 道路ライン下

		canvas.drawLine(0, Y3 + dH * 20 / 100, dW, Y3 + dH * 20 / 100,
				paintYellow);

		/* 画像の描画 */

		canvas.drawBitmap(human, imageX, imageY + dH * 2 / 100, paint);

		// Opponents are drawn at their lane y as is, while the figure is drawn dH*2/100 lower.
		for (int i = 0; i < 6; i++) {
			canvas.drawBitmap(bmpN, oppX[i], oppY[i], paint);
		}
		canvas.drawBitmap(bmpP, oppPX, oppPY, paint);

		canvas.drawBitmap(bmpG, oppGX, oppGY, paint);

		// show() is called again on every redraw while the state holds.
		if (isGameover)
			// ゲームオーバーのダイアログ表示
			gameoverDialog.show();
		if (isGoal && !isGameover) {
			// クリアのダイアログ表示
			goalDialog.show();
			// ゴールの顔画像表示
			canvas.drawBitmap(
					bmpGoal,
					dW * 612 / 800,
					dH * 65 / 480,
					paint);
		}
	}

	/* 人物画像を制御ボタンの入力に反応して動かすためのメソッド */
	public void moveHuman(int ctrlNum) {
		// 1 moves up one lane and 2 down one lane, stopping at Y1 and Y3; any other value leaves
		// imageY unchanged. Example: from Y2, a 1 gives Y1, and a second 1 stays at Y1.
		switch (ctrlNum) {
		case 1:
			if (imageY == Y2) {
				imageY = Y1;
			} else if (imageY == Y3) {
				imageY = Y2;
			}
			break;

		case 2:
			if (imageY == Y1) {
				imageY = Y2;
			} else if (imageY == Y2) {
				imageY = Y3;
			}
			break;
		default:
			break;
		}

		// imageY is static, so every instance sees the move, but only this view is redrawn.
		invalidate();
	}

	/* 記者と警官を画面外に戻し、ヒントの回数を数えるメソッド */
	public void removeOpp() {
		// Respawns the reporters as at start and the police in [2dW, 5dW), leaving lanes and the
		// angel unchanged; each call counts as one hint toward the limit of 4.
		oppX[0] = (float) (Math.random() * dW * 3 + dW);
		oppX[1] = (float) (Math.random() * dW * 3 + dW);
		oppX[2] = (float) (Math.random() * dW * 3 + dW);
		oppX[3] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
		oppX[4] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
		oppX[5] = (float) (Math.random() * dW * 3 + dW * 3 / 2);
		oppPX = (float) (Math.random() * dW * 3 + dW * 2);
		hintCount++;
	}

	/* BGMを再生させる */
	public void startSound() {
		myBGM.start();
	}

	/* BGMを停止させる */
	public void stopSound() {
		myBGM.pause();
	}

	/* BGMを解放させる */
	public void releaseSound() {
		myBGM.release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, whatever the measure mode, so wrap_content fills
		// the available space.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending ticks so the loop stops once the view leaves the window.
		handler.removeMessages(0);
	}

	/* メンバー変数 */

	// ペイント用の変数
	private Paint paint;
	private Paint paintWhite;
	private Paint paintYellow;

	// 用意するBitmap系
	private Bitmap bmpN;
	private Bitmap bmpP;
	private Bitmap bmpG;
	private Bitmap bmpGoal;
	private Bitmap human;

	// 変数系
	private int oppPY;
	private int oppGY;
	public static int Y1;
	public static int Y2;
	public static int Y3;
	/**
	 * These coordinates, along with the lanes, screen size, hintCount, isGoal and addpoint, are
	 * static, so every Stage8View and the activity share them.
	 */
	public static float oppPX = 0;
	public static float oppGX = 0;
	public static int imageY = 0;
	public static float imageX = 0;

	/**
	 * Tick period of the game loop, in milliseconds.
	 */
	private static final long delay_milisec = 30;

	public static int dW = 0;
	public static int dH = 0;

	// ヒントを使った回数を記録する変数
	public static int hintCount = 0;

	/**
	 * Reporter speed in pixels per tick; the police moves at 2x and the angel at 1.2x.
	 */
	private float vX;

	/**
	 * Loop index shared by the handler's two while loops.
	 */
	private int i = 0;

	private float hW = 0;
	private float hH = 0;

	/**
	 * Each index matches oppY, which fixes reporters 0 and 3 to Y1, 1 and 4 to Y2, and 2 and 5 to
	 * Y3.
	 */
	public static float[] oppX = new float[6];
	private int[] oppY = new int[6];

	/* ゲームオーバーの成否を判定する変数 */
	private boolean isGameover;

	public static boolean isGoal;
	/**
	 * Keeps addpoint.goal() to a single call.
	 */
	private boolean isAddPointGoal;

	private double random;

	private Handler handler;

	private MediaPlayer myBGM;

	public static AddPoint addpoint;

	private Dialog gameoverDialog;
	private Dialog goalDialog;
}
