/*
 * Runs one stage of a vertical shooter on a SurfaceView. A 10 ms scheduled task moves the
 * background, beams, enemies and wall rows, tests collisions, then redraws; touch events only
 * change shared fields that the task reads. Enemies come in a fixed chain: one large enemy, then
 * four small ones together, then two more large ones one after another, then twenty rows of paired
 * wall pieces that must be passed through. Clearing the last row stores the result in
 * SharedPreferences and shows a dialog; a hit shows a retry/hint menu. All sizes are multiples of
 * unit, a tenth of the screen width.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Stage27View extends SurfaceView implements SurfaceHolder.Callback {
	private static final String LOG = "Stage27View";

	//Objects
	private SurfaceHolder holder;
	/**
	 * Created in startnow, which surfaceCreated calls, and shut down in surfaceDestroyed, so the
	 * tick runs only while a surface exists.
	 */
	private ScheduledExecutorService const_exec;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	Display disp;
	WindowManager wm;
	/**
	 * Built in init with the stage number 27; its goal() is posted once per view when the bonus
	 * condition in the tick is met.
	 */
	public static AddPoint addpoint;
	
	//Variables
	private int cnt = 0;
	/**
	 * Last touch position, read by onTouchEvent for hit tests against the human and the menu
	 * boxes.
	 */
	private float x, y;
	/**
	 * unit = dW/10, so a 1080 px wide screen gives 108 px; side walls take column 0 and column 9.
	 */
	private float unit, dW, dH;
	/**
	 * isBegin means play has started; isGameover is set both on a hit and after clearing, which
	 * makes draw show the menu; isAddPointGoal is not reset by initVar, so the bonus fires at most
	 * once per view.
	 */
	private boolean isBegin, isGameover, isGoal, isAddPointGoal = false, isGoalShow;
	/**
	 * Index 0 is the retry box (y from 5u to 7u), index 1 the hint box (7.8u to 9.8u); set on
	 * touch down, cleared on touch up.
	 */
	private boolean[] isMenu = new boolean[2];
	private String hintString, hintString2,  retryString;
	private Dialog goalDialog;
	/**
	 * Counts enemies destroyed by beams this run; 7 means every enemy in the chain was shot down.
	 */
	private int shotDownCount;
	/**
	 * Chosen when enemy 6 leaves: true only if nothing was shot down, which slows the wall rows
	 * and blocks the bonus.
	 */
	private boolean isSlow;
	
	//SE
	private SoundPool mySoundPool;
	private MediaPlayer myBGM;
	private int damageSE, gameoverSE, recoverSE;
	private Vibrator vibrator;

	//Human
	private float hX, hY, hW, hH;
	private boolean isBtnPush;
	private Bitmap bitmap, bmp_h, bmp_wall;
	
	//Beam
	private final int NUMOFBEAM = 5;
	/**
	 * Fixed pool of beam slots; a new beam takes the first free slot, so at most five are in
	 * flight.
	 */
	private boolean[] isBeam = new boolean[NUMOFBEAM];
	private float[] bX = new float[NUMOFBEAM], bY = new float[NUMOFBEAM];
	
	//Enem
	private final int NUMOFENEM = 7;
	/**
	 * Enemies 0 to 6 are drawn every frame, but only those flagged here move, collide or take
	 * hits; inactive ones sit above or below the screen.
	 */
	private boolean[] isEnem = new boolean[NUMOFENEM];
	private float[] eX = new float[NUMOFENEM], eY = new float[NUMOFENEM], eW = new float[NUMOFENEM], eH = new float[NUMOFENEM];
	private float eW2, eH2;
	/**
	 * Hits each enemy takes, set in initObj; reaching exactly 0 destroys it.
	 */
	private int[]  enemHP = new int[NUMOFENEM];
	/**
	 * Indices 0 and 1 hold e0 scaled to 3u and 1u, indices 2 and 3 hold e1 scaled to 3u and 2u;
	 * draw picks them by enemy index.
	 */
	private Bitmap[] bmp_e = new Bitmap[4];
	/**
	 * Twenty wall rows stored as pairs: even index is the left piece, odd index the right piece of
	 * the same row.
	 */
	private final int NUMOFENEM2 = 20*2;
	private float[] eX2 = new float[NUMOFENEM2];
	private float[] eY2 = new float[NUMOFENEM2];
	private boolean isEnem2;
	private Bitmap bmp_e2, bmp_e2w;
	
	//BG
	private final int NUMOFSTAR = 10, STARBIG = 3, STARMID = 6;
	/**
	 * Stars 0 to 2 move fastest, 3 to 5 medium, 6 to 9 slowest, per STARBIG and STARMID.
	 */
	private float[] starY = new float[NUMOFSTAR];
	
	/**
	 * Three large background sprites that drift down at different speeds and respawn above the
	 * screen.
	 */
	private final int NUMOFFB = 3;
	private Bitmap[] bmp_fb = new Bitmap[NUMOFFB];
	private float[] fbX = new float[NUMOFFB];
	private float[] fbY = new float[NUMOFFB];
		
	//Paint
	private Paint p_floor, p_text, p_over, p_over_t, p_floor_t, paint, p_beam, p_star;
	private String nameString, faceString1, faceString2, faceString3, faceString4, faceString5;
	
	//Handler
	private final Handler handler = new Handler();




	public Stage27View(Context context) {
		super(context);
		init(context);
	}

	public Stage27View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Stage27View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressWarnings("deprecation")
	public void init(Context context) {
		// Construction order matters: dW, dH and unit are set first because setPaint, setEnem and
		// every bitmap scale use them.
		addpoint = new AddPoint(context, 27);
		pref = context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		requestFocus();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		disp  = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		unit = dW/10;
		
		initVar();
		initObj();
		setPaint();
		
		// Stars start anywhere on screen; the tick later recycles them from just above the top.
		for(int i = 0;i<NUMOFSTAR;i++)starY[i] = (float)(Math.random()*dH);
		
		for(int i=0;i<NUMOFFB;i++){
			// x lies between unit and dW-3unit, so the 4u wide sprite starts right of the left
			// wall.
			fbX[i] = (float) (unit + (Math.random()*(dW-unit*4)));
			fbY[i] = (float) (Math.random()*dH );
		}
		
		//Strings
		Resources res = getResources();
		hintString  = res.getString(R.string.hint);
		hintString2 = res.getString(R.string.stage27hint);
		retryString = res.getString(R.string.gameover_retry);
		nameString = res.getString(R.string.stage27name);
		faceString1 = res.getString(R.string.stage27face1);
		faceString2 = res.getString(R.string.stage27face2);
		faceString3 = res.getString(R.string.stage27face3);
		faceString4 = res.getString(R.string.stage27face4);
		faceString5 = res.getString(R.string.stage27face5);
		
		// Must run before the enemy bitmaps below, whose scale factors divide eW and eH by the
		// source size.
		setEnem();
		
		//Human
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.human_stage20);
		int bmp_w = bitmap.getWidth(), bmp_height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The human is one unit square, matching the hW/hH used in collisions and the beam start
		// at hX+unit/2.
		hW = dW*1/10f;
		hH = hW;
		matrix.postScale(hW/bmp_w, hH/bmp_height);
		bmp_h = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix, true);
		
		//Wall
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage27_wall);
		bmp_w = bitmap.getWidth();
		bmp_height = bitmap.getHeight();
		Matrix matrix_wall = new Matrix();
		matrix_wall.postScale(unit/bmp_w, unit/bmp_height);
		bmp_wall = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_wall, true);
		
		//fb
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage27_fb);
		bmp_w = bitmap.getWidth();
		bmp_height = bitmap.getHeight();
		Matrix matrix_fb = new Matrix();
		matrix_fb.postScale(unit*4/bmp_w, unit*1/bmp_height);
		// Matrix operations accumulate: sprite 0 is scaled to 4u by 1u and turned 20 degrees,
		// sprite 1 adds a mirrored 0.75 scale and a further -5 degrees, sprite 2 builds on sprite
		// 1 again.
		matrix_fb.postRotate(20);
		bmp_fb[0] = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_fb, true);
		matrix_fb.postScale(-0.75f, 0.75f);
		matrix_fb.postRotate(-5);
		bmp_fb[1] = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_fb, true);
		matrix_fb.postScale(-0.55f, 0.75f);
		matrix_fb.postRotate(-75);
		bmp_fb[2] = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_fb, true);
		
		//Enem
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage27_e0);
		bmp_w = bitmap.getWidth();
		bmp_height = bitmap.getHeight();
		Matrix matrix_e0 = new Matrix();
		// The same decoded e0 image yields two sizes, 3u for enemy 0 and 1u for the four small
		// enemies.
		matrix_e0.postScale(eW[0]/bmp_w, eH[0]/bmp_height);
		bmp_e[0] = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_e0, true);
		Matrix matrix_e1 = new Matrix();
		matrix_e1.postScale(eW[1]/bmp_w, eH[1]/bmp_height);
		bmp_e[1] = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_e1, true);
		
		// Scaled with the width and height read from e0 above.
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage27_e1);
		Matrix matrix_e2 = new Matrix();
		matrix_e2.postScale(eW[5]/bmp_w, eH[5]/bmp_height);
		bmp_e[2] = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_e2, true);
		Matrix matrix_e3 = new Matrix();
		matrix_e3.postScale(eW[6]/bmp_w, eH[6]/bmp_height);
		bmp_e[3] = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_e3, true);
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage27_e2);
		bmp_w = bitmap.getWidth();
		bmp_height = bitmap.getHeight();
		Matrix matrix_ew = new Matrix();
		// Wall pieces are 7u wide and 1u tall; both the normal and alternate image use these
		// factors.
		matrix_ew.postScale(eW2/bmp_w, eH2/bmp_height);
		bmp_e2 = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_ew, true);
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage27_e2w);
		bmp_e2w = Bitmap.createBitmap(bitmap, 0, 0, bmp_w, bmp_height, matrix_ew, true);
		
		//Goal Dialog
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		// Clears FLAG_DIM_BEHIND so the stage stays undimmed behind the clear dialog.
		goalDialog.getWindow().setFlags(
				0,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_hint);
		TextView hintTextTitle = (TextView) goalDialog.findViewById(R.id.textView1);
		TextView hintText = (TextView) goalDialog.findViewById(R.id.hintTextView);
		hintTextTitle.setText("STAGE CLEAR!");
		hintText.setText(R.string.stage27_clear);
		// Redraws after dismissing so the frame under the dialog is repainted.
		goalDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalDialog.dismiss();
				draw();
			}
		});
	}



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(LOG, "surfaceChanged");
		
		// Only these dimension values are refreshed here.
		disp  = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		unit = dW/10;
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(LOG, "surfaceCreated");
		
		// Resets state and positions on each new surface, then draws once before the tick starts.
		initVar();
		initObj();
		draw();
		startnow();
		
		// SEs
		myBGM = MediaPlayer.create(getContext(), R.raw.stage27);
		myBGM.setLooping(true);
		myBGM.setVolume(0.2f, 0.2f);
		myBGM.start();
		Log.d(LOG, "BGM started");
		
	    // Up to 10 simultaneous streams on the music stream; the load ids are used by play calls
	    // in the tick.
	    mySoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		damageSE = mySoundPool.load(getContext(), R.raw.stagex2_damage_1, 1);
		gameoverSE = mySoundPool.load(getContext(), R.raw.stagex2_gameover_1, 1);
		recoverSE = mySoundPool.load(getContext(), R.raw.stagex2_recover, 1);
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(LOG, "surfaceDestroyed");
		// Stops future ticks before the player and pool are released.
		const_exec.shutdown();
		
		myBGM.pause();
		myBGM.release();
		mySoundPool.release();
		Log.d(LOG, "BGM, Soundpool, released");
	}
	

	/**
	 * Called from the tick thread and from the dialog listener; layers are painted back to front
	 * so walls and the human sit on top.
	 */
	public void draw(){
		Canvas canvas = holder.lockCanvas();
		
		//BG
		canvas.drawColor(Color.parseColor("#000000"));
		// Stars are horizontal lines between the walls, not points.
		for(int i = 0;i<NUMOFSTAR;i++)canvas.drawLine(unit, starY[i], dW-unit,starY[i],p_star);
		for(int i=0;i<NUMOFFB;i++)canvas.drawBitmap(bmp_fb[i], fbX[i], fbY[i], p_over_t);
		
		// Title screen: the human blinks, drawn only while cnt is positive.
		if(!isBegin && !isGameover){
			
			if(cnt>0)canvas.drawBitmap(bmp_h, hX,hY, paint);
			canvas.drawText(nameString, unit*1.9f,unit*5.5f, p_text);
			for(int i = 0;i<20;i++)canvas.drawBitmap(bmp_wall, 0, unit*i, paint);
			for(int i = 0;i<20;i++)canvas.drawBitmap(bmp_wall, dW-unit, unit*i, paint);
			
		}else{
			
			if(!isGameover){
				
				// Each beam is a half-unit line drawn downward from its tip.
				for(int i = 0;i<NUMOFBEAM;i++)if(isBeam[i])canvas.drawLine(bX[i],bY[i], bX[i], bY[i]+unit*0.5f, p_beam);
				
				// All seven enemies are drawn whatever their flag; inactive ones lie outside the
				// visible area.
				canvas.drawBitmap(bmp_e[0], eX[0],eY[0], paint);
				canvas.drawBitmap(bmp_e[1], eX[1],eY[1], paint);
				canvas.drawBitmap(bmp_e[1], eX[2],eY[2], paint);
				canvas.drawBitmap(bmp_e[1], eX[3],eY[3], paint);
				canvas.drawBitmap(bmp_e[1], eX[4],eY[4], paint);
				canvas.drawBitmap(bmp_e[2], eX[5],eY[5], paint);
				canvas.drawBitmap(bmp_e[3], eX[6],eY[6], paint);
				
				// Caption follows the current phase, earliest first: enemy 0, then any of the four
				// small ones, then 5, then 6.
				if(isEnem[0])canvas.drawText(faceString1, unit*3.1f,unit*2, p_text);
				else if(isEnem[1] || isEnem[2] || isEnem[3] || isEnem[4])canvas.drawText(faceString2, unit*2.7f,unit*2, p_text);
				else if(isEnem[5])canvas.drawText(faceString3, unit*2.2f,unit*2, p_text);
				else if(isEnem[6])canvas.drawText(faceString4, unit*2.2f,unit*2, p_text);
				
				// Rows with even index use bmp_e2 and odd rows bmp_e2w, so the look alternates row
				// by row.
				for(int i = 0;i<NUMOFENEM2/2;i++){
					if(i%2==0){
						canvas.drawBitmap(bmp_e2, eX2[i*2],eY2[i*2], paint);
						canvas.drawBitmap(bmp_e2, eX2[i*2+1],eY2[i*2+1], paint);
					}else{
						canvas.drawBitmap(bmp_e2w, eX2[i*2],eY2[i*2], paint);
						canvas.drawBitmap(bmp_e2w, eX2[i*2+1],eY2[i*2+1], paint);
					}
				}
				if(isEnem2)canvas.drawText(faceString5, unit*2.2f,unit*2, p_text);
				
				for(int i = 0;i<20;i++)canvas.drawBitmap(bmp_wall, 0, unit*i, paint);
				for(int i = 0;i<20;i++)canvas.drawBitmap(bmp_wall, dW-unit, unit*i, paint);
				
				canvas.drawBitmap(bmp_h, hX,hY, paint);
				
			}else{
				// A pressed box is drawn with the translucent paints; pressing the hint box also
				// shows the hint text.
				if(!isMenu[1]){
					canvas.drawRect(unit*1.2f, unit*7.8f, dW-unit*1.2f, unit*9.8f, p_floor);
					canvas.drawText(hintString, unit*1.4f, unit*9.6f, p_over);
				}else{
					canvas.drawRect(unit*1.2f, unit*7.8f, dW-unit*1.2f, unit*9.8f, p_floor_t);
					canvas.drawText(hintString, unit*1.4f, unit*9.6f, p_over_t);
					canvas.drawText(hintString2, unit*2.3f, unit*2.8f, p_text);
				}
				if(!isMenu[0]){
					canvas.drawRect(unit*1.2f, unit*5, dW-unit*1.2f, unit*7, p_floor);
					canvas.drawText(retryString, unit*1.4f, unit*6.8f, p_over);
				}else{
					canvas.drawRect(unit*1.2f, unit*5, dW-unit*1.2f, unit*7, p_floor_t);
					canvas.drawText(retryString, unit*1.4f, unit*6.8f, p_over_t);
				}
				
				for(int i = 0;i<20;i++)canvas.drawBitmap(bmp_wall, 0, unit*i, paint);
				for(int i = 0;i<20;i++)canvas.drawBitmap(bmp_wall, dW-unit, unit*i, paint);
			}
		}
		
		holder.unlockCanvasAndPost(canvas);
	}
	
	
	/**
	 * Each tick runs on the executor thread; view changes are posted through handler to the thread
	 * that built the view.
	 */
	public void startnow(){
        const_exec = Executors.newSingleThreadScheduledExecutor();
        const_exec.scheduleAtFixedRate(new Runnable() {
            public void run(){
                
            	// Stars past 1.02 dH return to a random height in the top tenth above the screen.
            	for(int i = 0;i<STARBIG;i++){
                	starY[i] += unit*0.045f;
                	if(starY[i]>dH*1.02f)starY[i] = (float)(Math.random()*(-dH*0.1f));
                }
            	for(int i = STARBIG;i<STARMID;i++){
                	starY[i] += unit*0.035f;
                	if(starY[i]>dH*1.02f)starY[i] = (float)(Math.random()*(-dH*0.1f));
                }
            	for(int i = STARMID;i<NUMOFSTAR;i++){
                	starY[i] += unit*0.025f;
                	if(starY[i]>dH*1.02f)starY[i] = (float)(Math.random()*(-dH*0.1f));
                }
            	
            	fbY[0] += unit*0.02f;
            	fbY[1] += unit*0.017f;
            	fbY[2] += unit*0.014f;
            	// Sprites respawn at least 2.5u above the top, so the tall rotated bitmaps
            	// re-enter unseen.
            	for(int i=0;i<NUMOFFB;i++){
            		if(fbY[i] > dH*1.02f){
            			fbX[i] = (float) (unit + (Math.random()*(dW-unit*4)));
            			fbY[i] = (float) (-unit*2.5f + (Math.random()*(-dH*0.1f) ));
            		}
            	}
            	
            	// Title blink: cnt runs 1..25 (visible) then -25..0 (hidden), about 510 ms per
            	// cycle at 10 ms ticks.
            	if(!isBegin){
            		cnt += 1;
            		if(cnt>25)cnt = -25;
            	}
            	
                if(isBegin&&!isGameover){
                	
                	cnt += 1;
                	// During play cnt cycles 0..10, which sets the fire rate below.
                	if(cnt>10)cnt = 0;
                	
                	// Beams rise a quarter unit per tick and free their slot once fully above the
                	// top.
                	for(int i = 0;i<NUMOFBEAM;i++){
                		bY[i] -= unit*0.25f;
                		if(bY[i]<-unit/2)isBeam[i] = false;
                	}
                	
                	// Enemies fall 0.08u per tick, 8 units per second; one that passes the bottom
                	// ends its turn as if destroyed but is not counted.
                	for(int i = 0;i<NUMOFENEM;i++){
                		if(isEnem[i]){
                			eY[i] += unit*0.08f;
                			
                			if(eY[i] >dH){
                				isEnem[i] = false;
                				getNextEnem(i);
                			}
                		}
                	}
                	
                	if(isEnem2){
                		for(int i = 0;i<NUMOFENEM2;i++){
                			// Slow rows move 0.12u per tick, normal rows 0.21u.
                			if(isSlow){
                				eY2[i] += unit*0.12f;
                			}else{
                				eY2[i] += unit*0.21f;
                			}
                    		// Box overlap using top-left corners: x ranges overlap when eX2 lies
                    		// between hX-eW2 and hX+hW, likewise for y.
                    		if(eX2[i]<hX+hW && eX2[i]>hX-eW2 && eY2[i]>hY-eH2 && eY2[i]<hY+hH ){
                    			isGameover = true;
                    			mySoundPool.play(gameoverSE, 0.5f, 0.5f, 0, 0, 1.0f);
                    			vibrator.vibrate(80);
                    			// Views may only be touched on their own thread, so the ad layout
                    			// change is posted.
                    			handler.post(new Runnable(){
    		                        public void run() {
    		                            Stage27Activity.adLayout27.setVisibility(View.VISIBLE);
    		                       }
    		                    });
                    		}
                    	}
                		
                		// The last row starts highest, at -6u*22 = -132u, so its passing the
                		// bottom means every row has passed.
                		if(eY2[NUMOFENEM2-1]>dH ){
                			isGoal = true;
	                		// isGoalShow keeps the sound, saved result and dialog to a single time
	                		// even though this branch runs every later tick.
	                		if(!isGoalShow){
	                			isGoalShow = true;
	                			mySoundPool.play(recoverSE, 0.8f, 0.8f, 0, 0, 1.0f);
	                			editor.putBoolean("result27", true);
	    						editor.commit();
	    						handler.post(new Runnable(){
			                        public void run() {
			                            goalDialog.show();
			                       }
			                    });
	    						isGameover = true;
	                		}
	                		// Bonus needs normal-speed rows and all seven enemies shot down.
	                		if(!isSlow && shotDownCount == 7 && !isAddPointGoal){
	                			isAddPointGoal = true;
	                			handler.post(new Runnable(){
	    	                        public void run() {
	    	                            addpoint.goal();
	    	                       }
	    	                    });
	                		}
                		}
                	}
                	
                	if(isBtnPush){
                		// Fires only when cnt is 0, so holding down gives one beam per 11 ticks,
                		// about 110 ms.
                		if(cnt==0){
	                		for(int i = 0;i<NUMOFBEAM;i++){
	                        	if(!isBeam[i]){
	                        		isBeam[i] = true;
	                        		// hX + unit/2 is the horizontal center of the one-unit human.
	                        		bX[i] = hX + unit/2;
	                        		bY[i] = hY-unit*3/4;
	                        		break;
	                        	}
	                    	}
                		}
                	}
                	
                	for(int i = 0;i<NUMOFENEM;i++){
                		if(isEnem[i]){
	                		// Same corner-based overlap test as for the wall rows, with each
	                		// enemy's own size.
	                		if(eX[i]<hX+hW && eX[i]>hX-eW[i] && eY[i]>hY-eH[i] && eY[i]<hY+hH ){
	                			isGameover = true;
	                			mySoundPool.play(gameoverSE, 0.5f, 0.5f, 0, 0, 1.0f);
	                			vibrator.vibrate(80);
	                			handler.post(new Runnable(){
    		                        public void run() {
    		                            Stage27Activity.adLayout27.setVisibility(View.VISIBLE);
    		                       }
    		                    });
	                		}
                		}
                		
                		if(isEnem[i]){
	                		for(int j = 0;j<NUMOFBEAM;j++){
	                			// A hit needs the beam x strictly inside the enemy and the beam
	                			// tip between the enemy's top and bottom; the beam is spent on
	                			// contact.
	                			if(isBeam[j] && bX[j]>eX[i] && bX[j]<eX[i]+eW[i] && bY[j]<eY[i]+eH[i] && bY[j]>eY[i] ){
	                				isBeam[j] = false;
	                				enemHP[i]--;
	                				// Enemy 0 needs 8 hits: seven play damageSE and the eighth
	                				// destroys it.
	                				if(enemHP[i]==0){
	                					shotDownCount++;
	                					isEnem[i] = false;
	                					// Parked at -dH so it stays off screen while still being
	                					// drawn.
	                					eY[i] = -dH;
	                					getNextEnem(i);
	                					mySoundPool.play(gameoverSE, 0.5f, 0.5f, 0, 0, 1.0f);
	                				}else{
	                					mySoundPool.play(damageSE, 0.6f, 0.6f, 0, 0, 1.0f);
	                				}
	                			}
	                		}
                		}
                	}
                	
                }

                draw();
            }
        }, 10, 10, TimeUnit.MILLISECONDS);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch handling only sets fields; movement and firing happen in the next tick.
		x = event.getX();
		y = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			
			if(isBegin){
				// The hit area runs one unit past the human on each side, a 3u square around it.
				if(x>hX-unit && x<hX+unit*2 && y>hY-unit && y<hY+unit*2){
					isBtnPush = true;
					hY = dH - unit*3.1f;
					hX = x-unit*0.75f;
				}
			}
			
			// Touching near the human on the title screen starts play with enemy 0 and fires at
			// once.
			if(!isBegin && (x>hX-unit && x<hX+unit*2 && y>hY-unit && y<hY+unit*2) ){
				isBegin = true;
				cnt = 0;
				isEnem[0] = true;
				
				isBtnPush = true;
				hY = dH - unit*3.1f;
				hX = x-unit*0.75f;
				
				handler.post(new Runnable(){
                    public void run() {
                        Stage27Activity.adLayout27.setVisibility(View.GONE);
                   }
                });
			}
			
			// Menu boxes match the rectangles drawn in draw.
			if(isGameover){
				if(y > unit*5 && y < unit*7){
					isMenu[0] = true;
				}
				
				if(y > unit*7.8f && y < unit*9.8f){
					isMenu[1] = true;
				}
			}
			
			break;

		case MotionEvent.ACTION_UP:
			isBtnPush = false;
			// Releasing lowers the human from dH-3.1u back to the rest height dH-1.9u.
			hY = dH - unit*1.9f;
			
			// Retry is chosen on release inside the retry box, then state and positions reset to
			// the title screen.
			if(isMenu[0]){
				handler.post(new Runnable(){
                    public void run() {
                        Stage27Activity.adLayout27.setVisibility(View.GONE);
                   }
                });
				isGameover = false;
				isBegin = false;
				initVar();
				initObj();
			}
			
			// Clears both menu highlights whether or not an option was chosen.
			for(int i = 0;i<2;i++)isMenu[i] = false;
			
			break;

		case MotionEvent.ACTION_MOVE:
			if(isBtnPush){
				hX = x-unit*0.75f;
				// Clamps the human between the side walls: hX from unit to dW-2unit.
				if(hX<unit){
					hX = unit;
				}else if(hX>dW-unit*2){
					hX = dW-unit*2;
				}
			}
			break;

		}

		return true;
	}

	
	
	
	/**
	 * Called with the index of an enemy just cleared, whose flag is already false, and starts the
	 * next phase of the chain.
	 */
	private void getNextEnem(int i){
		// Enemy 0 releases all four small enemies at once.
		if(i==0){
			isEnem[1] = true;
			isEnem[2] = true;
			isEnem[3] = true;
			isEnem[4] = true;
		}else if(i==1){
			// Enemy 5 starts only when this is the last of the four small enemies to go.
			if(!isEnem[2] && !isEnem[3] && !isEnem[4])isEnem[5] = true;
		}else if(i==2){
			if(!isEnem[1] && !isEnem[3] && !isEnem[4])isEnem[5] = true;
		}else if(i==3){
			if(!isEnem[2] && !isEnem[1] && !isEnem[4])isEnem[5] = true;
		}else if(i==4){
			if(!isEnem[2] && !isEnem[3] && !isEnem[1])isEnem[5] = true;
		}else if(i==6){
			isEnem2 = true;
			if(shotDownCount==0)isSlow = true;
			else isSlow = false;
		}else {
			// Reached for index 5, which starts enemy 6.
			isEnem[i+1] = true;
		}
	}
	
	
	/**
	 * Resets the flags for a new run; isAddPointGoal is not touched.
	 */
	private void initVar(){
		isBegin = false;
		isGameover = false;
		isGoal = false;
		isGoalShow = false;
		isSlow = false;
		shotDownCount = 0;
	}
	
	/**
	 * Positions depend on unit and dH, so this runs after they are set.
	 */
	private void initObj(){
		hX = dW/2 - unit/2;
		hY = dH - unit*1.9f;
		
		for(int i = 0;i<NUMOFBEAM;i++)isBeam[i] = false;
		
		for(int i = 0;i<NUMOFENEM;i++){
			isEnem[i] = false;
			eY[i] = -unit*5;
		}
		eX[0] = dW/2 - unit*1.5f;
		eX[1] = unit*2;
		eX[2] = unit*3.8f;
		eX[3] = unit*5.6f;
		eX[4] = unit*7.4f;
		eX[5] = unit*1.9f;
		eX[6] = unit*5.2f;
		
		// Small offsets stagger the four small enemies so they do not arrive in a straight line.
		eY[2] = -unit*6+25;
		eY[3] = -unit*7+10;
		eY[4] = -unit*6-10;
		
		// Hits needed per enemy: 8 for the first, 3 for each small one, 14 and 16 for the last
		// two.
		enemHP[0] = 8;
		enemHP[1] = 3;
		enemHP[2] = 3;
		enemHP[3] = 3;
		enemHP[4] = 3;
		enemHP[5] = 14;
		enemHP[6] = 16;
		
		// Each row pairs left x = -a*u with right x = (9-a)*u; with 7u pieces the left ends at
		// (7-a)u, leaving a 2u gap, e.g. a = 5 gives a gap from 2u to 4u.
		isEnem2 = false;
		eX2[0] = -unit*5;
		eX2[1] = unit*4;
		
		eX2[2] = -unit*3;
		eX2[3] = unit*6;
		
		eX2[4] = -unit*1;
		eX2[5] = unit*8;
		
		eX2[6] = -unit*0;
		eX2[7] = unit*9;
		
		eX2[8] = -unit*2;
		eX2[9] = unit*7;
		
		eX2[10] = -unit*4;
		eX2[11] = unit*5;
		
		eX2[12] = -unit*1;
		eX2[13] = unit*8;
		
		eX2[14] = -unit*1;
		eX2[15] = unit*8;
		
		eX2[16] = -unit*4;
		eX2[17] = unit*5;
		
		eX2[18] = -unit*7;
		eX2[19] = unit*2;
		
		eX2[20] = -unit*8;
		eX2[21] = unit*1;
		
		eX2[22] = -unit*5;
		eX2[23] = unit*4;
		
		eX2[24] = -unit*0;
		eX2[25] = unit*9;
		
		eX2[26] = -unit*3;
		eX2[27] = unit*6;
		
		eX2[28] = -unit*0;
		eX2[29] = unit*9;
		
		eX2[30] = -unit*5;
		eX2[31] = unit*4;
		
		eX2[32] = -unit*7;
		eX2[33] = unit*2;
		
		eX2[34] = -unit*4;
		eX2[35] = unit*5;
		
		eX2[36] = -unit*0;
		eX2[37] = unit*9;
		
		eX2[38] = -unit*6;
		eX2[39] = unit*3;
		
		// Rows are 6u apart, the first at -18u, so row k starts at -6u*(k+3).
		for(int i=0;i<NUMOFENEM2;i+=2){
			eY2[i] = -unit*6*(i/2+3);
			eY2[i+1] = -unit*6*(i/2+3);
		}
	}
	
	/**
	 * Sizes used for both bitmap scaling and hit tests; the wall piece width of 7u sets the gap in
	 * each row.
	 */
	private void setEnem(){
		eW[0] = unit*3;
		eH[0] = unit*3;
		
		eW[1] = unit;
		eH[1] = unit;
		eW[2] = unit;
		eH[2] = unit;
		eW[3] = unit;
		eH[3] = unit;
		eW[4] = unit;
		eH[4] = unit;
		
		
		eW[5] = unit*3;
		eH[5] = unit*3;
		eW[6] = unit*2;
		eH[6] = unit*2;
		
		eW2 = unit*7;
		eH2 = unit;
	}
	
	/**
	 * Text size scales with screen height: dH*25/800, so a 1600 px tall screen gives 50 px text.
	 */
	private void setPaint(){
		paint = new Paint();
		p_beam = new Paint();
		p_beam.setColor(Color.parseColor("#e6e200"));
		p_beam.setStrokeWidth(3);
		p_floor = new Paint();
		p_floor.setColor(Color.parseColor("#909090"));
		p_floor.setStyle(Paint.Style.FILL);
		p_over = new Paint();
		p_over.setColor(Color.parseColor("#222222"));
		p_over.setTextSize(dH*25/800);
		p_over.setAntiAlias(true);
		p_over_t = new Paint();
		p_over_t.setColor(Color.parseColor("#222222"));
		p_over_t.setTextSize(dH*25/800);
		p_over_t.setAntiAlias(true);
		// The translucent paints, alpha 130 of 255, mark a pressed menu box.
		p_over_t.setAlpha(130);
		p_text = new Paint();
		p_text.setColor(Color.parseColor("#808080"));
		p_text.setTextSize(dH*25/800);
		p_text.setAntiAlias(true);
		p_floor_t = new Paint();
		p_floor_t.setColor(Color.parseColor("#909090"));
		p_floor_t.setStyle(Paint.Style.FILL);
		p_floor_t.setAlpha(130);
		p_star = new Paint();
		p_star.setColor(Color.parseColor("#303030"));
		p_star.setStrokeWidth(2);
	}
	
}
