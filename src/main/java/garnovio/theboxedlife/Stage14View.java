/*
 * Draws and animates 64 fish and one distinct fish that wrap around the screen, and detects a tap
 * on the distinct fish while it is dark. The two-argument constructor, used by layout inflation,
 * sizes sprites and speeds from the display and builds four rotated bitmaps for each fish kind. It
 * also starts a Handler loop that every 50 ms moves each fish one step in its direction,
 * invalidates the view and posts again; onDraw paints the current positions. Lifting a finger
 * gives every fish a new random direction on the next tick. While the static isDark is set, a lift
 * inside the distinct fish's padded box sets the static isGoal and shows the clear dialog. The
 * single-argument constructor only creates the music player.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class Stage14View extends View{
	//画像のBitmapを格納
	private Bitmap bitmap;
	/**
	 * Indexed by direction code: 0 moves right, 1 down, 2 left, 3 up; entry k is the sprite
	 * rotated by k×90 degrees.
	 */
	private Bitmap[] bmpFish = new Bitmap[4];
	private Bitmap[] bmpFishB = new Bitmap[4];

	
	private final int NUMBEROFIMG = 64;
	/**
	 * Direction code 0..3 for each fish; imgX and imgY hold each sprite's top-left corner.
	 */
	private int[] status = new int[NUMBEROFIMG];
	
	/**
	 * Sprite width and height in the unrotated pose; the 90 and 270 degree sprites swap them.
	 */
	private float fW, fH;
	private int dW, dH;
	
	private float[] imgX = new float[NUMBEROFIMG];
	private float[] imgY = new float[NUMBEROFIMG];
	/**
	 * Direction and position of the single distinct fish, handled like the entries of status, imgX
	 * and imgY.
	 */
	private int statusB;
	private float imgBX, imgBY;
	/**
	 * Pixels moved per 50 ms tick on each axis.
	 */
	private float vX = 0;
	private float vY = 0;
	
	
	private float x, y;
	private Paint paint;
	private MediaPlayer myBGM;
	private boolean isTouch;
	/**
	 * Shared with Stage14Activity: its onPause saves and clears isGoal, and its sensor callback
	 * writes isDark.
	 */
	public static boolean isGoal = false;
	public static boolean isDark = false;
	private Dialog goalDialog;

	private Handler handler;
	private static final long delay_milisec = 50;
	
	//コンストラクタ
	public Stage14View(Context context, AttributeSet attrs) {
		super(context, attrs);

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth(); dH = disp.getHeight();
		
		// Speed scales with the screen: dW 800 gives 3.5 px per tick (70 px/s), and dH 480 also
		// gives 3.5.
		vX = (dW * 35)/8000f;
		vY = (dH * 35)/4800f;
		
		for(int i = 0; i<NUMBEROFIMG; i++){
			// (int)(random×100) lies in 0..99, so the remainder is always a direction code 0..3.
			status[i] = (int)(Math.random() * 100) % 4;
			imgX[i] = (float)Math.random() * dW;
			imgY[i] = (float)Math.random() * dH;
		}
	
		statusB = (int)(Math.random() * 100) % 4;
		imgBX = (float)Math.random() * dW;
		imgBY = (float)Math.random() * dH;
		
		paint = new Paint();
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish);
		
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		
		// The division is done in integers before conversion: dW 800 gives fW 150, dH 480 gives fH
		// 50, and a 1280-wide screen gives fW 240.
		fW = (dW*150)/800;
		fH = (dH*50)/480;
		float scaleWidth = fW / bitmapWidth;
		float scaleHeight = fH / bitmapHeight;
		// The scale is applied first and each postRotate adds to the same matrix, so every sprite
		// is scaled and then turned a further 90 degrees.
		matrix.postScale(scaleWidth, scaleHeight);
		bmpFish[0] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		matrix.postRotate(90);
		bmpFish[1] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		matrix.postRotate(90);
		bmpFish[2] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		matrix.postRotate(90);
		bmpFish[3] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		
		// The matrix already holds 270 degrees, so the next 90 completes a full turn and
		// bmpFishB[k] gets the same k×90 rotation as bmpFish[k]. The source rectangle reuses the
		// first image's width and height.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_b);
		
		matrix.postRotate(90);
		bmpFishB[0] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		matrix.postRotate(90);
		bmpFishB[1] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		matrix.postRotate(90);
		bmpFishB[2] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		matrix.postRotate(90);
		bmpFishB[3] = Bitmap.createBitmap(
				bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		
		
		// The button handlers cast the view's context to Activity, so the view must be inflated
		// with its activity's context.
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		goalDialog.getWindow().setFlags(0, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal_n);
		goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				goalDialog.dismiss();
				getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
				((Activity)getContext()).finish();
			}
		});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				goalDialog.dismiss();
				getContext().startActivity(new Intent(getContext(), Stage15Activity.class));
				((Activity)getContext()).finish();
			}
		});
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// New directions are drawn on the tick after a finger lifts, not inside
				// onTouchEvent.
				if(isTouch){
					for(int i = 0; i<NUMBEROFIMG; i++){
						status[i] = (int)(Math.random() * 100) % 4;
					}
					statusB = (int)(Math.random() * 100) % 4;
					isTouch = false;
				}
				
				// Wrapping example with dW 800 and fW 150: a fish moving right that passes x 800
				// restarts at -150, just off the left edge. Vertical wraps also use fW, because a
				// sprite turned 90 degrees is fW tall.
				for(int i = 0; i<NUMBEROFIMG; i++){
					switch(status[i]){
					case 0:
						imgX[i] += vX;
						if(imgX[i] > dW){
							imgX[i] = -fW;
						}
						break;
					case 1:
						imgY[i] += vY;
						if(imgY[i] > dH){
							imgY[i] = -fW;
						}
						break;
					case 2:
						imgX[i] -= vX;
						if(imgX[i] < -fW){
							imgX[i] = dW;
						}
						break;
					case 3:
						imgY[i] -= vY;
						if(imgY[i] < -fW){	
							imgY[i] = dH;
						}
						break;
						
					}
				}	
				switch(statusB){
				case 0:
					// The distinct fish moves 1.3 times as fast: 3.5 becomes 4.55 px per tick.
					imgBX += (vX*13)/10;
					if(imgBX > dW){
						imgBX = -fW;
					}
					break;
				case 1:
					imgBY += (vY*13)/10;
					if(imgBY > dH){
						imgBY = -fW;
					}
					break;
				case 2:
					imgBX -= (vX*13)/10;
					if(imgBX < -fW){
						imgBX = dW;
					}
					break;
				case 3:
					imgBY -= (vY*13)/10;
					if(imgBY < -fW){
						imgBY = dH;
					}
					break;	
				}
				//再描画
				invalidate();
					
				// Reschedules itself, keeping the 50 ms frame loop begun in the constructor
				// running until the view leaves the window.
				sendEmptyMessageDelayed(0, delay_milisec);
			}
		};

		// The first delayed message starts the loop; handleMessage keeps it going.
		handler.sendEmptyMessageDelayed(0, delay_milisec);
	}
	
	/**
	 * Only the music player is set up here. The bitmaps, positions and handler stay unset, so this
	 * instance serves only for the sound methods.
	 */
	public Stage14View(Context context){
		super(context);
		myBGM = MediaPlayer.create(getContext(), R.raw.gold03);
		myBGM.setLooping(true);
		myBGM.start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size the parent offers on both axes, whatever the measure mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the frame loop; what code 0 is the only message the loop posts.
		handler.removeMessages(0);
	}

	//ここで描画処理のすべてを担う
	@Override
	protected void onDraw(Canvas canvas) {
		// Each fish is drawn with the sprite for its direction code; the distinct fish is drawn
		// last, so it appears on top.
		for(int i = 0; i<NUMBEROFIMG; i++){
			switch(status[i]){
			case 0:
				canvas.drawBitmap(bmpFish[0], imgX[i], imgY[i], paint);
				break;
			case 1:
				canvas.drawBitmap(bmpFish[1], imgX[i], imgY[i], paint);
				break;
			case 2:
				canvas.drawBitmap(bmpFish[2], imgX[i], imgY[i], paint);
				break;
			case 3:
				canvas.drawBitmap(bmpFish[3], imgX[i], imgY[i], paint);
				break;		
			}
		}
		switch(statusB){
		case 0:
			canvas.drawBitmap(bmpFishB[0], imgBX, imgBY, paint);
			break;
		case 1:
			canvas.drawBitmap(bmpFishB[1], imgBX, imgBY, paint);
			break;
		case 2:
			canvas.drawBitmap(bmpFishB[2], imgBX, imgBY, paint);
			break;
		case 3:
			canvas.drawBitmap(bmpFishB[3], imgBX, imgBY, paint);
			break;		
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();	y = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_UP:
			// A lift counts only while isDark is set. The hit box is the sprite padded by fH/2 on
			// every side. Horizontal example: imgBX 100, imgBY 200, fW 150, fH 50 accept x between
			// 75 and 275 and y between 175 and 275.
			if(isDark){
				switch(statusB){
				case 0:
				case 2:
					if(x > (imgBX - fH/2) && x < (imgBX + fW + fH/2) &&
					y > (imgBY - fH/2)	&& y < (imgBY + fH + fH/2)){
						isGoal = true;
					}
					break;
				// For the up and down poses the sprite is fH wide and fW tall, so the box
				// dimensions swap.
				case 1:
				case 3:
					if(x > (imgBX - fH/2) && x < (imgBX + fH + fH/2) &&
					y > (imgBY - fH/2)	&& y < (imgBY + fW + fH/2)){
						isGoal = true;
					}
					break;
				}
				// isGoal is cleared only by Stage14Activity.onPause, so once it is set every later
				// lift while dark shows the dialog again.
				if(isGoal){ 
					goalDialog.show(); 
				}
			}
			// Every lift, dark or not, triggers new directions.
			isTouch = true;
			break;
		default:
			break;
		}

		// Returning true consumes the gesture from ACTION_DOWN, which is needed for ACTION_UP to
		// reach this view.
		return true;
	}
	
	/**
	 * These three methods act on the player that only the single-argument constructor creates.
	 */
	public void startSound(){
		myBGM.start();
	}
	public void stopSound(){
		myBGM.pause();
	}
	public void releaseSound(){
		myBGM.release();
	}
	
}
