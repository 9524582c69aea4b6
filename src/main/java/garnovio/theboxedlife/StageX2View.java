/*
 * Runs a falling-block arcade game on a SurfaceView. A player bitmap falls under an ever-growing
 * counter, is dragged sideways by touch and kicked up or down by taps, while scoring, healing and
 * damaging items cross the screen. init sizes everything from the display and places the items;
 * surfaceCreated draws one frame and starts a single-thread executor whose 10 ms task updates
 * collisions, motion, hp and speed and then redraws. All game state lives in fields that are
 * shared by the tick thread and the touch handler, and the item arrays use index 0 for the player.
 * surfaceDestroyed stops the ticks and releases the audio.
 */
package garnovio.theboxedlife;

import android.content.Context;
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StageX2View extends SurfaceView implements SurfaceHolder.Callback{
	private SurfaceHolder holder;						
	private ScheduledExecutorService executor;
	/**
	 * Created on the thread that constructs the view, so posting to it moves the addpoint call off
	 * the executor thread and onto that thread's looper.
	 */
	private final Handler handler = new Handler();	
	Display disp;									
	/**
	 * dW and dH are the display size in pixels; hW and hH are the scaled player size, worked out
	 * from an 800x500 design grid.
	 */
	private float dW, dH, hW, hH;					
	private static final String LOG = "StageX2View";
	
	private Paint paint; 
	private Paint p_title;
	private Paint p_score;
	private Paint p_letter;
	private Paint p_hp,p_hp2,p_hp3;
	private Paint p_over;
	private Paint p_star; 
	private Paint p1,p2,p3,p4,p5; 
	private Paint p1_r,p2_r,p3_r,p4_r,p5_r;

	/**
	 * Static, so the score and high score outlive this view instance and are shared by every
	 * instance in the process.
	 */
	public static int score = 0;
	public static int hiscore = 0;
	private boolean isBegin = false;
	private boolean isGameover = false;
  /**
   * Set once the 30000-point goal has been posted; nothing in this class clears it, so the post
   * happens at most once per instance.
   */
  private boolean isAddPointGoal;	
	
	/**
	 * vY is the base speed unit in pixels per tick, reassigned every tick from the score band; x
	 * and y hold the latest touch position.
	 */
	private float x,y,vY;
	/**
	 * Drag anchors: the finger x and the player x captured at ACTION_DOWN, so a drag moves the
	 * player by the finger's offset rather than jumping to the finger.
	 */
	private float x_temp, x_first;
	
	private final int MAX_HP = 4000; 
	private double hp = MAX_HP; 
	
	/**
	 * Item index ranges: 1-17 yellow (80 pts), 18-20 orange (320), 21 red (800), 22 green (heal),
	 * 23-25 blue moving sideways, 26-28 blue moving vertically, 29-30 blue moving diagonally;
	 * BLUE3 equals NUMITEM.
	 */
	private final int NUMITEM = 31; 
	private final int YEL=18, ORE=21, RED=22, GRE=23, BLUE=26, BLUE2=29, BLUE3=31;

	private float[] iX = new float[NUMITEM]; 
	private float[] iY = new float[NUMITEM]; 
	/**
	 * Travel direction of each item, +1 or -1, as returned by getDi.
	 */
	private int[] d = new int[NUMITEM]; 
	
	private Bitmap bitmap;
	private Bitmap bmp_h; 
	
	/**
	 * Hit-ring state per item: radius 0 means no ring, and otherwise the ring is drawn at
	 * radX/radY and grows each frame.
	 */
	private int[] radius = new int[NUMITEM]; 
	private float[] radX = new float[NUMITEM]; 
	private float[] radY = new float[NUMITEM]; 
	
	private final int NUMOFSTAR = 20; 
	private float[] starX = new float[NUMOFSTAR]; 
	private float[] starY = new float[NUMOFSTAR];
	
	/**
	 * Fall counter for the player: each tick moves iY[0] by dH/2000*t*1.5 and then increments t,
	 * so a negative value set by a tap first lifts the player and then lets it fall.
	 */
	private int t = 0; 
	
	WindowManager wm; 
	
	private MediaPlayer myBGM; 
	private SoundPool mySoundPool;
	private int itemSE, damageSE, recoverSE, gameoverSE; 

	public StageX2View(Context context) {
		super(context);
		init(context);
	}
	
	public StageX2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public StageX2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
 
	/**
	 * Must run before the surface exists, because the first draw and the tick use the sizes,
	 * paints, item layout and scaled bitmap built here.
	 */
	public void init(Context context){
		addpoint = new AddPoint(context, 92);
		holder = getHolder();
		holder.addCallback(this);
		
		setFocusable(true); 
		requestFocus();
		
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    disp = wm.getDefaultDisplay();

		dW = disp.getWidth();
		dH = disp.getHeight();
		// Starting speed unit, for example dH 1000 gives 0.5 px.
		vY = dH / 2000;
		
		for(int i = 0; i < NUMOFSTAR; i++){
			starX[i] = (float) (Math.random() * dW);
			starY[i] = (float) (Math.random() * dH);
		}
		
		for(int i = 0; i < NUMITEM; i++){
			radius[i] = 0;
		}
		
		initItem();
		setPaint();

 	    // Player start position at 370/800 of the width and 190/500 of the height.
 	    iX[0] = dW * 370 / 800F;
	    iY[0] = dH * 190 / 500F;

		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.human_stage1);
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Player size is 60 design units on both axes, for example dW 1600 gives hW 120 px.
		hW = dW * 60 / 800F;
		hH = dH * 60 / 500F;
		matrix.postScale(hW / width, hH / height);
		
		bmp_h = Bitmap.createBitmap(bitmap, 0 , 0, width, height, matrix, true);
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		Log.d(LOG,"surfaceChanged");
		// Only dW and dH are refreshed here; hW, hH, the paints and the star positions keep the
		// values computed in init.
		disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(LOG,"surfaceCreated");

		// Draws the title frame at once, since the scheduled task first runs 10 ms after startnow.
		draw();
		startnow();
		
		 myBGM = MediaPlayer.create(getContext(), R.raw.stagex2);
		 myBGM.setLooping(true); 
		 myBGM.setVolume(0.5F, 0.5F); 
		 myBGM.start(); 
		 
		 Log.d(LOG,"BGM started");		
		 
		 // Up to 31 simultaneous streams, the same as the item count.
		 mySoundPool = new SoundPool(31,AudioManager.STREAM_MUSIC,0);
		 
		 itemSE = mySoundPool.load(getContext(), R.raw.stagex2_item,1);
		 recoverSE = mySoundPool.load(getContext(), R.raw.stagex2_recover,1);
		 damageSE = mySoundPool.load(getContext(), R.raw.stagex2_damage_1,1);
		 gameoverSE = mySoundPool.load(getContext(), R.raw.stagex2_gameover_1,1);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops future ticks before the player and pool are released.
		executor.shutdown();
		Log.d(LOG,"surfaceDestroyed");
		
		myBGM.pause();
		myBGM.release();
		mySoundPool.release();
		
		Log.d(LOG,"BGM, SE released");
	}
	
	/**
	 * Renders one frame: background and stars, then either the title/help screen or the growing
	 * hit rings, then the player or the game-over text, items and hp bar during play, and the
	 * scores in every state.
	 */
	public void draw() {
		Canvas canvas = holder.lockCanvas();
		canvas.drawColor(Color.BLACK);
		
		for(int i=0; i<NUMOFSTAR;i++){
			canvas.drawPoint(starX[i],starY[i], p_star);
		}
		
		if(!isBegin){
			p_title.setColor(Color.RED);
			// Text sizes scale with the height against a 480-pixel design, for example dH 960
			// gives a 70 px title.
			p_title.setTextSize(dH * 35 / 480);
			canvas.drawText("Tap to start", dW * 315 / 800, dH * 150 / 480, p_title);
			
			p_title.setTextSize(dH * 20 / 480);
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				canvas.drawText("画面上のどこでもタップできます", dW * 255 / 800, dH * 280 / 480, p_title);
			} else {
				canvas.drawText("Tap anywhere in the display", dW * 280 / 800, dH * 280 / 480, p_title);
			}
			
			canvas.drawCircle(dW * 60 / 800, dH * 110 / 480, 8, p1);
			canvas.drawCircle(dW * 60 / 800, dH * 165 / 480, 14, p2);
			canvas.drawCircle(dW * 60 / 800, dH * 230 / 480, 20, p3);
			canvas.drawRect(dW * 45 / 800, dH * 290 / 480, dW * 45 / 800 + hW / 2, dH * 290 / 480 + hH / 2, p4);
			canvas.drawRect(dW * 38 / 800, dH * 360 / 480, dW * 38 / 800 + hW * 3/4, dH * 360 / 480 + hH * 3/4, p5);
			
			canvas.drawText("80 pts", dW * 110 / 800, dH * 117 / 480, p_letter);
			canvas.drawText("320 pts", dW * 110 / 800, dH * 172 / 480, p_letter);
			canvas.drawText("800 pts", dW * 110 / 800, dH * 236 / 480, p_letter);
			canvas.drawText("Recover", dW * 110 / 800, dH * 301 / 480, p_letter);
			canvas.drawText("Kill all blues", dW * 110 / 800, dH * 321 / 480, p_letter);
			canvas.drawText("Damage", dW * 110 / 800, dH * 389 / 480, p_letter);
		    
			// These use a 600-high grid; the lines at 200/600 and 400/600 mark the thirds that
			// onTouchEvent uses as tap zones.
			canvas.drawText("Quick down", dW * 640 / 800, dH * 100 / 600, p_letter);
			canvas.drawText("Small jump", dW * 640 / 800, dH * 310 / 600, p_letter);
			canvas.drawText("Big jump", dW * 650 / 800, dH * 490 / 600, p_letter);
			canvas.drawLine(dW * 570 / 800, dH * 200 / 600, dW, dH * 200 / 600, p_letter);
			canvas.drawLine(dW * 570 / 800, dH * 400 / 600, dW, dH * 400 / 600, p_letter);
		}else{
			// Each active ring grows 3 px per frame and is cleared once it passes dW/6; with dW
			// 1200 a ring starting at 30 lasts 57 frames.
			for(int i = 1; i < NUMITEM; i++){
				if(radius[i] > 0){
					if( i<YEL){
						canvas.drawCircle(radX[i], radY[i], radius[i], p1_r);
					}else if(i<ORE){
						canvas.drawCircle(radX[i], radY[i], radius[i], p2_r);
					}else if(i<RED){
						canvas.drawCircle(radX[i], radY[i], radius[i], p3_r);
					}else if(i<GRE){
						// Indices 23-30 all fall through to the blue ring paint.
						canvas.drawCircle(radX[i], radY[i], radius[i], p4_r);
					}else if(i<NUMITEM){
						canvas.drawCircle(radX[i], radY[i], radius[i], p5_r);
					}
					 
					radius[i] += 3;
					
					if(radius[i] > (dW / 6)){
						radius[i] = 0;
					}
				}
			}
		}

		if(!isGameover) {
			canvas.drawBitmap(bmp_h, iX[0], iY[0], paint);
		} else {
			canvas.drawText("GAME OVER", dW * 15 / 800, dH * 160 / 480, p_over);
			canvas.drawText(score + "", dW * 15 / 800, dH * 230 / 480, p_over);
			p_title.setTextSize(dH * 35 / 480);
			canvas.drawText("Tap to retry", dW * 315 / 800, dH * 360 / 480, p_title);
		}

		if(isBegin && !isGameover) {
			// Sizes match the hitbox widening in the tick: circles of 8, 14 and 20 px, a green
			// square of half the player size and blue squares of three quarters.
			for(int i=1;i<NUMITEM;i++){
				if( i<YEL){
					canvas.drawCircle(iX[i], iY[i], 8, p1);
				}else if(i<ORE){
					canvas.drawCircle(iX[i], iY[i], 14, p2);
				}else if(i<RED){
					canvas.drawCircle(iX[i], iY[i], 20, p3);
				}else if(i<GRE){
					canvas.drawRect(iX[i], iY[i], iX[i]+hW/2, iY[i]+hH/2, p4);
				}else if(i<NUMITEM){
					canvas.drawRect(iX[i], iY[i], iX[i]+hW*3/4, iY[i]+hH*3/4, p5);
				}
			}

			// Bar colour switches below 40% and 10% of max hp; the length is 380/800 of the width
			// times the hp fraction, for example hp 2000 on dW 800 gives 190 px.
			if(hp > MAX_HP * 0.4){
				canvas.drawLine(dW * 400 / 800, dH * 32 / 480,
					(float) (dW * 400 / 800 + dW * 380 / 800 * (hp / MAX_HP)), dH * 32 / 480, p_hp);
			}else if(hp > MAX_HP * 0.1){
				canvas.drawLine(dW * 400 / 800, dH * 32 / 480,
					(float) (dW * 400 / 800 + dW * 380 / 800 * (hp / MAX_HP)), dH * 32 / 480, p_hp2);
			}else{
				canvas.drawLine(dW * 400 / 800, dH * 32 / 480,
					(float) (dW * 400 / 800 + dW * 380 / 800 * (hp / MAX_HP)), dH * 32 / 480, p_hp3);
			}
		}
		
		canvas.drawText("High Score: " + hiscore, dW * 90 / 800, dH * 25 / 480, p_score);
    canvas.drawText("Score: " + score, dW * 90 / 800, dH * 55 / 480, p_score);

		holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Starts the game tick at a fixed 10 ms rate on one background thread; each run updates state
	 * and then calls draw on that same thread.
	 */
	public void startnow(){
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleAtFixedRate(new Runnable() {
			
			@Override
			public void run() {
				
				if(isBegin && !isGameover){
					//collision
					if(iY[0] > -hH && iY[0] < dH){
						for(int i=1;i<NUMITEM;i++){

							if( i<YEL ){
								// Yellow items hit when their centre lies inside the player box;
								// orange and red widen the box by 1/8 and 1/4 on each side to
								// allow for their larger radius.
								if(iX[i] > iX[0] && iX[i] < iX[0] + hW 
										&& iY[i] > iY[0] && iY[i] < iY[0] + hH){
									mySoundPool.play(itemSE, 0.15F, 0.15F, 0, 0, 1.0F);
									// A hit starts a 30 px ring at the item's old spot and
									// respawns the item off-screen with a fresh direction.
									radius[i] = 30;
									radX[i] = iX[i];
									radY[i] = iY[i];

									score += 80;
									d[i] = getDi();
									iX[i] = getResetX(i);
									iY[i] = (float) (Math.random() * dH);
								}
							}else if( i<ORE ){
								if(iX[i] > iX[0] && iX[i] < iX[0] + hW * 9 / 8
										&& iY[i] > iY[0] - hH / 8 && iY[i] < iY[0] + hH * 9 / 8){
									mySoundPool.play(itemSE, 0.15F, 0.15F, 0, 0, 1.0F);
									radius[i] = 30;
									radX[i] = iX[i];
									radY[i] = iY[i];
									
									score+=320;
									d[i] = getDi();
									iX[i] = getResetX(i);
									iY[i] = (float) (Math.random() * dH);
								}
							}else if( i<RED ){
								if(iX[i] > iX[0] && iX[i] < iX[0] + hW * 5/4 
										&& iY[i] > iY[0] - hH / 4 && iY[i] < iY[0] + hH * 5/4){
									mySoundPool.play(itemSE, 0.15F, 0.15F, 0, 0, 1.0F);
									radius[i] = 30;
									radX[i] = iX[i];
									radY[i] = iY[i];
									
									score+=800;
									d[i] = getDi();
									iX[i] = getResetX(i);
									iY[i] = (float) (Math.random() * dH);
								}
							}else if( i<GRE ){
								// Green and blue positions are their top-left corners, so the box
								// is widened left and up to catch a square that overlaps the
								// player from those sides.
								if(iX[i] > iX[0] - hW / 4 && iX[i] < iX[0] + hW 
										&& iY[i] > iY[0] - hH / 2 && iY[i] < iY[0] + hH){
									mySoundPool.play(recoverSE, 0.7F, 0.7F, 0, 0, 1.0F);
									radius[i] = 30;
									radX[i] = iX[i];
									radY[i] = iY[i];
									
									// Heals a quarter of max hp, capped, for example 3500 becomes
									// 4000.
									hp = hp + MAX_HP / 4; 
									if(hp > MAX_HP){
										hp = MAX_HP;
									}
									d[i] = getDi();
									iX[i] = getResetX(i);
									iY[i] = (float) (Math.random() * dH);
									
									// Green also clears every blue: each gets a ring and respawns
									// with the reset rule of its own range.
									for(int j=GRE;j<BLUE;j++){
										radius[j] = 30;
										radX[j] = iX[j];
										radY[j] = iY[j];
										d[j] = getDi();
										iX[j] = getResetX(j);
										iY[j] = (float) (Math.random() * dH);
									}
									for(int j=BLUE;j<BLUE2;j++){
										radius[j] = 30;
										radX[j] = iX[j];
										radY[j] = iY[j];
										
										d[j] = getDi();
										iX[j] = (float) (Math.random() * dW);
										iY[j] = getResetY(d[j]);
									}
									for(int j=BLUE2;j<BLUE3;j++){
										radius[j] = 30;
										radX[j] = iX[j];
										radY[j] = iY[j];

										d[j] = getDi();
										iX[j] = getResetX(j);
										iY[j] = getResetY(d[j]);
									}
								}
							}else if( i<BLUE ){
								if(iX[i] > iX[0] - hW * 2/4 && iX[i] < iX[0] + hW 
										&& iY[i] > iY[0] - hH * 2/4 && iY[i] < iY[0] + hH){
									mySoundPool.play(damageSE, 1.0F, 1.0F, 0, 0, 1.0F);
									radius[i] = 30;
									radX[i] = iX[i];
									radY[i] = iY[i];
	
									// Each blue hit costs 800 hp, so five hits from full empty the
									// bar if there has been no regeneration.
									hp = hp - MAX_HP * 0.2; 
	
									d[i] = getDi();
									iX[i] = getResetX(i);
									iY[i] = (float) (Math.random() * dH);
								}
							}else if( i<BLUE2 ){
								if(iX[i] > iX[0] - hW * 2/4 && iX[i] < iX[0] + hW 
										&& iY[i] > iY[0] - hH * 2/4 && iY[i] < iY[0] + hH){
									mySoundPool.play(damageSE, 1.0F, 1.0F, 0, 0, 1.0F);
									radius[i] = 30;
									radX[i] = iX[i];
									radY[i] = iY[i];
	
									hp = hp - MAX_HP * 0.2; 
									d[i] = getDi();
									iX[i] = (float) (Math.random() * dW);
									iY[i] = getResetY(d[i]);
								}
							}else if( i<BLUE3 ){
								if(iX[i] > iX[0] - hW * 2/4 && iX[i] < iX[0] + hW 
										&& iY[i] > iY[0] - hH * 2/4 && iY[i] < iY[0] + hH){
									mySoundPool.play(damageSE, 1.0F, 1.0F, 0, 0, 1.0F);
									radius[i] = 30;
									radX[i] = iX[i];
									radY[i] = iY[i];

									hp = hp - MAX_HP * 0.2; 
									d[i] = getDi();
									iX[i] = getResetX(i);
									iY[i] = getResetY(d[i]);
								}
							}
						}
					}
					
					// Displacement grows with t, for example with dH 1000 and t -35 the player
					// rises 26.25 px this tick, and the rise shrinks until the fall starts at t 0.
					iY[0] =  (float) (iY[0] + (dH / 2000) * t * 1.5);
					t++;

					// Wraps the player vertically, so falling off the bottom re-enters at the top
					// and the reverse.
					if(iY[0] < -hH){
						iY[0] = dH;
					}
					if(iY[0] > dH){
						iY[0] = -hH;
					}

					// Item speeds are multiples of vY*5: yellow x1, orange x2, red x4, green x4.5,
					// blue sideways x3, blue vertical x3, and blue diagonal x2.2 on both axes.
					for(int i=1;i<NUMITEM;i++){
						if( i<YEL){
							iX[i] = iX[i] + vY * 5 * d[i];
						}else if( i<ORE){
							iX[i] = iX[i] + vY * 5 * d[i] * 20/10;
						}else if(i<RED){
							iX[i] = iX[i] + vY * 5 * d[i] * 40/10;
						}else if(i<GRE){
							iX[i] = iX[i] + vY * 5 * d[i] * 45/10;
						}else if(i<BLUE){
							iX[i] = iX[i] + vY * 5 * d[i] * 30/10;
						}else if(i<BLUE2){
							iY[i] = iY[i] + vY * 5 * d[i] * 30/10;
						}else if(i<BLUE3){
							iX[i] = iX[i] + vY * 5 * d[i] * 22/10;
							iY[i] = iY[i] + vY * 5 * d[i] * 22/10;
						}
						//move to the other side
						if( i<BLUE){
							if( ((d[i] > 0) && (iX[i] > dW) ) || ((d[i] < 0) && (iX[i] < -hW) )){
								d[i] = getDi();
								iX[i] = getResetX(i) ;
								iY[i] = (float) (Math.random() * dH);
							}
						}else if(i<BLUE2){
							if( ((d[i] > 0) && (iY[i] > dH) ) || ((d[i] < 0) && (iY[i] < -hH) )){
								d[i] = getDi();
								iX[i] = (float) (Math.random() * dW);
								iY[i] = getResetY(d[i]);
							}
						}else if(i<BLUE3){
							if( ( (d[i] > 0) && ( (iX[i] > dW) && (iY[i] > dH) ) ) 
									|| ( (d[i] < 0) && ( (iX[i] < -hW) && (iY[i] < -hH) ) )){
								d[i] = getDi();
								iX[i] = getResetX(i);
								iY[i] = getResetY(d[i]);
							}
						}
					}

					//hp
					if(hp < 0) {
						isGameover = true; 
						mySoundPool.play(gameoverSE, 0.8F, 0.8F, 0, 0, 1.0F);
					}
					// Regenerates 1 hp per tick up to max.
					if(hp > 0 && hp < MAX_HP){
						hp++;
					}
					
					//speed by score
					if(score < 2500){
						vY = dH / 2000F;
					}else if(score < 5000){
						vY = dH / 1880F;
					}else if(score < 7500){
						vY = dH / 1770F;
					}else if(score < 10000){
						vY = dH / 1670F;
					}else if(score < 15000){
						vY = dH / 1580F;
					}else if(score < 20000){
						vY = dH / 1500F;
					}else if(score < 25000){
						vY = dH / 1430F;
					}else if(score < 35000){
						vY = dH / 1370F;
					}else if(score < 50000){
						vY = dH / 1320F;
					}else if(score < 75000){
						vY = dH / 1280F;
					}else if(score < 100000){
						vY = dH / 1250F;
					}else if(score < 125000){
						vY = dH / 1225F;
					}else if(score < 150000){
						vY = dH / 1200F;
					}else if(score < 200000){
						vY = dH / 1175F;
					}else if(score < 250000){
						vY = dH / 1150F;
					}else if(score < 300000){
						vY = dH / 1125F;
					}else if(score < 350000){
						vY = dH / 1100F;
					}else if(score < 400000){
						vY = dH / 1075F;
					}else if(score < 450000){
						vY = dH / 1050F;
					}else if(score < 500000){
						vY = dH / 1025F;
					}else if(score < 550000){
						vY = dH / 1000F;
					}else{
						vY = dH / 975F;
					}
				}
				
				// Runs on every tick while the game is over: a score of at least 30000 posts
				// addpoint.goal() once through the handler, and hiscore keeps the larger value.
				if(isGameover){

					if(score >= 30000 && !isAddPointGoal){
						isAddPointGoal = true;
						handler.post(new Runnable() {
	
							@Override
							public void run() {
								addpoint.goal();
							}
						});
					}
					
					if(score > hiscore){
						hiscore = score;
					}
				}
				
				//starmove
				for(int i=0; i<NUMOFSTAR;i ++){
					starY[i] += vY * 3;

					if( starY[i] > dH){
						starY[i] = 0;
						starX[i] = (float) (Math.random() * dW);
					}
				}
				
				draw();
			}
			
		}, 10, 10, TimeUnit.MILLISECONDS);  
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		 x = event.getX();
		 y = event.getY();
		 
		 switch(event.getAction()){
		 case MotionEvent.ACTION_DOWN:
		     if(!isBegin){
		    	 isBegin = true;
		    	
		     }
		     if(isBegin) {
					// top third: quick down, middle: small jump, bottom: big jump
					if(y < dH / 3){
						// A positive t pushes the player down at once, for example dH 1000 gives
						// 26.25 px on the first tick.
						t = 35; 
					}else if(y < dH * 2/3){
						t = -28; 
					}else{
						t = -35; 
					}
					
					x_temp = x; 
					x_first = iX[0]; 
				}
				
				if(isGameover){
					isGameover = false;
					isBegin = false;
					
					t = 0;
					score = 0;
					hp = MAX_HP;

					// Reset position for a new run, with rings cleared and items re-laid out by
					// initItem.
					iX[0] = dW * 360 / 800F;
					iY[0] = dH * 180 / 500F;
					
					for(int i = 0; i < NUMITEM; i++){
						radius[i] = 0;
					}
					
					initItem();
				}
		     
		     break;
		 case MotionEvent.ACTION_UP:
		     break;
		 case MotionEvent.ACTION_MOVE:
			if(isBegin) {
				// Player x follows the finger's offset from the drag anchor, clamped to the range
				// 0 to dW-hW so the player stays fully on screen.
				iX[0] = x_first + (x - x_temp);
				if(iX[0] <= 0) {
					iX[0] = 0;
				}
				if(iX[0] >= dW - hW) {
					iX[0] = dW - hW;
				}
			}
		     break;
		 }
		 // Returning true consumes ACTION_DOWN, which is needed for the later MOVE events of the
		 // gesture to reach this view.
		 return true;
	}
		
	/**
	 * Lays items out off-screen on their entry side: indices 1-25 get an x beyond a side edge and
	 * a random y, vertical blues get a random x and a y beyond the top or bottom, and diagonal
	 * blues get both.
	 */
	private void initItem() {
		for(int i = 1; i < BLUE; i++){
			d[i] = getDi();
			iX[i] = getResetX(i);
			iY[i] = (float) (Math.random() * dH);
		}
		
		for(int i = BLUE; i < BLUE2; i++){
			d[i] = getDi();
			iX[i] = (float) (Math.random() * dW);
			iY[i] = getResetY(d[i]);
		}
		
		for(int i = BLUE2; i < NUMITEM; i++){
			d[i] = getDi();
			iX[i] = getResetX(i);
			iY[i] = getResetY(d[i]);
		}
	}
	
	/**
	 * Picks +1 or -1 with equal chance.
	 */
	private int getDi() {
		return Math.random() < 0.5 ? 1 : -1;
	}
	
	/**
	 * Returns an x beyond the edge the item will enter from: left of the screen for d>0, right for
	 * d<0. The score-based interval multiplies the distance only for index RED (22), for example
	 * score 0 allows up to 15 screen widths, which delays its return. Diagonal blues stay within
	 * half a width, and all others within one width.
	 */
	private float getResetX(int i) {
		float interval;
		
		if(score < 2500){
			interval = 15;
		}else if(score < 5000){
			interval = 14;
		}else if(score < 7500){
			interval = 13;
		}else if(score < 10000){
			interval = 12;
		}else if(score < 15000){
			interval = 11;
		}else if(score < 20000){
			interval = 10;
		}else if(score < 25000){
			interval = 9;
		}else if(score < 50000){
			interval = 8;
		}else if(score < 100000){
			interval = 7;
		}else if(score < 150000){
			interval = 6;
		}else{
			interval = 5;
		}
		
		if(i == RED) {
			if(d[i] > 0) {
				return (float) (-(Math.random() * dW) * interval - hW);
			} else {
				return (float) (dW + (Math.random() * dW) * interval);
			}
		} else if(i >= BLUE2 && i < NUMITEM) {
			if(d[i] > 0) {
				return (float) (-(Math.random() * dW / 2) - hW);
			} else {
				return (float) (dW + (Math.random() * dW / 2));
			}
		} else {
			if(d[i] > 0) {
				return (float) (-(Math.random() * dW) - hW);
			} else {
				return (float) (dW + (Math.random() * dW));
			}
		}
	}
	
	/**
	 * For d>0 the y is above the top by up to one screen height plus hH; otherwise it is below the
	 * bottom by up to one screen height.
	 */
	private float getResetY(int d) {
		if(d > 0) {
			return (float) (-(Math.random() * dH) - hH);
		} else {
			return (float) (dH + (Math.random() * dH));
		}
	}
	
	/**
	 * Text and stroke sizes scale with dH against 480; the ring paints reuse the item colours at
	 * alpha 160, and the blue one at 210.
	 */
	private void setPaint() {
		paint = new Paint();
		p_title = new Paint();
		p_title.setAntiAlias(true);

		p_star = new Paint();
		p_star.setColor(Color.WHITE);
		
		p_score = new Paint();
		p_score.setColor( Color.parseColor("#ffffff"));
		p_score.setTextSize(dH * 25 / 480);
		p_score.setAntiAlias(true);
		
		p_letter = new Paint();
		p_letter.setColor(Color.parseColor("#ffffff"));
		p_letter.setTextSize(dH * 20 / 480);
		p_letter.setAntiAlias(true);
		p_letter.setAlpha(200);
		
		p_hp = new Paint();
		p_hp.setColor(Color.GREEN);
		p_hp.setStrokeWidth(dH * 20 / 480);
		p_hp2 = new Paint();
		p_hp2.setColor(Color.YELLOW);
		p_hp2.setStrokeWidth(dH * 20 / 480);
		p_hp3 = new Paint();
		p_hp3.setColor(Color.RED);
		p_hp3.setStrokeWidth(dH * 20 / 480);

		p_over = new Paint();
		p_over.setColor(Color.WHITE);
		p_over.setTextSize(dH * 70 / 480);
		p_over.setAntiAlias(true);
		
		p1 = new Paint();
		p1.setColor(Color.YELLOW);
		p1.setAntiAlias(true);
		p1.setStyle(Paint.Style.STROKE);
		p1.setStrokeWidth(2);
	
		p2 = new Paint();
		p2.setColor(Color.parseColor("#FF6600"));
		p2.setAntiAlias(true);
		p2.setStyle(Paint.Style.STROKE);
		p2.setStrokeWidth(2);
		
		p3 = new Paint();
		p3.setColor(Color.RED);
		p3.setAntiAlias(true);
		p3.setStyle(Paint.Style.STROKE);
		p3.setStrokeWidth(2);
		
		p4 = new Paint();
		p4.setColor(Color.GREEN);
		p4.setAntiAlias(true);
		p4.setStyle(Paint.Style.STROKE);
		p4.setStrokeWidth(3);
	
		p5 = new Paint();
		p5.setColor(Color.BLUE);
		p5.setAntiAlias(true);
		p5.setStyle(Paint.Style.STROKE);
		p5.setStrokeWidth(3);

		p1_r = new Paint();
		p1_r.setColor(Color.YELLOW);
		p1_r.setAntiAlias(true);
		p1_r.setStyle(Paint.Style.STROKE);
		p1_r.setStrokeWidth(2);
	    p1_r.setAlpha(160);
	    
	    p2_r = new Paint();
	    p2_r.setColor(Color.parseColor("#FF6600"));
	    p2_r.setAntiAlias(true);
	    p2_r.setStyle(Paint.Style.STROKE);
	    p2_r.setStrokeWidth(2);
	    p2_r.setAlpha(160);
	    
		p3_r = new Paint();
		p3_r.setColor(Color.RED);
		p3_r.setAntiAlias(true);
		p3_r.setStyle(Paint.Style.STROKE);
		p3_r.setStrokeWidth(2);
		p3_r.setAlpha(160);
		
		p4_r = new Paint();
		p4_r.setColor(Color.GREEN);
		p4_r.setAntiAlias(true);
		p4_r.setStyle(Paint.Style.STROKE);
		p4_r.setStrokeWidth(2);
		p4_r.setAlpha(160);
	
		p5_r = new Paint();
		p5_r.setColor(Color.BLUE);
		p5_r.setAntiAlias(true);
		p5_r.setStyle(Paint.Style.STROKE);
		p5_r.setStrokeWidth(2);
		p5_r.setAlpha(210);
	}

	/**
	 * Static and reassigned in every init, so the tick reads whichever instance the most recently
	 * constructed view created.
	 */
	public static AddPoint addpoint;

}
