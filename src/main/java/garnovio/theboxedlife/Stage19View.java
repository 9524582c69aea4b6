/*
 * Runs a tilt-controlled maze game on a SurfaceView for three stage layouts, chosen by the static
 * stage index. The static stageInit sets that index, builds the goal dialog and background colour,
 * and fills the shared wall and floor arrays. The attribute constructors then load scaled bitmaps
 * and register an orientation listener. surfaceCreated draws once, starts a 10 ms loop and starts
 * looping music. Each tick turns pitch and roll into velocity and moves the world offset
 * startX/startY instead of the player, who stays at screen centre. It then pushes back from walls,
 * reacts to special floor tiles, and redraws. MyWall and MyFloor test touches by reading the same
 * static offsets, so stageInit must run before the surface is created: draw dereferences floor[0]
 * and wall[i].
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Surface lifecycle callbacks own the loop: surfaceCreated starts the executor and music, and
 * surfaceDestroyed stops both.
 */
public class Stage19View extends SurfaceView implements SurfaceHolder.Callback{
	private static final String LOG = "Stage19View";
	private SurfaceHolder holder;
	Display disp;
	WindowManager wm;
	/**
	 * Screen size in pixels. It is static so the inner classes and static helpers can read it, and
	 * surfaceChanged refreshes it.
	 */
	public static float dW,dH;
	/**
	 * The world grid measure, 10 % of display height; with dH 480 a unit is 48 px. A floor tile is
	 * 5 units square, a wall image 1 by 6 units, and the player 1 unit square.
	 */
	public static float unit;//x或y方向一个単位的像素数
	private Paint paint,p1,p2,p_purple,p_red,p_blue,p_green,p_count;

	public static final int STAGENUM = 3;
	/**
	 * Indexed by stage. Once an entry is true, the loop skips all motion and touch tests for that
	 * stage but keeps drawing. It is cleared in init and again in surfaceCreated.
	 */
	public static boolean[] isGoal = new boolean[STAGENUM];	//各ステージのゴールを保持
	/**
	 * Set by stageInit. Draw and the loop treat 0 and 1 specially and send every other value to
	 * the third layout.
	 */
	public static int stage = -1;

	private Bitmap bmp_h,bmp_h20,bmp_bg,bmp_bg20,bmp_f,bmp_f20,bmp_moon,bmp_f_v,bmp_f_g,bmp_f_v20,bmp_f_g21;
	private Bitmap[] bmp_wall = new Bitmap[2],bmp_wall21 = new Bitmap[2];
	/**
	 * Position, per-tick velocity and scaled size of the drifting background picture, which
	 * bounces when half of it leaves the screen.
	 */
	private float bgX,bgY,bgvX,bgvY,bgW,bgH;
	private MediaPlayer myBGM;
	/**
	 * isGoalAction latches the stage-1 lie-down gesture, isAddPointGoal makes addpoint.goal fire
	 * once per view, and isPassSlow/isPassFast record how fast the player last crossed the stage-1
	 * gate.
	 */
	private boolean isGoalAction,isAddPointGoal,isPassSlow,isPassFast;
	/**
	 * Stage-2 counter moved up by floor 5 and down by floor 6; reaching ±3 swaps in the second
	 * wall layout, and draw shows it while its magnitude is below 3.
	 */
	public static int count = 0;

	SensorManager mSensorManager;//sensor
	private SensorEventListener mListener;
	/**
	 * Orientation angles in degrees, written on the sensor thread and read on the loop thread.
	 */
	float mPitch,mRoll;//ranges[-180,180]
	private ScheduledExecutorService executor;

	private final Handler handler = new Handler();
	public static Context mContext;

	/**
	 * Screen position of the world origin. The loop moves these to scroll the world, and every
	 * wall, floor and touch test is computed relative to them.
	 */
	public static float startX,startY;
	/**
	 * Velocity in pixels per 10 ms tick, kept between ticks so friction and wall bounces carry
	 * over.
	 */
	private float mDx = 0.0f;		//速度
	private float mDy = 0.0f;
	/**
	 * Player centre and size: hX/hY is screen centre and hW/hH equal unit. Only startX/startY
	 * move, so the player's world position is (hX-startX, hY-startY).
	 */
	public static float hX,hY,hW,hH;
	/**
	 * Each step is multiplied by diX and diY, so a value of -1 reverses how tilt moves the world
	 * on that axis.
	 */
	public static int diX = 1;//x軸の向き
	public static int diY = 1;

	public static AddPoint addpoint;
	public static int mColor;

	/**
	 * Every layout fills all 174 wall and 101 floor slots because each loop walks the full arrays;
	 * unused walls are parked at (100,100), far from play.
	 */
	private static final int WALLNUM = 174;
	private static final int FLOORNUM = 101;
	public static MyWall[] wall = new MyWall[WALLNUM];
	public static MyFloor[] floor = new MyFloor[FLOORNUM];
	/**
	 * Floors with index below this count are special and are both drawn with a distinct image and
	 * touch-tested: 0 is the goal, 1 the bonus, and the rest warps. Higher indices are only drawn.
	 */
	public static int FloorWarpNum;
	private final int NUMOFSTAR = 20;
	private float[] starX = new float[NUMOFSTAR];
	private float[] starY = new float[NUMOFSTAR];
	private Paint p_star,p_star20;
	/**
	 * When true, the x velocity drives startY and the y velocity drives startX, and the collision
	 * branches undo along the matching axis.
	 */
	public static boolean swap = false;//x軸とy軸の移動を入れ替える
	/**
	 * Static so the static imgInit can build it; the loop shows it through the handler.
	 */
	private static Dialog goalDialog;

	/**
	 * Does not call init, so no bitmaps, paints or sensor listener exist. wallInit uses this
	 * constructor only to get an outer instance for the inner classes.
	 */
	public Stage19View(Context context) {
		super(context);
	}
	public Stage19View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public Stage19View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * Loads everything that depends on screen size, so unit, start offsets and scaled bitmaps all
	 * come from the display size read here.
	 */
	public void init(Context context){
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);//focusを持つ
		requestFocus();//focusを要求

		for(int i = 0; i < STAGENUM; i++) isGoal[i] = false;

		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		// Worked example for 800x480: unit 48, startX = 400 - 120 = 280, startY = 240 - 120 = 120.
		// Floor tile (0,0) then spans 280..520 by 120..360, and its centre (400,240) is the player
		// position.
		unit = dH*10/100;
		startX = dW*50/100 - unit*5/2;
		startY = dH*50/100 - unit*5/2;
		hX = dW*50/100; hY = dH*50/100;
		// The background starts at 1/8 of the width across and about 1/10 of the height down.
		bgX = dW*100/800; bgY = dH*50/480;
		initBg();

		// Star positions are random in screen space; the loop later scrolls and re-seeds them.
		for(int i = 0; i < NUMOFSTAR; i++){
			starX[i] = (float)(Math.random()*dW);
			starY[i] = (float)(Math.random()*dH);
		}
		/*****Paint*****/
		p_star=new Paint();
		p_star.setColor(Color.WHITE);
		p_star.setStrokeWidth(2.0f);

		p_star20 = new Paint();
		p_star20.setColor(Color.parseColor("#d3ccad"));
		p_star20.setAntiAlias(true);
		p_star20.setStyle(Paint.Style.STROKE);
		p_star20.setStrokeWidth(2.0f);
		p_star20.setAlpha(120);

		paint = new Paint();

		p1=new Paint();
		p1.setColor(Color.parseColor("#c0c0c0"));
		p1.setStyle(Paint.Style.FILL);

		p2=new Paint();
		p2.setColor(Color.GREEN);
		p2.setStyle(Paint.Style.FILL);

		p_purple=new Paint();
		p_purple.setColor(Color.parseColor("#190129"));
		p_purple.setStyle(Paint.Style.FILL);

		p_red = new Paint();
		p_red.setColor(Color.parseColor("#6a1111"));
		p_red.setStyle(Paint.Style.FILL);

		p_green = new Paint();
		p_green.setColor(Color.parseColor("#2a6a11"));
		p_green.setStyle(Paint.Style.FILL);

		p_blue = new Paint();
		p_blue.setColor(Color.parseColor("#24457d"));
		p_blue.setStyle(Paint.Style.FILL);

		p_count = new Paint();
		p_count.setColor(Color.parseColor("#851515"));
		p_count.setTextSize(30);
		/*****Load Image*****/
		Bitmap bitmap;
		int w,h;
		Matrix m;

		// The player sprite is scaled to one unit square, the same size collision uses for hW/hH.
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.human_stage1);
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		m = new Matrix();
		hW = unit; hH = unit;
		m.postScale(hW/w, hH/h);//拡大・縮小率
		bmp_h = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
		//stage20
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.human_stage20);
		// This reuses w, h and m measured from human_stage1, so the crop and scale assume this
		// image has the same pixel size.
		bmp_h20 = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);


		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage19_bg);
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		Matrix m_bg = new Matrix();
		// The background is 245/800 of the width and 450/480 of the height; the stage-20 image
		// below reuses this matrix and the same source size.
		bgW = dW*245/800; bgH = dH*450/480;
		m_bg.postScale(bgW/w, bgH/h);
		bmp_bg = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_bg, true);
		//stage20
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage20_bg);
		bmp_bg20 = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_bg, true);


		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage19_floor);
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		Matrix m_f = new Matrix();
		// Each floor image is scaled to a 5 by 5 unit tile, matching the 5*unit step draw and
		// MyFloor use per floor coordinate.
		m_f.postScale(unit*5/w, unit*5/h);
		bmp_f = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_f, true);
		//stage20
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage20_floor);
		bmp_f20 = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_f, true);
		//for warp
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage19_floor_v);
		bmp_f_v = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_f, true);
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage20_floor_v);
		bmp_f_v20 = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_f, true);
		//for goal
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage19_floor_g);
		bmp_f_g = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_f, true);
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage21_floor_g);
		bmp_f_g21 = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_f, true);


		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage19_wall);
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		Matrix m_wall = new Matrix();
		// Walls are scaled to 1 unit thick and 6 units long. Shape 0 is drawn upright, and shape 1
		// uses the same matrix turned 90 degrees.
		m_wall.postScale(unit/w, unit*6/h);
		bmp_wall[0] = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_wall, true);
		m_wall.postRotate(90);    //回転
		bmp_wall[1] = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_wall, true);
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage21_wall);
		// Rotating back by -90 restores the upright matrix for the stage-21 image, and the next
		// line turns it again for the horizontal copy.
		m_wall.postRotate(-90);    //回転
		bmp_wall21[0] = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_wall, true);
		m_wall.postRotate(90);    //回転
		bmp_wall21[1] = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_wall, true);

		//for moon on background
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stage20_moon);
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		Matrix m_moon = new Matrix();
		// The moon is 100/800 of the width and 61/480 of the height, so it keeps its proportion
		// across screen sizes.
		float moon_w = dW*100/800, moon_h = dH*61/480;
		m_moon.postScale(moon_w/w, moon_h/h);
		bmp_moon = Bitmap.createBitmap(bitmap, 0, 0, w, h, m_moon, true);


		//sensor
		mPitch = 0.0f;
		mRoll = 0.0f;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION reports degrees. DATA_Y is index 1 (pitch) and DATA_Z is index 2
		// (roll). These fields are written by sensor callbacks and read by the timer thread. The
		// listener is unregistered when the view leaves its window.
		mSensorManager.registerListener(mListener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				//精度
			}
			public void onSensorChanged(SensorEvent event) {
				// 角度の取得
				mPitch = event.values[SensorManager.DATA_Y];
				mRoll = event.values[SensorManager.DATA_Z];
			}
		},mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);

	}

	/**
	 * Only dW and dH are refreshed here; unit, the start offsets and the bitmaps keep the sizes
	 * computed in init.
	 */
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.d(LOG,"surfaceChanged");
		disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
	}
	/**
	 * Draws one frame before the loop starts so the surface is not blank for the first 10 ms. A
	 * new MediaPlayer is made each time because surfaceDestroyed releases the previous one.
	 */
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.d(LOG,"surfaceCreated");
		draw();
		startnow();
		myBGM = MediaPlayer.create(getContext(), R.raw.stage19);
		myBGM.setLooping(true);
		myBGM.setVolume(0.3f,0.3f);
		myBGM.start();
		Log.d(LOG, "BGM started");
		// Clearing goals here lets a recreated surface start the stage again instead of staying
		// frozen.
		for(int i = 0; i < STAGENUM; i++) isGoal[i] = false;
	}
	/**
	 * shutdown stops further scheduled ticks; pause and release free the player, so a later
	 * surfaceCreated must create a new one.
	 */
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.d(LOG,"surfaceDestroyed");
		executor.shutdown();
		myBGM.pause();
		myBGM.release();
		Log.d(LOG, "BGM, SE released");
	}

	/**
	 * Unregistering here stops sensor updates once the view is detached; the listener was
	 * registered in init.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mSensorManager.unregisterListener(mListener);
	}

	/**
	 * Called on the loop thread each tick and once from surfaceCreated. Later draw calls cover
	 * earlier ones, so the order within each branch sets what shows on top.
	 */
	public void draw(){
		Canvas canvas = holder.lockCanvas();
		// Fills with the stage colour chosen by imgInit, erasing the previous frame.
		canvas.drawColor(mColor);

		if(stage == 0){
			for(int i = 0; i < NUMOFSTAR; i++){
				canvas.drawPoint(starX[i],starY[i],p_star);
			}
			canvas.drawBitmap(bmp_bg,bgX,bgY, paint);

			// A floor at tile (x,y) is drawn at startX + 5*unit*x. For the stage-0 goal (6,14)
			// with unit 48 and startX 280, that is 280 + 1440 = 1720, off screen until the world
			// scrolls.
			canvas.drawBitmap(bmp_f_g, startX+unit*5*floor[0].x, startY+unit*5*floor[0].y, paint);
			// Indices 1 up to FloorWarpNum-1 use the warp image, so the bonus tile at 1 looks like
			// a warp.
			for(int i = 1; i < FloorWarpNum; i++){
				canvas.drawBitmap(bmp_f_v, startX+unit*5*floor[i].x, startY+unit*5*floor[i].y, paint);
			}
			for(int i = FloorWarpNum; i < FLOORNUM; i++){
				canvas.drawBitmap(bmp_f, startX+unit*5*floor[i].x, startY+unit*5*floor[i].y, paint);
			}

			for(int i = 0; i < WALLNUM; i++){
				// Wall coordinates are in units rather than tiles and are shifted half a unit left
				// and up; shape selects the upright or rotated bitmap.
				canvas.drawBitmap(bmp_wall[wall[i].shape], startX+unit*wall[i].x-unit/2, startY+unit*wall[i].y-unit/2, paint);
			}
			// The player is drawn last here, so it sits above walls and floors.
			canvas.drawBitmap(bmp_h, hX-unit/2, hY-unit/2, paint);
		}else if(stage == 1){
			// Twenty star outlines in three sizes (3.4 %, 2.4 % and 1.5 % of the width) with the
			// translucent stage-20 paint.
			for(int i = 0; i < 5; i++){
				canvas.drawRect(starX[i],starY[i],starX[i]+dW*0.034f,starY[i]+dW*0.034f, p_star20);
			}
			for(int i = 5; i < 12; i++){
				canvas.drawRect(starX[i],starY[i],starX[i]+dW*0.024f,starY[i]+dW*0.024f, p_star20);
			}
			for(int i = 12; i < 20; i++){
				canvas.drawRect(starX[i],starY[i],starX[i]+dW*0.015f,starY[i]+dW*0.015f, p_star20);
			}
			// These moons subtract or add startX/5, so they scroll at 0.8 or 1.2 times the world's
			// horizontal speed. Only the last moon moves with the world exactly.
			canvas.drawBitmap(bmp_moon, startX+unit*7-startX/5, startY+unit*110, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*-5-startX/5, startY+unit*98, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*-3-startX/5, startY+unit*122, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*-4-startX/5, startY+unit*130, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*8+startX/5, startY+unit*103, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*-2+startX/5, startY+unit*106, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*2+startX/5, startY+unit*126, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*-6-startX/5, startY+unit*137, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*-9+startX/5, startY+unit*112, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*11-startX/5, startY+unit*119, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*13-startX/5, startY+unit*129, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*3+startX/5, startY+unit*136, paint);
			canvas.drawBitmap(bmp_moon, startX+unit*96, startY+unit*198, paint);
			// The gate bar sits at world y 120 units between x 0 and 5 units, the same band tested
			// in the loop. Green means the last pass was slow, blue fast, and red neither.
			if(isPassSlow)
				canvas.drawRect(startX+unit*0-25, startY+unit*120-unit/2, startX+unit*5+20, startY+unit*120+unit/2, p_green);
			else if(isPassFast)
				canvas.drawRect(startX+unit*0-25, startY+unit*120-unit/2, startX+unit*5+20, startY+unit*120+unit/2, p_blue);
			else
				canvas.drawRect(startX+unit*0-25, startY+unit*120-unit/2, startX+unit*5+20, startY+unit*120+unit/2, p_red);
			// In stage 1 the goal tile uses the warp image too, so it looks like the other special
			// tiles.
			canvas.drawBitmap(bmp_f_v20, startX+unit*5*floor[0].x, startY+unit*5*floor[0].y, paint);
			for(int i = 1; i < FloorWarpNum; i++){
				canvas.drawBitmap(bmp_f_v20, startX+unit*5*floor[i].x, startY+unit*5*floor[i].y, paint);
			}
			for(int i = FloorWarpNum; i < FLOORNUM; i++){
				canvas.drawBitmap(bmp_f20, startX+unit*5*floor[i].x, startY+unit*5*floor[i].y, paint);
			}

			// Walls are not drawn in stage 1, although the loop still collides with them; these
			// purple bars are painted at fixed world positions.
			canvas.drawRect(startX+unit*19+unit/2, startY+unit*15, startX+unit*19+unit, startY+unit*20, p_purple);
			canvas.drawRect(startX+unit*40, startY+unit*27-unit/2, startX+unit*45, startY+unit*27+unit/2, p_purple);
			canvas.drawRect(startX+unit*80, startY+unit*10-unit/2, startX+unit*85, startY+unit*10+unit/2, p_purple);
			// Both bmp_bg20 copies are drawn after the player, so they can pass over it. The
			// second is placed by mirroring bgX and bgY from 95 % and 70 % of the screen.
			canvas.drawBitmap(bmp_h20, hX-unit/2, hY-unit/2, paint);
			canvas.drawBitmap(bmp_bg20, bgX,bgY, paint);
			canvas.drawBitmap(bmp_bg20, dW*0.95f-bgX,dH*0.7f-bgY, paint);
		}else{
			// Stage 2 draws only the goal tile; its other floors, including warps, stay invisible
			// but are still touch-tested.
			canvas.drawBitmap(bmp_f_g21, startX+unit*5*floor[0].x, startY+unit*5*floor[0].y, paint);

			// While |count| is under 3, the counter is drawn at two world spots; from ±3 onward a
			// single dot is drawn at another spot.
			if(Math.abs(count) < 3){
				canvas.drawText(""+count, startX+unit*-37, startY+unit*23, p_count);
				canvas.drawText(""+count, startX+unit*44.5f, startY+unit*25, p_count);
			}else{
				canvas.drawText(".", startX+unit*21, startY+unit*-5, p_count);
			}
			for(int i = 0; i < WALLNUM; i++){
				canvas.drawBitmap(bmp_wall21[wall[i].shape], startX+unit*wall[i].x-unit/2, startY+unit*wall[i].y-unit/2, paint);
			}
			canvas.drawBitmap(bmp_h, hX-unit/2, hY-unit/2, paint);
		}
		// Posting releases the canvas locked at the top; every branch must reach here or the
		// surface stays locked.
		holder.unlockCanvasAndPost(canvas);
	}
	/**
	 * Runs the game loop every 10 ms on a single background thread, so all speeds and steps below
	 * are per tick. A new executor is started on each surfaceCreated and shut down in
	 * surfaceDestroyed.
	 */
	public void startnow(){
		// A new single-thread executor is made on each call, so draw and all game state updates
		// run on one background thread, away from the UI thread.
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleAtFixedRate(new Runnable(){
			public void run() {
				if(stage == 0){
					//星を動かす
					for(int i = 0; i < NUMOFSTAR; i++){
						// Stars fall 1 % of a unit per tick; once 5 % of the width below the
						// screen, they restart above it at a new random x.
						starY[i] += unit*1/100;
						if(starY[i] > dH+dW*0.05f){
							starY[i] = -dW*0.05f;
							starX[i] = (float)(Math.random()*dW);
						}
					}
					// The background bounces once more than half of it leaves the screen. Because
					// only the sign flips, a picture far past the edge can flip again next tick.
					bgX += bgvX; bgY += bgvY;
					if(bgY > dH-bgH/2 || bgY < -bgH/2) bgvY = -bgvY;
					if(bgX > dW-bgW/2 || bgX < -bgW/2) bgvX = -bgvX;

					if(isGoal[stage] == false){
						double mDDx, mDDy;	//加速度
						// Acceleration is the sine of the tilt scaled by 1.5; pitch 30° gives 0.75
						// px per tick². Roll is offset by 15°, so holding the device at roll 15°
						// gives no y push.
						mDDx = Math.sin(Math.toRadians(mPitch))*1.5;//感度を上昇
						mDDy = -Math.sin(Math.toRadians(mRoll-15))*1.5;//機器が15度傾いているので

						// Each tick loses 2 % of speed, so speed levels off at 50 times the
						// acceleration; 0.75 px/tick² settles near 37.5 px per tick.
						mDx += mDDx+mDx*(-0.02);
						mDy += mDDy+mDy*(-0.02);
						//次に現在の位置に反映させる
						if(!swap){
							// The world moves by the velocity, so a positive mDx shifts walls
							// right and the player, fixed on screen, moves left through the world.
							startX += mDx*diX; startY += mDy*diY;
						}else{
							startY += mDx*diX; startX += mDy*diY;
						}

						//衝突判定
						for(int i = 0 ; i < WALLNUM ; i++){
							// Each wall is tested against the position already corrected by
							// earlier walls. On a hit the step on that axis is undone, the
							// velocity reversed and halved, and the new step applied: mDx 10
							// becomes -5, leaving the world 5 px short of where it started.
							if(!swap){
								switch (wall[i].getIfTouch()) {
								case 1:
									startX -= mDx*diX;	//戻る
									mDx = -mDx * 0.5f;	//減退
									startX += mDx*diX;	//移動
									break;
								case 2:
									startY -= mDy*diY;	//戻る
									mDy = -mDy * 0.5f;	//減退
									startY += mDy*diY;	//移動
									break;
								default:
									break;
								}
							}else{
								// Under swap, x position carries mDy and y carries mDx, so a
								// vertical-wall hit undoes and reverses mDy.
								switch (wall[i].getIfTouch()){
									case 1:
										startX -= mDy*diY;	//戻る
										mDy = -mDy * 0.5f;	//減退
										startX += mDy*diY;	//移動
										break;
									case 2:
										startY -= mDx*diX;	//戻る
										mDx = -mDx * 0.5f;	//減退
										startY += mDx*diX;	//移動
										break;
									default:
										break;
									}
							}
						}
						// The goal sets isGoal first so later ticks stop moving. The dialog is
						// shown through the handler, which runs it on the looper of the thread
						// that created the view rather than the loop thread.
						for(int i = 0; i < FloorWarpNum; i++){
							if(floor[i].getIfTouch()){
								if(i == 0){
									isGoal[stage] = true;
									handler.post(new Runnable() {
										public void run() {
											goalDialog.show();
										}
									});
								}else if(i == 1){
									// The flag is set before posting so the bonus fires once even
									// if the player stays on the tile for many ticks.
									if(!isAddPointGoal){
										isAddPointGoal = true;
										handler.post(new Runnable() {
											public void run() {
												addpoint.goal();
											}
										});
									}
								}else{
									// Any other special tile warps to one of five spots, each with
									// a 20 % chance.
									double random = Math.random();
									if(random < 0.2){
										// A warp sets an offset from the starting values, measured
										// in units. Subtracting 10 units from x and 35 from y puts
										// the player at world (12.5, 37.5) units, the centre of
										// floor tile (2,7).
										startX = dW*50/100 - unit*5/2 -unit*10; startY = dH*50/100 - unit*5/2 - unit*35;
									}else if(random < 0.4){
										startX = dW*50/100 - unit*5/2 -unit*25; startY = dH*50/100 - unit*5/2 - unit*45;
									}else if(random < 0.6){
										startX = dW*50/100 - unit*5/2 -unit*10; startY = dH*50/100 - unit*5/2 - unit*20;
									}else if(random < 0.8){
										startX = dW*50/100 - unit*5/2 -unit*15; startY = dH*50/100 - unit*5/2 - unit*0;
									}else{
										startX = dW*50/100 - unit*5/2 -unit*10; startY = dH*50/100 - unit*5/2 - unit*-5;
									}
								}
							}

						}

					}
					// Drawing continues after the goal so the screen keeps updating behind the
					// dialog.
					draw();
				}else if(stage == 1){
					//星を逆方向に動かす
					for(int i = 0; i < 10; i++){
						// Stars 0–9 drift down and 10–19 drift up at 1/130 of a unit per tick,
						// wrapping 5 % of the width past either edge.
						starY[i] += unit*1/130;
						if(starY[i] > dH+dW*0.05f){
							starY[i] = -dW*0.05f;
							starX[i] = (float)(Math.random()*dW);
						}
					}
					for(int i = 10; i < 20; i++){
						starY[i] -= unit*1/130;
						if(starY[i] < -dW*0.05f){
							starY[i] = dH+dW*0.05f;
							starX[i] = (float)(Math.random()*dW);
						}
					}
					// The background moves 1.3 times faster here than in stage 0.
					bgX += bgvX*1.3f; bgY += bgvY*1.3f;
					if(bgY > dH-bgH/2 || bgY < -bgH/2) bgvY = -bgvY;
					if(bgX > dW-bgW/2 || bgX < -bgW/2) bgvX = -bgvX;

					if(isGoal[stage] == false){
						double mDDx, mDDy;	//加速度
						mDDx = Math.sin(Math.toRadians(mPitch))*1.5;//感度を上昇
						mDDy = -Math.sin(Math.toRadians(mRoll-15))*1.5;//機器が15度傾いているので

						mDx += mDDx+mDx*(-0.02);
						mDy += mDDy+mDy*(-0.02);
						//次に現在の位置に反映させる
						if(!swap){
							startX += mDx*diX; startY += mDy*diY;
						}else{
							startY += mDx*diX; startX += mDy*diY;
						}
						// The gate band is within hH of world y 120 units, and within 2.95 units
						// plus half the player width of the gate centre at x 2.5 units, the same
						// shape used for horizontal walls.
						if(Math.abs(hY-(startY+unit*120)) < hH && Math.abs(hX-(startX+unit*0+unit*5/2)) < unit*295/100+hW/2){
							// The bonus needs a fast pass recorded on an earlier tick and mDy now
							// positive, then fires once through the handler.
							if(isPassFast && mDy > 0){
								if(!isAddPointGoal){
									isAddPointGoal = true;
									handler.post(new Runnable() {
										public void run() {
											addpoint.goal();
										}
									});
								}
							}
							// These run every tick inside the band, so the flags follow the latest
							// speed. mDy between -3 and 0 counts as slow, below -30 as fast, and
							// any other value clears both.
							if(mDy>-3 && mDy<0){
								isPassSlow = true;
							}else if(mDy<-30){
								isPassFast = true;
							}else{
								isPassSlow = false;
								isPassFast = false;
							}
						}

						//衝突判定
						for(int i = 0 ; i < WALLNUM ; i++){
							// Stage 1 uses the same push-back as stage 0, with half-speed
							// reversal.
							if(!swap){
								switch (wall[i].getIfTouch()) {
								case 1:
									startX -= mDx*diX;	//戻る
									mDx = -mDx * 0.5f;	//減退
									startX += mDx*diX;	//移動
									break;
								case 2:
									startY -= mDy*diY;	//戻る
									mDy = -mDy * 0.5f;	//減退
									startY += mDy*diY;	//移動
									break;
								default:
									break;
								}
							}else{
								switch (wall[i].getIfTouch()){
									case 1:
										startX -= mDy*diY;	//戻る
										mDy = -mDy * 0.5f;	//減退
										startX += mDy*diY;	//移動
										break;
									case 2:
										startY -= mDx*diX;	//戻る
										mDx = -mDx * 0.5f;	//減退
										startY += mDx*diX;	//移動
										break;
									default:
										break;
									}
							}
						}
						// Stage 1 gives the special floors new roles: 0 needs a gesture, 1 does
						// nothing, 2 and 3 jump to fixed spots, and the rest jump at random.
						for(int i = 0; i < FloorWarpNum; i++){
							if(floor[i].getIfTouch()){
								if(i == 0){
									if(!isGoalAction){
										// The goal counts only while the device is near upside
										// down in pitch (over 170°) and nearly level in roll
										// (under 20°). Once latched, isGoal stops motion on the
										// next tick.
										if(Math.abs(mPitch) > 170 && Math.abs(mRoll) < 20)	//「寝る」動作で反応
											isGoalAction = true;
										if(isGoalAction){
											Log.v("Stage20","GOAL");
											isGoal[stage] = true;
											handler.post(new Runnable() {
												public void run() {
													goalDialog.show();
												}
											});
										}
									}
								}else if(i == 1){

								}else if(i == 2){
									// Places the player at world (2.5, 102.5) units, near the
									// walled corridor at x 0–5 that runs from 100 to 140 units.
									startX = dW*50/100 - unit*5/2 -unit*0; startY = dH*50/100 - unit*5/2 - unit*100;
								}else if(i == 3){
									// A slow pass through the gate sends the player to (102.5,
									// 202.5) units, inside the walls at 100–105 and 200–205.
									// Otherwise the player lands at (57.5, 2.5) and isPassFast is
									// cleared.
									if(isPassSlow){
										startX = dW*50/100 - unit*5/2 -unit*100; startY = dH*50/100 - unit*5/2 - unit*200;
									}else{
										startX = dW*50/100 - unit*5/2 -unit*55; startY = dH*50/100 - unit*5/2 - unit*0;
										isPassFast = false;//もとに戻す
									}
								}else{
									// Random warp with chances of 15 %, 15 %, 15 %, 27.5 % and
									// 27.5 % for the five targets.
									double random = Math.random();
									if(random < 0.15){
										startX = dW*50/100 - unit*5/2 -unit*10; startY = dH*50/100 - unit*5/2 - unit*0;
									}else if(random < 0.3){
										startX = dW*50/100 - unit*5/2 -unit*40; startY = dH*50/100 - unit*5/2 - unit*30;
									}else if(random < 0.45){
										startX = dW*50/100 - unit*5/2 -unit*55; startY = dH*50/100 - unit*5/2 - unit*15;
									}else if(random < 0.725){
										startX = dW*50/100 - unit*5/2 -unit*40; startY = dH*50/100 - unit*5/2 - unit*-5;
									}else{
										startX = dW*50/100 - unit*5/2 -unit*70; startY = dH*50/100 - unit*5/2 - unit*-5;
									}
								}
							}

						}

					}
					draw();
				}else{
					// Stage 2 has no 1.5 boost and caps speed at 9 px per tick, so terminal speed,
					// which would be 50 at full tilt, never exceeds the cap.
					if(isGoal[stage] == false){
						double mDDx, mDDy;	//加速度
						mDDx = Math.sin(Math.toRadians(mPitch));
						mDDy = -Math.sin(Math.toRadians(mRoll-15));//機器が15度傾いているので

						mDx += mDDx+mDx*(-0.02);
						mDy += mDDy+mDy*(-0.02);

						// The cap is applied before the move, so a single step never exceeds 9 px
						// on either axis.
						if(mDx > 9){mDx = 9;}    //x軸方向の上限を決めます
						else if(mDx < -9){mDx = -9;}    //x軸方向の下限を決めます
						if(mDy > 9){mDy = 9;}    //y軸方向の上限を決めます
						else if(mDy < -9){mDy = -9;}    //y軸方向の下限を決めます
						//次に現在の位置に反映させる
						if(!swap){
							startX += mDx*diX; startY += mDy*diY;
						}else{
							startY += mDx*diX; startX += mDy*diY;
						}

						//衝突判定
						for(int i = 0 ; i < WALLNUM ; i++){
							// Reversal here keeps 40 % of the speed instead of 50 %, so bounces
							// die out faster in stage 2.
							if(!swap){
								switch (wall[i].getIfTouch()) {
								case 1:
									startX -= mDx*diX;	//戻る
									mDx = -mDx * 0.4f;	//減退
									startX += mDx*diX;	//移動
									break;
								case 2:
									startY -= mDy*diY;	//戻る
									mDy = -mDy * 0.4f;	//減退
									startY += mDy*diY;	//移動
									break;
								default:
									break;
								}
							}else{
								switch (wall[i].getIfTouch()){
									case 1:
										startX -= mDy*diY;	//戻る
										mDy = -mDy * 0.4f;	//減退
										startX += mDy*diY;	//移動
										break;
									case 2:
										startY -= mDx*diX;	//戻る
										mDx = -mDx * 0.4f;	//減退
										startY += mDx*diX;	//移動
										break;
									default:
										break;
									}
							}
						}
						// Floors 2–4 shift the world by 300 units. Walls repeat 300 units apart
						// (for example x -20 and -320 at y 17), so the player lands beside the
						// same wall pattern.
						for(int i = 0; i < FloorWarpNum; i++){
							if(floor[i].getIfTouch()){
								if(i == 0){
									isGoal[stage] = true;
									handler.post(new Runnable() {
										public void run() {
											goalDialog.show();
										}
									});
								}else if(i == 1){
									//addpoint
									if(!isAddPointGoal){
										isAddPointGoal = true;
										handler.post(new Runnable() {
											public void run() {
												addpoint.goal();
											}
										});
									}
								}else if(i == 2){
									// Subtracting a negative adds 300 units to startX, moving the
									// player 300 units toward negative world x.
									startX -= unit*-300;
								}else if(i == 3){
									startY -= unit*-300;
								}else if(i == 4){
									startX -= unit*300;
								}else if(i == 5){
									// Each touch raises count. At 3 or more the walls and floors
									// are replaced and y is re-centred; below that, x shifts 35
									// units and y is set so the player sits at world y -11.5
									// units.
									count++;
									if(count >= 3){
										changeWall();
										startY = dH*50/100 - unit*5/2;
									}else{
										startX -= unit*35;
										startY = dH*50/100 - unit*5/2 - unit*-14;
									}
								}else if(i == 6){
									// The mirror of floor 5: each touch lowers count, and at -3 or
									// below the layout is replaced as well.
									count--;
									if(count <= -3){
										changeWall();
										startX -= unit*-35;
										startY = dH*50/100 - unit*5/2;
									}else{
										startX -= unit*-35;
										startY = dH*50/100 - unit*5/2 - unit*20;
									}
								}else if(i == 7){
									// Sets only x, placing the player at world x 31.5 units and
									// keeping y.
									startX = dW*50/100 - unit*5/2 - unit*29;
								}else if(i == 8){
									// Sets only y, placing the player at world y 25.5 units and
									// keeping x.
									startY = dH*50/100 - unit*5/2 - unit*23;
								}
							}
						}
					}
					draw();
				}
			}
		}, 10, 10, TimeUnit.MILLISECONDS);//ms
	}

	/**
	 * Gives the background a random drift per axis, scaled by unit/35.
	 */
	private void initBg(){
		float ran = (float)Math.random();
		// Values below 0.5 are doubled into [0,1); the rest map to (-0.5,-0.25], so drift is
		// usually positive and faster that way. With unit 48 the top speed is about 1.37 px per
		// tick.
		if(ran < 0.5) ran *= 2;
		else ran = -ran/2;
		bgvX = unit*1/35*ran;
		ran = (float)Math.random();
		if(ran < 0.5) ran *= 2;
		else ran = -ran/2;
		bgvY = unit*1/35*ran;
	}
	/**
	 * Fills shared statics that any view instance reads, so the stage index, dialog, layout and
	 * bonus object are all ready before drawing starts. The bonus object gets stage+19, giving 19,
	 * 20 or 21.
	 */
	public static void stageInit(int mStage, Context c){
		stage = mStage;
		imgInit(stage,c);
		wallInit(stage,c);
		addpoint = new AddPoint(c,stage+19);
	}
	/**
	 * Rebuilds the goal dialog each call. Back goes to TheBoxedLifeActivity, and next goes to a
	 * stage-specific activity.
	 */
	public static void imgInit(final int stage, final Context context){
		// The dialog and its click handlers capture context, so they start activities from
		// whatever context was passed in.
		goalDialog = new Dialog(context, R.style.dialog_notitle);
		//背景を暗くしない
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal_n);
		goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goalDialog.dismiss();
				context.startActivity(new Intent(context,TheBoxedLifeActivity.class));
			}
		});
		// Each known stage sets the background colour and the next-stage target; the default only
		// sets black and leaves next_stage with no listener.
		switch(stage){
		case 0:
			mColor = Color.parseColor("#000000");
			goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goalDialog.dismiss();
					context.startActivity(new Intent(context,Stage22Activity.class));
				}
			});
			break;
		case 1:
			mColor = Color.parseColor("#190129");
			goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goalDialog.dismiss();
					context.startActivity(new Intent(context,Stage25Activity.class));
				}
			});
			break;
		case 2:
			mColor = Color.parseColor("#e0e0e0");
			goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goalDialog.dismiss();
					context.startActivity(new Intent(context,Stage28Activity.class));
				}
			});
			break;
		default:
			mColor = Color.BLACK;
		}
	}

	/**
	 * Each wall entry is {x, y, shape} in units: shape 0 is a vertical wall from y to y+5, and
	 * shape 1 a horizontal wall from x to x+5. Floors are {x, y} in 5-unit tiles.
	 */
	public static void wallInit(int stage,Context c){
		// The one-argument constructor skips init, so this instance only serves as the outer
		// object for MyWall and MyFloor.
		Stage19View myView = new Stage19View(c);
		if(stage == 0){
			int[][] val = new int[WALLNUM][];
			// Stage-0 walls lie mostly on a 5-unit grid along tile edges. A few, such as x 36–39
			// at y 75, are packed one unit apart to thicken a wall.
			val[0] = new int[]{0,0,0};val[1] = new int[]{0,0,1};val[2] = new int[]{5,0,0};
			val[3] = new int[]{-5,5,1};val[4] = new int[]{-10,5,1};val[5] = new int[]{-10,5,0};
			val[6] = new int[]{-10,10,1};val[7] = new int[]{-5,10,1};val[8] = new int[]{0,10,1};
			val[9] = new int[]{5,10,1};val[10] = new int[]{5,5,1};val[11] = new int[]{10,0,0};
			val[12] = new int[]{10,-5,0};val[13] = new int[]{10,-5,1};val[14] = new int[]{15,-5,0};
			val[15] = new int[]{15,0,0};val[16] = new int[]{15,5,0};val[17] = new int[]{15,10,0};
			val[18] = new int[]{10,10,0};val[19] = new int[]{5,15,1};val[20] = new int[]{0,15,1};
			val[21] = new int[]{0,15,0};val[22] = new int[]{0,20,0};val[23] = new int[]{-5,30,1};
			val[24] = new int[]{-5,35,1};val[25] = new int[]{-10,30,1};val[26] = new int[]{0,35,0};
			val[27] = new int[]{10,20,1};val[28] = new int[]{5,20,1};val[29] = new int[]{5,20,0};
			val[30] = new int[]{5,25,0};val[31] = new int[]{5,30,0};val[32] = new int[]{-10,30,0};
			val[33] = new int[]{-10,35,0};val[34] = new int[]{-10,40,0};val[35] = new int[]{-5,35,0};
			val[36] = new int[]{5,35,1};val[37] = new int[]{10,35,1};val[38] = new int[]{-5,40,1};
			val[39] = new int[]{-10,45,1};val[40] = new int[]{0,25,0};val[41] = new int[]{15,35,0};
			val[42] = new int[]{5,40,1};val[43] = new int[]{10,40,1};val[44] = new int[]{5,40,0};
			val[45] = new int[]{0,45,1};val[46] = new int[]{0,40,0};val[47] = new int[]{-5,45,0};
			val[48] = new int[]{-5,50,1};val[49] = new int[]{0,50,1};val[50] = new int[]{15,0,1};
			val[51] = new int[]{20,0,0};val[52] = new int[]{15,15,1};val[53] = new int[]{20,10,0};
			val[54] = new int[]{20,10,1};val[55] = new int[]{25,10,0};val[56] = new int[]{20,15,1};
			val[57] = new int[]{20,5,1};val[58] = new int[]{25,5,1};val[59] = new int[]{30,5,0};
			val[60] = new int[]{30,10,0};val[61] = new int[]{15,20,0};val[62] = new int[]{20,20,0};
			val[63] = new int[]{20,20,1};val[64] = new int[]{30,15,0};val[65] = new int[]{30,20,0};
			val[66] = new int[]{25,20,0};val[67] = new int[]{30,25,0};val[68] = new int[]{25,25,0};
			val[69] = new int[]{20,25,0};val[70] = new int[]{10,25,0};val[71] = new int[]{10,25,1};
			val[72] = new int[]{10,30,1};val[73] = new int[]{15,25,0};val[74] = new int[]{20,30,0};
			val[75] = new int[]{15,40,1};val[76] = new int[]{20,35,1};val[77] = new int[]{25,35,1};
			val[78] = new int[]{30,35,1};val[79] = new int[]{30,30,1};val[80] = new int[]{35,30,0};
			val[81] = new int[]{20,40,1};val[82] = new int[]{25,40,0};val[83] = new int[]{30,40,0};
			val[84] = new int[]{30,40,1};val[85] = new int[]{5,45,1};val[86] = new int[]{10,45,1};
			val[87] = new int[]{15,45,1};val[88] = new int[]{20,45,1};val[89] = new int[]{5,50,1};
			val[90] = new int[]{10,50,1};val[91] = new int[]{15,50,1};val[92] = new int[]{20,50,1};
			val[93] = new int[]{25,50,1};val[94] = new int[]{30,45,0};val[95] = new int[]{35,35,1};
			val[96] = new int[]{35,40,0};val[97] = new int[]{35,45,0};val[98] = new int[]{20,30,1};
			val[99] = new int[]{40,40,0};val[100] = new int[]{40,35,1};val[101] = new int[]{45,35,1};
			val[102] = new int[]{50,35,1};val[103] = new int[]{55,35,1};val[104] = new int[]{60,35,0};
			val[105] = new int[]{40,40,1};val[106] = new int[]{45,40,1};val[107] = new int[]{50,40,0};
			val[108] = new int[]{55,40,0};val[109] = new int[]{55,40,1};val[110] = new int[]{40,45,0};
			val[111] = new int[]{40,50,0};val[112] = new int[]{35,55,1};val[113] = new int[]{30,50,1};
			val[114] = new int[]{30,50,0};val[115] = new int[]{35,55,0};val[116] = new int[]{34,60,0};
			val[117] = new int[]{28,65,1};val[118] = new int[]{25,65,1};val[119] = new int[]{25,55,0};
			val[120] = new int[]{25,55,1};val[121] = new int[]{50,45,0};val[122] = new int[]{50,50,0};
			val[123] = new int[]{50,55,0};val[124] = new int[]{50,60,0};val[125] = new int[]{50,65,0};
			val[126] = new int[]{50,70,0};val[127] = new int[]{50,75,0};val[128] = new int[]{55,45,1};
			val[129] = new int[]{60,45,1};val[130] = new int[]{65,45,0};val[131] = new int[]{65,50,0};
			val[132] = new int[]{65,55,0};val[133] = new int[]{65,60,0};val[134] = new int[]{65,65,1};
			val[135] = new int[]{70,65,1};val[136] = new int[]{75,65,1};val[137] = new int[]{80,65,0};
			val[138] = new int[]{75,70,1};val[139] = new int[]{70,70,1};val[140] = new int[]{65,70,1};
			val[141] = new int[]{60,70,1};val[142] = new int[]{55,70,1};val[143] = new int[]{55,70,0};
			val[144] = new int[]{55,75,0};val[145] = new int[]{55,80,0};val[146] = new int[]{50,85,0};
			val[147] = new int[]{45,80,1};val[148] = new int[]{45,85,1};val[149] = new int[]{40,80,1};
			val[150] = new int[]{40,85,1};val[151] = new int[]{55,85,0};val[152] = new int[]{50,90,0};
			val[153] = new int[]{55,90,0};val[154] = new int[]{50,95,1};val[155] = new int[]{35,85,1};
			val[156] = new int[]{35,80,0};val[157] = new int[]{35,75,0};val[158] = new int[]{36,75,0};
			val[159] = new int[]{37,75,0};val[160] = new int[]{38,75,0};val[161] = new int[]{39,75,0};
			val[162] = new int[]{40,75,0};val[163] = new int[]{40,70,0};val[164] = new int[]{35,70,1};
			val[165] = new int[]{30,70,1};val[166] = new int[]{30,75,1};val[167] = new int[]{25,60,0};
			val[168] = new int[]{35,60,0};val[169] = new int[]{36,55,0};val[170] = new int[]{37,80,1};
			val[171] = new int[]{40,25,0};val[172] = new int[]{40,30,1};val[173] = new int[]{45,25,0};

			// Every slot must be filled first, since an empty slot here throws and the loop
			// dereferences every wall.
			for(int i = 0; i < WALLNUM ; i++){
				wall[i] = myView.new MyWall(val[i][0],val[i][1],val[i][2]);
			}

			// Floors 0–8 are special in every layout; entries from 9 on only form the visible
			// path.
			FloorWarpNum = 9;
			int[][] valF = new int[FLOORNUM][];
			// Tile (6,14) spans world x 30–35 and y 70–75 units.
			valF[0] = new int[]{6,14};//GOAL
			valF[1] = new int[]{8,5};//addpoint
			valF[2] = new int[]{11,7};valF[3] = new int[]{10,10};valF[4] = new int[]{10,11};//warp
			valF[5] = new int[]{12,9};valF[6] = new int[]{12,10};valF[7] = new int[]{12,11};
			valF[8] = new int[]{11,13};
			valF[9] = new int[]{0,0};valF[10] = new int[]{-2,1};valF[11] = new int[]{-1,1};
			valF[12] = new int[]{0,1};valF[13] = new int[]{1,1};valF[14] = new int[]{2,-1};
			valF[15] = new int[]{2,0};valF[16] = new int[]{2,1};valF[17] = new int[]{2,2};valF[18] = new int[]{2,3};
			valF[19] = new int[]{1,3};valF[20] = new int[]{0,3};valF[21] = new int[]{3,3};valF[22] = new int[]{4,3};valF[23] = new int[]{5,3};
			valF[24] = new int[]{5,2};valF[25] = new int[]{5,1};valF[26] = new int[]{4,1};valF[27] = new int[]{3,1};
			valF[28] = new int[]{3,0};valF[29] = new int[]{3,2};valF[30] = new int[]{5,4};valF[31] = new int[]{5,5};valF[32] = new int[]{5,6};
			valF[33] = new int[]{4,6};valF[34] = new int[]{6,6};valF[35] = new int[]{0,4};valF[36] = new int[]{1,4};
			valF[37] = new int[]{2,4};valF[38] = new int[]{3,4};valF[39] = new int[]{0,5};valF[40] = new int[]{1,5};
			valF[41] = new int[]{3,5};valF[42] = new int[]{-2,6};valF[43] = new int[]{-1,6};valF[44] = new int[]{0,6};
			valF[45] = new int[]{1,6};valF[46] = new int[]{2,6};valF[47] = new int[]{3,6};valF[48] = new int[]{-2,7};
			valF[49] = new int[]{0,7};valF[50] = new int[]{1,7};valF[51] = new int[]{2,7};valF[52] = new int[]{3,7};
			valF[53] = new int[]{4,7};valF[54] = new int[]{5,7};valF[55] = new int[]{6,7};valF[56] = new int[]{7,7};
			valF[57] = new int[]{8,7};valF[58] = new int[]{9,7};valF[59] = new int[]{10,7};
			valF[60] = new int[]{-2,8};valF[61] = new int[]{-1,8};valF[62] = new int[]{0,8};valF[63] = new int[]{5,8};
			valF[64] = new int[]{7,8};valF[65] = new int[]{10,8};
			valF[66] = new int[]{-1,9};valF[67] = new int[]{0,9};valF[68] = new int[]{1,9};valF[69] = new int[]{2,9};
			valF[70] = new int[]{3,9};valF[71] = new int[]{4,9};valF[72] = new int[]{5,9};valF[73] = new int[]{7,9};
			valF[74] = new int[]{10,9};valF[75] = new int[]{11,9};
			valF[76] = new int[]{6,10};valF[77] = new int[]{7,10};valF[78] = new int[]{11,10};
			valF[79] = new int[]{5,11};valF[80] = new int[]{6,11};valF[81] = new int[]{11,11};
			valF[82] = new int[]{10,12};valF[83] = new int[]{11,12};valF[84] = new int[]{12,12};
			valF[85] = new int[]{10,13};valF[86] = new int[]{12,13};valF[87] = new int[]{13,13};valF[88] = new int[]{14,13};valF[89] = new int[]{15,13};
			valF[90] = new int[]{10,18};valF[91] = new int[]{7,14};valF[92] = new int[]{10,14};valF[93] = new int[]{10,15};
			valF[94] = new int[]{7,16};valF[95] = new int[]{8,16};valF[96] = new int[]{9,16};valF[97] = new int[]{10,16};valF[98] = new int[]{10,17};
			valF[99] = new int[]{5,12};valF[100] = new int[]{6,12};
			for (int i = 0; i < FLOORNUM ; i++){
				floor[i] = myView.new MyFloor(valF[i][0],valF[i][1]);
			}
		}else if(stage == 1){
			int[][] val = new int[WALLNUM][];
			val[0] = new int[]{0,0,0};val[1] = new int[]{0,0,1};val[2] = new int[]{5,0,0};
			val[3] = new int[]{0,5,0};val[4] = new int[]{0,10,0};val[5] = new int[]{0,15,0};
			val[6] = new int[]{0,20,0};val[7] = new int[]{5,10,0};val[8] = new int[]{5,15,0};
			val[9] = new int[]{0,25,1};val[10] = new int[]{5,5,1};val[11] = new int[]{5,10,1};
			val[12] = new int[]{5,20,1};val[13] = new int[]{5,25,1};val[14] = new int[]{10,0,0};
			val[15] = new int[]{10,15,0};val[16] = new int[]{10,25,0};val[17] = new int[]{10,30,0};
			val[18] = new int[]{10,35,0};val[19] = new int[]{10,0,1};val[20] = new int[]{10,10,1};
			val[21] = new int[]{10,15,1};val[22] = new int[]{10,40,1};val[23] = new int[]{15,0,0};
			val[24] = new int[]{15,20,0};val[25] = new int[]{15,25,0};val[26] = new int[]{15,30,0};
			val[27] = new int[]{15,5,1};val[28] = new int[]{15,10,1};val[29] = new int[]{15,15,1};
			val[30] = new int[]{15,20,1};val[31] = new int[]{15,35,1};val[32] = new int[]{15,40,1};
			val[33] = new int[]{20,10,0};val[34] = new int[]{20,15,0};val[35] = new int[]{20,20,0};
			val[36] = new int[]{20,25,0};val[37] = new int[]{20,5,1};val[38] = new int[]{20,30,1};
			val[39] = new int[]{20,35,1};val[40] = new int[]{20,40,1};val[41] = new int[]{25,5,0};
			val[42] = new int[]{25,10,0};val[43] = new int[]{25,20,0};val[44] = new int[]{25,15,1};
			val[45] = new int[]{25,20,1};val[46] = new int[]{25,25,1};val[47] = new int[]{25,30,1};
			val[48] = new int[]{25,35,1};val[49] = new int[]{25,40,1};val[50] = new int[]{30,30,0};
			val[51] = new int[]{30,40,0};val[52] = new int[]{30,15,1};val[53] = new int[]{30,20,1};
			val[54] = new int[]{30,25,1};val[55] = new int[]{30,50,1};val[56] = new int[]{30,45,0};
			val[57] = new int[]{35,25,0};val[58] = new int[]{35,30,0};val[59] = new int[]{35,40,0};
			val[60] = new int[]{35,45,0};val[61] = new int[]{35,15,1};val[62] = new int[]{35,20,1};
			val[63] = new int[]{35,35,1};val[64] = new int[]{35,40,1};val[65] = new int[]{40,-5,0};
			val[66] = new int[]{40,0,0};val[67] = new int[]{40,5,0};val[68] = new int[]{40,10,0};
			val[69] = new int[]{40,20,0};val[70] = new int[]{40,25,0};val[71] = new int[]{40,30,0};
			val[72] = new int[]{40,-5,1};val[73] = new int[]{40,27,1};val[74] = new int[]{40,40,1};
			val[75] = new int[]{45,5,0};val[76] = new int[]{45,10,0};val[77] = new int[]{45,20,0};
			val[78] = new int[]{45,25,0};val[79] = new int[]{45,30,0};val[80] = new int[]{45,-5,1};
			val[81] = new int[]{45,5,1};val[82] = new int[]{45,15,1};val[83] = new int[]{45,20,1};
			val[84] = new int[]{45,35,1};val[85] = new int[]{45,40,1};val[86] = new int[]{50,-5,1};
			val[87] = new int[]{50,5,1};val[88] = new int[]{50,15,1};val[89] = new int[]{50,20,1};
			val[90] = new int[]{50,35,1};val[91] = new int[]{50,40,1};val[92] = new int[]{55,-5,1};
			val[93] = new int[]{55,5,1};val[94] = new int[]{55,15,1};val[95] = new int[]{55,40,1};
			val[96] = new int[]{55,20,0};val[97] = new int[]{55,25,0};val[98] = new int[]{55,30,0};
			val[99] = new int[]{60,15,0};val[100] = new int[]{60,20,0};val[101] = new int[]{60,30,0};
			val[102] = new int[]{60,35,0};val[103] = new int[]{60,-5,1};val[104] = new int[]{60,5,1};
			val[105] = new int[]{60,25,1};val[106] = new int[]{60,30,1};val[107] = new int[]{65,10,0};
			val[108] = new int[]{65,15,0};val[109] = new int[]{65,20,0};val[110] = new int[]{65,-5,1};
			val[111] = new int[]{65,5,1};val[112] = new int[]{65,10,1};val[113] = new int[]{65,30,1};
			val[114] = new int[]{70,5,0};val[115] = new int[]{70,15,0};val[116] = new int[]{70,20,0};
			val[117] = new int[]{70,-5,1};val[118] = new int[]{70,15,1};val[119] = new int[]{75,-5,0};
			val[120] = new int[]{75,0,0};val[121] = new int[]{75,5,0};val[122] = new int[]{75,10,0};
			val[123] = new int[]{0,100,0};val[124] = new int[]{0,105,0};val[125] = new int[]{0,110,0};
			val[126] = new int[]{0,115,0};val[127] = new int[]{0,120,0};val[128] = new int[]{0,125,0};
			val[129] = new int[]{0,130,0};val[130] = new int[]{0,135,0};val[131] = new int[]{5,100,0};
			val[132] = new int[]{5,105,0};val[133] = new int[]{5,110,0};val[134] = new int[]{5,115,0};
			val[135] = new int[]{5,120,0};val[136] = new int[]{5,125,0};val[137] = new int[]{5,130,0};
			val[138] = new int[]{5,135,0};val[139] = new int[]{0,100,1};val[140] = new int[]{0,140,1};
			val[141] = new int[]{100,200,0};val[142] = new int[]{100,200,1};val[143] = new int[]{100,205,1};
			val[144] = new int[]{105,200,0};val[145] = new int[]{15,-5,0};val[146] = new int[]{15,0,1};
			val[147] = new int[]{20,-5,0};val[148] = new int[]{10,-10,0};val[149] = new int[]{30,0,1};
			val[150] = new int[]{35,-5,0};val[151] = new int[]{35,-10,0};val[152] = new int[]{80,-10,0};
			val[153] = new int[]{80,-5,0};val[154] = new int[]{80,0,0};val[155] = new int[]{85,5,1};
			val[156] = new int[]{90,5,1};val[157] = new int[]{95,0,0};val[158] = new int[]{70,25,1};
			val[159] = new int[]{70,30,1};val[160] = new int[]{75,25,1};val[161] = new int[]{75,30,1};
			val[162] = new int[]{80,10,0};val[163] = new int[]{80,15,0};val[164] = new int[]{80,20,0};
			val[165] = new int[]{80,30,1};val[166] = new int[]{80,10,1};val[167] = new int[]{85,10,0};
			val[168] = new int[]{85,15,0};val[169] = new int[]{85,20,0};val[170] = new int[]{85,25,0};
			val[171] = new int[]{80,5,0};val[172] = new int[]{85,5,0};val[173] = new int[]{0,-100,0};

			for(int i = 0; i < WALLNUM ; i++){
				wall[i] = myView.new MyWall(val[i][0],val[i][1],val[i][2]);
			}

			FloorWarpNum = 9;
			int[][] valF = new int[FLOORNUM][];
			valF[0] = new int[]{20,40};//GOAL
			// The stage-1 bonus tile sits at (-20,-20), far from play, and the stage-1 loop
			// ignores index 1; the bonus comes from the gate instead.
			valF[1] = new int[]{-20,-20};
			// In stage 1 index 2 and index 3 warp to fixed spots, and 4–8 warp at random.
			valF[2] = new int[]{11,-1};valF[3] = new int[]{0,27};//warp
			valF[4] = new int[]{6,9};valF[5] = new int[]{9,-1};valF[6] = new int[]{10,-1};valF[7] = new int[]{12,-1};
			valF[8] = new int[]{13,-1};
			valF[9] = new int[]{0,0};valF[10] = new int[]{0,1};valF[11] = new int[]{0,2};valF[12] = new int[]{0,3};
			valF[13] = new int[]{0,4};valF[14] = new int[]{1,1};valF[15] = new int[]{1,4};valF[16] = new int[]{2,0};
			valF[17] = new int[]{2,1};valF[18] = new int[]{2,3};valF[19] = new int[]{2,4};valF[20] = new int[]{2,5};
			valF[21] = new int[]{2,6};valF[22] = new int[]{2,7};valF[23] = new int[]{3,1};valF[24] = new int[]{3,3};
			valF[25] = new int[]{3,7};valF[26] = new int[]{4,1};valF[27] = new int[]{4,2};valF[28] = new int[]{4,3};
			valF[29] = new int[]{4,4};valF[30] = new int[]{4,5};valF[31] = new int[]{4,7};valF[32] = new int[]{5,3};
			valF[33] = new int[]{5,5};valF[34] = new int[]{5,7};valF[35] = new int[]{6,3};valF[36] = new int[]{6,5};
			valF[37] = new int[]{6,6};valF[38] = new int[]{6,7};valF[39] = new int[]{6,8};valF[40] = new int[]{7,3};
			valF[41] = new int[]{7,7};valF[42] = new int[]{8,-1};valF[43] = new int[]{8,0};valF[44] = new int[]{8,1};
			valF[45] = new int[]{8,2};valF[46] = new int[]{8,3};valF[47] = new int[]{8,4};valF[48] = new int[]{8,5};
			valF[49] = new int[]{8,6};valF[50] = new int[]{8,7};
			valF[51] = new int[]{9,0};valF[52] = new int[]{9,3};valF[53] = new int[]{9,7};
			valF[54] = new int[]{10,0};valF[55] = new int[]{200,0};valF[56] = new int[]{10,3};valF[57] = new int[]{10,7};
			valF[58] = new int[]{11,0};valF[59] = new int[]{11,3};valF[60] = new int[]{11,4};valF[61] = new int[]{11,5};
			valF[62] = new int[]{11,6};valF[63] = new int[]{11,7};
			valF[64] = new int[]{12,0};valF[65] = new int[]{12,5};
			valF[66] = new int[]{13,0};valF[67] = new int[]{13,2};valF[68] = new int[]{13,3};
			valF[69] = new int[]{13,4};valF[70] = new int[]{13,5};valF[71] = new int[]{14,-1};valF[72] = new int[]{14,0};
			valF[73] = new int[]{14,1};valF[74] = new int[]{14,2};valF[75] = new int[]{0,20};valF[76] = new int[]{0,21};
			valF[77] = new int[]{0,22};valF[78] = new int[]{0,23};valF[79] = new int[]{0,24};valF[80] = new int[]{0,25};
			valF[81] = new int[]{0,26};valF[82] = new int[]{200,400};valF[83] = new int[]{3,-1};valF[84] = new int[]{0,-2};
			valF[85] = new int[]{1,-2};valF[86] = new int[]{6,-1};valF[87] = new int[]{6,-2};valF[88] = new int[]{16,-2};
			valF[89] = new int[]{16,-1};valF[90] = new int[]{16,0};valF[91] = new int[]{14,5};
			valF[92] = new int[]{15,5};valF[93] = new int[]{16,5};valF[94] = new int[]{16,4};
			valF[95] = new int[]{16,3};valF[96] = new int[]{16,2};valF[97] = new int[]{33,0};valF[98] = new int[]{17,0};
			valF[99] = new int[]{33,-1};valF[100] = new int[]{16,1};
			for (int i = 0; i < FLOORNUM ; i++){
				floor[i] = myView.new MyFloor(valF[i][0],valF[i][1]);
			}
		}else{
			int[][] val = new int[WALLNUM][];
			// The stage-2 layout is sparse: walls 103–173 are parked at (100,100) units so they
			// cannot be touched.
			val[0] = new int[]{-2,-2,1};val[1] = new int[]{1,-2,1};
			val[2] = new int[]{-6,1,1};val[3] = new int[]{-6,3,1};
			val[4] = new int[]{5,1,1};val[5] = new int[]{5,3,1};
			val[6] = new int[]{-2,6,1};val[7] = new int[]{1,6,1};

			val[8] = new int[]{13,-1,0};
			val[9] = new int[]{3,-10,0};
			val[10] = new int[]{1,-7,1};
			val[11] = new int[]{-15,0,1};val[12] = new int[]{-15,-1,0};val[13] = new int[]{-13,-2,0};
			val[14] = new int[]{-11,-3,0};val[15] = new int[]{-9,-4,0};
			val[16] = new int[]{-13,7,1};val[17] = new int[]{2,9,0};val[18] = new int[]{-1,11,1};val[19] = new int[]{-11,12,1};
			val[20] = new int[]{11,7,0};val[21] = new int[]{11,7,1};val[22] = new int[]{11,12,1};
			val[23] = new int[]{16,7,0};val[24] = new int[]{7,15,1};val[25] = new int[]{13,15,1};
			val[26] = new int[]{9,-11,1};
			val[27] = new int[]{9,-11,0};
			val[28] = new int[]{9,-6,1};
			val[29] = new int[]{14,-11,0};
			val[30] = new int[]{20,-11,0};val[31] = new int[]{20,-11,1};val[32] = new int[]{20,-6,1};
			val[33] = new int[]{25,-11,0};
			val[34] = new int[]{6,-15,1};
			val[35] = new int[]{6,-20,0};
			val[36] = new int[]{11,-20,0};
			val[37] = new int[]{16,-20,0};
			val[38] = new int[]{21,-20,0};
			val[39] = new int[]{16,-15,1};
			val[40] = new int[]{17,1,1};
			val[41] = new int[]{23,1,1};
			val[42] = new int[]{29,1,1};
			val[43] = new int[]{35,1,1};
			val[44] = new int[]{17,3,1};
			val[45] = new int[]{23,3,1};
			val[46] = new int[]{29,3,1};
			val[47] = new int[]{35,3,1};
			val[48] = new int[]{0,17,0};
			val[49] = new int[]{0,23,0};
			val[50] = new int[]{0,29,0};
			val[51] = new int[]{2,17,0};
			val[52] = new int[]{2,23,0};
			val[53] = new int[]{2,29,0};
			val[54] = new int[]{4,17,0};
			val[55] = new int[]{4,23,0};
			val[56] = new int[]{4,29,0};

			val[57] = new int[]{35,-11,0};
			val[58] = new int[]{35,-17,0};
			val[59] = new int[]{35,-23,0};
			val[60] = new int[]{37,-11,0};
			val[61] = new int[]{37,-17,0};
			val[62] = new int[]{37,-23,0};
			val[63] = new int[]{39,-11,0};
			val[64] = new int[]{39,-17,0};
			val[65] = new int[]{39,-23,0};
			val[66] = new int[]{-20,17,0};
			val[67] = new int[]{-18,17,0};
			val[68] = new int[]{-16,17,0};
			val[69] = new int[]{28,14,0};
			val[70] = new int[]{-320,17,0};
			val[71] = new int[]{-318,17,0};
			val[72] = new int[]{-316,17,0};
			val[73] = new int[]{-22,6,1};
			val[74] = new int[]{-22,8,1};

			val[75] = new int[]{-29,6,1};
			val[76] = new int[]{-29,8,1};
			val[77] = new int[]{-29,-294,1};
			val[78] = new int[]{-29,-292,1};
			val[79] = new int[]{-22,-294,1};
			val[80] = new int[]{-22,-292,1};
			val[81] = new int[]{-12,-17,0};
			val[82] = new int[]{-10,-17,0};
			val[83] = new int[]{288,-17,0};
			val[84] = new int[]{290,-17,0};
			val[85] = new int[]{15,17,1};
			val[86] = new int[]{17,19,1};
			val[87] = new int[]{28,10,0};
			val[88] = new int[]{24,20,0};
			val[89] = new int[]{26,20,0};
			val[90] = new int[]{24,26,0};
			val[91] = new int[]{26,26,0};
			val[92] = new int[]{24,32,0};
			val[93] = new int[]{26,32,0};
			val[94] = new int[]{32,11,1};
			val[95] = new int[]{-35,19,1};
			val[96] = new int[]{-33,17,0};
			val[97] = new int[]{-28,-9,1};
			val[98] = new int[]{-25,-12,0};
			val[99] = new int[]{43,-3,0};
			val[100] = new int[]{43,3,0};
			val[101] = new int[]{43,9,0};
			val[102] = new int[]{42,27,1};

			val[103] = new int[]{100,100,1};val[104] = new int[]{100,100,1};val[105] = new int[]{100,100,1};
			val[106] = new int[]{100,100,1};val[107] = new int[]{100,100,1};val[108] = new int[]{100,100,1};
			val[109] = new int[]{100,100,1};val[110] = new int[]{100,100,1};val[111] = new int[]{100,100,1};
			val[112] = new int[]{100,100,1};val[113] = new int[]{100,100,1};val[114] = new int[]{100,100,1};
			val[115] = new int[]{100,100,1};val[116] = new int[]{100,100,1};val[117] = new int[]{100,100,1};
			val[118] = new int[]{100,100,1};val[119] = new int[]{100,100,1};val[120] = new int[]{100,100,1};
			val[121] = new int[]{100,100,1};val[122] = new int[]{100,100,1};val[123] = new int[]{100,100,1};
			val[124] = new int[]{100,100,1};val[125] = new int[]{100,100,1};val[126] = new int[]{100,100,1};
			val[127] = new int[]{100,100,1};val[128] = new int[]{100,100,1};val[129] = new int[]{100,100,1};
			val[130] = new int[]{100,100,1};val[131] = new int[]{100,100,1};val[132] = new int[]{100,100,1};
			val[133] = new int[]{100,100,1};val[134] = new int[]{100,100,1};val[135] = new int[]{100,100,1};
			val[136] = new int[]{100,100,1};val[137] = new int[]{100,100,1};val[138] = new int[]{100,100,1};
			val[139] = new int[]{100,100,1};val[140] = new int[]{100,100,1};val[141] = new int[]{100,100,1};
			val[142] = new int[]{100,100,1};val[143] = new int[]{100,100,1};val[144] = new int[]{100,100,1};
			val[145] = new int[]{100,100,1};val[146] = new int[]{100,100,1};val[147] = new int[]{100,100,1};
			val[148] = new int[]{100,100,1};val[149] = new int[]{100,100,1};val[150] = new int[]{100,100,1};
			val[151] = new int[]{100,100,1};val[152] = new int[]{100,100,1};val[153] = new int[]{100,100,1};
			val[154] = new int[]{100,100,1};val[155] = new int[]{100,100,1};val[156] = new int[]{100,100,1};
			val[157] = new int[]{100,100,1};val[158] = new int[]{100,100,1};val[159] = new int[]{100,100,1};
			val[160] = new int[]{100,100,1};val[161] = new int[]{100,100,1};val[162] = new int[]{100,100,1};
			val[163] = new int[]{100,100,1};val[164] = new int[]{100,100,1};val[165] = new int[]{100,100,1};
			val[166] = new int[]{100,100,1};val[167] = new int[]{100,100,1};val[168] = new int[]{100,100,1};
			val[169] = new int[]{100,100,1};val[170] = new int[]{100,100,1};val[171] = new int[]{100,100,0};
			val[172] = new int[]{100,100,1};val[173] = new int[]{100,100,0};

			for(int i = 0; i < WALLNUM ; i++){
				wall[i] = myView.new MyWall(val[i][0],val[i][1],val[i][2]);
			}

			FloorWarpNum = 9;
			// Float coordinates let the stage-2 special tiles sit off the tile grid, such as
			// (-4.1, 3.4).
			float[][] valF = new float[FLOORNUM][];
			// Goal and bonus tiles at y 50–51 tiles are placed 250 units away, out of normal reach
			// in the first stage-2 layout.
			valF[0] = new float[]{0f,50f};//GOAL
			valF[1] = new float[]{0f,51f};//addpoint
			valF[2] = new float[]{-4.1f,3.4f};valF[3] = new float[]{-5.9f,0.9f};//warp
			valF[4] = new float[]{-2.7f,-3.4f};valF[5] = new float[]{-0.1f,4.6f};valF[6] = new float[]{6.9f,-3.4f};valF[7] = new float[]{5f,-0.2f};
			valF[8] = new float[]{4.5f, 5.2f};
			valF[9] = new float[]{0f,0f};valF[10] = new float[]{-2,1};valF[11] = new float[]{-1,1};
			valF[12] = new float[]{0,1};valF[13] = new float[]{1,1};valF[14] = new float[]{2,-1};
			valF[15] = new float[]{2,0};valF[16] = new float[]{2,1};valF[17] = new float[]{2,2};valF[18] = new float[]{2,3};
			valF[19] = new float[]{1,3};valF[20] = new float[]{0,3};valF[21] = new float[]{3,3};valF[22] = new float[]{4,3};valF[23] = new float[]{5,3};
			valF[24] = new float[]{5,2};valF[25] = new float[]{5,1};valF[26] = new float[]{4,1};valF[27] = new float[]{3,1};
			valF[28] = new float[]{3,0};valF[29] = new float[]{3,2};valF[30] = new float[]{5,4};valF[31] = new float[]{5,5};valF[32] = new float[]{5,6};
			valF[33] = new float[]{4,6};valF[34] = new float[]{6,6};valF[35] = new float[]{0,4};valF[36] = new float[]{1,4};
			valF[37] = new float[]{2,4};valF[38] = new float[]{3,4};valF[39] = new float[]{0,5};valF[40] = new float[]{1,5};
			valF[41] = new float[]{3,5};valF[42] = new float[]{-2,6};valF[43] = new float[]{-1,6};valF[44] = new float[]{0,6};
			valF[45] = new float[]{1,6};valF[46] = new float[]{2,6};valF[47] = new float[]{3,6};valF[48] = new float[]{-2,7};
			valF[49] = new float[]{0,7};valF[50] = new float[]{1,7};valF[51] = new float[]{2,7};valF[52] = new float[]{3,7};
			valF[53] = new float[]{4,7};valF[54] = new float[]{5,7};valF[55] = new float[]{6,7};valF[56] = new float[]{7,7};
			valF[57] = new float[]{8,7};valF[58] = new float[]{9,7};valF[59] = new float[]{10,7};
			valF[60] = new float[]{-2,8};valF[61] = new float[]{-1,8};valF[62] = new float[]{0,8};valF[63] = new float[]{5,8};
			valF[64] = new float[]{7,8};valF[65] = new float[]{10,8};
			valF[66] = new float[]{-1,9};valF[67] = new float[]{0,9};valF[68] = new float[]{1,9};valF[69] = new float[]{2,9};
			valF[70] = new float[]{3,9};valF[71] = new float[]{4,9};valF[72] = new float[]{5,9};valF[73] = new float[]{7,9};
			valF[74] = new float[]{10,9};valF[75] = new float[]{11,9};
			valF[76] = new float[]{6,10};valF[77] = new float[]{7,10};valF[78] = new float[]{11,10};
			valF[79] = new float[]{5,11};valF[80] = new float[]{6,11};valF[81] = new float[]{11,11};
			valF[82] = new float[]{10,12};valF[83] = new float[]{11,12};valF[84] = new float[]{12,12};
			valF[85] = new float[]{10,13};valF[86] = new float[]{12,13};valF[87] = new float[]{13,13};valF[88] = new float[]{14,13};valF[89] = new float[]{15,13};
			valF[90] = new float[]{10,18};valF[91] = new float[]{7,14};valF[92] = new float[]{10,14};valF[93] = new float[]{10,15};
			valF[94] = new float[]{7,16};valF[95] = new float[]{8,16};valF[96] = new float[]{9,16};valF[97] = new float[]{10,16};valF[98] = new float[]{10,17};
			valF[99] = new float[]{5,12};valF[100] = new float[]{6,12};
			for (int i = 0; i < FLOORNUM ; i++){
				floor[i] = myView.new MyFloor(valF[i][0],valF[i][1]);
			}
		}

	}
	/**
	 * Builds the second stage-2 layout when count reaches ±3. It runs on the loop thread between
	 * ticks' moves, so draw never sees a half-filled array from here.
	 */
	private void changeWall(){
		int[][] val = new int[WALLNUM][];
		// Uses the same {x, y, shape} unit format as wallInit; entries from 73 on are parked at
		// (100,100).
		val[0] = new int[]{0,-5,0};val[1] = new int[]{0,0,0};
		val[2] = new int[]{0,4,0};val[3] = new int[]{2,-5,0};
		val[4] = new int[]{2,0,0};val[5] = new int[]{2,4,0};
		val[6] = new int[]{4,-5,0};val[7] = new int[]{4,0,0};val[8] = new int[]{4,4,0};val[9] = new int[]{1,10,0};

		val[10] = new int[]{3,10,0};val[11] = new int[]{2,16,0};val[12] = new int[]{2,20,0};val[13] = new int[]{-1,-11,0};val[14] = new int[]{5,-11,0};
		val[15] = new int[]{-7,16,1};val[16] = new int[]{-13,16,1};val[17] = new int[]{-19,16,1};val[18] = new int[]{-25,16,1};val[19] = new int[]{-31,16,1};
		val[20] = new int[]{6,16,1};val[21] = new int[]{12,16,1};val[22] = new int[]{18,16,1};val[23] = new int[]{24,16,1};val[24] = new int[]{30,16,1};
		val[25] = new int[]{-4,18,1};val[26] = new int[]{-10,18,1};val[27] = new int[]{-16,18,1};val[28] = new int[]{-22,18,1};val[29] = new int[]{-28,18,1};
		val[30] = new int[]{3,18,1};val[31] = new int[]{9,18,1};val[32] = new int[]{15,18,1};val[33] = new int[]{21,18,1};val[34] = new int[]{27,18,1};
		val[35] = new int[]{0,-11,1};val[36] = new int[]{-4,28,1};val[37] = new int[]{3,28,1};val[38] = new int[]{-4,28,0};val[39] = new int[]{-4,34,0};val[40] = new int[]{-4,40,0};
		val[41] = new int[]{8,28,0};val[42] = new int[]{8,34,0};val[43] = new int[]{8,40,0};val[44] = new int[]{-4,45,1};val[45] = new int[]{0,45,1};val[46] = new int[]{3,45,1};
		val[47] = new int[]{-18,-11,1};val[48] = new int[]{-12,-11,1};val[49] = new int[]{-6,-11,1};val[50] = new int[]{6,-11,1};val[51] = new int[]{12,-11,1};
		val[52] = new int[]{-15,-5,0};val[53] = new int[]{-12,-5,0};
		val[54] = new int[]{-16,-4,1};val[55] = new int[]{-16,-1,1};val[56] = new int[]{-23,4,1};val[57] = new int[]{-22,3,0};val[58] = new int[]{-22,8,1};val[59] = new int[]{-18,4,0};

		val[60] = new int[]{15,6,1};val[61] = new int[]{15,9,1};val[62] = new int[]{16,5,0};val[63] = new int[]{19,5,0};val[64] = new int[]{17,-6,1};
		val[65] = new int[]{19,-9,0};val[66] = new int[]{19,-9,1};//丘
		val[67] = new int[]{20,-3,1};val[68] = new int[]{22,-6,0};  val[69] = new int[]{25,-8,0};val[70] = new int[]{25,-12,0};val[71] = new int[]{23,-9,1};
		val[72] = new int[]{2,24,0};
		val[73] = new int[]{100,100,0};val[74] = new int[]{100,100,0};
		val[75] = new int[]{100,100,1};val[76] = new int[]{100,100,1};val[77] = new int[]{100,100,1};
		val[78] = new int[]{100,100,1};val[79] = new int[]{100,100,1};val[80] = new int[]{100,100,1};
		val[81] = new int[]{100,100,1};val[82] = new int[]{100,100,1};val[83] = new int[]{100,100,1};
		val[84] = new int[]{100,100,1};val[85] = new int[]{100,100,1};val[86] = new int[]{100,100,1};
		val[87] = new int[]{100,100,1};val[88] = new int[]{100,100,1};val[89] = new int[]{100,100,1};
		val[90] = new int[]{100,100,1};val[91] = new int[]{100,100,1};val[92] = new int[]{100,100,1};
		val[93] = new int[]{100,100,1};val[94] = new int[]{100,100,1};val[95] = new int[]{100,100,1};
		val[96] = new int[]{100,100,1};val[97] = new int[]{100,100,1};val[98] = new int[]{100,100,1};
		val[99] = new int[]{100,100,1};val[100] = new int[]{100,100,1};val[101] = new int[]{100,100,1};
		val[102] = new int[]{100,100,1};val[103] = new int[]{100,100,1};val[104] = new int[]{100,100,1};
		val[105] = new int[]{100,100,1};val[106] = new int[]{100,100,1};val[107] = new int[]{100,100,1};
		val[108] = new int[]{100,100,1};val[109] = new int[]{100,100,1};val[110] = new int[]{100,100,1};
		val[111] = new int[]{100,100,1};val[112] = new int[]{100,100,1};val[113] = new int[]{100,100,1};
		val[114] = new int[]{100,100,1};val[115] = new int[]{100,100,1};val[116] = new int[]{100,100,1};
		val[117] = new int[]{100,100,1};val[118] = new int[]{100,100,1};val[119] = new int[]{100,100,1};
		val[120] = new int[]{100,100,1};val[121] = new int[]{100,100,1};val[122] = new int[]{100,100,1};
		val[123] = new int[]{100,100,1};val[124] = new int[]{100,100,1};val[125] = new int[]{100,100,1};
		val[126] = new int[]{100,100,1};val[127] = new int[]{100,100,1};val[128] = new int[]{100,100,1};
		val[129] = new int[]{100,100,1};val[130] = new int[]{100,100,1};val[131] = new int[]{100,100,1};
		val[132] = new int[]{100,100,1};val[133] = new int[]{100,100,1};val[134] = new int[]{100,100,1};
		val[135] = new int[]{100,100,1};val[136] = new int[]{100,100,1};val[137] = new int[]{100,100,1};
		val[138] = new int[]{100,100,1};val[139] = new int[]{100,100,1};val[140] = new int[]{100,100,1};
		val[141] = new int[]{100,100,1};val[142] = new int[]{100,100,1};val[143] = new int[]{100,100,1};
		val[144] = new int[]{100,100,1};val[145] = new int[]{100,100,1};val[146] = new int[]{100,100,1};
		val[147] = new int[]{100,100,1};val[148] = new int[]{100,100,1};val[149] = new int[]{100,100,1};
		val[150] = new int[]{100,100,1};val[151] = new int[]{100,100,1};val[152] = new int[]{100,100,1};
		val[153] = new int[]{100,100,1};val[154] = new int[]{100,100,1};val[155] = new int[]{100,100,1};
		val[156] = new int[]{100,100,1};val[157] = new int[]{100,100,1};val[158] = new int[]{100,100,1};
		val[159] = new int[]{100,100,1};val[160] = new int[]{100,100,1};val[161] = new int[]{100,100,1};
		val[162] = new int[]{100,100,1};val[163] = new int[]{100,100,1};val[164] = new int[]{100,100,1};
		val[165] = new int[]{100,100,1};val[166] = new int[]{100,100,1};val[167] = new int[]{100,100,1};
		val[168] = new int[]{100,100,1};val[169] = new int[]{100,100,1};val[170] = new int[]{100,100,1};
		val[171] = new int[]{100,100,1};val[172] = new int[]{100,100,1};val[173] = new int[]{100,100,1};

		for(int i = 0; i < WALLNUM ; i++){
			// As an instance method it creates inner objects directly on this view instead of a
			// separate outer instance.
			wall[i] = new MyWall(val[i][0],val[i][1],val[i][2]);
		}

		// Floors 2–8 are parked at tile (20,20), 100 units away, so this layout keeps only the
		// goal and bonus tiles as reachable specials.
		FloorWarpNum = 9;
		float[][] valF = new float[FLOORNUM][];
		// The goal moves near the start, to tile (-0.1, 7.9), about 40 units below the origin.
		valF[0] = new float[]{-0.1f,7.9f};//GOAL
		valF[1] = new float[]{4.1f,-1.9f};//addpoint
		valF[2] = new float[]{20f,20f};valF[3] = new float[]{20f,20f};//warp
		valF[4] = new float[]{20f,20f};valF[5] = new float[]{20f,20f};valF[6] = new float[]{20f,20f};valF[7] = new float[]{20f,20f};
		valF[8] = new float[]{20f,20f};
		valF[9] = new float[]{0f,0f};valF[10] = new float[]{-2,1};valF[11] = new float[]{-1,1};
		valF[12] = new float[]{0,1};valF[13] = new float[]{1,1};valF[14] = new float[]{2,-1};
		valF[15] = new float[]{2,0};valF[16] = new float[]{2,1};valF[17] = new float[]{2,2};valF[18] = new float[]{2,3};
		valF[19] = new float[]{1,3};valF[20] = new float[]{0,3};valF[21] = new float[]{3,3};valF[22] = new float[]{4,3};valF[23] = new float[]{5,3};
		valF[24] = new float[]{5,2};valF[25] = new float[]{5,1};valF[26] = new float[]{4,1};valF[27] = new float[]{3,1};
		valF[28] = new float[]{3,0};valF[29] = new float[]{3,2};valF[30] = new float[]{5,4};valF[31] = new float[]{5,5};valF[32] = new float[]{5,6};
		valF[33] = new float[]{4,6};valF[34] = new float[]{6,6};valF[35] = new float[]{0,4};valF[36] = new float[]{1,4};
		valF[37] = new float[]{2,4};valF[38] = new float[]{3,4};valF[39] = new float[]{0,5};valF[40] = new float[]{1,5};
		valF[41] = new float[]{3,5};valF[42] = new float[]{-2,6};valF[43] = new float[]{-1,6};valF[44] = new float[]{0,6};
		valF[45] = new float[]{1,6};valF[46] = new float[]{2,6};valF[47] = new float[]{3,6};valF[48] = new float[]{-2,7};
		valF[49] = new float[]{0,7};valF[50] = new float[]{1,7};valF[51] = new float[]{2,7};valF[52] = new float[]{3,7};
		valF[53] = new float[]{4,7};valF[54] = new float[]{5,7};valF[55] = new float[]{6,7};valF[56] = new float[]{7,7};
		valF[57] = new float[]{8,7};valF[58] = new float[]{9,7};valF[59] = new float[]{10,7};
		valF[60] = new float[]{-2,8};valF[61] = new float[]{-1,8};valF[62] = new float[]{0,8};valF[63] = new float[]{5,8};
		valF[64] = new float[]{7,8};valF[65] = new float[]{10,8};
		valF[66] = new float[]{-1,9};valF[67] = new float[]{0,9};valF[68] = new float[]{1,9};valF[69] = new float[]{2,9};
		valF[70] = new float[]{3,9};valF[71] = new float[]{4,9};valF[72] = new float[]{5,9};valF[73] = new float[]{7,9};
		valF[74] = new float[]{10,9};valF[75] = new float[]{11,9};
		valF[76] = new float[]{6,10};valF[77] = new float[]{7,10};valF[78] = new float[]{11,10};
		valF[79] = new float[]{5,11};valF[80] = new float[]{6,11};valF[81] = new float[]{11,11};
		valF[82] = new float[]{10,12};valF[83] = new float[]{11,12};valF[84] = new float[]{12,12};
		valF[85] = new float[]{10,13};valF[86] = new float[]{12,13};valF[87] = new float[]{13,13};valF[88] = new float[]{14,13};valF[89] = new float[]{15,13};
		valF[90] = new float[]{10,18};valF[91] = new float[]{7,14};valF[92] = new float[]{10,14};valF[93] = new float[]{10,15};
		valF[94] = new float[]{7,16};valF[95] = new float[]{8,16};valF[96] = new float[]{9,16};valF[97] = new float[]{10,16};valF[98] = new float[]{10,17};
		valF[99] = new float[]{5,12};valF[100] = new float[]{6,12};
		for (int i = 0; i < FLOORNUM ; i++){
			floor[i] = new MyFloor(valF[i][0],valF[i][1]);
		}

	}
	/**
	 * A floor tile at tile coordinates (x,y); its world box is 5 units square starting at 5*x, 5*y
	 * units.
	 */
	public class MyFloor{
		public float x,y;
		public MyFloor(float mX,float mY){
			x = mX; y = mY;
		}
		/**
		 * True when the player centre lies within half a tile of the tile centre on both axes.
		 * With unit 48, startX 280 and tile (0,0), the centre is 280 + 120 = 400, equal to hX, so
		 * it touches.
		 */
		public boolean getIfTouch(){
			return (Math.abs(hX-(startX+unit*5*x+unit*5/2)) < unit*5/2)
					&& (Math.abs(hY-(startY+unit*5*y+unit*5/2)) < unit*5/2);
		}
	}
	/**
	 * A wall segment in world units; shape picks its orientation and the result code getIfTouch
	 * returns.
	 */
	public class MyWall{
		public float x,y;
		public int shape;
		public MyWall(float mX,float mY,int mShape){
			x = mX; y = mY; shape = mShape;
		}
		/******
		 *
		 * @return -1:not hit;1:player hit a vertical wall (shape 0);2:player hit a horizontal wall (shape 1)
		 */
		public int getIfTouch(){
			// Hit boxes are larger than the 1-unit image thickness. The wall's half-length is 2.95
			// units plus half the player, and its thickness test allows a full player width either
			// side.
			switch(shape){
				case 0:
					// Vertical wall: hit when the player is within hW of its x line and within
					// 2.95 units plus hH/2 of its midpoint y+2.5. With unit 48 that is |dx| < 48
					// and |dy| < 165.6 px.
					if(Math.abs(hX-(startX+unit*x)) < hW && (Math.abs(hY-(startY+unit*y+unit*5/2)) < (unit*295/100+hH/2))){
						return 1;
					}else return -1;
				case 1:
					// Horizontal wall: the same test with axes swapped, within hH of its y line
					// and near its midpoint x+2.5.
					if( (Math.abs(hY-(startY+unit*y)) < hH)  && (Math.abs(hX-(startX+unit*x+unit*5/2)) < (unit*295/100+hW/2))){
						return 2;
					}else return -1;
				// Any shape other than 0 or 1 never collides.
				default:return -1;
			}

		}
	}

}
