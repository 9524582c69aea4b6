/*
 * Draws stage 4 as a draggable map made of the map bitmap, a fixed figure, a goal label and a
 * column of digits, all sized as fractions of the display. A touch on one region of the map starts
 * a drag, and each move re-anchors the map under the finger. When the finger reaches the figure,
 * the static isGoal becomes 1 and a dialog offers the title or stage 5. Stage4Activity reads and
 * resets isGoal and frees the static bmpMap and addpoint. The one-argument constructor only sets
 * up the looping music, and all drawing state comes from the two-argument one.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Stage4View extends View {

	// タッチ位置のx・y
	private float x;
	private float y;

	// 男の画像の位置
	private float imageX = 0;
	private float imageY = 0;

	// 最初は-1
	// マップをドラッグしていると１
	private int isDrag = -1;

	// ゴールしたら１
	public static int isGoal = -1;

	// 画面の幅と高さ
	private int displayWidth;
	private int displayHeight;

	// 男
	private Bitmap human;
	private Bitmap bitmap;

	// 画像の幅
	private float humanWidth;
	private float humanHeight;

	private Paint paint;

	// マップの場所
	private float mapX = 0;
	private float mapY = 0;

	/**
	 * Static so Stage4Activity can recycle it in onDestroy. On an 800×480 display it is 1400 by
	 * 960 pixels, which is 1.75 times the width and twice the height.
	 */
	public static Bitmap bmpMap;
	private Paint paintMap;

	private float dW;
	private float dH;

	public static AddPoint addpoint;

	private MediaPlayer myBGM;

	private Paint paintGoalText;
	private Bitmap bmpGoalText;
	private Bitmap bmpGoal;

	// point描画用
	private Paint paintPW;
	private Path pathPW;

	/**
	 * This is the constructor Stage4Activity uses. It creates the looping music and starts it at
	 * once, but decodes no bitmap and makes no paint.
	 */
	public Stage4View(Context context) {
		super(context);
		myBGM = MediaPlayer.create(getContext(), R.raw.gold04);
		myBGM.setLooping(true);

		myBGM.start();
	}

	/**
	 * Android calls this two-argument form when it inflates the view from XML.
	 */
	public Stage4View(Context context, AttributeSet attrs) {
		super(context, attrs);

		addpoint = new AddPoint(context, 4);

		// 表示領域の設定
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		// The display size is read once, so every position below is fixed at construction. On
		// 800×480 the int arithmetic puts the figure at (375, 288) and the map at (-25, -480), one
		// screen height above the view.
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		dW = displayWidth;
		dH = displayHeight;

		// 男を初期位置に置く
		imageX = displayWidth * 75 / 160;
		imageY = displayHeight * 120 / 200;

		// マップの初期位置
		mapX = -displayWidth * 5 / 160;
		mapY = -displayHeight;

		paint = new Paint();
		// 男の初期設定
		int bitmapWidth;
		int bitmapHeight;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.human_stage1);

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		// 反転
		Matrix matrix02 = new Matrix();
		// On 800×480 the figure is 70 by 67 pixels: 480*14/100 is 67.2, but the int division
		// truncates it before the float assignment.
		humanWidth = (displayWidth * 14 / 160);
		humanHeight = (displayHeight * 14 / 100);
		// A negative x factor flips the image and resizes it in one pass.
		matrix02.postScale(-(humanWidth / bitmapWidth), humanHeight
				/ bitmapHeight);

		human = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix02, true);

		paintMap = new Paint();

		// マップの初期設定
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage4_bg);

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		// 拡大縮小
		Matrix matrixMap = new Matrix();
		float newMapWidth = (displayWidth * 1400 / 800);
		float newMapHeight = (displayHeight * 960 / 480);
		matrixMap.postScale(newMapWidth / bitmapWidth, newMapHeight
				/ bitmapHeight);

		bmpMap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixMap, true);

		// ゴールのテキスト初期設定
		////////////////////////////
		paintGoalText = new Paint();

		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.goal);

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		Matrix matrixGoalText = new Matrix();
		float GoalTextWidth = (displayWidth * 128 / 800);
		float GoalTextHeight = (displayHeight * 58 / 480);
		matrixGoalText.postScale(GoalTextWidth / bitmapWidth, GoalTextHeight
				/ bitmapHeight);

		bmpGoalText = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
				bitmapHeight, matrixGoalText, true);
		///////////////////////////

		// 右端のpoint描画設定
		//////////////////////////////////
		paintPW = new Paint();
		paintPW.setTextSize(dH * 0.08F);
		paintPW.setColor(Color.WHITE);

		pathPW = new Path();
		pathPW.setLastPoint(dW * 155 / 160, 0);
		pathPW.lineTo(dW * 155 / 160, dH);
		//////////////////////////////////
	}

	/**
	 * The digits are drawn first, so the map drawn next covers any of them it overlaps, and the
	 * figure and goal label go on top of the map.
	 */
	protected void onDraw(Canvas canvas) {

		// point描画
		// ///////////////////////////////////////////////////////////////////////
		canvas.drawText("6", dW * 0.92F, dH * 0.1F, paintPW);
		canvas.drawText("3", dW * 0.92F, dH * 0.2F, paintPW);
		canvas.drawText("7", dW * 0.92F, dH * 0.3F, paintPW);
		canvas.drawText("3", dW * 0.92F, dH * 0.4F, paintPW);
		// /////////////////////////////////////////////////////////////////////

		// マップの描画
		canvas.drawBitmap(bmpMap, mapX, mapY, paintMap);

		// 男の描画
		canvas.drawBitmap(human, imageX, imageY, paint);

		// ゴールの文字を描画 (ドラッグしてないとき・ドラッグしてもゴールしてないとき)
		if (isDrag != 1) {
			if (isGoal != 1) {
				// The label is offset from the map's corner (685, 535 on 800×480), so it moves
				// with the map and is hidden while a drag is in progress.
				canvas.drawBitmap(bmpGoalText, mapX + dW * 685 / 800, mapY + dH
						* 535 / 480, paintGoalText);
			}
		}

		// ゴールしたときはゴール時の顔を描画
		if (isGoal == 1) {
			// ゴール時の画面
			int bmpWidth;
			int bmpHeight;

			bmpGoal = BitmapFactory.decodeResource(getResources(),
					R.drawable.goal_face);

			bmpWidth = bmpGoal.getWidth();
			bmpHeight = bmpGoal.getHeight();

			Matrix matrix2 = new Matrix();
			// Scaled to 188/800 of the width and 374/480 of the height, then drawn at the left
			// edge, 65/480 of the height down.
			float bmpGoalWidth = (displayWidth * 188 / 800);
			float bmpGoalHeight = (displayHeight * 374 / 480);
			matrix2.postScale(bmpGoalWidth / bmpWidth, bmpGoalHeight
					/ bmpHeight);

			Bitmap bmpGoal2 = Bitmap.createBitmap(bmpGoal, 0, 0, bmpWidth,
					bmpHeight, matrix2, true);

			canvas.drawBitmap(bmpGoal2, 0, displayHeight * 65 / 480, paint);
		}

	}

	/**
	 * Returning true for every action keeps this view receiving the MOVE and UP events that follow
	 * a DOWN, which the drag depends on.
	 */
	public boolean onTouchEvent(final MotionEvent event) {

		// タッチ位置の取得
		x = event.getX();
		y = event.getY();

		switch (event.getAction()) {

		// On 800×480 with the map at its start, the grab region is x 625–800 and y 0–144. A DOWN
		// there starts a drag, while a DOWN on the figure calls addpoint.goal() instead.
		case MotionEvent.ACTION_DOWN:

			// マップをタッチ
			if (x > (mapX + dW * 13 / 16) && x < (mapX + dW * 165 / 160)
					&& y > (mapY + dH) && y < (mapY + dH * 130 / 100)) {
				isDrag = 1;

				// 男をタッチ
			} else if (x > imageX && x < (imageX + humanWidth)
					&& y > imageY && y < (imageY + humanHeight)) {

				addpoint.goal();
			}

			break;

		// While dragging, the map is placed so the finger sits at (15/16 of the width, 115/100 of
		// the height) inside it. On 800×480, a finger at (400, 300) puts the map at (-350, -252).
		case MotionEvent.ACTION_MOVE:
			// ドラッグされているとき
			if (isDrag != -1) {

				// マップを指の位置に移動
				mapX = (x - dW * 15 / 16);
				mapY = (y - dH * 115 / 100);

				// 指が男の位置に来たらゴールとする。
				if (x > imageX && x < (imageX + humanWidth)
						&& y > imageY && y < (imageY + humanHeight * 2)) {

					// The goal box is as wide as the figure but twice as tall: x 375–445 and y
					// 288–422 on 800×480. Clearing isDrag ends the drag, so later moves leave the
					// map where it is.
					isDrag = -1;
					isGoal = 1;

					// ゴール画面
					final Dialog goalDialog;
					goalDialog = new Dialog(getContext(),
							R.style.dialog_notitle);
					// A value of 0 with FLAG_NOT_FOCUSABLE as the mask clears that flag, so the
					// dialog window can take focus.
					goalDialog.getWindow()
							.setFlags(
									0,
									WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					goalDialog.setContentView(R.layout.dialog_goal);
					final TextView goalText = (TextView) goalDialog
							.findViewById(R.id.goalTextView);
					goalText.setText(R.string.stage4_clear);

					goalDialog.findViewById(R.id.go_back).setOnClickListener(
							// Titleへ戻る
							new OnClickListener() {
								public void onClick(View v) {
									goalDialog.dismiss();
									getContext()
											.startActivity(
													new Intent(getContext(),
															TheBoxedLifeActivity.class));
								}
							});

					goalDialog.findViewById(R.id.next_stage)
							.setOnClickListener(
									// 次のステージへ
									new OnClickListener() {
										public void onClick(View v) {
											goalDialog.dismiss();
											getContext()
													.startActivity(
															new Intent(
																	getContext(),
																	Stage5Activity.class));
										}
									});

					goalDialog.show();

					invalidate();
				}

				invalidate();
			}

			break;

		// UP applies the last finger position and ends the drag without checking for a goal.
		case MotionEvent.ACTION_UP:
			// ドラッグされているとき
			if (isDrag != -1) {

				// マップを指の位置に移動
				mapX = (x - dW * 15 / 16);
				mapY = (y - dH * 115 / 100);

				isDrag = -1;

				invalidate();
			}
			break;
		}

		return true;
	}

	public void startSound() {
		myBGM.start();
	}

	/**
	 * pause rather than stop, so a later start carries on the loop from the same point.
	 */
	public void stopSound() {
		myBGM.pause();
	}

	/**
	 * Once released, the player cannot be started or paused again.
	 */
	public void releaseSound() {
		myBGM.release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size from each spec whatever its mode, so the view fills all the space its
		// parent offers.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

}
