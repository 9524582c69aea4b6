/*
 * Draws the stage's puzzle on a SurfaceView: ten scaled picture pieces at random spots over a
 * full-screen background, which the player drags by touch. onTouchEvent flags and moves pieces,
 * while a single-thread timer started in surfaceCreated checks every 10 ms whether all ten are
 * flagged at once, then redraws. Since one touch flags every piece under the finger, the pieces
 * must be piled so one press grabs them all. Success stores "open31l4" and shows a dialog on the
 * view's handler that leads to Stage31l4Activity. surfaceDestroyed stops the timer and releases
 * the looping sound.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

public class Stage31l2View extends SurfaceView implements SurfaceHolder.Callback {
	
	private static final String LOG = "Stage31l2View";
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private SoundPool mySoundPool;
	private SurfaceHolder holder;
	private ScheduledExecutorService executor;
	private Bitmap bitmap, bmp_w;
	/**
	 * Ten pieces; index also sets draw order, so higher indices paint on top.
	 */
	private Bitmap[] bmp_h = new Bitmap[10];
	/**
	 * hW/hH are the piece size, dW/dH the display size in pixels.
	 */
	private float hW, dW, hH, dH;
	private boolean isGoal = false;
	private boolean isGoalFirst = false;
	private Paint paint;
	private Dialog goalDialog;
    private final Handler handler = new Handler();
    
    Display disp;
    WindowManager wm;
    
    private float x, y;
	private float hX[] = new float[10];
	private float hY[] = new float[10];
	/**
	 * True while the current touch has grabbed that piece; set on down, cleared on up.
	 */
	private boolean isDrug[] = new boolean[10];
	private boolean goalFlg;

	private int voiceSE;

	public Stage31l2View(Context context) {
		super(context);
		init(context);
	}// Stage31l2View()

	public Stage31l2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}// Stage31l2View()

	public Stage31l2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}// Stage31l2View()
	
	public void init(Context context) {
		pref = context.getSharedPreferences("TheBoxedLifeResults",
				Context.MODE_PRIVATE);
		editor = pref.edit();
		// Building the view marks this stage part as opened in the shared preferences.
		editor.putBoolean("open31l2", true);
		editor.commit();
		
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		requestFocus();
		
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();
        // Display size is needed before scaling, because pieces and background are sized relative
        // to it.
        dW = disp.getWidth();
        dH = disp.getHeight();
        
		setPaint();
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_01);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		
		// 180pt *dW/800 , 180pt *dH/480
		hW = (180) * dW/800;
		// Pieces are 180 units on an 800x480 reference screen, so a 1280x720 display gives 288x270
		// pixel pieces.
		hH = (180) * dH/480;
		
		// Scale factors come from the first picture's size and are reused for all ten, each
		// cropped to that same width and height.
		float scaleWidth = hW / width;
		float scaleHeight = hH / height;
		
		matrix.postScale(scaleWidth, scaleHeight);
		
		bmp_h[0] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_02);
		bmp_h[1] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_03);
		bmp_h[2] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_04);
		bmp_h[3] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_05);
		bmp_h[4] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_06);
		bmp_h[5] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_07);
		bmp_h[6] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_08);
		bmp_h[7] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_09);
		bmp_h[8] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3h_10);
		bmp_h[9] = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l3bg);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		Matrix matrix_w = new Matrix();
		// scale for photo
		matrix_w.postScale(dW/width, dH/height);
		// The background is stretched to the full display, independently in each axis.
		bmp_w = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix_w, true);
		
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		goalDialog.setContentView(R.layout.dialog_stage31goal);
		goalDialog.findViewById(R.id.stage31goal_dismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goalDialog.dismiss();
				// Dismissing the success dialog moves on to Stage31l4Activity.
				getContext().startActivity(new Intent(getContext(), Stage31l4Activity.class));
			}
		});
			
		
		// Positions depend on hW/hH and dW/dH, so this must run after they are set.
		initItem();
	}// init()

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(LOG, "surfaceChanged");
		
		// Only the stored display size is refreshed; bitmaps and positions made in init are not
		// rebuilt.
		disp = wm.getDefaultDisplay();
        dW = disp.getWidth();
        dH = disp.getHeight();
	}// surfaceChanged()

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(LOG, "surfaceCreated");
		// First frame is drawn at once, then the timer keeps redrawing.
		draw();
		startnow();
		Log.d(LOG, "BGM started");
		// One stream is enough for the single looping voice clip.
		mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		voiceSE = mySoundPool.load(getContext(), R.raw.stage31l1, 1);
		mySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool mySoundPool, int sampleId,
					int status) {
				// Playback starts only once loading completes; a loop count of -1 repeats it until
				// the pool is released.
				mySoundPool.play(voiceSE, 1.0f, 1.0f, 0, -1, 1.0f);
				
			}
		});
	}// surfaceCreated()

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The timer must stop before the surface goes away, since every tick locks the surface
		// canvas.
		executor.shutdown();
		Log.d(LOG, "surfaceDestroyed");
		mySoundPool.release();
		Log.d(LOG, "BGM, SE released");
	}// surfaceDestroyed()
	
	public void draw() {
		Canvas canvas = holder.lockCanvas();
		canvas.drawBitmap(bmp_w, 0, 0, paint);
		// Background first, then pieces 0 to 9 over it.
		for (int num = 0; num < 10; num++)
			canvas.drawBitmap(bmp_h[num], hX[num], hY[num], paint);
		holder.unlockCanvasAndPost(canvas);
	}// draw()
	
	/**
	 * Called from surfaceCreated; each call makes a new executor, which surfaceDestroyed shuts
	 * down.
	 */
	public void startnow() {
		// スレッド1つのタイマーの生成
	    executor = Executors.newSingleThreadScheduledExecutor();
	 
	    // 10ミリ秒の周期で処理実行
	    executor.scheduleAtFixedRate(new Runnable() {
	        @Override
	        public void run() {
	        	// goalFlg ends true only if every one of the ten pieces is grabbed in this tick.
	        	goalFlg = true;
	        	for (int i = 0; i < 10; i++)
	        		if (isDrug[i] == false) 
	        			goalFlg = false;
	        	
	        	// isGoalFirst is never reset, so the goal fires at most once per view instance.
	        	if (goalFlg && !isGoalFirst){
	            	isGoal = true;
	            	isGoalFirst = true;
	            }
		            
	        	if (isGoal) {
	            	Log.v(LOG, "goal");
	            	isGoal = false;
	            	editor.putBoolean("open31l4", true);
	    			editor.commit();
	            	// The tick runs on the executor thread, so the dialog is posted to the handler
	            	// of the thread that built the view.
	            	handler.post(new Runnable() {
						
						@Override
						public void run() {
							goalDialog.show();
						}
					});
	            }
	        	
	        	// Redraws every 10 ms, which is what shows pieces moved by onTouchEvent.
	        	draw();	
	        }// run()
	    }, 10, 10, TimeUnit.MILLISECONDS);
		return;
	}// startnow()
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
        y = event.getY();
 
        switch (event.getAction()) {
        // タッチパネルを押したとき
        case MotionEvent.ACTION_DOWN:
        	// Bounds are strict, so a touch on a piece's exact edge does not grab it; overlapping
        	// pieces are all grabbed.
        	for (int num = 0; num < 10; num++) {
	        	// 画像がタッチ範囲に入っているか
				if (x > hX[num] && x < hX[num] + hW) 
					if (y > hY[num] && y < hY[num] + hH) 
						isDrug[num] = true;
        	}
        break;
        // タッチパネルを離したとき
        case MotionEvent.ACTION_UP:
        	// Lifting the finger drops every piece, so the goal needs all ten held at the same
        	// moment.
        	for (int num = 0; num < 10; num++)
        		isDrug[num] = false;
        break;
        // タッチパネルをなぞったとき
        case MotionEvent.ACTION_MOVE:
        	for (int num = 0; num < 10; num++)
	        	if (isDrug[num]) {
	        		// Grabbed pieces are recentred on the finger, so pieces grabbed together end
	        		// up stacked at one spot.
	        		hX[num] = x - hW/2;
	        		hY[num] = y - hH/2;
	        	}
        break;
        		
        }
		// Always consumes the event so move and up events keep arriving after down.
		return true;
	}
	
	private void initItem() {
		for (int num = 0; num < 10; num++) {
			// x ranges from -hW/3 up to just below dW - 2hW/3, e.g. -60 to 680 on an 800-wide
			// screen, so pieces may start partly off the left edge.
			hX[num] = -hW/3 + (float) Math.random() * (dW - (hW/3));
			// y starts 50 reference units down and keeps a quarter of a piece on screen, e.g. 50
			// to 345 on a 480-high screen.
			hY[num] = dH * 50/480 + (float) Math.random() * (dH - (hH * 0.75f) - (dH * 50/480));
		}
	}// initItem()
	
	private void setPaint() {
		paint = new Paint();
		
	}// setPaint()

}
