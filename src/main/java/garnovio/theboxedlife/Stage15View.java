/*
 * Draws stage 15's nine lamps and its reset or submit button from static state shared with
 * Stage15Activity, which fills the bitmaps in onResume and changes status and isGoal from its own
 * inputs. The two-argument constructor resets the puzzle to only lamp 6 lit and lays out positions
 * scaled from an 800 by 480 design. It also starts a handler that redraws every 20 ms until isEnd
 * is set. A tap on a lamp lights it and darkens the lamp before it. The button either resets the
 * puzzle or, once isGoal is set, shows the goal dialog.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class Stage15View extends View
{
	private static final long delay_milisec = 20;
	public static final int NUMBEROFIMG= 9;
	/**
	 * Top-left lamp positions in pixels, computed with integer division, so dW 854 gives imgX[0] =
	 * 8540 / 800 = 10.
	 */
	private float imgX[] = new float[NUMBEROFIMG];
	private float imgY[] = new float[NUMBEROFIMG];
	private float btnX, btnY;
	private int dW, dH;
	private float x;
	private float y;
	public static boolean isEnd;
	public static boolean isGoal = false;
	public static Bitmap bitmap;
	public static Bitmap[] bmpLamp = new Bitmap[2];
	public static Bitmap bmpReset, bmpSubmit;
	/**
	 * true draws bmpLamp[1] and false draws bmpLamp[0]; index order is the ring used by every
	 * toggle, with 8 next to 0.
	 */
	public static boolean[] status = new boolean[NUMBEROFIMG];
	private Paint paint;
	public static float fW, fH;
	private Dialog goalDialog;
	private boolean isBtnPush;
	private Handler handler;
	
	public Stage15View(Context context)
	{
		super(context);
	}
	
	public Stage15View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();		//ディスプレーの幅を取得
		dH = disp.getHeight();
		
		isEnd = false;
		int i;
		for (i=0; i<NUMBEROFIMG; i++) {
			status[i] = false;
		}
		status[6] = true;
		imgX[0] = dW * 10 / 800;
		imgY[0] = dH * 100 / 480;
		// Lamp 1 starts left of the screen edge, so part of it is drawn off-screen.
		imgX[1] = -(dW * 73 / 800);
		imgY[1] = dH * 206 / 480;
		imgX[2] = dW * 60 / 800;
		imgY[2] = dH * 263 / 480;
		imgX[3] = dW * 260 / 800;
		imgY[3] = dH * 70 / 480;
		imgX[4] = dW * 220 / 800;
		imgY[4] = dH * 170 / 480;
		imgX[5] = dW * 240 / 800;
		imgY[5] = dH * 295 / 480;
		imgX[6] = dW * 443 / 800;
		imgY[6] = dH * 94 / 480;
		imgX[7] = dW * 490 / 800;
		imgY[7] = dH * 224 / 480;
		imgX[8] = dW * 404 / 800;
		imgY[8] = dH * 308 / 480;
		
		btnX = dW * 718 / 800;
		btnY = dH * 65 / 480;
		paint = new Paint();
		
		//Dialog
		goalDialog = new Dialog(getContext(),R.style.dialog_notitle);
		// Clearing FLAG_DIM_BEHIND keeps the stage visible behind the goal dialog.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal_n);
		// Both buttons cast getContext() to Activity in order to finish it, so the view must be
		// created with an Activity context; next_stage also passes isStage16 to the menu activity.
		goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				goalDialog.dismiss();
				getContext().startActivity(new Intent(getContext(),TheBoxedLifeActivity.class));
				((Activity)getContext()).finish();
			}
		});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				goalDialog.dismiss();
				Intent intent = new Intent(getContext(),TheBoxedLifeActivity.class);
				intent.putExtra("isStage16", true);
				getContext().startActivity(intent);
				((Activity)getContext()).finish();
			}
		});
		
		//Handler
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				// Each message redraws and schedules the next one, so the loop runs until it sees
				// isEnd; only the constructor starts it again.
				if(!isEnd)
				{
					invalidate();
					sendEmptyMessageDelayed(0,delay_milisec);
				}
				else
				{
					Log.v("Stage15View","handler Stop");
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, delay_milisec);
	}
	
	protected void onDraw(Canvas canvas)
	{
		int i;
		for (i=0; i<NUMBEROFIMG; i++) {
			if (status[i]) canvas.drawBitmap(bmpLamp[1], imgX[i], imgY[i], paint);
			else canvas.drawBitmap(bmpLamp[0], imgX[i], imgY[i], paint);
		}
		if (isGoal) canvas.drawBitmap(bmpSubmit, btnX, btnY, paint);
		else canvas.drawBitmap(bmpReset, btnX, btnY, paint);
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		x = event.getX();
		y = event.getY();
		int i;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Any press to the right of the button's left edge counts, at any height; while
				// held, the button is drawn 8/800 of the width further left.
				if (x>btnX) {
					isBtnPush = true;
					btnX -= (float)(dW * 8 / 800);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			{
				// Releasing after a button press either resets the puzzle to only lamp 6 lit or,
				// with isGoal set, opens the goal dialog.
				if (isBtnPush) {
					isBtnPush = false;
					btnX += (float)(dW * 8 / 800);
					invalidate();
					if (!isGoal) {
						for (i=0; i<NUMBEROFIMG; i++) {
							status[i] = false;
						}
						status[6] = true;
					}
					else {
						goalDialog.show();
					}
					Stage15Activity.stage15SoundPool.play(Stage15Activity.fingerSE,0.2f,0.2f,0,0,1.0f);
				}
				// Each lamp's hit box spans from 52/800 to 191/800 of the width right of its x,
				// and 142/480 of the height below its y, so on an 800-pixel screen that is 52 to
				// 191 pixels across. A hit clears isGoal, lights that lamp and darkens the
				// previous lamp in the ring, with 0 wrapping to 8. This test runs on every
				// release, including one that ends a button press.
				for (i=0; i<NUMBEROFIMG; i++) {
					if (x>(imgX[i]+(float)(dW * 52 / 800)) && x<(imgX[i]+(float)(dW * 191 / 800)) && y>imgY[i] && y<(imgY[i]+(float)(dH * 142 / 480))) {
						if (isGoal) isGoal = false;
						status[i] = true;
						if (i == 0) status[8] = false; else status[i-1] = false;
						Stage15Activity.stage15SoundPool.play(Stage15Activity.fingerSE,0.2f,0.2f,0,0,1.0f);
					}
				}
				invalidate();
				break;
			}
			default:
				break;
		}
		return true;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the full size offered by both specs, whatever their modes.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	public void startSound()
	{
		
	}
	
	public void stopSound()
	{
		
	}
	
	public void releaseSound()
	{
		
	}
}
