/*
 * Runs one sliding-block puzzle stage on a 6-by-6 board where twelve pieces, each drawn from the
 * shared comment bitmaps by its shape code, can be dragged only along their own axis. On
 * touch-down the pressed piece is found by a hit test, and its travel bounds are worked out from
 * where the other pieces rest. On move the piece follows the finger within those bounds, and on
 * release it snaps to the nearest grid line. Dragging piece 11 past the right edge clears the
 * stage, and which goal dialog appears depends on whether piece 1 or 3 was pushed off the board
 * first.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Stage18View extends View{
	private MediaPlayer myBGM;// 背景音楽用のMediaPlayer

	/**
	 * Static, so every instance shares it; once true it blocks further goal dialogs and the
	 * snapping on release.
	 */
	public static boolean isGoal = false;
	/**
	 * Travel bounds of the dragged piece, filled on touch-down by the getLimit methods and read on
	 * every move; release resets only the vertical pair.
	 */
	private float limitTop, limitBottom;
	private float limitLeft, limitRight;
	/**
	 * Finger and piece positions at touch-down; a move places the piece at its start plus the
	 * finger's offset from firstX/firstY.
	 */
	private float firstX, firstY;
	private float t_imgX, t_imgY;
	/**
	 * Top-left pixel of each piece; at rest these equal exact gridX/gridY entries, which the ==
	 * tests in the limit methods rely on.
	 */
	private float imgX[] = new float[12];
	private float imgY[] = new float[12];
	private float x, y;
	private int imgGX[] = new int[12];
	private int imgGY[] = new int[12];
	/**
	 * Chooses each piece's bitmap and also its size and axis: 0 and 1 are two cells tall, 4 is
	 * three tall, 2, 3 and 7 are two wide, 5 and 6 are three wide.
	 */
	private int shape[] = new int[12];
	private boolean isTouch[] = new boolean[12];
	/**
	 * Set only for pieces 1 and 3 once dragged past the left line, and never cleared here; it
	 * turns off clamping and snapping for that piece and drops it from other pieces' limits.
	 */
	private boolean isFault[] = new boolean[12];
	// 各グリッドに駒が置いてあるかどうか
	private boolean isGrid[][] = new boolean[6][6];

	/**
	 * Indexed by shape code; all eight entries must be loaded before the first onDraw.
	 */
	public static Bitmap comment[] = new Bitmap[8];
	public static Bitmap bitmap;
	public static AddPoint addpoint;
	private Dialog goalDialog;
	private Dialog goalDialog2;
	private float gridX[] = new float[7];// グリッドの位置xを記録
	private float gridY[] = new float[7];// グリッドの位置yを記録
	/**
	 * Size of one cell in pixels, equal to the spacing of gridX and gridY; dW 800 gives gW 70.
	 */
	private float gW, gH;
	/**
	 * Size of the default display, not of this view.
	 */
	private int dW, dH;

	private Paint paint;

	public Stage18View(Context context) {
		super(context);
		// Only this constructor creates and starts the looping music.
		myBGM = MediaPlayer.create(getContext(), R.raw.gold07);
		myBGM.setLooping(true);
		myBGM.start();
	}

	public Stage18View(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets up the board from the display size, places the pieces and builds both goal dialogs.
		addpoint = new AddPoint(context, 18);
		// ディスプレイサイズを取得
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();

		// Scaled from an 800x480 design in int arithmetic before widening, so fractions drop: dW
		// 1024 gives 71680/800 = 89, not 89.6.
		gW = dW * 70 / 800;
		gH = dH * 65 / 480;

		// gridX[0..5] are the columns a piece can start in and snap to, and gridX[6] is the
		// board's right edge; with dW 800, gridX[0] is 190.
		gridX[0] = dW * 190 / 800;
		gridX[1] = dW * 260 / 800;
		gridX[2] = dW * 330 / 800;
		gridX[3] = dW * 400 / 800;
		gridX[4] = dW * 470 / 800;
		gridX[5] = dW * 540 / 800;
		gridX[6] = dW * 610 / 800;

		gridY[0] = dH * 5 / 480;
		gridY[1] = dH * 70 / 480;
		gridY[2] = dH * 135 / 480;
		gridY[3] = dH * 200 / 480;
		gridY[4] = dH * 265 / 480;
		gridY[5] = dH * 330 / 480;
		gridY[6] = dH * 395 / 480;

		shape[0] = 0;
		shape[1] = 0;
		shape[2] = 2;
		shape[3] = 4;
		shape[4] = 6;
		shape[5] = 3;
		shape[6] = 1;
		shape[7] = 3;
		shape[8] = 3;
		shape[9] = 1;
		shape[10] = 5;
		shape[11] = 7;

		// グリッドの位置の座標をグリッドの位置で記録
		imgGX[0] = 5;
		imgGY[0] = 0;
		imgX[0] = gridX[5];
		imgY[0] = gridY[0];
		// Each piece also marks the cells it covers; piece 0 is two tall at column 5, row 0, so
		// cells (5,0) and (5,1).
		isGrid[5][0] = true;
		isGrid[5][1] = true;
		imgGX[1] = 5;
		imgGY[1] = 2;
		imgX[1] = gridX[5];
		imgY[1] = gridY[2];
		isGrid[5][2] = true;
		isGrid[5][3] = true;
		imgGX[2] = 3;
		imgGY[2] = 1;
		imgX[2] = gridX[3];
		imgY[2] = gridY[1];
		isGrid[3][1] = true;
		isGrid[4][1] = true;
		imgGX[3] = 4;
		imgGY[3] = 2;
		imgX[3] = gridX[4];
		imgY[3] = gridY[2];
		isGrid[4][2] = true;
		isGrid[4][3] = true;
		isGrid[4][4] = true;
		imgGX[4] = 3;
		imgGY[4] = 5;
		imgX[4] = gridX[3];
		imgY[4] = gridY[5];
		isGrid[3][5] = true;
		isGrid[4][5] = true;
		isGrid[5][5] = true;
		imgGX[5] = 2;
		imgGY[5] = 3;
		imgX[5] = gridX[2];
		imgY[5] = gridY[3];
		isGrid[2][3] = true;
		isGrid[3][3] = true;
		imgGX[6] = 2;
		imgGY[6] = 4;
		imgX[6] = gridX[2];
		imgY[6] = gridY[4];
		isGrid[2][4] = true;
		isGrid[2][5] = true;
		imgGX[7] = 0;
		imgGY[7] = 4;
		imgX[7] = gridX[0];
		imgY[7] = gridY[4];
		isGrid[0][4] = true;
		isGrid[1][4] = true;
		imgGX[8] = 0;
		imgGY[8] = 3;
		imgX[8] = gridX[0];
		imgY[8] = gridY[3];
		isGrid[0][3] = true;
		isGrid[1][3] = true;
		imgGX[9] = 0;
		imgGY[9] = 1;
		imgX[9] = gridX[0];
		imgY[9] = gridY[1];
		isGrid[0][1] = true;
		isGrid[0][2] = true;
		imgGX[10] = 0;
		imgGY[10] = 0;
		imgX[10] = gridX[0];
		imgY[10] = gridY[0];
		isGrid[0][0] = true;
		isGrid[1][0] = true;
		isGrid[2][0] = true;
		// Piece 11 sits in row 2 and is the piece that must leave the board on the right.
		imgGX[11] = 1;
		imgGY[11] = 2;
		imgX[11] = gridX[1];
		imgY[11] = gridY[2];
		isGrid[1][2] = true;
		isGrid[2][2] = true;

		paint = new Paint();
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		// Clearing the dim flag keeps the board undimmed behind the dialog.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);
		((TextView)goalDialog.findViewById(R.id.goalTextView)).setText(R.string.stage18_clear);
		// The cast requires this view's context to be an Activity, which is finished after the
		// menu activity starts.
		goalDialog.findViewById(R.id.go_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goalDialog.dismiss();
				Intent intent = new Intent(getContext(), TheBoxedLifeActivity.class);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			}
		});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goalDialog.dismiss();
				Intent intent = new Intent(getContext(), Stage19Activity.class);
				intent.putExtra("stage", 0);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			}
		});
		// Same layout and buttons with the alternate clear text, shown when piece 1 or 3 was
		// removed; no point is awarded on this path.
		goalDialog2 = new Dialog(getContext(), R.style.dialog_notitle);
		goalDialog2.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog2.setContentView(R.layout.dialog_goal);
		((TextView)goalDialog2.findViewById(R.id.goalTextView)).setText(R.string.stage18_clear2);
		goalDialog2.findViewById(R.id.go_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goalDialog2.dismiss();
				Intent intent = new Intent(getContext(), TheBoxedLifeActivity.class);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			}
		});
		goalDialog2.findViewById(R.id.next_stage).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goalDialog2.dismiss();
				Intent intent = new Intent(getContext(), Stage19Activity.class);
				intent.putExtra("stage", 0);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, ignoring the spec modes.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	protected void onDraw(Canvas canvas) {
		// Pieces are drawn in index order, so a later piece covers an earlier one where they
		// overlap.
		for (int i = 0; i < 12; i++) {
			canvas.drawBitmap(comment[shape[i]], imgX[i], imgY[i], paint);
		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		int i;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = x;
			firstY = y;
			// Bounding-box tests use strict comparisons, so a touch exactly on a piece edge misses
			// it.
			for (i = 0; i < 12; i++) {
				switch (shape[i]) {
				// 縦2マスの駒
				case 0:
				case 1:
					if (imgX[i] < x && x < imgX[i] + gW && imgY[i] < y
							&& y < imgY[i] + gH * 2) {
						isTouch[i] = true;
						// Only the pair of bounds for the piece's axis is refreshed; the other
						// pair keeps its previous value.
						limitTop = getLimitTop(i);
						limitBottom = getLimitBottom(i);
					}
					break;
				// 横2マスの駒
				case 2:
				case 3:
				case 7:
					if (imgX[i] < x && x < imgX[i] + gW * 2 && imgY[i] < y
							&& y < imgY[i] + gH) {
						isTouch[i] = true;
						limitLeft = getLimitLeft(i);
						limitRight = getLimitRight(i);
					}
					break;
				// 縦3マスの駒
				case 4:
					if (imgX[i] < x && x < imgX[i] + gW && imgY[i] < y
							&& y < imgY[i] + gH * 3) {
						isTouch[i] = true;
						limitTop = getLimitTop(i);
						limitBottom = getLimitBottom(i);
					}
					break;
				// 横3マスの駒
				case 5:
				case 6:
					if (imgX[i] < x && x < imgX[i] + gW * 3 && imgY[i] < y
							&& y < imgY[i] + gH) {
						isTouch[i] = true;
						limitLeft = getLimitLeft(i);
						limitRight = getLimitRight(i);
					}
					break;
				default:
					break;
				}
				// If two boxes were hit, the later piece's start position is the one kept.
				if (isTouch[i] == true) {
					t_imgX = imgX[i];
					t_imgY = imgY[i];
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (i = 0; i < 12; i++) {
				if (isTouch[i] == true) {
					switch (shape[i]) {
					case 0:
					case 1:
					case 4:
						imgY[i] = t_imgY + y - firstY;
						// 駒1と駒3は左へずらすと盤の外へ出せる
						if (i == 1 || i == 3) {
							// With dW 800 the line is x 120, left of gridX[0] at 190; past it the
							// piece also follows sideways and stays unclamped afterwards.
							if (t_imgX + x - firstX < (dW * 120 / 800)) {
								imgX[i] = t_imgX + x - firstX;
								isFault[i] = true;
							}
						}

						if (isFault[i] != true) {
							if (imgY[i] <= limitTop) {
								imgY[i] = limitTop;
							}
							if (imgY[i] >= limitBottom) {
								imgY[i] = limitBottom;
							}
						}
						break;
					// 横向きの駒
					case 2:
					case 3:
					case 5:
					case 6:
					case 7:
						imgX[i] = t_imgX + x - firstX;

						if (imgX[i] <= limitLeft) {
							imgX[i] = limitLeft;
						}
						if (imgX[i] >= limitRight) {
							imgX[i] = limitRight;
						}
						break;
					default:
						break;
					}
				}
			}

			// With dW 800 the goal line is 680, beyond gridX[6] at 610, reachable only because
			// piece 11's right limit can be dW.
			if (imgX[11] > (dW * 680 / 800) && isGoal != true) {
				isGoal = true;
				if (isFault[1] || isFault[3]) {
					goalDialog2.show();
				} else {
					goalDialog.show();
					addpoint.goal();
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// タッチ終了時にグリッドに合わせる
			if (isGoal != true) {
				for (i = 0; i < 12; i++) {
					if (isTouch[i] == true && isFault[i] != true) {

						// Scans gridX[0..5] for the nearest column; with dW 800, imgX 255 is 65
						// from 190 and 5 from 260, so 260 is taken and 330, 75 away, does not
						// replace it.
						float dx = Math.abs(imgX[i] - gridX[0]);
						float minx = gridX[0];
						for (int j = 1; j < 6; j++) {
							if (dx > Math.abs(imgX[i] - gridX[j])) {
								dx = Math.abs(imgX[i]) - gridX[j];
								minx = gridX[j];
							}
						}
						float dy = Math.abs(imgY[i] - gridY[0]);
						float miny = gridY[0];
						for (int j = 1; j < 6; j++) {
							if (dy > Math.abs(imgY[i] - gridY[j])) {
								dy = Math.abs(imgY[i]) - gridY[j];
								miny = gridY[j];
							}
						}
						imgX[i] = minx;
						imgY[i] = miny;
					}
				}
			}

			// Vertical bounds return to the full range gridY[0]..gridY[4]; horizontal bounds are
			// left as they were.
			firstX = 0;
			firstY = 0;
			t_imgX = 0;
			t_imgY = 0;
			limitTop = gridY[0];
			limitBottom = gridY[4];
			for (i = 0; i < 12; i++) {
				isTouch[i] = false;
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Returns the highest row a vertical piece can start in by testing, per piece index, whether
	 * particular horizontal pieces cover its column above it; later tests override earlier ones,
	 * so the lowest blocker wins. Piece 0 is in column 5, and piece 10, three wide in row 0,
	 * covers that column when it starts at gridX[3] or further right, so imgX[10] > gridX[2] gives
	 * row 1. Unlisted pieces get gridY[0].
	 */
	private float getLimitTop(int imgnum) {
		float limit = gridY[0];
		switch (imgnum) {
		case 0:
			if (imgX[10] > gridX[2]) {
				limit = gridY[1];
			}
			if (imgX[2] > gridX[3]) {
				limit = gridY[2];
			}
			if (imgX[11] > gridX[3] && imgY[imgnum] >= gridY[3]) {
				limit = gridY[3];
			}
			if (imgX[5] > gridX[3] && imgY[imgnum] >= gridY[4]) {
				limit = gridY[4];
			}
			break;
		case 3:
			if (imgX[10] >= gridX[2]) {
				limit = gridY[1];
			}
			if (imgX[2] >= gridX[3]) {
				limit = gridY[2];
			}
			if (imgX[11] >= gridX[3]) {
				limit = gridY[3];
			}
			break;
		case 1:
			// Piece 1 shares column 5 with piece 0 and rises only to piece 0's bottom edge, two
			// cells below its top.
			limit = imgY[0] + gH * 2;
			if (imgX[11] > gridX[3]) {
				limit = gridY[3];
			}
			if (imgX[5] > gridX[3]) {
				limit = gridY[4];
			}
			break;
		case 6:
			if (imgX[10] < gridX[3]) {
				limit = gridY[1];
			}
			if (imgX[2] == gridX[2] || imgX[2] == gridX[1]) {
				limit = gridY[2];
			}
			if (imgX[11] == gridX[2] || imgX[11] == gridX[1]) {
				limit = gridY[3];
			}
			if ((imgX[5] == gridX[2] || imgX[5] == gridX[1])
					&& imgY[6] == gridY[4]) {
				limit = gridY[4];
			}
			if ((imgX[8] == gridX[2] || imgX[8] == gridX[1])
					&& imgY[6] == gridY[4]) {
				limit = gridY[4];
			}
			break;
		case 9:
			if (imgX[10] == gridX[0]) {
				limit = gridY[1];
			}
			if (imgX[2] == gridX[0]) {
				limit = gridY[2];
			}
			if (imgX[11] == gridX[0]) {
				limit = gridY[3];
			}
			if (imgX[8] == gridX[0] && imgY[imgnum] == gridY[4]) {
				limit = gridY[4];
			}
			break;
		}
		return limit;
	}

	/**
	 * Returns the lowest row start for a vertical piece, testing horizontal pieces below it in its
	 * column in the same override order; the default gridY[4] fits a two-cell piece in six rows.
	 */
	private float getLimitBottom(int imgnum) {
		float limit = gridY[4];
		switch (imgnum) {
		case 0:
			// Piece 0 stops on top of piece 1 unless piece 1 has been pushed off the board.
			if (isFault[1] != true) {
				limit = imgY[1] - gH * 2;
			}
			if (imgX[4] > gridX[2] && limit > gridY[3]) {
				limit = gridY[3];
			}
			if (imgX[7] > gridX[3] && limit > gridY[2]) {
				limit = gridY[2];
			}
			if (imgX[5] > gridX[3] && imgY[imgnum] <= gridY[1]
					&& limit > gridY[1]) {
				limit = gridY[1];
			}
			if (imgX[11] > gridX[3] && imgY[imgnum] <= gridY[0]) {
				limit = gridY[0];
			}
			break;
		case 3:
			// Piece 3 is three cells tall, so its lowest start is row 3.
			limit = gridY[3];
			if (imgX[4] >= gridX[2]) {
				limit = gridY[2];
			}
			if (imgX[7] >= gridX[3]) {
				limit = gridY[1];
			}
			if (imgX[5] >= gridX[3]) {
				limit = gridY[0];
			}
			break;
		case 1:
			if (imgX[4] > gridX[2]) {
				limit = gridY[3];
			}
			break;
		case 6:
			if (imgX[4] < gridX[3]) {
				limit = gridY[3];
			}
			if (imgX[7] == gridX[1] || imgX[7] == gridX[2]) {
				limit = gridY[2];
			}
			if ((imgX[5] == gridX[2] || imgX[5] == gridX[1])
					&& imgY[6] <= gridY[1]) {
				limit = gridY[1];
			}
			if ((imgX[8] == gridX[2] || imgX[8] == gridX[1])
					&& imgY[6] <= gridY[1]) {
				limit = gridY[1];
			}
			if ((imgX[11] == gridX[2] || imgX[11] == gridX[1])
					&& imgY[6] == gridY[0]) {
				limit = gridY[0];
			}
			break;
		case 9:
			if (imgX[4] == gridX[0]) {
				limit = gridY[3];
			}
			if (imgX[7] == gridX[0]) {
				limit = gridY[2];
			}
			if (imgX[8] == gridX[0] && imgY[imgnum] <= gridY[1]) {
				limit = gridY[1];
			}
			if (imgX[11] == gridX[0] && imgY[imgnum] == gridY[0]) {
				limit = gridY[0];
			}
			break;
		}
		return limit;
	}

	/**
	 * Returns the leftmost column start for a horizontal piece from where pieces 9 and 6, in
	 * columns 0 and 2, sit against its row; piece 2 in row 1 is blocked by piece 9 when piece 9
	 * starts above row 2, giving gridX[1].
	 */
	private float getLimitLeft(int imgnum) {
		float limit = gridX[0];
		switch (imgnum) {
		case 2:
			if (imgY[9] < gridY[2]) {
				limit = gridX[1];
			}
			// The gridX[3] bound applies only when the piece is already right of column 2, so a
			// piece left of the blocker keeps the wider bound.
			if (imgY[6] < gridY[2] && imgX[2] >= gridX[3]) {
				limit = gridX[3];
			}
			break;
		case 4:
			if (imgY[9] >= gridY[4]) {
				limit = gridX[1];
			}
			if (imgY[6] >= gridY[4]) {
				limit = gridX[3];
			}
			break;
		case 5:
			// Piece 5 shares row 3 with piece 8 and slides left only to piece 8's right edge.
			limit = imgX[8] + gW * 2;
			if ((imgY[6] == gridY[2] || imgY[6] == gridY[3])) {
				limit = gridX[3];
			}
			break;
		case 7:
			if (imgY[9] >= gridY[3]) {
				limit = gridX[1];
			}
			if (imgY[6] >= gridY[3] && imgX[imgnum] >= gridX[3]) {
				limit = gridX[3];
			}
			break;
		case 8:
			if ((imgY[9] == gridY[2] || imgY[9] == gridY[3])) {
				limit = gridX[1];
			}
			break;
		case 10:
			if (imgY[9] == gridY[0]) {
				limit = gridX[1];
			}
			if (imgY[6] == gridY[0]) {
				limit = gridX[3];
			}
			break;
		case 11:
			if (imgY[9] == gridY[1] || imgY[9] == gridY[2]) {
				limit = gridX[1];
			}
			if ((imgY[6] == gridY[1] || imgY[6] == gridY[2])
					&& imgX[imgnum] >= gridX[3]) {
				limit = gridX[3];
			}
			break;
		}
		return limit;
	}

	/**
	 * Returns the rightmost column start from where pieces 0, 1 and 3 in columns 5 and 4 sit, plus
	 * piece 6 for a piece still in column 0; pieces 1 and 3 stop blocking once pushed off. The
	 * default gridX[4] fits a two-cell piece.
	 */
	private float getLimitRight(int imgnum) {
		float limit = gridX[4];
		switch (imgnum) {
		case 2:
			if (imgY[0] < gridY[2]) {
				limit = gridX[3];
			}
			if (isFault[3] != true && imgY[3] < gridY[2]) {
				limit = gridX[2];
			}
			if (imgY[6] < gridY[2] && imgX[2] == gridX[0]) {
				limit = gridX[0];
			}
			break;
		case 4:
			// Piece 4 is three cells wide, so its rightmost start is column 3.
			limit = gridX[3];
			if (isFault[1] != true && imgY[1] >= gridY[4]) {
				limit = gridX[2];
			}
			if (imgY[0] >= gridY[4]) {
				limit = gridX[2];
			}
			if (isFault[3] != true && imgY[3] >= gridY[3]) {
				limit = gridX[1];
			}
			break;
		case 5:
			if ((imgY[0] == gridY[2] || imgY[0] == gridY[3])) {
				limit = gridX[3];
			}
			if (isFault[1] != true
					&& (imgY[1] == gridY[2] || imgY[1] == gridY[3])) {
				limit = gridX[3];
			}
			if (isFault[3] != true
					&& (imgY[3] == gridY[1] || imgY[3] == gridY[2] || imgY[3] == gridY[3])) {
				limit = gridX[2];
			}
			break;
		case 7:
			if (isFault[1] != true && imgY[1] >= gridY[3]) {
				limit = gridX[3];
			}
			if (imgY[0] >= gridY[3]) {
				limit = gridX[3];
			}
			if (isFault[3] != true && imgY[3] >= gridY[2]) {
				limit = gridX[2];
			}
			if (imgY[6] >= gridY[3] && imgX[imgnum] == gridX[0]) {
				limit = gridX[0];
			}
			break;
		case 8:
			limit = imgX[5] - gW * 2;
			if ((imgY[6] == gridY[2] || imgY[6] == gridY[3])) {
				limit = gridX[0];
			}
			break;
		case 10:
			limit = gridX[3];
			if (imgY[0] == gridY[0]) {
				limit = gridX[2];
			}
			if (isFault[3] != true && imgY[3] == gridY[0]) {
				limit = gridX[1];
			}
			break;
		case 11:
			// With no blocker in row 2 the bound is the screen width, letting piece 11 slide off
			// the board to the goal line.
			limit = dW;
			if (imgY[0] == gridY[1] || imgY[0] == gridY[2]) {
				limit = gridX[3];
			}
			if (isFault[1] != true && imgY[1] == gridY[2]) {
				limit = gridX[3];
			}
			if (isFault[3] != true && imgY[3] < gridY[3]) {
				limit = gridX[2];
			}
			if ((imgY[6] == gridY[1] || imgY[6] == gridY[2])
					&& imgX[imgnum] == gridX[0]) {
				limit = gridX[0];
			}
			break;

		}
		return limit;

	}

	/**
	 * Resumes the player made by the one-argument constructor.
	 */
	public void startSound() {
		myBGM.start();
	}

	public void stopSound() {
		myBGM.pause();
	}

	/**
	 * Frees the player; it must not be started or paused after this.
	 */
	public void releaseSound() {
		myBGM.release();
	}
}
