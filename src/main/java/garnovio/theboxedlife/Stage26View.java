/*
 * Runs a timed stage on a SurfaceView: a figure slides from just off the left edge toward and past
 * the right edge, while a number drawn nine times over a scaled background counts down from 999. A
 * single-thread executor ticks every 10 ms, updating distance, num and humanX and redrawing.
 * onTouchEvent on the UI thread starts, stops and resets the round, and both threads read and
 * write the same flags and counters. Stopping at 992 saves result26 and shows the clear dialog.
 * The surface callbacks start the ticker and load the voice sound, and later shut both down.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Stage26View extends SurfaceView implements SurfaceHolder.Callback{
	
	private static final String LOG = "Stage26View";
	private Bitmap bmp_bg, bmp_h, bmp_w;
	private SurfaceHolder holder = null;
	private Dialog goalDialog;
	/**
	 * Static, so each init replaces it and every reader sees the instance made by the most
	 * recently constructed view.
	 */
	public static AddPoint addpoint;
	private float displayWidth;
	private float displayHeight;
	/**
	 * Tick counter whose square drives the per-tick drop in distance; initItem starts it at 10, so
	 * the first step removes 78.3.
	 */
	private float elapsedTicks;
	private boolean isBegin,isGameover,isGoal,isAddPointGoal,isGoalShow;
	private Paint paint, paintDarkRedLarge, p_black, p_red, p_small, p_gray, p_over,p_over2,p_yellow;
	private Bitmap bitmap;
	/**
	 * stream holds the SoundPool stream id of the voice; 0 means nothing has been played yet.
	 */
	private int num,voiceSE,stream=0;
	private SoundPool mySoundPool;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private float humanWidth,humanHeight,humanX,humanY;
	private float distance; // distance remaining to the right edge
	private final Handler handler = new Handler();
	private ScheduledExecutorService seService;
	Display disp;
	WindowManager windowManager;


	public Stage26View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Stage26View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Stage26View(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Shared by all three constructors: reads the display size once, then builds the paints and
	 * three scaled bitmaps from it, prepares the clear dialog and sets the start state, so it must
	 * run before any draw.
	 */
	public void init(Context context){
		addpoint = new AddPoint(context,26);
		pref = context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		requestFocus();

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		disp = windowManager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();

		setPaint();

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.human_stage20);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix_w = new Matrix();
        // The figure is sized on an 800 by 500 reference, and the negative x scale also mirrors
        // the sprite horizontally.
        humanWidth = displayWidth * 60 / 800;
        humanHeight = displayHeight * 60 / 500;
        matrix_w.postScale(-humanWidth / bitmapWidth, humanHeight / bitmapHeight);
        bmp_h = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix_w, true);

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage26_women);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        Matrix matrix_b = new Matrix();
        // Both overlay bitmaps span the full width; their heights are fractions of a 480-unit
        // reference, 267/480 here and 440/480 for the background.
        matrix_b.postScale(displayWidth / bitmapWidth, displayHeight * 267 / 480 / bitmapHeight);
        bmp_w = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix_b, true);
        
    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage26_bg);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        Matrix matrix_bg = new Matrix();
        matrix_bg.postScale(displayWidth / bitmapWidth, displayHeight * 440 / 480 / bitmapHeight);
        bmp_bg = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix_bg, true);
        
        goalDialog = new Dialog(this.getContext(),
				R.style.dialog_notitle);
		// Passing 0 as flags with FLAG_DIM_BEHIND as the mask turns off dimming behind the dialog.
		goalDialog.getWindow().setFlags(0,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_hint);
		TextView hintTextTitle = (TextView) goalDialog.findViewById(R.id.textView1);
		TextView hintText = (TextView) goalDialog.findViewById(R.id.hintTextView);
		hintTextTitle.setText("STAGE CLEAR!");
		hintText.setText(R.string.stage26_clear);
		goalDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goalDialog.dismiss();
						draw();
					}
				});

        initItem();
	}


	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.d(LOG, "surfaceChanged");
		disp = windowManager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.d(LOG, "surfaceCreated");
		draw();
		startnow();
		Log.d(LOG, "BGM started");

		mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		voiceSE = mySoundPool.load(this.getContext(), R.raw.stage26_voice, 1);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.d(LOG, "surfaceDestroyed");
		seService.shutdown();
		mySoundPool.release();
		Log.d(LOG, "BGM, SE released");
	}

	/**
	 * Paints a full frame from shared state, with positions scaled from an 800 by 480 layout; for
	 * example, x = 385/800 of a 1600-pixel width is 770.
	 */
	public void draw() {
		Canvas canvas = holder.lockCanvas();
		canvas.drawColor(Color.parseColor("#a9a9a9"));

		canvas.drawBitmap(bmp_bg, 0, displayHeight*40/480, paint);

		// Text
		canvas.drawText("" + num, displayWidth * 385 / 800, displayHeight * 350 / 480, paintDarkRedLarge);
		canvas.drawText("" + num, displayWidth * 557 / 800, displayHeight * 146 / 480, p_black);
		canvas.drawText("" + num, displayWidth * 267 / 800, displayHeight * 230 / 480, p_red);
		canvas.drawText("" + num, displayWidth * 669/ 800, displayHeight * 446 / 480, p_small);
		canvas.drawText("" + num, displayWidth * 45 / 800, displayHeight * 384 / 480, p_small);
		canvas.drawText("" + num, displayWidth * 569 / 800, displayHeight * 296 / 480, p_small);
		canvas.drawText("" + num, displayWidth * 310 / 800, displayHeight * 106 / 480, p_gray);
		canvas.drawText("" + num, displayWidth * 244 / 800, displayHeight * 444 / 480, p_gray);
		canvas.drawText("" + num, displayWidth * 690 / 800, displayHeight * 230 / 480, p_gray);
		
		canvas.drawBitmap(bmp_h, humanX, humanY, paint);
		// Drawn after the figure, so this image covers it wherever they overlap.
		canvas.drawBitmap(bmp_w, 0, displayHeight*213/480, paint);



        // GameOver
		if (isGameover) {
			// Blacks out everything below the figure's feet, and the yellow line runs from the
			// left edge to the figure's right side.
			canvas.drawRect(0, humanY + humanHeight + 2, displayWidth, displayHeight, p_black);
			canvas.drawText("GAME OVER", displayWidth*80/800, displayHeight*320/480, p_over);
			canvas.drawText(""+num, displayWidth*600/800, displayHeight*320/480, p_over);
			canvas.drawLine( 0, humanY + humanHeight + 2, humanX + humanWidth, humanY + humanHeight + 2, p_yellow);
			// The extra line appears only for the Japanese locale, with one text for a stop at 992
			// and another for any other result.
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				if (num == 992) {
			        canvas.drawText("\u4ed6\u4eba\u306e\u5727\u529b\u306b\u6f70\u3055\u308c\u308b\u304f\u3089\u3044\u306a\u3089\u3001\u9003\u3052\u305f\u307b\u3046\u304c\u307e\u3057\u3060\u3002",
								displayWidth * 80 / 800, displayHeight * 360 / 480, p_over2);
				} else {
			        canvas.drawText("\u307e\u305f\u5fc3\u3092\u6289\u3089\u308c\u305f\u3002\u3082\u3046\u9003\u3052\u3088\u3046\u3002",
								displayWidth * 80 / 800, displayHeight * 360 / 480, p_over2);
				}
			}
		}

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Each call creates a new executor; surfaceCreated calls it for every new surface, and
	 * surfaceDestroyed shuts the old one down.
	 */
	public void startnow() {
		seService = Executors
				.newSingleThreadScheduledExecutor();
		seService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Only a started, unfinished round moves; otherwise the tick just redraws the
				// frozen state.
				if(isBegin && !isGameover){

					// Distance falls by 0.783·t² with t = elapsedTicks: from 999999, the step at t
					// = 10 leaves 999920.7, and the steps grow quadratically.
					distance -= elapsedTicks * elapsedTicks * 0.783f;
					// The cast applies to distance before the integer division. Tracing the ticks,
					// num is 993 after t = 29, 992 after t = 30 (992818.9) and t = 31, and 991
					// after t = 32, so 992 shows for two ticks.
					num = (int) distance/1000;
					
					// Maps distance linearly to x: 999999 places the figure at -humanWidth, 0 puts
					// its right side on the right edge, and negative distances carry it further
					// right.
					humanX = -humanWidth + displayWidth * (999999 - distance) / 999999;
				
					elapsedTicks += 1;
					
					// Integer division truncates toward zero, so this holds once (int) distance is
					// -1469000 or below.
					if(num <= -1469){
						isGameover = true;
					}
				}
				draw();
			}
		}, 10, 10, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isBegin) {
				isBegin = true;
				// The stream id is kept so the stop branch can halt the voice; a 0 id is skipped
				// there.
				stream = mySoundPool.play(voiceSE, 0.6f, 0.6f, 0, 0, 1.0f);
			} else if (isGameover) {
				// Clears both flags before initItem, so the next tick sees an unstarted round at
				// the start position.
				isGameover = false;
				isBegin = false;
				initItem();
			} else {
				// Setting isGameover freezes the ticker's updates and makes draw show the result.
				isGameover = true;
				if (stream != 0) {
					mySoundPool.stop(stream);
				}
				// Clearing needs num to be exactly 992, a two-tick window; commit writes the
				// result synchronously before the dialog is posted.
				if(num == 992){
					isGoal = true;
					editor.putBoolean("result26", true);
					editor.commit();
    				// Posted to the Handler created with this view, so the dialog opens on that
    				// thread's looper after this event returns.
    				handler.post(new Runnable() {
						public void run() {
							goalDialog.show();
						}
					});
				}else if(num == 0){
					// A stop at 0 calls goal on the shared AddPoint instead and saves nothing.
					handler.post(new Runnable() {
						public void run() {
    						addpoint.goal();
						}
					});
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Start state: the figure sits just off the left edge at 40% of the height, with t = 10 and
	 * distance 999999, so num reads 999.
	 */
	private void initItem(){
		humanX = -humanWidth;
		humanY = displayHeight * 0.4f;
		elapsedTicks = 10;
		distance = 999999;
		num = 999;
	}

	/**
	 * Text sizes scale with the display height read in init, against a 480-unit reference;
	 * p_yellow serves only as a 3-pixel line.
	 */
	private void setPaint() {
		paint = new Paint();

		paintDarkRedLarge = new Paint();
		paintDarkRedLarge.setColor(Color.parseColor("#990f0f"));
		paintDarkRedLarge.setTextSize(displayHeight * 80 / 480);
		paintDarkRedLarge.setAntiAlias(true);

		p_black = new Paint();
		p_black.setColor(Color.parseColor("#000000"));
		p_black.setTextSize(displayHeight * 50 / 480);
		p_black.setAntiAlias(true);

		p_red = new Paint();
		p_red.setColor(Color.parseColor("#080954"));
		p_red.setTextSize(displayHeight *62 / 480);
		p_red.setAntiAlias(true);

		p_small = new Paint();
		p_small.setColor(Color.parseColor("#7f388a"));
		p_small.setTextSize(displayHeight * 35 / 480);
		p_small.setAntiAlias(true);

		p_gray = new Paint();
		p_gray.setColor(Color.parseColor("#828282"));
		p_gray.setTextSize(displayHeight * 42 / 480);
		p_gray.setAntiAlias(true);
		
		p_yellow = new Paint();
		p_yellow.setColor(Color.parseColor("#c9b006"));
		p_yellow.setStrokeWidth(3);

		p_over = new Paint();
		p_over.setColor(Color.parseColor("#d21818"));
		p_over.setTextSize(displayHeight * 60 / 480);
		p_over.setAntiAlias(true);
		
		p_over2 = new Paint();
		p_over2.setColor(Color.parseColor("#d21818"));
		p_over2.setTextSize(displayHeight * 22 / 480);
		p_over2.setAntiAlias(true);
		
	}

}
