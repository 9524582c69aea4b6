/*
 * Draws a scaled human sprite on a custom view and lets the user drag it by touch. Touch events
 * update imageX and imageY and call invalidate(), and onDraw then paints the sprite at those
 * coordinates. Dropping the sprite into the top-right region sets the static isGoal flag and opens
 * a goal dialog; once isGoal is set, onDraw also paints a scaled goal face. Dragging near the
 * top-left corner calls addpoint.goal() once per view. The AttributeSet constructor, which layout
 * inflation calls, sets up sizes and sprites but no music; only the one-argument constructor
 * creates the looping background music that startSound, stopSound and releaseSound act on.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class DragView extends View {
	
	private float imageX = 0f;
	private float imageY = 0f;
	/**
	 * -1 while no drag is in progress, and 1 after a touch-down lands on the sprite's hit box;
	 * move and up events reposition the sprite only while this is not -1.
	 */
	private int isDrug = -1;
	/**
	 * Static, so once set to 1 it stays 1 for every later instance of this view until other code
	 * resets it.
	 */
	public static int isGoal = -1;
	private float humanHeight;
	private float humanWidth;

	private boolean isAdd;
	/**
	 * Static and reassigned by each constructor call, so it holds the AddPoint of the most
	 * recently inflated view.
	 */
	public static AddPoint addpoint;
	
	private MediaPlayer myBGM;
	private Bitmap human;
	private Bitmap bitmap;
	private Bitmap bmpGoal;
	private Paint paint;
	private int displayWidth;
	private int displayHeight;

 
	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		addpoint = new AddPoint(context, 1);	
		
		paint = new Paint();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
				
		// Integer arithmetic before the float assignment; on an 800x480 display the start is
		// 800*38/160 = 190 and 480*102/200 = 244 (244.8 truncated).
		imageX = ((displayWidth)*38)/160;
		imageY = ((displayHeight)*102)/200;
		
		// 画像の読み込み
		bitmap = BitmapFactory.decodeResource(getResources(), 
			R.drawable.human_stage1);
		
		// 画像のサイズを変更する
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		// The sprite is 14/160 of the width and 14/100 of the height, so 70 by 67 pixels on
		// 800x480.
		humanWidth = displayWidth * 14/160;
		humanHeight = displayHeight * 14/100;
		
		// 幅・高さの調整
		matrix.postScale(humanWidth/ (float)bitmapWidth, humanHeight/ (float)bitmapHeight);
		human = Bitmap.createBitmap(bitmap, 0, 0,
			bitmapWidth, bitmapHeight, matrix, true); 
	}
	
	public DragView(Context context) {
		super(context);
		
		// BGMの設定
	    myBGM = MediaPlayer.create(getContext(), R.raw.gold15);
		myBGM.setLooping(true);
		myBGM.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(isGoal == -1) {
			canvas.drawBitmap(human,imageX,imageY,paint);
		} else {
			canvas.drawBitmap(human,imageX,imageY,paint);
			// The goal face is decoded and scaled on every draw once isGoal is set; on 800x480 it
			// is 188 by 374 pixels, drawn at x 0 and y 65.
			bmpGoal = BitmapFactory.decodeResource(getResources(),
					R.drawable.goal_face);
			// 画像のサイズを変更する
			int bmpGoalWidth = bmpGoal.getWidth();
			int bmpGoalHeight = bmpGoal.getHeight();
			Matrix matrix2 = new Matrix();
			float bmpGoal2Width = (displayWidth * 188)/800;
			float bmpGoal2Height = (displayHeight * 374)/480;			
			// 幅・高さの調整
			matrix2.postScale(bmpGoal2Width / bmpGoalWidth, bmpGoal2Height/ bmpGoalHeight);
			Bitmap bmpGoal2 = Bitmap.createBitmap(bmpGoal, 0, 0,
					bmpGoalWidth, bmpGoalHeight, matrix2, true); 
			canvas.drawBitmap(bmpGoal2 ,0 , ((displayHeight)*65)/480,paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The hit box is 1.5 times the sprite size from its top-left corner, so a 70x67 sprite
			// at (190,244) accepts x in (190,295) and y in (244,344.5).
			if (x > imageX
					&& x < (imageX + (humanWidth * (float)3/2))
					&& y > imageY
					&& y < (imageY + ((humanHeight * (float)3/2))))
					// 画像スタート地点タッチしてるかどうか
					isDrug = 1;
			break;
		case MotionEvent.ACTION_UP:
			if(isDrug != -1){
				// ドラッグの更新
				imageX = x - (humanWidth);
				imageY = y - ((humanHeight * (float)3/2));
	
				// ドラッグの終了
				isDrug = -1;
	
				// 画面の再描画
				invalidate();
				}
			break;
		case MotionEvent.ACTION_MOVE:
			if(isDrug != -1){
				// ドラッグの更新
				imageX = x - (humanWidth);
				imageY = y - ((humanHeight * (float)3/2));
				// On 800x480 the goal needs imageX > 656 and imageY < 48; ending the drag here
				// stops later move events from moving the sprite.
				if(imageX > displayWidth * 0.82
						&& imageY < displayHeight * 0.1) {
						isDrug = -1; // ドラッグの終了
						isGoal = 1;
						final Dialog goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
						// Passing 0 with the FLAG_DIM_BEHIND mask clears that flag, so the stage
						// stays undimmed behind the dialog.
						goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND); //背景を暗くしない
						goalDialog.setContentView(R.layout.dialog_goal);
						goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								goalDialog.dismiss();
								Intent intent = new Intent(getContext(),
										TheBoxedLifeActivity.class);
								getContext().startActivity(intent);							}
							});
						goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								goalDialog.dismiss();
								Intent intent = new Intent(getContext(),
										Stage2Activity.class);
								getContext().startActivity(intent);							}
							});
						goalDialog.show();
						invalidate();
					}
				// isAdd latches on the first entry into the top-left 15% of each dimension, so
				// goal() runs at most once per view.
				if(imageX < displayWidth * 0.15F
						&& imageY < displayHeight * 0.15F && !isAdd)
					{
						isAdd = true;
						addpoint.goal();
					}
				invalidate();
				}
			break;
		}
		// Returning true for every action keeps this view receiving the move and up events of the
		// gesture after ACTION_DOWN.
		return true;
		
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// 画面サイズを変更する
    	setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
	
}
