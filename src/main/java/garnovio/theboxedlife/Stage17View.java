/*
 * Animates a mirrored character sprite diagonally up and to the right across the screen, then
 * shows a clear dialog that leads back to the main menu or on to stage 18. The two-argument
 * constructor sizes the sprite from the display, builds the dialog and starts a Handler loop. Each
 * tick moves the sprite and calls invalidate, and onDraw paints it at the static imageX/imageY.
 * Motion runs only while the static isCleared flag is true, and reaching the goal sets isGoal.
 * Detaching the view removes pending ticks.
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
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Stage17View extends View {

	private Paint paint;
	private Bitmap bitmap;
	private Bitmap human;
	private MediaPlayer myBGM;

	public Dialog goalDialog;

	/**
	 * Display size and sprite position are static, so they are shared by every instance of this
	 * view and by any other code that reads them.
	 */
	public static int dW;
	public static int dH;
	public static float imageX = 0;
	public static float imageY = 0;
	private float humanWidth;
	private float humanHeight;

	public static boolean isGoal = false;
	public static boolean isCleared = false;

	/**
	 * Per-tick step in pixels, derived from the display: on an 800x480 screen vX = 800*35/8000 =
	 * 3.5 and vY = 480*15/4800 = 1.5.
	 */
	private float vX = 0;
	private float vY = 0;

	private static final long delay_milisec = 50;
	private Handler handler;

	public Stage17View(Context context) {
		super(context);

		myBGM = MediaPlayer.create(getContext(), R.raw.gold21);
		myBGM.setLooping(true);
		myBGM.start();
	}

	public Stage17View(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		vX = dW * (float) 35 / 8000;
		vY = dH * (float) 15 / 4800;

		// Integer division happens before the float conversion; on 800x480 the sprite starts at
		// (250, 192).
		imageX = dW * 5 / 16;
		imageY = dH * 4 / 10;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.human_stage1);
		int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();

		// On 800x480 the sprite becomes 100x96 pixels.
		humanWidth = dW * 2 / 16;
		humanHeight = dH * 2 / 10;

		// negative x scale mirrors the image horizontally
		matrix.postScale(-humanWidth / bitmapWidth, humanHeight / bitmapHeight);

		human = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, true);
		
		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		// Clearing FLAG_DIM_BEHIND keeps the stage undimmed behind the clear dialog.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);

		TextView tv = (TextView)goalDialog.findViewById(R.id.goalTextView);
		tv.setText(R.string.stage17_clear);
		
		// Both buttons cast the view's context to Activity, so this view must be created with an
		// Activity context.
		goalDialog.findViewById(R.id.go_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						goalDialog.dismiss();
						getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
						((Activity) getContext()).finish();
					}
				});

		goalDialog.findViewById(R.id.next_stage).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						goalDialog.dismiss();
						getContext().startActivity(new Intent(getContext(), Stage18Activity.class));
						((Activity) getContext()).finish();
					}
				});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// If isCleared is false when a tick arrives, the method returns before
				// rescheduling, so the loop stops and nothing here restarts it.
				if(!Stage17View.isCleared) return;

				if (!isGoal) {
					imageX += vX;
					imageY -= vY;
					
					// The goal is 14/16 of the width: from x=250 at 3.5 px per tick, x reaches
					// 701.5 >= 700 on the 129th tick, about 6.5 s after the first tick.
					if(imageX >= (dW * 14 / 16)){
						isGoal = true;
						// Resetting isCleared makes the next tick return early, ending the loop
						// once the dialog is up.
						isCleared = false;
						invalidate();

						goalDialog.show();
					}
					else invalidate();
				}

				sendEmptyMessageDelayed(0, delay_milisec);
			}
		};
		// The first tick waits 1.5 s; later ticks follow every 50 ms.
		handler.sendEmptyMessageDelayed(0, 1500);
		Log.d("View Constructor", "handler start");

	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(human, imageX, imageY, paint);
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
		// Takes the full size offered by the parent, whatever the measure mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops queued ticks so the Handler stops moving and invalidating a detached view.
		handler.removeMessages(0);
	}
}
