/*
 * Draws stage 6's background once the stage is unlocked, switching to a cracked copy when isCrack
 * is set, and counts fast taps for an extra goal. Its flags, bitmaps, screen size and AddPoint are
 * static, so the activity's own instance and one built from a layout share them. Only the
 * two-argument constructor loads the bitmaps, starts the redraw loop and creates the AddPoint.
 */
package garnovio.theboxedlife;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class Stage6View extends View {
	private Paint paint;
	private static final long delay_milisec = 20;
	private Handler handler;
	public static boolean isEnd;
	public static boolean isGoal = false;
	public static boolean isPass = false;
	public static boolean isCrack;
	public static boolean isShake;

	/**
	 * Draw offset for both backgrounds, starting at the top left corner.
	 */
	public static float tepcoX = 0, tepcoY = 0;

	private int t = 0;
	private final int MAX=1000;
	/**
	 * Ring of tap times; t is the next slot and wraps to 0 after slot 999.
	 */
	private long[] time=new long[MAX];
	private boolean isAddPointGoal;

    public static Bitmap bmpTEPCO;
    public static Bitmap bmpTEPCOcrack;

    public static int dW;
	public static int dH;

	public static AddPoint addpoint;

	public Stage6View(Context context) {
		super(context);
	}

	public Stage6View(Context context, AttributeSet attrs) {
		super(context, attrs);

		addpoint = new AddPoint(context, 6);

		paint = new Paint();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
        dW = disp.getWidth();
    	dH = disp.getHeight();

    	isEnd = false;

        Bitmap bmpTemp = BitmapFactory.decodeResource(getResources(), R.drawable.stage6_bg);
        int bmpTempWidth = bmpTemp.getWidth();
        int bmpTempHeight = bmpTemp.getHeight();
        Matrix matrixTEPCO = new Matrix();
        float bmpTemp2Width = dW / 1.0f;
        // The background is stretched to the full width and 9/10 of the height. With a display
        // height of 800, 800 * 9 / 10 gives 720 pixels, using integer math before the float step.
        float bmpTemp2Height = dH * 9 / 10 / 1.0f;
        float scaleWidth = bmpTemp2Width / bmpTempWidth;
        float scaleHeight = bmpTemp2Height / bmpTempHeight;
        matrixTEPCO.postScale(scaleWidth, scaleHeight);
        bmpTEPCO = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTempWidth, bmpTempHeight, matrixTEPCO, true);

        bmpTemp = BitmapFactory.decodeResource(getResources(), R.drawable.stage6_bg_crack);
        // Cut and scaled with the first image's width, height and matrix, so both backgrounds are
        // drawn at the same place and scale.
        bmpTEPCOcrack = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTempWidth, bmpTempHeight, matrixTEPCO, true);
	
		// Redraws every 20 ms, about 50 frames a second, until isEnd is set or the view leaves
		// its window.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!isEnd) {
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				}
				else {
					Log.v("Stage6View", "handler Stop");
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, delay_milisec);
	}

	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until isPass is set.
		if (isPass) {
			if (!isCrack) {
				canvas.drawBitmap(bmpTEPCO, tepcoX, tepcoY, paint);
			}
			else {
				canvas.drawBitmap(bmpTEPCOcrack, tepcoX, tepcoY, paint);
			}
		}
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Taps are recorded only until the extra goal is given. From the 16th tap on, each tap
			// is compared with the one 15 slots back: taps at 0, 100, ..., 1500 ms give 1500,
			// which is under 2000, so 16 taps inside two seconds earn the goal once.
			if ((!isAddPointGoal)){
				time[t] = System.currentTimeMillis();
				if (t >= 15){					
					Log.v("Stage6", "16push = " + (time[t]-time[t-15]));
					if ((time[t]-time[t-15])<2000){
						isAddPointGoal = true;
						addpoint.goal();
					}
				}					
				t++;
			}
			// After the wrap t is below 15 again, so the next 15 taps only refill the ring before
			// comparisons resume.
			if (t > MAX-1){
				t=0;	
			}				
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops any pending tick, so the loop stops once the view leaves its window.
		handler.removeMessages(0);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	   {
	        // This method _must_ call setMeasuredDimension with the desired 
	        // width and height of this view.
	    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	   }
}
