/*
 * Runs a three-lane side-scrolling dodge game on a custom View. A Handler message loop fires every
 * 10 ms: it moves nine lane obstacles and two special objects leftward, scores the ones that leave
 * the screen, checks them against the player sprite, and invalidates so that onDraw repaints.
 * Player lane, score, hit points and obstacle x positions are public static fields, so they
 * outlive any one instance and are shared with outside code. When hit points reach zero the loop
 * stops rescheduling itself, respawns everything and records the high score, and onDraw then shows
 * a dialog whose button resets state and restarts the loop.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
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

public class StageX1View extends View {
	private Bitmap human, bmpN, bmpN2, bmpN3, bmpP, bmpG;
	private Paint paint, paintHP, paintScore;
	public static AddPoint addpoint;
	private static final long delay_milisec = 10L;
	/**
	 * Y1, Y2 and Y3 are lane tops at 20%, 40% and 60% of display height; positions are set only to
	 * these values here, so collision tests compare lanes with == rather than ranges.
	 */
	public static int dW, dH, Y1, Y2, Y3, score = 0, hiscore, hitPoint = 5;
	/**
	 * vX is the per-tick leftward step in pixels; hW and hH are the scaled player width and
	 * height; radius sizes the hit-point dots and the score text.
	 */
	private float hW = 0, hH = 0, vX, radius = 0;
	public static float imageX = 0, oppPX, oppGX;
	public static int imageY = 0;
	private int oppPY, oppGY;
	/**
	 * Entry i sits on lane i % 3 (set in the constructor) and pairs with oppX[i].
	 */
	private int oppY[] = new int[9];
	public static float[] oppX = new float[9];
	/**
	 * Field reused as the loop counter inside handleMessage.
	 */
	private int i = 0;
	private Handler handler;
	private Dialog gameoverDialog;
	private double random, randomvX;
	private boolean isGameover = false;
	private MediaPlayer myBGM;
	public static boolean isGoal = false;
	TextView gameoverTextView;


	/**
	 * 再生ファイルを表すMediaPlayerのインスタンスを再生
	 *
	 * @param context
	 */
	public StageX1View(Context context) {
		super(context);
		myBGM = MediaPlayer.create(getContext(), R.raw.gold14);
		// ミュージックを連続再生させる
		myBGM.setLooping(true);
		// ミュージックをスタートさせる
		myBGM.start();
	}

	/**
	 * The constructor used when the view is inflated from a layout builds the whole game: it reads
	 * the display size, derives all geometry from it, scales the bitmaps, builds the game-over
	 * dialog and posts the first tick.
	 */
	public StageX1View(Context context, AttributeSet attrs) {
		super(context, attrs);

		addpoint = new AddPoint(context, 91);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		// Integer division happens before the float store, e.g. dW = 1080 gives 18 pixels per
		// tick.
		vX = dW / 60;
		radius = dW * 18 / 800;

		Y1 = dH * 20 / 100;
		Y2 = dH * 40 / 100;
		Y3 = dH * 60 / 100;

		imageX = dW * 2 / 16;
		imageY = Y2;

		// 6-8: born from far
		oppX[0] = (float) (Math.random() * dW * 3 + dW);
		oppX[1] = (float) (Math.random() * dW * 3 + dW);
		oppX[2] = (float) (Math.random() * dW * 3 + dW);
		oppX[3] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
		oppX[4] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
		oppX[5] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
		oppX[6] = (float) (Math.random() * dW * 6 + (dW * 2));
		oppX[7] = (float) (Math.random() * dW * 6 + (dW * 2));
		oppX[8] = (float) (Math.random() * dW * 6 + (dW * 2));
		oppY[0] = Y1;
		oppY[1] = Y2;
		oppY[2] = Y3;
		oppY[3] = Y1;
		oppY[4] = Y2;
		oppY[5] = Y3;
		oppY[6] = Y1;
		oppY[7] = Y2;
		oppY[8] = Y3;

		// bmpP starts four to five screen widths off the right edge and bmpG five to fifteen, so
		// both appear later than the lane obstacles.
		oppPX = (float) (Math.random() * dW + (dW * 4));
		oppPY = Y2;

		oppGX = (float) (Math.random() * dW * 10 + (dW * 5));
		oppGY = Y2;

		paint = new Paint();

		Bitmap bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.denko);
		int bitmapTempWidth = bitmapTemp.getWidth();
		int bitmapTempHeight = bitmapTemp.getHeight();
		Matrix matrix = new Matrix();
		// Integer math before conversion: on a 1080x1920 display, hW = 67 and hH = 384.
		hW = dW * 1 / 16;
		hH = dH * 2 / 10;
		matrix.postScale(hW / bitmapTempWidth, hH / bitmapTempHeight);
		// denko
		human = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth, bitmapTempHeight, matrix, true);
		// oppn
		bmpN = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.oppn), 0, 0, bitmapTempWidth, bitmapTempHeight, matrix, true);
		// oppn2
		bmpN2 = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.oppn2), 0, 0, bitmapTempWidth, bitmapTempHeight, matrix, true);
		// oppn3
		bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.oppn3);
		// For bmpN, bmpN2 and bmpN3, the crop size and the scale matrix come from the player
		// image's dimensions, not from each source image.
		bmpN3 = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth, bitmapTempHeight, matrix, true);
		// oppp
		bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.nuclear);
		bitmapTempWidth = bitmapTemp.getWidth();
		bitmapTempHeight = bitmapTemp.getHeight();
		Matrix matrix1 = new Matrix();
		// bmpP and bmpG are scaled to hH by hH squares, which is why their hit windows below use
		// hH on the left side.
		matrix1.postScale(hH / bitmapTempWidth, hH / bitmapTempHeight);
		bmpP = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth, bitmapTempHeight, matrix1, true);
		// oppg
		bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.tepco);
		bitmapTempWidth = bitmapTemp.getWidth();
		bitmapTempHeight = bitmapTemp.getHeight();
		Matrix matrix2 = new Matrix();
		matrix2.postScale(hH / bitmapTempWidth, hH / bitmapTempHeight);
		bmpG = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTempWidth, bitmapTempHeight, matrix2,
				true);

		paintHP = new Paint();
		paintHP.setColor(Color.parseColor("#e71f19"));
		paintHP.setAntiAlias(true);
		paintScore = new Paint();
		paintScore.setColor(Color.parseColor("#ffffff"));
		paintScore.setAntiAlias(true);
		paintScore.setTextSize(radius * 14 / 10);

		gameoverDialog = new Dialog(getContext(), R.style.dialog_notitle);
		// Passing 0 as the flags with FLAG_DIM_BEHIND as the mask clears background dimming for
		// this dialog.
		gameoverDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		gameoverDialog.setContentView(R.layout.dialog_gameover_x);
		gameoverDialog.findViewById(R.id.gameover_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Obstacles were already respawned when the game ended, so restart only resets
				// lane, hit points, score and speed, then posts a new tick because the loop
				// stopped rescheduling itself.
				imageY = Y2;
				hitPoint = 5;
				score = 0;
				vX = dW / 60;
				isGameover = false;
				gameoverDialog.dismiss();
				invalidate();
				handler.sendEmptyMessageDelayed(0, delay_milisec);
			}
		});
		gameoverTextView = (TextView) gameoverDialog.findViewById(R.id.gameover_score);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Game over is latched at the start of a tick, so the tick that drops HP to zero
				// still finishes its moves and redraw; the next tick takes the else branch.
				if (hitPoint <= 0) {
					isGameover = true;
				}

				if (!isGameover) {
					for (i = 0; i < 9; i++) {
						// An obstacle reaching x <= 0 counts as dodged: it scores 100 and respawns
						// one to three and a half widths to the right.
						if (oppX[i] <= 0) {
							oppX[i] = (float) (Math.random() * dW * 5 / 2 + dW);
							score = score + 100;
						} else {
							oppX[i] -= vX;
						}
					}

					// oppP Processing
					if (oppPX <= -hH) {
						// bmpP must be fully off the left edge (it is hH wide) before it scores
						// 500; it then respawns in a random lane, each with about a one-third
						// chance.
						oppPX = (float) (Math.random() * dW * 3 + (dW * 2));
						score = score + 500;
						random = Math.random();
						if (random > 0.66) {
							oppPY = Y1;
						} else if (random > 0.33) {
							oppPY = Y2;
						} else {
							oppPY = Y3;
						}
					} else {
						// bmpP moves at twice the obstacle speed and bmpG at 1.2 times; bmpG
						// scores nothing for passing.
						oppPX -= vX * 2;
					}

					// oppG Processing
					if (oppGX <= 0) {
						oppGX = (float) (Math.random() * dW * 10 + (dW * 7));
						random = Math.random();
						if (random > 0.66) {
							oppGY = Y1;
						} else if (random > 0.33) {
							oppGY = Y2;
						} else {
							oppGY = Y3;
						}
					} else {
						oppGX -= vX * 12 / 10;
					}

					// An obstacle hits when its x is within three quarters of the player width on
					// either side of imageX in the same lane; e.g. imageX 135 and hW 67 give 84.75
					// < x < 185.25. Each hit costs 2 HP and respawns that obstacle.
					for (i = 0; i < 9; i++) {
						if (
								oppX[i] > (imageX - hW * 3 / 4) &&
										oppX[i] < (imageX + hW * 3 / 4) &&
										oppY[i] == imageY) {
							hitPoint = hitPoint - 2;
							oppX[i] = (float) (Math.random() * dW * 5 / 2 + dW);
						}
					}

					// The window for bmpP reaches two thirds of hH to the left because that sprite
					// is hH wide.
					if (
							oppPX > (imageX - hH * 4 / 6) &&
									oppPX < (imageX + hW * 2 / 4) &&
									oppPY == imageY) {
						hitPoint = hitPoint - 2;
						oppPX = (float) (Math.random() * dW * 3 + (dW * 2));
						random = Math.random();
						if (random > 0.66) {
							oppPY = Y1;
						} else if (random > 0.33) {
							oppPY = Y2;
						} else {
							oppPY = Y3;
						}
					}

					// Touching bmpG restores 3 HP with no upper limit and re-rolls vX from a band
					// chosen by score: below 5000 it picks dW/60, /55 or /50; at 20000 and above
					// it picks /40, /38 or /35.
					if (
							oppGX > (imageX - hH * 5 / 6) &&
									oppGX < (imageX + hW * 3 / 4) &&
									oppGY == imageY &&
									!isGameover) {
						hitPoint += 3;
						oppGX = (float) (Math.random() * dW * 10 + (dW * 7));
						if (score < 5000) {
							randomvX = Math.random();
							if (randomvX > 0.66) {
								vX = dW / 60;
							} else if (randomvX > 0.33) {
								vX = dW / 55;
							} else {
								vX = dW / 50;
							}
						} else if (score < 10000) {
							randomvX = Math.random();
							if (randomvX > 0.66) {
								vX = dW / 52;
							} else if (randomvX > 0.33) {
								vX = dW / 47;
							} else {
								vX = dW / 45;
							}
						} else if (score < 20000) {
							randomvX = Math.random();
							if (randomvX > 0.66) {
								vX = dW / 47;
							} else if (randomvX > 0.33) {
								vX = dW / 42;
							} else {
								vX = dW / 38;
							}
						} else {
							randomvX = Math.random();
							if (randomvX > 0.66) {
								vX = dW / 40;
							} else if (randomvX > 0.33) {
								vX = dW / 38;
							} else {
								vX = dW / 35;
							}
						}
					}

					// Rescheduling only in this branch is what stops the loop on game over until
					// the dialog button posts again.
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);

				} else {
					// On game over every object is respawned off-screen, so the board is empty
					// behind the dialog; bmpG uses its later range.
					oppX[0] = (float) (Math.random() * dW * 3 + dW);
					oppX[1] = (float) (Math.random() * dW * 3 + dW);
					oppX[2] = (float) (Math.random() * dW * 3 + dW);
					oppX[3] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
					oppX[4] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
					oppX[5] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
					oppX[6] = (float) (Math.random() * dW * 6 + (dW * 2));
					oppX[7] = (float) (Math.random() * dW * 6 + (dW * 2));
					oppX[8] = (float) (Math.random() * dW * 6 + (dW * 2));

					oppPX = (float) (Math.random() * dW + (dW * 4));
					oppGX = (float) (Math.random() * dW * 10 + (dW * 7));

					// A final score of 15000 or more calls addpoint.goal().
					if (score >= 15000) {
						addpoint.goal();
					}

					// hiscore is raised only at game over, so during play the displayed high score
					// can trail the current score.
					if (score > hiscore) {
						hiscore = score;
					}

					// No message is posted here, so the handler stays idle until a restart.
					invalidate();
				}
			}
		};

		handler.sendEmptyMessageDelayed(0, delay_milisec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the size from each spec regardless of its mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText("High Score: " + hiscore, (dW * 80 / 800), (dH * 6 / 100), paintScore);
		canvas.drawText("Score: " + score, (dW * 80 / 800), (dH * 65 / 1000) + radius * 14 / 10, paintScore);
		// Draws one red dot per remaining hit point, spaced 2 * radius apart starting at 332/800
		// of the width; HP gained above 5 simply draws more dots.
		for (int i = 0; i < hitPoint; i++) {
			canvas.drawCircle((dW * 332 / 800) + (radius * (i * 2 + 1)), radius + 10, radius * 8 / 10, paintHP);
		}
		canvas.drawBitmap(human, imageX, imageY, paint);
		canvas.drawBitmap(bmpN, oppX[0], oppY[0], paint);
		canvas.drawBitmap(bmpN2, oppX[1], oppY[1], paint);
		canvas.drawBitmap(bmpN3, oppX[2], oppY[2], paint);
		canvas.drawBitmap(bmpN3, oppX[3], oppY[3], paint);
		canvas.drawBitmap(bmpN, oppX[4], oppY[4], paint);
		canvas.drawBitmap(bmpN2, oppX[5], oppY[5], paint);
		canvas.drawBitmap(bmpN2, oppX[6], oppY[6], paint);
		canvas.drawBitmap(bmpN3, oppX[7], oppY[7], paint);
		canvas.drawBitmap(bmpN, oppX[8], oppY[8], paint);
		canvas.drawBitmap(bmpP, oppPX, oppPY, paint);
		canvas.drawBitmap(bmpG, oppGX, oppGY, paint);
		if (isGameover) {
			// hiscore was already updated before this redraw, so >= marks a new or equal record.
			if (score >= hiscore) {
				gameoverTextView.setTextColor(Color.RED);
				gameoverTextView.setText("High Score!!  " + score);
			} else {
				gameoverTextView.setTextColor(Color.parseColor("#515156"));
				gameoverTextView.setText("Score: " + score);
			}
			// show() is called on every redraw while isGameover is set.
			gameoverDialog.show();
		}

	}

	/**
	 * ctrlNum 1 moves up one lane and 2 moves down one lane; a move past the top or bottom lane is
	 * ignored, and any other value only redraws.
	 */
	public void moveHuman(int ctrlNum) {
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
		invalidate();
	}

	/**
	 * Respawns the lane obstacles and bmpP (but not bmpG) off-screen and costs one hit point; if
	 * HP falls to zero, the next tick detects game over.
	 */
	public void removeOpp() {
		oppX[0] = (float) (Math.random() * dW * 3 + dW);
		oppX[1] = (float) (Math.random() * dW * 3 + dW);
		oppX[2] = (float) (Math.random() * dW * 3 + dW);
		oppX[3] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
		oppX[4] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
		oppX[5] = (float) (Math.random() * dW * 3 + (dW * 3 / 2));
		oppX[6] = (float) (Math.random() * dW * 6 + (dW * 2));
		oppX[7] = (float) (Math.random() * dW * 6 + (dW * 2));
		oppX[8] = (float) (Math.random() * dW * 6 + (dW * 2));
		oppPX = (float) (Math.random() * dW * 4 + dW);
		hitPoint--;
	}

	public void startSound() {
		myBGM.start();
	}

	public void stopSound() {
		myBGM.pause();
	}

	public void releaseSound() {
		myBGM.release();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping pending what=0 messages ends the game loop once the view leaves its window.
		handler.removeMessages(0);
	}
}
