/*
 * Draws and runs the puzzle surface for this stage. Touching a hidden block makes it grow to full
 * size and shrink away again. When three goal zones have each been touched and their blocks have
 * finished growing, a dialog opens and leads to the next stage. A single scheduled thread ticks
 * every 10 ms: it advances each block's counter, updates the drawn sizes, sets the goal flags and
 * redraws. onTouchEvent only sets flags for that thread to consume. The layout is given in 800x480
 * design units scaled by the display size; surfaceCreated starts the tick thread and a looping
 * sound, and surfaceDestroyed stops both.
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
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Stage31l3View extends SurfaceView implements SurfaceHolder.Callback{
	private static final String LOG = "Stage31l3View";
	private SurfaceHolder holder;
	private ScheduledExecutorService executor;
	private Paint paint,pBlue,pYellow,pRed, pWhite;
	private Bitmap bitmap,bmp_h;
	/* 変数 */
	WindowManager wm;
	Display disp;

	private Dialog goalDialog;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/* スクリーンサイズ */
	private float dW, dH, x, y, hX, hY, hW, hH;
	
	
	private final Handler handler = new Handler();
	private final int NUMBLOCK = 6;
	/**
	 * Block centers; bW and bH are half-extents, so a block spans bX ± bW, and the touch test uses
	 * the same half-extents.
	 */
	private float[] bX = new float[NUMBLOCK]; //ブロックの中心点
	private float[] bY = new float[NUMBLOCK];
	private float[] bW = new float[NUMBLOCK]; //ブロックの長さ
	private float[] bH = new float[NUMBLOCK];
	/**
	 * Half-extents actually drawn this tick; zero means the block is hidden.
	 */
	private float[] bWt = new float[NUMBLOCK]; //ブロックの今の長さ（fade用）
	private float[] bHt = new float[NUMBLOCK];
	/**
	 * A touched block takes 20 ticks (about 200 ms at the 10 ms rate) to grow and 20 more to
	 * shrink.
	 */
	private final int MAXCOUNT = 20; //ある程度消えるまでの速さ
	/**
	 * Runs from -MAXCOUNT up to MAXCOUNT after a touch; MAXCOUNT means idle and hidden.
	 */
	private int[] count = new int[NUMBLOCK]; //ブロックIDごとのカウント
	private boolean[] isTouch = new boolean[NUMBLOCK];
	private int[] touchGoal = new int[3];//0:タッチしてない、1:タッチした、2:タッチしてブロックが消えた
	/**
	 * isGoal asks the tick thread to show the dialog once; isGoalAlready stops the clear from
	 * firing a second time.
	 */
	private boolean isGoal, isGoalAlready;
	/**
	 * Cycles 1 to 5 each tick and gates the white flash.
	 */
	private int countGoal;

	//音
	private SoundPool mySoundPool;
	private int voiceSE;

	public Stage31l3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Stage31l3View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Stage31l3View(Context context) {
		super(context);
		init(context);
	}

	/* 初期化 */
	public void init(Context context) {
		pref = context.getSharedPreferences("TheBoxedLifeResults",
				Context.MODE_PRIVATE);
		editor = pref.edit();
		// Stage31l3を開くためのフラグ
		editor.putBoolean("open31l3", true);
		editor.commit(); 
		
		// SurfaceHolderを取得し、現在のクラスを登録
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		requestFocus();

		// ディスプレイサイズの取得
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		
		setPaint();
		
		//ヒントの写真を用意
		bitmap = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.stage31l2bg);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The hint image is scaled to 626x395 design units, for example 1252x790 px on a 1600x960
		// display.
		hW = 626*dW/800;
		hH = 395*dH/480;
		matrix.postScale(hW / w, hH / h); // 縦×横 の縮小率
		bmp_h = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		
		//If goal
		goalDialog = new Dialog(getContext(),R.style.dialog_notitle);
		goalDialog.setContentView(R.layout.dialog_stage31goal);
		goalDialog.findViewById(R.id.stage31goal_dismiss).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goalDialog.dismiss();
						// Dismissing the goal dialog goes on to the next stage's activity.
						getContext().startActivity(new Intent(getContext(),
								Stage31l4Activity.class));
					}
				});
		// Must run after dW and dH are read, because setBlock scales block positions by them.
		initItem();
	}

	/* 画面更新 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(LOG, "surfaceChanged");
		// ディスプレイサイズの取得
		disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
	}

	/* 再描画 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(LOG, "surfaceCreated");
		// Drawing once before the tick thread starts puts the initial black frame on screen
		// straight away.
		draw();
		startnow();
		Log.d(LOG, "BGM started");
		mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		voiceSE = mySoundPool.load(getContext(), R.raw.stage31l1, 1);
		mySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool mySoundPool, int sampleId,
					int status) {
				// A loop count of -1 repeats the sound until the pool is released.
				mySoundPool.play(voiceSE, 1.0f, 1.0f, 0, -1, 1.0f);
		
			}
		});

	}

	/* Activity※終了 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The executor is stopped before the pool is released, and no tick draws after the surface
		// is gone.
		executor.shutdown();
		Log.d(LOG, "surfaceDestroyed");
		// メディア系開放
		mySoundPool.release();
		Log.d(LOG, "BGM, SE released");
	}

	/*
	 * 描画
	 */
	public void draw() {
		// ロック
		Canvas canvas = holder.lockCanvas();
		// 背景色
		canvas.drawColor(Color.parseColor("#000000"));
		
		// ブロックを　その自身のときのアルファ値で変える
		canvas.drawRect(
				bX[0] - bWt[0],
				bY[0] - bHt[0], 
				bX[0] + bWt[0], 
				bY[0] + bHt[0], 
				pBlue);
		
		canvas.drawRect(
				bX[1] - bWt[1],
				bY[1] - bHt[1], 
				bX[1] + bWt[1], 
				bY[1] + bHt[1], 
				pBlue);
		
		canvas.drawRect(
				bX[2] - bWt[2],
				bY[2] - bHt[2], 
				bX[2] + bWt[2], 
				bY[2] + bHt[2], 
				pRed);
		
		canvas.drawRect(
				bX[3] - bWt[3],
				bY[3] - bHt[3], 
				bX[3] + bWt[3], 
				bY[3] + bHt[3], 
				pRed);
		
		canvas.drawRect(
				bX[4] - bWt[4],
				bY[4] - bHt[4], 
				bX[4] + bWt[4], 
				bY[4] + bHt[4], 
				pYellow);
		
		canvas.drawRect(
				bX[5] - bWt[5],
				bY[5] - bHt[5], 
				bX[5] + bWt[5], 
				bY[5] + bHt[5], 
				pYellow);
		
		// ゴールに到達したブロックを描く
		if(touchGoal[0] == 2){
			// A completed goal stays drawn as a fixed rectangle matching its touch zone, even
			// after its block has shrunk away.
			canvas.drawRect(300*dW/800, 80*dH/480, 340*dW/800, 160*dH/480, pBlue);
		} 
		if(touchGoal[1] == 2){
			canvas.drawRect(610*dW/800, 180*dH/480, 660*dW/800, 230*dH/480, pRed);
		} 
		if(touchGoal[2] == 2){
			canvas.drawRect(680*dW/800, 380*dH/480, 750*dW/800, 420*dH/480, pYellow);
		} 
		
		// ヒント描画
		canvas.drawBitmap(bmp_h, 66*dW/800, 65*dH/480, paint);
		
		
		//白背景つける
		for (int i = 0; i < 3; i++){
			// While any goal touch is waiting for its block, the screen flashes white on one tick
			// in five (every 50 ms).
			if (touchGoal[i] == 1 && countGoal == 1) {
				canvas.drawRect(0, 0, dW, dH, pWhite);
			}
		}
		

		// アンロック
		holder.unlockCanvasAndPost(canvas);
	}

	/* スレッド開始 */
	public void startnow() {
		executor = Executors
				.newSingleThreadScheduledExecutor();
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < NUMBLOCK; i++){
					// タッチしたら消えてカウンター動かし始めて透明度を下げる
					if (isTouch[i]) {
						isTouch[i] = false;
						// For example, a touch sets the counter to -20. On the same tick it rises
						// to -19, so the block is drawn at 1/20 of its size. It reaches full size
						// at 0, then shrinks back to zero at 20.
						count[i] = -MAXCOUNT;
					} 
					if (count[i] < MAXCOUNT) {
						count[i]++;
						bWt[i] = bW[i] * ((MAXCOUNT - Math.abs(count[i])) / (float) MAXCOUNT);
						bHt[i]= bH[i] * ((MAXCOUNT - Math.abs(count[i])) / (float) MAXCOUNT);
						//消え終わったらGoalにタッチしたことを示すフラグを立てる
						if (count[i] == 0){
							if (i == 0 && touchGoal[0] == 1){
								touchGoal[0] = 2;
							}
							if (i == 2 && touchGoal[1] == 1){
								touchGoal[1] = 2;
							}
							if (i == 4 && touchGoal[2] == 1){
								touchGoal[2] = 2;
							}
							//ゴールの課題クリア
							if (touchGoal[0] == 2 && 
									touchGoal[1] == 2 && touchGoal[2] == 2 &&
									!isGoalAlready){
								isGoal = true;
								isGoalAlready = true;
							}
						}
					} else {
						count[i] = MAXCOUNT;
						bWt[i] = 0;
						bHt[i]= 0;
					}
				}
				// Resetting above 4 and then adding one keeps the value in 1..5.
				if(countGoal > 4){countGoal = 0;}
				countGoal++;
				
				//ゴールに到達した場合の処理
				if(isGoal){
					isGoal = false;
					editor.putBoolean("open31l4", true);
					editor.commit();
					// The dialog must be shown from the thread that created the Handler, not from
					// the executor thread.
					handler.post(new Runnable(){
						public void run() {
							goalDialog.show();
						}
					});
				}
				draw();
			}
		}, 10, 10, TimeUnit.MILLISECONDS);

	}
	
	/* タッチしたブロックとゴールを判定する */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// タッチした座標更新
		x = event.getX();
		y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < NUMBLOCK; i++){
				// Every block whose rectangle contains the point is triggered, so a touch can hit
				// overlapping blocks together.
				if (Math.abs(x - bX[i]) < bW[i]
						&& Math.abs(y - bY[i]) < bH[i]){	// 当てはまる四つ角の座標にいるとき
					isTouch[i] = true;
				}
			}
			
			//Goalのタッチ判定
			if(x > 300*dW/800 && x < 340*dW/800 
					&& y > 80*dH/480 && y < 160*dH/480){touchGoal[0] = 1;}
			else if (x > 610*dW/800 && x < 660*dW/800
					&& y > 180*dH/480 && y < 230*dH/480){touchGoal[1] = 1;}
			else if (x > 680*dW/800 && x < 750*dW/800
					&& y > 380*dH/480 && y < 420*dH/480){touchGoal[2] = 1;}
			break;
		default:
			break;
		}
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}
	
	//Item initialize
	private void initItem(){
		setBlock();
		//タッチしてカウンタスタートとともに消える
		for (int i = 0; i < NUMBLOCK; i++){
			count[i] = MAXCOUNT;
			bWt[i] = 0;
			bHt[i]= 0;
		}
		touchGoal[0] = 0;
		touchGoal[1] = 0;
		touchGoal[2] = 0;
		//clear
		countGoal = 0;
	}
	
	//setBlock
	private void setBlock(){
		// Positions are in 800x480 design units. For example, on a 1600x960 display block 0 is
		// centered at (340, 180) with half-extents 340 by 180, covering the top-left corner.
		bX[0] = 170*dW/800; bY[0] =  90*dH/480;
		bW[0] = 170*dW/800; bH[0] =  90*dH/480;
		
		bX[1] = 450*dW/800; bY[1] = 120*dH/480;
		bW[1] = 150*dW/800; bH[1] =  40*dH/480;
		
		bX[2] = 460*dW/800; bY[2] = 260*dH/480;
		bW[2] = 200*dW/800; bH[2] =  80*dH/480;
		
		bX[3] = 705*dW/800; bY[3] = 115*dH/480;
		bW[3] =  95*dW/800; bH[3] = 115*dH/480;
		
		bX[4] = 400*dW/800; bY[4] = 420*dH/480;
		bW[4] = 350*dW/800; bH[4] =  40*dH/480;
		
		bX[5] = 730*dW/800; bY[5] = 340*dH/480;
		bW[5] =  50*dW/800; bH[5] =  80*dH/480;
	}
	
	//Paint
	private void setPaint(){
		/*パラメータ設定*/
		//ヒント
		paint = new Paint();
	
	    //ブルーのブロック
	    pBlue = new Paint();
	    pBlue.setColor(Color.parseColor("#36a0bb"));
	    pBlue.setStrokeWidth(1.0f);
	    pBlue.setAntiAlias(true);
	    pBlue.setStyle(Paint.Style.FILL);
	    pBlue.setAlpha(180);
	    //レッドのブロック
	    pRed = new Paint();
	    pRed.setColor(Color.parseColor("#7b260f"));
	    pRed.setStrokeWidth(1.0f);
	    pRed.setAntiAlias(true);	    
	    pRed.setStyle(Paint.Style.FILL);
	    pRed.setAlpha(220);
	    //イエローのブロック
	    pYellow = new Paint();
	    pYellow.setColor(Color.parseColor("#bbb936"));
	    pYellow.setStrokeWidth(1.0f);
	    pYellow.setAntiAlias(true);	    
	    pYellow.setStyle(Paint.Style.FILL);
	    pYellow.setAlpha(180);
	    
	    //white
	    pWhite = new Paint();
		pWhite.setColor(Color.parseColor("#f0f0f0"));
		pWhite.setStrokeWidth(1);
	    pWhite.setStyle(Paint.Style.FILL);
	    pWhite.setAlpha(180);
	}

}
