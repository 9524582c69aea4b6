/*
 * Runs the third stage as a side-scroller: the human stays at a fixed x while eleven rounded
 * platforms, all placed relative to rectX, scroll beneath it. onTouchEvent turns presses on the
 * three on-screen buttons into flags and starts self-repeating Handler chains. handlerR and
 * handlerL shift rectX every 10 ms, and handlerC moves imageY through a jump; each calls
 * invalidate. onDraw then recomputes every platform edge from rectX, draws the scene, and decides
 * game over, the goal or the X1 goal from imageX and imageY, so game logic advances only when a
 * redraw happens. Dialogs raised there reset the course or start another activity.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * ステージ3のゲーム画面のView。
 */
public class Stage3View extends View {

	/**
	 * Static, so each construction of the two-argument constructor replaces it with a stage-3
	 * instance; onDraw calls its goal() at most once per view, guarded by isAdd.
	 */
	public static AddPoint addpoint;
	/**
	 * Public static flags set by onDraw and not reset anywhere in this class, so a value set once
	 * stays for later instances; isGoal uses -1 for not reached and 1 for reached.
	 */
	public static boolean	isGoalX1			= false;
	public static int		isGoal				= -1;

	/**
	 * Milliseconds between scroll ticks, and before the first jump tick; later jump ticks use 2
	 * ms.
	 */
	private static final long		delay_milisec = 10;
	
	private SharedPreferences		pref;
	private SharedPreferences.Editor	editor;
	/**
	 * Looping background music, assigned only in the one-argument constructor and used by the
	 * three sound methods at the end.
	 */
	private MediaPlayer				myBGM;
	private int						displayWidth;
	private int						displayHeight;
	
	/**
	 * Pixels the course shifts per scroll tick; integer division first, so a 800-wide display
	 * gives 20.
	 */
	private float					vX;
	/**
	 * Horizontal offset of the whole course; at 0 the human stands on platform 1, lower values
	 * slide the course left and higher values slide it right.
	 */
	private float					rectX;
	private float					rectYtop;
	private float					rectYbottom;
	
	private double					ctrlLeftX;
	private double					ctrlRightX;
	private double					ctrlCenterX;
	private Paint					paint;
	private Bitmap					bitmap;
	private float					humanWidth;
	private float					humanHeight;
	private Bitmap					human;
	/**
	 * imageX never changes after construction, so only platform movement changes what lies under
	 * the human; imageY_prev keeps the previous height so the jump can derive velocity as a
	 * difference.
	 */
	private float					imageX				= 0;
	private float					imageY				= 0;
	private float					imageY_prev			= 0;
	private float					imageY_temp			= 0;
	/**
	 * A quarter of the human's width; the collision checks mostly use qH*4, which equals the full
	 * width.
	 */
	private float					qH;
	
	private Paint					paintCtrlRight;
	private Bitmap					bitmapCtrlRight;
	private Paint					paintCtrlCenter;
	private Bitmap					bitmapCtrlCenter;
	private Paint					paintCtrlLeft;
	private Bitmap					bitmapCtrlLeft;
	
	/**
	 * Each platform gets a pair: the "a" paint is a wide translucent white stroke drawn first as a
	 * halo, the plain paint is the narrower coloured outline drawn over it.
	 */
	private Paint					paint_r0;
	private Paint					paint_r0a;
	private Paint					paint_r1;
	private Paint					paint_r1a;
	private Paint					paint_r2;
	private Paint					paint_r2a;
	private Paint					paint_r3;
	private Paint					paint_r3a;
	private Paint					paint_r4;
	private Paint					paint_r4a;
	private Paint					paint_r5;
	private Paint					paint_r5a;
	private Paint					paint_r6;
	private Paint					paint_r6a;
	private Paint					paint_r7;
	private Paint					paint_r7a;
	private Paint					paint_r8;
	private Paint					paint_r8a;
	private Paint					paint_r9;
	private Paint					paint_r9a;
	private Paint					paint_r10;
	private Paint					paint_r10a;
	
	/**
	 * Left and right edges of platforms 0 to 10, recomputed from rectX at the start of every
	 * onDraw.
	 */
	private float					rect0L;
	private float					rect0R;
	private float					rect1L;
	private float					rect1R;
	private float					rect2L;
	private float					rect2R;
	private float					rect3L;
	private float					rect3R;
	private float					rect4L;
	private float					rect4R;
	private float					rect5L;
	private float					rect5R;
	private float					rect6L;
	private float					rect6R;
	private float					rect7L;
	private float					rect7R;
	private float					rect8L;
	private float					rect8R;
	private float					rect9L;
	private float					rect9R;
	private float					rect10L;
	private float					rect10R;
	
	/**
	 * 1 while that button is pressed and -1 otherwise; onDraw uses it only to dim the button.
	 */
	private int						isDragR				= -1;
	private int						isDragL				= -1;
	private int						isDragC				= -1;
	/**
	 * Set the first time the game over lands in the platform 3–4 window so goal() is not called
	 * again.
	 */
	private boolean					isAdd;
	private boolean					isGameover			= false;
	private Handler					handlerR;
	private Handler					handlerL;
	private Handler					handlerC;
	private boolean					isMoveR				= false;
	private boolean					isMoveL				= false;
	private boolean					isMoveC				= false;
	/**
	 * Tick budget for a scroll button: counts down while held (to 0) and back up after release, so
	 * the glide length depends on how long the button was held.
	 */
	private final int				MOVECOUNT_X_INT		= 20;
	private int						moveCountX_R		= MOVECOUNT_X_INT;
	private int						moveCountX_L		= MOVECOUNT_X_INT;
	
	/**
	 * Initial upward kick of a jump in pixels; forceY doubles as a state flag, 20 meaning "not
	 * jumping yet" and -2 meaning "in the air".
	 */
	private final int				FORCEY_INT			= 20;
	private int						forceY				= FORCEY_INT;
	
	private Dialog					gameoverDialog;
	
	private Dialog					goalDialog;
	private Dialog					goalDialogX1;
	/**
	 * Mirrored goal face drawn over the scene once a goal is reached.
	 */
	private Bitmap					bmpGoal2;
	
	/**
	 * コンストラクタ。BGMの再生のみを開始する。
	 * 
	 * @param context
	 */
	public Stage3View(Context context) {
		super(context);
		
		// This constructor only starts the music; bitmaps, paints, handlers and dialogs are
		// created only by the two-argument constructor.
		myBGM = MediaPlayer.create(getContext(), R.raw.gold17);
		myBGM.setLooping(true);
		myBGM.start();
	}
	
	/**
	 * コンストラクタ。xmlからのアクティビティ生成時に呼ばれる。
	 * 
	 * @param context
	 * @param attrs
	 */
	public Stage3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		addpoint = new AddPoint(context, 3);
		
		// SharedPreferences
		pref = context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit(); // Editorオブジェクトを取得する。
		
		// WindowManagerクラスからDisplayクラスを取得する
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		
		// Sizes are read once here and never refreshed; every layout value below is an integer
		// fraction of them.
		displayWidth = disp.getWidth();// 端末の横幅画素数を取得
		displayHeight = disp.getHeight(); // 端末の縦幅画素数を取得
		
		vX = displayWidth / 40;
		// imageX is 30/160 of the width, inside platform 1 at rectX 0 (it spans -160/160 to
		// 95/160); imageY at 40% plus the human height of 20% puts the feet on rectYtop at 60%.
		imageX = displayWidth * 3 / 16;
		imageY = displayHeight * 40 / 100;
		imageY_prev = imageY;
		
		rectYtop = displayHeight * 60 / 100;
		rectYbottom = displayHeight * 70 / 100;
		
		// Buttons start at 80/160, 110/160 and 135/160 of the width; with widths 25/160, 20/160
		// and 25/160 they end at 105, 130 and 160, so their touch boxes never overlap.
		ctrlRightX = displayWidth * 135 / 160;
		ctrlCenterX = displayWidth * 110 / 160;
		ctrlLeftX = displayWidth * 80 / 160;
		
		// 人の画像の初期描画設定
		paint = new Paint();
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.human_stage3);
		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();
		final Matrix matrix = new Matrix();

		humanWidth = displayWidth / 8;
		humanHeight = displayHeight / 5;
		// Scales the source image to exactly humanWidth by humanHeight regardless of its pixel
		// size.
		matrix.postScale(humanWidth / bitmapWidth, humanHeight / bitmapHeight);
		human = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		qH = humanWidth / 4;
		
		// コントローラ画像の初期描画設定
		paintCtrlRight = new Paint();
		Bitmap bitmap_temp = BitmapFactory.decodeResource(getResources(), R.drawable.control_button_red_right);
		final int bitmapCtrlRightWidth = bitmap_temp.getWidth();
		final int bitmapCtrlRightHeight = bitmap_temp.getHeight();
		final Matrix matrixCtrlRight = new Matrix();

		final float resizeRightWidth = displayWidth * 5 / 32;
		final float resizeRightHeight = displayHeight * 2 / 10;
		matrixCtrlRight.postScale(resizeRightWidth / bitmapCtrlRightWidth, resizeRightHeight / bitmapCtrlRightHeight);
		bitmapCtrlRight = Bitmap.createBitmap(bitmap_temp, 0, 0, bitmapCtrlRightWidth, bitmapCtrlRightHeight, matrixCtrlRight, true);
	
		paintCtrlCenter = new Paint();
		bitmap_temp = BitmapFactory.decodeResource(getResources(), R.drawable.control_button_red_center);
		final int bitmapCtrlCenterWidth = bitmap_temp.getWidth();
		final int bitmapCtrlCenterHeight = bitmap_temp.getHeight();
		final Matrix matrixCtrlCenter = new Matrix();

		final float resizeCenterWidth = displayWidth * 2 / 16;
		final float resizeCenterHeight = displayHeight * 2 / 10;
		matrixCtrlCenter.postScale(resizeCenterWidth / bitmapCtrlCenterWidth, resizeCenterHeight / bitmapCtrlCenterHeight);
		bitmapCtrlCenter = Bitmap.createBitmap(bitmap_temp, 0, 0, bitmapCtrlCenterWidth, bitmapCtrlCenterHeight, matrixCtrlCenter, true);
	
		paintCtrlLeft = new Paint();
		bitmap_temp = BitmapFactory.decodeResource(getResources(), R.drawable.control_button_red_left);
		final int bitmapCtrlLeftWidth = bitmap_temp.getWidth();
		final int bitmapCtrlLeftHeight = bitmap_temp.getHeight();
		final Matrix matrixCtrlLeft = new Matrix();

		final float resizeLeftWidth = displayWidth * 5 / 32;
		final float resizeLeftHeight = displayHeight * 2 / 10;
		matrixCtrlLeft.postScale(resizeLeftWidth / bitmapCtrlLeftWidth, resizeLeftHeight / bitmapCtrlLeftHeight);
		bitmapCtrlLeft = Bitmap.createBitmap(bitmap_temp, 0, 0, bitmapCtrlLeftWidth, bitmapCtrlLeftHeight, matrixCtrlLeft, true);

		bitmap_temp = BitmapFactory.decodeResource(getResources(), R.drawable.goal_face);
		final int bmpGoalWidth = bitmap_temp.getWidth();
		final int bmpGoalHeight = bitmap_temp.getHeight();
		final Matrix matrix2 = new Matrix();

		final float bmpGoal2Width = displayWidth * 188 / 800;
		final float bmpGoal2Height = displayHeight * 374 /480;
		// 横方向に反転して拡縮
		matrix2.postScale(-bmpGoal2Width / bmpGoalWidth, bmpGoal2Height / bmpGoalHeight);
		bmpGoal2 = Bitmap.createBitmap(bitmap_temp, 0, 0, bmpGoalWidth, bmpGoalHeight, matrix2, true);

		// Platforms 0 and 10 are filled white, unlike the outlined ones between them.
		paint_r0 = new Paint();
		paint_r0.setStyle(Style.FILL_AND_STROKE);
		paint_r0.setStrokeWidth(4f);
		paint_r0.setColor(Color.parseColor("#ffffff")); // 白
		paint_r0a = new Paint();
		paint_r0a.setStyle(Style.STROKE);
		paint_r0a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r0a.setColor(Color.parseColor("#ffffff")); // 白
		paint_r0a.setAlpha(140);
		
		paint_r1 = new Paint();
		paint_r1.setStyle(Style.STROKE);
		paint_r1.setStrokeWidth(4f);
		paint_r1.setColor(Color.parseColor("#ffff00")); // 黄
		paint_r1a = new Paint();
		paint_r1a.setStyle(Style.STROKE);
		paint_r1a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r1a.setColor(Color.parseColor("#ffffff"));
		paint_r1a.setAlpha(140);
		
		paint_r2 = new Paint();
		paint_r2.setStyle(Style.STROKE);
		paint_r2.setStrokeWidth(4f);
		paint_r2.setColor(Color.parseColor("#ffff00")); // 黄
		paint_r2a = new Paint();
		paint_r2a.setStyle(Style.STROKE);
		paint_r2a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r2a.setColor(Color.parseColor("#ffffff"));
		paint_r2a.setAlpha(140);
		
		paint_r3 = new Paint();
		paint_r3.setStyle(Style.STROKE);
		paint_r3.setStrokeWidth(4f);
		paint_r3.setColor(Color.parseColor("#ff00ff")); // 紫
		paint_r3a = new Paint();
		paint_r3a.setStyle(Style.STROKE);
		paint_r3a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r3a.setColor(Color.parseColor("#ffffff"));
		paint_r3a.setAlpha(140);

		paint_r4 = new Paint();
		paint_r4.setStyle(Style.STROKE);
		paint_r4.setStrokeWidth(4f);
		paint_r4.setColor(Color.parseColor("#00ffff")); // 水
		paint_r4a = new Paint();
		paint_r4a.setStyle(Style.STROKE);
		paint_r4a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r4a.setColor(Color.parseColor("#ffffff"));
		paint_r4a.setAlpha(140);
		
		paint_r5 = new Paint();
		paint_r5.setStyle(Style.STROKE);
		paint_r5.setStrokeWidth(4f);
		paint_r5.setColor(Color.parseColor("#00ff00")); // 緑
		paint_r5a = new Paint();
		paint_r5a.setStyle(Style.STROKE);
		paint_r5a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r5a.setColor(Color.parseColor("#ffffff"));
		paint_r5a.setAlpha(140);

		paint_r6 = new Paint();
		paint_r6.setStyle(Style.STROKE);
		paint_r6.setStrokeWidth(4f);
		paint_r6.setColor(Color.parseColor("#ffff00")); // 黄
		paint_r6a = new Paint();
		paint_r6a.setStyle(Style.STROKE);
		paint_r6a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r6a.setColor(Color.parseColor("#ffffff"));
		paint_r6a.setAlpha(140);
		
		paint_r7 = new Paint();
		paint_r7.setStyle(Style.STROKE);
		paint_r7.setStrokeWidth(4f);
		paint_r7.setColor(Color.parseColor("#00ffff")); // 水
		paint_r7a = new Paint();
		paint_r7a.setStyle(Style.STROKE);
		paint_r7a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r7a.setColor(Color.parseColor("#ffffff"));
		paint_r7a.setAlpha(140);

		paint_r8 = new Paint();
		paint_r8.setStyle(Style.STROKE);
		paint_r8.setStrokeWidth(4f);
		paint_r8.setColor(Color.parseColor("#ff00ff")); // 紫
		paint_r8a = new Paint();
		paint_r8a.setStyle(Style.STROKE);
		paint_r8a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r8a.setColor(Color.parseColor("#ffffff"));
		paint_r8a.setAlpha(140);
		
		paint_r9 = new Paint();
		paint_r9.setStyle(Style.STROKE);
		paint_r9.setStrokeWidth(4f);
		paint_r9.setColor(Color.parseColor("#00ffff")); // 水
		paint_r9a = new Paint();
		paint_r9a.setStyle(Style.STROKE);
		paint_r9a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r9a.setColor(Color.parseColor("#ffffff"));
		paint_r9a.setAlpha(140);
		
		paint_r10 = new Paint();
		paint_r10.setStyle(Style.FILL_AND_STROKE);
		paint_r10.setStrokeWidth(4f);
		paint_r10.setColor(Color.parseColor("#ffffff")); // 白
		paint_r10a = new Paint();
		paint_r10a.setStyle(Style.STROKE);
		paint_r10a.setStrokeWidth(8f);// ピクセルでの指定
		paint_r10a.setColor(Color.parseColor("#ffffff")); // 白
		paint_r10a.setAlpha(140);
		
		// 右ボタン：足場を左へ流す(離した後は減速)
		handlerR = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isMoveR) {
					if (moveCountX_R > 0) {
						rectX = rectX - vX;
						moveCountX_R = moveCountX_R - 1;
					} else if (moveCountX_R == 0) {
						rectX = rectX - vX;
					}
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				} else if (!isMoveR && moveCountX_R < MOVECOUNT_X_INT) {
					rectX = rectX - (vX - moveCountX_R * vX / ((float) MOVECOUNT_X_INT));
					moveCountX_R = moveCountX_R + 1;
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				}
			}
		};
		
		// 左ボタン：足場を右へ流す(離した後は減速)
		handlerL = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isMoveL) {
					if (moveCountX_L > 0) {
						rectX = rectX + vX;
						moveCountX_L = moveCountX_L - 1;
					} else if (moveCountX_L == 0) {
						rectX = rectX + vX;
					}
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				} else if (!isMoveL && moveCountX_L < MOVECOUNT_X_INT) {
					rectX = rectX + (vX - moveCountX_L * vX / ((float) MOVECOUNT_X_INT));
					moveCountX_L = moveCountX_L + 1;
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				}
			}
		};
		
		// 中央ボタン：ジャンプ処理
		handlerC = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isMoveC) {
					if (forceY == FORCEY_INT) {
						imageY_temp = imageY;
						// First step: imageY_prev equals imageY here, so the human rises by
						// exactly forceY before gravity takes over.
						imageY = imageY - ((imageY_prev - imageY) + forceY);
						imageY_prev = imageY_temp;
						forceY = -2;
						invalidate();
						sendEmptyMessageDelayed(0, 2);
					} else if (forceY == -2) {
						// Ground is the integer 40% line set in the constructor; after u has run
						// from 20 to -20 the heights sum to zero and imageY is back on it.
						if (imageY < displayHeight * 40 / 100) {
							imageY_temp = imageY; // 現在の位置を一時変数に保存
							imageY = imageY - ((imageY_prev - imageY) + forceY); // 位置から引く＝座標で上げる
							imageY_prev = imageY_temp; // 差分をとるため前の位置を保存
						} else if (imageY >= displayHeight * 40 / 100) {
							// Landing clears isMoveC, so the extra message sent below does nothing
							// and the chain ends; forceY returns to 20 for the next jump.
							imageY_prev = imageY; // 前の位置をリセット
							forceY = FORCEY_INT; // リセット
							isMoveC = false;
						}
						invalidate();
						sendEmptyMessageDelayed(0, 2);
					}
				}
			}
		};
		
		// Both the game-over and goal dialogs clear FLAG_DIM_BEHIND so the stage stays visible
		// behind them.
		gameoverDialog = new Dialog(getContext(),
			R.style.gameover_dialog_notitle); // (Context context, int theme)
		gameoverDialog.getWindow().setFlags(0,
			WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		gameoverDialog.setContentView(R.layout.dialog_gameover);
		
		gameoverDialog.findViewById(R.id.gameover_dismiss).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// rectX 0 puts the human back over platform 1, and clearing isGameover
						// lets onDraw draw it again.
						rectX = 0;
						isGameover = false;
						gameoverDialog.dismiss();
						invalidate();
					}
				});
		
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);

		TextView goalText = (TextView)goalDialog.findViewById(R.id.goalTextView);
		goalText.setText(R.string.stage3_clear);

		goalDialog.findViewById(R.id.go_back).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goalDialog.dismiss();
					getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
				}
			});

		goalDialog.findViewById(R.id.next_stage).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goalDialog.dismiss();
					// commit writes synchronously, so the flag is stored before the next stage
					// starts.
					editor.putBoolean("isClickStage", true);
					editor.commit();
					getContext().startActivity(new Intent(getContext(), Stage4Activity.class));
				}
			});

		// Same layout as goalDialog with different text, and its next button leads to the X1
		// stage.
		goalDialogX1 = new Dialog(getContext(), R.style.dialog_notitle);
		goalDialogX1.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialogX1.setContentView(R.layout.dialog_goal);

		TextView goalText2 = (TextView)goalDialogX1.findViewById(R.id.goalTextView);
		goalText2.setText(R.string.stage3X1_clear);

		goalDialogX1.findViewById(R.id.go_back).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goalDialogX1.dismiss();
					getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
				}
			});

		goalDialogX1.findViewById(R.id.next_stage).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goalDialogX1.dismiss();
					getContext().startActivity(new Intent(getContext(), StageX1Activity.class));
				}
			});
		
	}
	
	/**
	 * onMeasureメソッドをオーバーライドして、画面サイズを指定する。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// 横幅と縦幅を指定する
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	/**
	 * onDrawメソッドの実装。このメソッドでViewに対して描画を行う。
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 障害物矩形の位置関係
		rect0L = rectX - displayWidth * 2;
		rect0R = rectX - displayWidth * 1 - displayWidth * 35 / 160;
		rect1L = rectX - displayWidth * 1;
		rect1R = rectX + displayWidth * 95 / 160;
		rect2L = rectX + displayWidth * 130 / 160;
		rect2R = rectX + displayWidth * 240 / 160;
		rect3L = rectX + displayWidth * 290 / 160;
		rect3R = rectX + displayWidth * 305 / 160;
		rect4L = rectX + displayWidth * 330 / 160;
		rect4R = rectX + displayWidth * 345 / 160;
		rect5L = rectX + displayWidth * 400 / 160;
		rect5R = rectX + displayWidth * 500 / 160;
		rect6L = rectX + displayWidth * 580 / 160;
		rect6R = rectX + displayWidth * 720 / 160;
		rect7L = rectX + displayWidth * 820 / 160;
		rect7R = rectX + displayWidth * 850 / 160;
		rect8L = rectX + displayWidth * 910 / 160;
		rect8R = rectX + displayWidth * 1050 / 160;
		rect9L = rectX + displayWidth * 1220 / 160;
		rect9R = rectX + displayWidth * 1280 / 160;
		rect10L = rectX + displayWidth * 1320 / 160;
		rect10R = rectX + displayWidth * 1600 / 160;
		
		// Platforms 0 and 10 reach down to twice the screen height; the others end at rectYbottom.
		canvas.drawRoundRect(new RectF(rect0L, rectYtop, rect0R, displayHeight * 2), 10, 10, paint_r0a);
		canvas.drawRoundRect(new RectF(rect0L, rectYtop, rect0R, displayHeight * 2), 10, 10, paint_r0);
		canvas.drawRoundRect(new RectF(rect1L, rectYtop, rect1R, rectYbottom), 10, 10, paint_r1a);
		canvas.drawRoundRect(new RectF(rect1L, rectYtop, rect1R, rectYbottom), 10, 10, paint_r1);
		canvas.drawRoundRect(new RectF(rect2L, rectYtop, rect2R, rectYbottom), 10, 10, paint_r2a);
		canvas.drawRoundRect(new RectF(rect2L, rectYtop, rect2R, rectYbottom), 10, 10, paint_r2);
		canvas.drawRoundRect(new RectF(rect3L, rectYtop, rect3R, rectYbottom), 10, 10, paint_r3a);
		canvas.drawRoundRect(new RectF(rect3L, rectYtop, rect3R, rectYbottom), 10, 10, paint_r3);
		canvas.drawRoundRect(new RectF(rect4L, rectYtop, rect4R, rectYbottom), 10, 10, paint_r4a);
		canvas.drawRoundRect(new RectF(rect4L, rectYtop, rect4R, rectYbottom), 10, 10, paint_r4);
		canvas.drawRoundRect(new RectF(rect5L, rectYtop, rect5R, rectYbottom), 10, 10, paint_r5a);
		canvas.drawRoundRect(new RectF(rect5L, rectYtop, rect5R, rectYbottom), 10, 10, paint_r5);
		canvas.drawRoundRect(new RectF(rect6L, rectYtop, rect6R, rectYbottom), 10, 10, paint_r6a);
		canvas.drawRoundRect(new RectF(rect6L, rectYtop, rect6R, rectYbottom), 10, 10, paint_r6);
		canvas.drawRoundRect(new RectF(rect7L, rectYtop, rect7R, rectYbottom), 10, 10, paint_r7a);
		canvas.drawRoundRect(new RectF(rect7L, rectYtop, rect7R, rectYbottom), 10, 10, paint_r7);
		canvas.drawRoundRect(new RectF(rect8L, rectYtop, rect8R, rectYbottom), 10, 10, paint_r8a);
		canvas.drawRoundRect(new RectF(rect8L, rectYtop, rect8R, rectYbottom), 10, 10, paint_r8);
		canvas.drawRoundRect(new RectF(rect9L, rectYtop, rect9R, rectYbottom), 10, 10, paint_r9a);
		canvas.drawRoundRect(new RectF(rect9L, rectYtop, rect9R, rectYbottom), 10, 10, paint_r9);
		canvas.drawRoundRect(new RectF(rect10L, rectYtop, rect10R, displayHeight * 2), 10, 10, paint_r10a);
		canvas.drawRoundRect(new RectF(rect10L, rectYtop, rect10R, displayHeight * 2), 10, 10, paint_r10);
		
		// コントローラの描画
		if (isDragR == 1) {
			paintCtrlRight.setAlpha(155);
		} else {
			paintCtrlRight.setAlpha(245);
		}
		// Buttons are drawn from 72% of the height, while the touch test accepts from 70%.
		canvas.drawBitmap(bitmapCtrlRight, (float) ctrlRightX, displayHeight * 72f / 100, paintCtrlRight);
		if (isDragL == 1) {
			paintCtrlLeft.setAlpha(155);
		} else {
			paintCtrlLeft.setAlpha(245);
		}
		canvas.drawBitmap(bitmapCtrlLeft, (float) ctrlLeftX, displayHeight * 72f / 100, paintCtrlLeft);
		if (isDragC == 1) {
			paintCtrlCenter.setAlpha(155);
		} else {
			paintCtrlCenter.setAlpha(245);
		}
		canvas.drawBitmap(bitmapCtrlCenter, (float) ctrlCenterX, displayHeight * 72f / 100, paintCtrlCenter);

		// 人のゲームオーバー判定
		if (imageY >= displayHeight * 40 / 100
				&& (imageX > rect0R && imageX < rect1L - qH*4
				|| imageX > rect1R && imageX < rect2L - qH*4
				|| imageX > rect2R && imageX < rect3L - qH*4
				|| imageX > rect3R + qH/2 && imageX < rect4L - qH*4
				|| imageX > rect4R && imageX < rect5L - qH*4
				|| imageX > rect5R && imageX < rect6L - qH*4
				|| imageX > rect6R && imageX < rect7L - qH*4
				|| imageX > rect7R && imageX < rect8L - qH*4
				|| imageX > rect8R && imageX < rect9L - qH*4
				|| imageX > rect9R && imageX < rect10L - qH*4
				|| imageX > rect10R)) {
			isGameover = true;
			isMoveR = false;
			isMoveL = false;

			// Stops both scroll flags and shows the dialog on every redraw that meets the
			// condition.
			gameoverDialog.show();

			// Narrow window between platforms 3 and 4. For width 800: humanWidth 100, qH/2 12.5,
			// so imageX must lie between rect3R+12.5 and rect3R+25.
			if (imageX > rect3R + qH/2 && imageX < rect4L - qH*4 && !isAdd ) {
				isAdd = true;
				addpoint.goal();
			}
		}

		// 人の描画。←ゲームオーバーと重なってはいけない
		if (!isGameover) {
			canvas.drawBitmap(human, imageX, imageY, paint);
		}
		
		// ゴールの判定
		if ( imageX < rect0R - qH*4 && !isGameover) {
			isGoal = 1;
			isMoveR = false;
			isMoveL = false;
		}

		// ゴールX1の判定
		if ( imageX > rect10L && !isGameover) {
			isGoalX1 = true;
			isMoveR = false;
			isMoveL = false;
		}
		
		// ゴールに到達したときの描画
		if (isGoal == 1 && !isGameover) {
			goalDialog.show();
			canvas.drawBitmap(bmpGoal2, displayWidth * 612 / 800, displayHeight * 65 / 480, paint);
		}

		if (isGoalX1 && !isGameover) {
			goalDialogX1.show();
			canvas.drawBitmap(bmpGoal2, displayWidth * 612 / 800, displayHeight * 65 / 480, paint);
		}
		
	}
	
	/**
	 * コントローラをタッチしたときの処理。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final float x = event.getX(); // タッチ座標x
		final float y = event.getY(); // タッチ座標y
		
		// イベントごとに処理を分ける
		switch (event.getAction()) {
		case (MotionEvent.ACTION_DOWN):
			// Touch box is the right button's drawn area; starting the chain here makes handlerR
			// repeat until release.
			if (x > ctrlRightX
					&& x < ctrlRightX + displayWidth * 25 / 160
					&& y > displayHeight * 7 / 10
					&& y < displayHeight) {
				isDragR = 1;
				isMoveR = true;
				handlerR.sendEmptyMessageDelayed(0, delay_milisec);
			}
			if (x > ctrlCenterX
					&& x < ctrlCenterX + displayWidth * 2 / 16
					&& y > displayHeight * 7 / 10
					&& y < displayHeight) {
				isDragC = 1;
				isMoveC = true;
				// A press during a jump carries on its one chain rather than starting a second.
				handlerC.removeMessages(0);
				handlerC.sendEmptyMessageDelayed(0, delay_milisec);
			}
			if (x > ctrlLeftX
					&& x < ctrlLeftX + displayWidth * 25 / 160
					&& y > displayHeight * 7 / 10
					&& y < displayHeight) {
				isDragL = 1;
				isMoveL = true;
				handlerL.sendEmptyMessageDelayed(0, delay_milisec);
			}
			break;
		
		// Releasing any finger clears the scroll flags so handlerR and handlerL switch to gliding;
		// isMoveC is left alone so a jump finishes on its own.
		case (MotionEvent.ACTION_UP):
			isDragR = -1; // パネルに戻す
			isDragL = -1;
			isDragC = -1;
			isMoveR = false;
			isMoveL = false;
			invalidate();
			
			break;
		
		default:
			break;
		
		}
		// Returning true consumes ACTION_DOWN, which is what lets this view receive the matching
		// ACTION_UP.
		return true;
	}
	
	/**
	 * The sound methods act on myBGM, which only the one-argument constructor creates.
	 */
	public void startSound() {
		myBGM.start();
	}
	
	public void stopSound() {
		myBGM.pause();
	}
	
	public void releaseSound() {
		myBGM.release();
	}
	
}
