/*
 * Scrolls two fixed blocks of text lines, filled once by codeInit and codeInit2, upward through
 * the view. A Handler tick moves both blocks up by one line height and redraws. Whichever block's
 * top has left the screen is re-anchored just below the other, so the two alternate endlessly.
 * Touches split the screen into three horizontal zones: the zone of the press sets the tick delay,
 * the colour of a highlight band drawn in onDraw and the playback rate of one looping sound, and
 * lifting the finger stops the sound. Holding the top zone while both blocks' tops are still below
 * the top edge calls addpoint.goal() once, and onDetachedFromWindow ends the tick chain.
 */
package garnovio.theboxedlife;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A plain View drawn on the calling thread; the handler uses the no-argument Handler constructor,
 * so its ticks run on the looper of the thread that constructs the view and share touch, y and
 * positions with onTouchEvent and onDraw without locking.
 */
public class Stage22View extends View
{
    /**
     * Tick delays in milliseconds, picked by the if chain in handleMessage. Idle (touch 0) uses
     * delay[0]=50, the middle zone (2) delay[1]=50, the bottom zone (3) delay[2]=180 and the top
     * zone (1) delay[3]=320, so holding the top zone scrolls slowest, about three lines a second.
     */
    private long delay[] = {50, 50, 180, 320};
    /**
     * Static, so each run of the two-argument constructor replaces it; built with stage number 22
     * and used here only for the single goal() call.
     */
    public static AddPoint addpoint;
    /**
     * Static and created with maxStreams 1, so at most one sound plays at a time; it is shared
     * with anything else that reads the field and is released only through releaseSE.
     */
    public static SoundPool mySoundPool;
    /**
     * Latch that limits addpoint.goal() to one call for the life of this instance; nothing here
     * resets it.
     */
    private boolean isAddPointGoal;
    
    /**
     * Must match the slots codeInit and codeInit2 fill (indexes 0..331 and 0..341), because onDraw
     * draws every slot and the wrap arithmetic in handleMessage uses these counts to place one
     * block after the other.
     */
    private final int STNUM = 332, STNUM2 = 342;
    private String[] code = new String[STNUM], code2 = new String[STNUM2];
    /**
     * Touch state: 0 while no finger is down, otherwise the zone chosen at ACTION_DOWN (1 top
     * quarter, 2 middle half, 3 bottom quarter); it selects the tick delay, the band colour and
     * whether the goal check can pass.
     */
    private int touch = 0;
    
    /**
     * Stream IDs returned by SoundPool.play, one slot per zone; ACTION_DOWN zeroes all three
     * first, so ACTION_UP stops only the stream started by the latest press, and a play that
     * returns 0 leaves nothing to stop.
     */
    public int[] stream = new int[3];
    
    /**
     * Sample ID returned by loading R.raw.stage22; every play call in onTouchEvent uses it.
     */
    public int SE;

    /**
     * Last touch position from any event, including moves; y is the top edge of the highlight
     * band, while the zone itself is fixed at the press.
     */
    private float x,y;
    /**
     * Full display size in pixels, read once in the constructor; every layout number is scaled
     * from it as a fraction of an 800 by 480 reference.
     */
    private int dW, dH;
    private float startX, startY, startX2, startY2, vY;
    /**
     * paint draws all text; p_HL, p_HL2 and p_HL3 fill the band for touch states 1, 2 and 3.
     */
    private Paint paint, p_HL, p_HL2, p_HL3;
    /**
     * Drives the scroll; each handled message schedules exactly one follow-up message, so the
     * chain continues only while a message is pending.
     */
    private Handler handler;
    
    public Stage22View(Context context) {
        super(context);
    }
      
    /**
     * Does all setup in a fixed order (sound, sizes, paints, text arrays), then starts ticking, so
     * everything the handler and onDraw read exists before the first tick.
     */
    public Stage22View(Context context, AttributeSet attrs) {
        super(context, attrs);
        addpoint = new AddPoint(context, 22);
        // SoundPool loads samples asynchronously; SE is the sample ID and can be played once
        // loading has finished.
        mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        SE = mySoundPool.load(getContext(), R.raw.stage22, 1);
        
		// Sizes come from the default display, not from the view's measured size, so all placement
		// is relative to the whole screen.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();
		
		// Left margin of 8/800 of the width, computed in int before conversion to float; dW=800
		// gives 8, and dW=1080 gives 10 rather than 10.8.
		startX = dW*8/800;
		// Block 1's first baseline starts just below the bottom edge, at 500/480 of the height
		// (500 for dH=480, 1125 for dH=1080), so the text enters from below.
		startY = dH*500/480;
		startX2 = dW*8/800;
		// Block 2 starts about 104 screen heights down, so it stays out of view until
		// handleMessage first pins it after block 1; for dH=1080 this is 112500, and the int
		// product dH*50000 stays in range for heights up to 42949 pixels.
		startY2 = dH*50000/480;
		// Line pitch of 22/480 of the height, computed in float: 22 for dH=480, 49.5 for dH=1080.
		vY = dH*22f/480;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		// Text size equals the line pitch, so consecutive lines sit exactly one text size apart.
		paint.setTextSize(vY);
		paint.setAntiAlias(true);

		// Band fills: magenta for the top zone, green for the middle, cyan for the bottom.
		p_HL = new Paint();
		p_HL.setColor(Color.MAGENTA);
		p_HL.setStyle(Paint.Style.FILL);
		p_HL2 = new Paint();
		p_HL2.setColor(Color.GREEN);
		p_HL2.setStyle(Paint.Style.FILL);
		p_HL3 = new Paint();
		p_HL3.setColor(Color.CYAN);
		p_HL3.setStyle(Paint.Style.FILL);
		
		// Both arrays must be filled before the view can draw, since onDraw passes every slot to
		// drawText.
		codeInit();
		codeInit2();
		
	    // Each tick runs in this order: possibly fire the goal, re-anchor a block that has
	    // scrolled past the top, move both blocks up one line, request a redraw, then schedule the
	    // next tick with the delay for the current touch state.
	    handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
			    // The goal test uses the positions left by the previous tick. Both block tops must
			    // be strictly below the top edge, which holds from construction until block 1's
			    // first baseline crosses 0, and the top zone must be held at that moment.
			    if(touch == 1 && startY > 0 && startY2 > 0){
			        if(!isAddPointGoal){
				        isAddPointGoal = true;
				        addpoint.goal();
			        }
			    }
	    		// While block 1's top is above the edge, block 2 is pinned one blank line after
	    		// block 1's last line. This repeats every tick, so block 2 trails block 1 without
	    		// drift; for dH=480, startY=-22 gives startY2 = -22 + 22*332 + 22 = 7304.
	    		if(startY<0){
	    			startY2 = startY+vY*STNUM+vY;
	    		}
	    		// Mirror step: once block 2's top passes the edge, block 1 is placed one blank
	    		// line after block 2's 342 lines. That makes startY positive again, so the test
	    		// above stops firing and the blocks swap roles; for example startY2=-22 with vY=22
	    		// gives startY = -22 + 7524 + 22 = 7524.
	    		if(startY2<0){
	    			startY = startY2+vY*STNUM2+vY;
	    		}
	    		// Both starts move by the same amount, so the spacing set by the re-anchoring is
	    		// kept between ticks.
	    		startY -= vY;
	    		startY2 -= vY;
				// Only schedules onDraw; the text is drawn there, with the positions just updated.
				invalidate();
				// The next delay is chosen from the touch state at the end of this tick, so a
				// press or release only takes effect after the delay already scheduled runs out,
				// at most 320 ms.
				if(touch == 1){
					sendEmptyMessageDelayed(0, delay[3]);
				}else if(touch == 2){
					sendEmptyMessageDelayed(0, delay[1]);
				}else if(touch == 3){
					sendEmptyMessageDelayed(0, delay[2]);
				}else{
					sendEmptyMessageDelayed(0, delay[0]);
				}
			}
	    };
	    // Starts the tick chain. Only this one message is sent from outside, so exactly one chain
	    // runs, until onDetachedFromWindow removes it.
	    handler.sendEmptyMessageDelayed(0, delay[0]);
    }

	@Override
	protected void onDraw(Canvas canvas){
		
		if(touch == 1){
			canvas.drawRect(0, y, dW, y+3*vY/2, p_HL);
		}
		else if(touch == 2){
			canvas.drawRect(0, y, dW, y+3*vY/2, p_HL2);
		}
		else if(touch == 3){
			canvas.drawRect(0, y, dW, y+3*vY/2, p_HL3);
		}
	    

		// Every line of both blocks is drawn each frame, including off-screen ones. drawText
		// treats y as the baseline, so line i sits at startY+vY*i, and long entries run past the
		// right edge without wrapping.
		for(int i=0;i<STNUM;i++){
	    	canvas.drawText(code[i], startX, startY+vY*i, paint);
	    }
		for(int i=0;i<STNUM2;i++){
	    	canvas.drawText(code2[i], startX2, startY2+vY*i, paint);
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		x=event.getX();
		y=event.getY();

	    switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	            //タッチ開始時
	        			    
			    stream[0] = 0;
                stream[1] = 0;
                stream[2] = 0;
                
				// Zone limits use int division of the display height; for dH=480, y<120 is the top
				// zone, y<360 the middle, and the rest the bottom. Each zone loops the same sample
				// forever (loop -1) at its own rate: 0.6 for the top, 1.0 for the middle, 0.8 for
				// the bottom.
				if(y < dH*1/4){
					touch = 1;
					stream[0] = mySoundPool.play(SE, 1f, 1f, 0, -1, 0.6f);
				}else if(y < dH*3/4){
					touch = 2;
					stream[1] = mySoundPool.play(SE, 1f, 1f, 0, -1, 1.0f);
				}else{
					touch = 3;
					stream[2] = mySoundPool.play(SE, 1f, 1f, 0, -1, 0.8f);
				}
	            break;
	        case MotionEvent.ACTION_UP:
	            //タッチ終了時
                for(int i=0;i<3;i++){
                    if(stream[i] != 0){
                        mySoundPool.stop(stream[i]);
                    }
                }
	            // Clearing touch removes the band on the next draw and returns the ticks to 50 ms.
	            touch = 0;
	            break;
	    }
	    return true;
	}
	
	/**
	 * Releases the shared static pool; SE and any stream IDs belong to that pool and are no longer
	 * usable after this call.
	 */
	public void releaseSE(){
        mySoundPool.release();
    }
	
    /**
     * Takes the size each measure spec offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // The spec mode is ignored, so wrap_content also yields the full size offered by the
       // parent.
       setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
       super.onDetachedFromWindow();
       // Removes the pending tick, the only link in the chain, so scrolling and goal checks stop
       // once the view leaves the window. Reattaching does not restart them, because the first
       // message is sent only from the constructor.
       handler.removeMessages(0);
    }
       
	/**
	 * Fills code[0]..code[331] in display order, one entry per drawn line. The entries are only
	 * drawn, never parsed or changed, and several contain nothing but tabs and spaces.
	 */
	private void codeInit(){
		// Index 0 is drawn at startY, the top line of block 1.
		code[0] = "\tpackage garnovio.theboxedlife;\t\t";
		code[1] = "\t\t\t";
		code[2] = "\tpublic class Stage19View extends SurfaceView implements SurfaceHolder.Callback\t\t";
		code[3] = "\t{\t\t";
		code[4] = "\t    SurfaceHolder holder;\t\t";
		code[5] = "\t    String LOG = \"Stage19View\";\t\t";
		code[6] = "\t    Dialog goalDialog;\t\t";
		code[7] = "\t    Bitmap[] bmp_wall = new Bitmap[2];\t\t";
		code[8] = "\t\t\t";
		code[9] = "\t    WindowManager wm;\t\t";
		code[10] = "\t    Display disp;\t\t";
		code[11] = "\t    SensorManager mSensorManager;\t\t";
		code[12] = "\t    float mPitch, mRoll;\t\t";
		code[13] = "\t    \t\t";
		code[14] = "\t    Context mContext;\t\t";
		code[15] = "\t    final Handler handler = new Handler();\t\t";
		code[16] = "\t    \t\t";
		code[17] = "\t    public class MyWall\t\t";
		code[18] = "\t    {\t\t";
		code[19] = "\t    \tpublic float x,y;\t";
		code[20] = "\t    \tpublic int shape;\t\t\t\t\t";
		code[21] = "\t    \t\t\t\t\t\t";
		code[22] = "\t    \tpublic MyWall(float mX, float mY, int mShape)\t\t\t\t\t";
		code[23] = "\t    \t{\t\t\t\t\t";
		code[24] = "\t    \t\tthis.x = mX;\t\t\t\t";
		code[25] = "\t    \t\tthis.y = mY;\t\t\t\t";
		code[26] = "\t    \t\tthis.shape = mShape;\t\t\t\t";
		code[27] = "\t    \t}\t\t\t\t\t";
		code[28] = "\t    \t\t\t\t\t\t";
		code[29] = "\t    \tpublic int getIfTouch()\t\t\t\t\t";
		code[30] = "\t    \t{\t\t\t\t\t";
		code[31] = "\t    \t\tswitch(shape)\t\t\t\t";
		code[32] = "\t    \t\t{\t\t\t\t";
		code[33] = "\t    \t\tcase 0:\t\t\t\t";
		// Long entries like this one are drawn on a single line and run past the right edge of the
		// view.
		code[34] = "\t    \t\t\tif(Math.abs(hX-(startX+unit*x))<hW && Math.abs(hY-(startY+unit*y+unit*5/2))<unit*295/100+hH/2){\t\t\t";
		code[35] = "\t    \t\t\t\treturn 1;\t\t";
		code[36] = "\t    \t\t\t}\t\t\t";
		code[37] = "\t    \t\t\tbreak;\t\t\t";
		code[38] = "\t    \t\tcase 1:\t\t\t\t";
		code[39] = "\t    \t\t\tif(Math.abs(hY-(startY+unit*y))<hH && Math.abs(hX-(startX+unit*x+unit*5/2))<unit*295/100+hW/2){\t\t\t";
		code[40] = "\t\t    \t\t\treturn 2;\t\t";
		code[41] = "\t    \t\t\t}\t\t\t";
		code[42] = "\t    \t\t\tbreak;\t\t\t";
		code[43] = "\t    \t\t}\t\t\t\t";
		code[44] = "\t    \t\treturn -1;\t\t\t\t";
		code[45] = "\t    \t}\t\t\t\t\t";
		code[46] = "\t    }\t\t\t\t\t\t";
		code[47] = "\t    \t\t\t\t\t\t";
		code[48] = "\t    public class MyFloor\t\t\t\t\t\t";
		code[49] = "\t    {\t\t\t\t\t\t";
		code[50] = "\t    \tpublic float x,y;\t\t\t\t\t";
		code[51] = "\t    \t\t\t\t\t\t";
		code[52] = "\t    \tpublic MyFloor(float mX, float mY)\t\t\t\t\t";
		code[53] = "\t    \t{\t\t\t\t\t";
		code[54] = "\t    \t\tthis.x = mX;\t\t\t\t";
		code[55] = "\t    \t\tthis.y = mY;\t\t\t\t";
		code[56] = "\t    \t}\t\t\t\t\t";
		code[57] = "\t    \t\t\t\t\t\t";
		code[58] = "\t    \tpublic boolean getIfTouch()\t\t\t\t\t";
		code[59] = "\t    \t{\t\t\t\t\t";
		code[60] = "\t    \t\tif(Math.abs(hX-(startX+unit*5*x+unit*5/2))<unit*5/2 && Math.abs(hY-(startY+unit*5*y+unit*5/2))<unit*5/2){\t\t\t\t";
		code[61] = "\t    \t\t\treturn true;\t\t\t";
		code[62] = "\t    \t\t}\t\t\t\t";
		code[63] = "\t    \t\treturn false;\t\t\t\t";
		code[64] = "\t    \t}\t\t\t\t\t";
		code[65] = "\t    }\t\t\t\t\t\t";
		code[66] = "\t    \t\t\t\t\t\t";
		code[67] = "\t    public Stage19View(Context context) {\t\t\t\t\t\t";
		code[68] = "\t        super(context);\t\t\t\t\t\t";
		code[69] = "\t    }\t\t\t\t\t\t";
		code[70] = "\t \t\t\t\t\t\t";
		code[71] = "\t    public Stage19View(Context context, AttributeSet attrs) {\t\t\t\t\t\t";
		code[72] = "\t        super(context, attrs);\t\t\t\t\t\t";
		code[73] = "\t        init(context);\t\t\t\t\t\t";
		code[74] = "\t    }\t\t\t\t\t\t";
		code[75] = "\t \t\t\t\t\t\t";
		code[76] = "\t    public Stage19View(Context context, AttributeSet attrs,\t\t\t\t\t\t";
		code[77] = "\t            int defStyle) {\t\t\t\t\t\t";
		code[78] = "\t        super(context, attrs, defStyle);\t\t\t\t\t\t";
		code[79] = "\t        init(context);\t\t\t\t\t\t";
		code[80] = "\t    }\t\t\t\t\t\t";
		code[81] = "\t\t\t\t\t\t\t";
		code[82] = "\t    public void init(Context context) \t\t\t\t\t\t";
		code[83] = "\t    {\t\t\t\t\t\t";
		code[84] = "\t        holder = getHolder();\t\t\t\t\t\t";
		code[85] = "\t        holder.addCallback(this);\t\t\t\t\t\t";
		code[86] = "\t        setFocusable(true);\t\t\t\t\t\t";
		code[87] = "\t        requestFocus();\t\t\t\t\t\t";
		code[88] = "\t        \t\t\t\t\t\t";
		code[89] = "\t    \tfor(int i=0;i<3;i++)\t\t\t\t\t";
		code[90] = "\t    \t{\t\t\t\t\t";
		code[91] = "\t    \t\tisGoal[i] = false;\t\t\t\t";
		code[92] = "\t    \t}\t\t\t\t\t";
		code[93] = "\t        \t\t\t\t\t\t";
		code[94] = "\t\t\twm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);\t\t\t\t";
		code[95] = "\t\t\tdisp = wm.getDefaultDisplay();\t\t\t\t";
		code[96] = "\t\t\tdW = disp.getWidth();\t\t\t\t";
		code[97] = "\t\t\tdH = disp.getHeight();\t\t\t\t";
		code[98] = "\t\t\t\t\t\t\t";
		code[99] = "\t\t\tunit = dH*10/100;\t\t\t\t";
		code[100] = "\t\t\t\t\t\t\t";
		code[101] = "\t\t\tstartX = dW*50/100-unit*5/2;\t\t\t\t";
		code[102] = "\t\t\tstartY = dH*50/100-unit*5/2;\t\t\t\t";
		code[103] = "\t\t\t\t\t\t\t";
		code[104] = "\t\t\thX = dW*50/100;\t\t\t\t";
		code[105] = "\t\t\thY = dH*50/100;\t\t\t\t";
		code[106] = "\t\t\t\t\t\t\t";
		code[107] = "\t\t\tbgX=dW*100/800;\t\t\t\t";
		code[108] = "\t\t\tbgY=dH*50/480;\t\t\t\t";
		code[109] = "\t\t\tinitBg();\t\t\t\t";
		code[110] = "\t\t\t\t\t\t\t";
		code[111] = "\t\t\tfor(int i=0;i<NUMOFSTAR;i++){\t\t\t\t";
		code[112] = "\t\t\t\tstarX[i] = (float)(Math.random()*dW);\t\t\t";
		code[113] = "\t\t\t\tstarY[i] = (float)(Math.random()*dH);\t\t\t";
		code[114] = "\t\t\t}\t\t\t\t";
		code[115] = "\t\t\t\t\t\t\t";
		code[116] = "\t\t\tBitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.human_stage1);\t\t\t\t";
		code[117] = "\t\t\tint bitmapWidth = bitmap.getWidth();\t\t\t\t";
		code[118] = "\t\t\tint bitmapHeight = bitmap.getHeight();\t\t\t\t";
		code[119] = "\t\t\tMatrix matrix = new Matrix();\t\t\t\t";
		code[120] = "\t\t\thW = unit;\t\t\t\t";
		code[121] = "\t\t\thH = unit;\t\t\t\t";
		code[122] = "\t\t\tmatrix.postScale(hW/bitmapWidth, hH/bitmapHeight);\t\t\t\t";
		code[123] = "\t\t\tbmp_h = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);\t\t\t\t";
		code[124] = "\t\t\t\t\t\t\t";
		code[125] = "\t\t\tgoalDialog = new Dialog(this.getContext(), R.style.dialog_notitle);\t\t\t\t";
		code[126] = "\t\t\tgoalDialog.getWindow().setFlags( 0 , WindowManager.LayoutParams.FLAG_DIM_BEHIND); \t\t\t\t";
		code[127] = "\t\t\tgoalDialog.setContentView(R.layout.dialog_goal_n); \t\t\t\t";
		code[128] = "\t\t\tgoalDialog.findViewById(R.id.go_back)  \t\t\t\t";
		code[129] = "\t\t    .setOnClickListener(new View.OnClickListener() {  \t\t\t\t\t";
		code[130] = "\t\t      public void onClick(View v) {  \t\t\t\t\t";
		code[131] = "\t\t    \t  getContext().startActivity(new Intent(getContext(), garnovio.theboxedlife.TheBoxedLifeActivity.class)); \t\t\t\t";
		code[132] = "\t\t      }  \t\t\t\t\t";
		code[133] = "\t\t    });  \t\t\t\t\t";
		code[134] = "\t\t\tgoalDialog.findViewById(R.id.next_stage)  \t\t\t\t";
		code[135] = "\t\t    .setOnClickListener(new View.OnClickListener() {  \t\t\t\t\t";
		code[136] = "\t\t      public void onClick(View v) {\t\t\t\t\t";
		code[137] = "\t\t    \t  getContext().startActivity(new Intent(getContext(), garnovio.theboxedlife.TheBoxedLifeActivity.class)); \t\t\t\t";
		code[138] = "\t\t\t  }  \t\t\t\t";
		code[139] = "\t\t    });  \t\t\t\t\t";
		code[140] = "\t\t\t\t\t\t\t";
		code[141] = "\t\t\tmPitch = 0;\t\t\t\t";
		code[142] = "\t\t\tmRoll = 0;\t\t\t\t";
		code[143] = "\t\t\tmSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);\t\t\t\t";
		code[144] = "\t\t\t  mSensorManager.registerListener(\t\t\t\t";
		code[145] = "\t\t\t    new SensorEventListener() {\t\t\t\t";
		code[146] = "\t\t\t      @Override\t\t\t\t";
		code[147] = "\t\t\t      public void onAccuracyChanged(\t\t\t\t";
		code[148] = "\t\t\t        Sensor sensor, int accuracy) {\t\t\t\t";
		code[149] = "\t\t\t      }\t\t\t\t";
		code[150] = "\t\t\t\t\t\t\t";
		code[151] = "\t\t\t      @Override\t\t\t\t";
		code[152] = "\t\t\t      public void onSensorChanged(\t\t\t\t";
		code[153] = "\t\t\t        SensorEvent event) {\t\t\t\t";
		code[154] = "\t\t\t        mPitch = event.values[SensorManager.DATA_Y];\t\t\t\t";
		code[155] = "\t\t\t        mRoll = event.values[SensorManager.DATA_Z];\t\t\t\t";
		code[156] = "\t\t\t      }\t\t\t\t";
		code[157] = "\t\t\t    }, \t\t\t\t";
		code[158] = "\t\t\t    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), \t\t\t\t";
		code[159] = "\t\t\t    SensorManager.SENSOR_DELAY_GAME);\t\t\t\t";
		code[160] = "\t    }\t\t\t\t\t\t";
		code[161] = "\t    \t\t\t\t\t\t";
		code[162] = "\t    @Override\t\t\t\t\t\t";
		code[163] = "\t    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {\t\t\t\t\t\t";
		code[164] = "\t        Log.d(LOG, \"surfaceChanged\");\t\t\t\t\t\t";
		code[165] = "\t        \t\t\t\t\t\t";
		code[166] = "\t\t\tdisp = wm.getDefaultDisplay();\t\t\t\t";
		code[167] = "\t\t\tdW = disp.getWidth();\t\t\t\t";
		code[168] = "\t\t\tdH = disp.getHeight();\t\t\t\t";
		code[169] = "\t    }\t\t\t\t\t\t";
		code[170] = "\t\t\t\t\t\t\t";
		code[171] = "\t    @Override\t\t\t\t\t\t";
		code[172] = "\t    public void surfaceCreated(SurfaceHolder arg0) {\t\t\t\t\t\t";
		code[173] = "\t        Log.d(LOG, \"surfaceCreated\");\t\t\t\t\t\t";
		code[174] = "\t        draw();\t\t\t\t\t\t";
		code[175] = "\t        startnow();\t\t\t\t\t\t";
		code[176] = "\t        \t\t\t\t\t\t";
		code[177] = "\t    \tmyBGM = MediaPlayer.create(this.getContext(), R.raw.stage19);\t\t\t\t\t";
		code[178] = "\t        myBGM.setLooping(true);\t\t\t\t\t\t";
		code[179] = "\t        myBGM.setVolume(0.3F, 0.3F);\t\t\t\t\t\t";
		code[180] = "\t        myBGM.start();\t\t\t\t\t\t";
		code[181] = "\t        Log.d(LOG, \"BGM started\");\t\t\t\t\t\t";
		code[182] = "\t        \t\t\t\t\t\t";
		code[183] = "\t    \tfor(int i=0;i<3;i++)\t\t\t\t\t";
		code[184] = "\t    \t{\t\t\t\t\t";
		code[185] = "\t    \t\tisGoal[i] = false;\t\t\t\t";
		code[186] = "\t    \t}\t\t\t\t\t";
		code[187] = "\t    }\t\t\t\t\t\t";
		code[188] = "\t\t\t\t\t\t\t";
		code[189] = "\t    @Override\t\t\t\t\t\t";
		code[190] = "\t    public void surfaceDestroyed(SurfaceHolder arg0) {\t\t\t\t\t\t";
		code[191] = "\t        Log.d(LOG, \"surfaceDestroyed\");\t\t\t\t\t\t";
		code[192] = "\t        \t\t\t\t\t\t";
		code[193] = "\t        myBGM.pause();\t\t\t\t\t\t";
		code[194] = "\t\t    myBGM.release();\t\t\t\t\t";
		code[195] = "\t        Log.d(LOG, \"BGM, SE released\");\t\t\t\t\t\t";
		code[196] = "\t    }\t\t\t\t\t\t";
		code[197] = "\t    \t\t\t\t\t\t";
		code[198] = "\t    public void draw() \t\t\t\t\t\t";
		code[199] = "\t    {\t\t\t\t\t\t";
		code[200] = "\t        Canvas canvas = holder.lockCanvas();\t\t\t\t\t\t";
		code[201] = "\t        \t\t\t\t\t\t";
		code[202] = "\t        canvas.drawColor(mColor);\t\t\t\t\t\t";
		code[203] = "\t        \t\t\t\t\t\t";
		code[204] = "\t        for(int i=0;i<NUMOFSTAR;i++){\t\t\t\t\t\t";
		code[205] = "\t        \tcanvas.drawPoint(starX[i],starY[i], p_star);\t\t\t\t\t";
		code[206] = "\t        }\t\t\t\t\t\t";
		code[207] = "\t\t\t\t\t\t\t";
		code[208] = "\t        canvas.drawBitmap(bmp_bg, bgX, bgY, paint);\t\t\t\t\t\t";
		code[209] = "\t        \t\t\t\t\t\t";
		code[210] = "\t        canvas.drawBitmap(bmp_f_g, startX+unit*5*floor[0].x, startY+unit*5*floor[0].y, paint);\t\t\t\t\t\t";
		code[211] = "\t        for(int i=1;i<FloorWarpNum;i++)\t\t\t\t\t\t";
		code[212] = "\t        {\t\t\t\t\t\t";
		code[213] = "\t        \tcanvas.drawBitmap(bmp_f_v, startX+unit*5*floor[i].x, startY+unit*5*floor[i].y, paint);\t\t\t\t\t";
		code[214] = "\t        }\t\t\t\t\t\t";
		code[215] = "\t        for(int i=FloorWarpNum;i<FLOORNUM;i++)\t\t\t\t\t\t";
		code[216] = "\t        {\t\t\t\t\t\t";
		code[217] = "\t        \tcanvas.drawBitmap(bmp_f, startX+unit*5*floor[i].x, startY+unit*5*floor[i].y, paint);\t\t\t\t\t";
		code[218] = "\t        }\t\t\t\t\t\t";
		code[219] = "\t        \t\t\t\t\t\t";
		code[220] = "\t        for(int i=0;i<WALLNUM;i++)\t\t\t\t\t\t";
		code[221] = "\t        {\t\t\t\t\t\t";
		code[222] = "\t        \tcanvas.drawBitmap(bmp_wall[wall[i].shape], startX+unit*wall[i].x-unit/2, startY+unit*wall[i].y-unit/2, paint);\t\t\t\t\t";
		code[223] = "\t        }\t\t\t\t\t\t";
		code[224] = "\t        canvas.drawBitmap(bmp_h, hX-unit/2, hY-unit/2, paint);\t\t\t\t\t\t";
		code[225] = "\t\t\t\t\t\t\t";
		code[226] = "\t        holder.unlockCanvasAndPost(canvas);\t\t\t\t\t\t";
		code[227] = "\t    }\t\t\t\t\t\t";
		code[228] = "\t    \t\t\t\t\t\t";
		code[229] = "\t    public void startnow()\t\t\t\t\t\t";
		code[230] = "\t    {\t\t\t\t\t\t";
		code[231] = "\t        ScheduledExecutorService executor =\t\t\t\t\t\t";
		code[232] = "\t                Executors.newSingleThreadScheduledExecutor();\t\t\t\t\t\t";
		code[233] = "\t        executor.scheduleAtFixedRate(new Runnable() {\t\t\t\t\t\t";
		code[234] = "\t            @Override\t\t\t\t\t\t";
		code[235] = "\t            public void run() \t\t\t\t\t\t";
		code[236] = "\t            {\t\t\t\t\t\t";
		code[237] = "\t            \tfor(int i=0;i<NUMOFSTAR;i++){\t\t\t\t\t";
		code[238] = "\t            \t\tstarY[i] += unit*1/100;\t\t\t\t";
		code[239] = "\t            \t\tif(starY[i]>dH){\t\t\t\t";
		code[240] = "\t            \t\t\tstarY[i]=0;\t\t\t";
		code[241] = "\t            \t\t\tstarX[i]=(float)(Math.random()*dW);\t\t\t";
		code[242] = "\t            \t\t}\t\t\t\t";
		code[243] = "\t            \t}\t\t\t\t\t";
		code[244] = "\t        \t\t\t\t\t\t";
		code[245] = "\t            \tbgX += bgvX;\t\t\t\t\t";
		code[246] = "\t            \tbgY += bgvY;\t\t\t\t\t";
		code[247] = "\t            \tif(bgY>dH-bgH/2 || bgY<-bgH/2){\t\t\t\t\t";
		code[248] = "\t            \t\tbgvY = -bgvY;\t\t\t\t";
		code[249] = "\t            \t}\t\t\t\t\t";
		code[250] = "\t            \tif(bgX>dW-bgW/2 || bgX<-bgW/2){\t\t\t\t\t";
		code[251] = "\t            \t\tbgvX = -bgvX;\t\t\t\t";
		code[252] = "\t            \t}\t\t\t\t\t";
		code[253] = "\t            \t\t\t\t\t\t";
		code[254] = "\t            \t\t\t\t\t\t";
		code[255] = "\t            \tfinal double mAcceleration = 1.5;\t\t\t\t\t";
		code[256] = "\t            \tfinal double mAttenuator = 0.02;\t\t\t\t\t";
		code[257] = "\t            \tfinal float mAbsorption = (float) 0.5;\t\t\t\t\t";
		code[258] = "\t          \t  \tdouble dx =   Math.sin(Math.toRadians(mPitch)) * mAcceleration;\t\t\t\t";
		code[259] = "\t          \t  \tdouble dy = - Math.sin(Math.toRadians(mRoll-15)) * mAcceleration;\t\t\t\t";
		code[260] = "\t            \t    \t\t\t\t\t";
		code[261] = "\t            \t  mDx += mDx * -mAttenuator + dx;\t\t\t\t\t";
		code[262] = "\t            \t  mDy += mDy * -mAttenuator + dy;\t\t\t\t\t";
		code[263] = "\t            \t  \t\t\t\t\t";
		code[264] = "\t            \t  startX += mDx;\t\t\t\t\t";
		code[265] = "\t            \t  startY += mDy;\t\t\t\t\t";
		code[266] = "\t            \t\t\t\t\t\t";
		code[267] = "\t            \tfor(int i=0;i<WALLNUM;i++)\t\t\t\t\t";
		code[268] = "\t            \t{\t\t\t\t\t";
		code[269] = "\t            \t\tswitch(wall[i].getIfTouch())\t\t\t\t";
		code[270] = "\t            \t\t{\t\t\t\t";
		code[271] = "\t            \t\tcase 1:\t\t\t\t";
		code[272] = "\t            \t\t\tstartX -= mDx;\t\t\t";
		code[273] = "\t            \t\t\tmDx = -mDx * mAbsorption;\t\t\t";
		code[274] = "\t            \t\t\tstartX += mDx;\t\t\t";
		code[275] = "\t            \t\t\tbreak;\t\t\t";
		code[276] = "\t            \t\tcase 2:\t\t\t\t";
		code[277] = "\t            \t\t\tstartY -= mDy;\t\t\t";
		code[278] = "\t            \t\t\tmDy = -mDy * mAbsorption;\t\t\t";
		code[279] = "\t            \t\t\tstartY += mDy;\t\t\t";
		code[280] = "\t            \t\tdefault:\t\t\t\t";
		code[281] = "\t            \t\t}\t\t\t\t";
		code[282] = "\t            \t}\t\t\t\t\t";
		code[283] = "\t            \t\t\t\t\t\t";
		code[284] = "\t        \t\tdraw();\t\t\t\t";
		code[285] = "\t            }\t\t\t\t\t\t";
		code[286] = "\t        }, 10, 10, TimeUnit.MILLISECONDS);                \t\t\t\t\t\t";
		code[287] = "\t    }\t\t\t\t\t\t";
		code[288] = "\t    \t\t\t\t\t\t";
		code[289] = "\t    \t\t\t\t\t\t";
		code[290] = "\t    private void initBg()\t\t\t\t\t\t";
		code[291] = "\t    {\t\t\t\t\t\t";
		code[292] = "\t\t\tfloat ran = (float) Math.random();\t\t\t\t";
		code[293] = "\t\t\tif(ran<0.5){\t\t\t\t";
		code[294] = "\t\t\t\tran = ran*2;\t\t\t";
		code[295] = "\t\t\t}else{\t\t\t\t";
		code[296] = "\t\t\t\tran = -ran/2;\t\t\t";
		code[297] = "\t\t\t}\t\t\t\t";
		code[298] = "\t\t\tbgvX = ran*(unit*1/35);\t\t\t\t";
		code[299] = "\t\t\tran = (float) Math.random();\t\t\t\t";
		code[300] = "\t\t\tif(ran<0.5){\t\t\t\t";
		code[301] = "\t\t\t\tran = ran*2;\t\t\t";
		code[302] = "\t\t\t}else{\t\t\t\t";
		code[303] = "\t\t\t\tran = -ran/2;\t\t\t";
		code[304] = "\t\t\t}\t\t\t\t";
		code[305] = "\t\t\tbgvY = ran*(unit*1/35);\t\t\t\t";
		code[306] = "\t    }\t\t\t\t\t\t";
		code[307] = "\t    \t\t\t\t\t\t";
		code[308] = "\t    public static void stageInit(int mStage, Context c)\t\t\t\t\t\t";
		code[309] = "\t    {\t\t\t\t\t\t";
		code[310] = "\t    \tstage = mStage;\t\t\t\t\t";
		code[311] = "\t    \timgInit(stage);\t\t\t\t\t";
		code[312] = "\t    \twallInit(stage, c);\t\t\t\t\t";
		code[313] = "\t    }\t\t\t\t\t\t";
		code[314] = "\t    \t\t\t\t\t\t";
		code[315] = "\t    public static void wallInit(int stage, Context c)\t\t\t\t\t\t";
		code[316] = "\t    {\t\t\t\t\t\t";
		code[317] = "\t    \tStage19View myView = new Stage19View(c);\t\t\t\t\t";
		code[318] = "\t    \t\t\t\t\t\t";
		code[319] = "\t    \tfor(int i=0;i<WALLNUM;i++)\t\t\t\t\t";
		code[320] = "\t    \t{\t\t\t\t\t";
		code[321] = "\t    \t\twall[i] = myView.new MyWall(val[i][0], val[i][1], val[i][2]);\t\t\t\t";
		code[322] = "\t    \t}\t\t\t\t\t";
		code[323] = "\t    \t\t\t\t\t\t";
		code[324] = "\t    \tFloorWarpNum = 8;\t\t\t\t\t";
		code[325] = "\t    \t\t\t\t\t\t";
		code[326] = "\t    \tfor(int i=0;i<FLOORNUM;i++)\t\t\t\t\t";
		code[327] = "\t    \t{\t\t\t\t\t";
		code[328] = "\t    \t\tfloor[i] = myView.new MyFloor(valF[i][0], valF[i][1]);\t\t\t\t";
		code[329] = "\t    \t}\t\t\t\t\t";
		code[330] = "\t    }\t\t\t\t\t\t";
		// Last slot, STNUM-1; it is drawn at startY+331*vY, and block 2 is pinned one blank line
		// below it.
		code[331] = "\t}\t\t\t\t\t\t";
	}
	
	/**
	 * Fills code2[0]..code2[341] in the same way for block 2; the count must stay equal to STNUM2,
	 * which handleMessage uses to place block 1 after it.
	 */
	private void codeInit2(){
		// Index 0 is drawn at startY2, the top line of block 2.
		code2[0] = "\tpackage garnovio.theboxedlife;\t\t\t\t\t\t";
		code2[1] = "\t\t\t\t\t\t\t";
		code2[2] = "\timport java.util.Locale;\t\t\t\t\t\t";
		code2[3] = "\timport java.util.concurrent.Executors;\t\t\t\t\t\t";
		code2[4] = "\timport java.util.concurrent.ScheduledExecutorService;\t\t\t\t\t\t";
		code2[5] = "\timport java.util.concurrent.TimeUnit;\t\t\t\t\t\t";
		code2[6] = "\t\t\t\t\t\t\t";
		code2[7] = "\tpublic class StageX2View extends SurfaceView implements SurfaceHolder.Callback\t\t\t\t\t\t";
		code2[8] = "\t{\t\t\t\t\t\t";
		code2[9] = "\t    private SurfaceHolder holder;\t\t\t\t\t\t";
		code2[10] = "\t    private float dW, dH, vY;\t\t\t\t\t\t";
		code2[11] = "\t    private float hW, hH;\t\t\t\t\t\t";
		code2[12] = "\t    private int t=0;\t\t\t\t\t\t";
		code2[13] = "\t    private float x,y, x_temp, x_first;\t\t\t\t\t\t";
		code2[14] = "\t    \t\t\t\t\t\t";
		code2[15] = "\t    private float[] iX = new float[NUMITEM];\t\t\t\t\t\t";
		code2[16] = "\t    private float[] iY = new float[NUMITEM];\t\t\t\t\t\t";
		code2[17] = "\t    private int[] d = new int[NUMITEM];\t\t\t\t\t\t";
		code2[18] = "\t    private boolean isBegin, isGameover;\t\t\t\t\t\t";
		code2[19] = "\t    \t\t\t\t\t\t";
		code2[20] = "\t    private int[] radius = new int[NUMITEM];\t\t\t\t\t\t";
		code2[21] = "\t    private float[] radX = new float[NUMITEM];\t\t\t\t\t\t";
		code2[22] = "\t    private float[] radY = new float[NUMITEM];\t\t\t\t\t\t";
		code2[23] = "\t    \t\t\t\t\t\t";
		code2[24] = "\t    private final int NUMOFSTAR = 20;\t\t\t\t\t\t";
		code2[25] = "\t    private float[] starX = new float[NUMOFSTAR];\t\t\t\t\t\t";
		code2[26] = "\t    private float[] starY = new float[NUMOFSTAR];\t\t\t\t\t\t";
		code2[27] = "\t    \t\t\t\t\t\t";
		code2[28] = "\t    private MediaPlayer myBGM;\t\t\t\t\t\t";
		code2[29] = "\t    private SoundPool mySoundPool;\t\t\t\t\t\t";
		code2[30] = "\t    \t\t\t\t\t\t";
		code2[31] = "\t    WindowManager wm;\t\t\t\t\t\t";
		code2[32] = "\t    Display disp;\t\t\t\t\t\t";
		code2[33] = "\t    \t\t\t\t\t\t";
		code2[34] = "\t    public StageX2View(Context context) {\t\t\t\t\t\t";
		code2[35] = "\t        super(context);\t\t\t\t\t\t";
		code2[36] = "\t        init(context);\t\t\t\t\t\t";
		code2[37] = "\t    }\t\t\t\t\t\t";
		code2[38] = "\t \t\t\t\t\t\t";
		code2[39] = "\t    public StageX2View(Context context, AttributeSet attrs) {\t\t\t\t\t\t";
		code2[40] = "\t        super(context, attrs);\t\t\t\t\t\t";
		code2[41] = "\t        init(context);\t\t\t\t\t\t";
		code2[42] = "\t    }\t\t\t\t\t\t";
		code2[43] = "\t \t\t\t\t\t\t";
		code2[44] = "\t    public StageX2View(Context context, AttributeSet attrs,\t\t\t\t\t\t";
		code2[45] = "\t            int defStyle) {\t\t\t\t\t\t";
		code2[46] = "\t        super(context, attrs, defStyle);\t\t\t\t\t\t";
		code2[47] = "\t        init(context);\t\t\t\t\t\t";
		code2[48] = "\t    }\t\t\t\t\t\t";
		code2[49] = "\t \t\t\t\t\t\t";
		code2[50] = "\t    public void init(Context context) \t\t\t\t\t\t";
		code2[51] = "\t    {\t\t\t\t\t\t";
		code2[52] = "\t        holder = getHolder();\t\t\t\t\t\t";
		code2[53] = "\t        holder.addCallback(this);\t\t\t\t\t\t";
		code2[54] = "\t        setFocusable(true);\t\t\t\t\t\t";
		code2[55] = "\t        requestFocus();\t\t\t\t\t\t";
		code2[56] = "\t        \t\t\t\t\t\t";
		code2[57] = "\t\t\twm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);\t\t\t\t";
		code2[58] = "\t\t\tdisp = wm.getDefaultDisplay();\t\t\t\t";
		code2[59] = "\t\t\tdW = disp.getWidth();\t\t\t\t";
		code2[60] = "\t\t\tdH = disp.getHeight();\t\t\t\t";
		code2[61] = "\t\t\t\t\t\t\t";
		code2[62] = "\t\t\tvY = (float)dH/2000;\t\t\t\t";
		code2[63] = "\t\t\t\t\t\t\t";
		code2[64] = "\t\t\tfor(int i=0;i<NUMOFSTAR;i++){\t\t\t\t";
		code2[65] = "\t\t\t\tstarX[i] = (float)(Math.random()*dW);\t\t\t";
		code2[66] = "\t\t\t\tstarY[i] = (float)(Math.random()*dH);\t\t\t";
		code2[67] = "\t\t\t}\t\t\t\t";
		code2[68] = "\t\t\t\t\t\t\t";
		code2[69] = "\t\t\tfor(int i=0;i<NUMITEM;i++){\t\t\t\t";
		code2[70] = "\t\t\t\tradius[i]=0;\t\t\t";
		code2[71] = "\t\t\t}\t\t\t\t";
		code2[72] = "\t\t\t\t\t\t\t";
		code2[73] = "\t\t\tinitItem();\t\t\t\t";
		code2[74] = "\t\t\tsetPaint();\t\t\t\t";
		code2[75] = "\t\t\t\t\t\t\t";
		code2[76] = "\t\t\tiX[0] = dW*370/800;\t\t\t\t";
		code2[77] = "\t\t\tiY[0] = dH*190/500;\t\t\t\t";
		code2[78] = "\t\t\t\t\t\t\t";
		code2[79] = "\t\t\tbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.human_stage1);\t\t\t\t";
		code2[80] = "\t\t\tint bitmapWidth = bitmap.getWidth();\t\t\t\t";
		code2[81] = "\t\t\tint bitmapHeight = bitmap.getHeight();\t\t\t\t";
		code2[82] = "\t\t\tMatrix matrix = new Matrix();\t\t\t\t";
		code2[83] = "\t\t\thW = dW*60/800;\t\t\t\t";
		code2[84] = "\t\t\thH = dH*60/500;\t\t\t\t";
		code2[85] = "\t\t\tmatrix.postScale(hW/bitmapWidth, hH/bitmapHeight);\t\t\t\t";
		code2[86] = "\t\t\tbmp_h = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);\t\t\t\t";
		code2[87] = "\t    }\t\t\t\t\t\t";
		code2[88] = "\t    \t\t\t\t\t\t";
		code2[89] = "\t    @Override\t\t\t\t\t\t";
		code2[90] = "\t    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {\t\t\t\t\t\t";
		code2[91] = "\t\t\tdisp = wm.getDefaultDisplay();\t\t\t\t";
		code2[92] = "\t\t\tdW = disp.getWidth();\t\t\t\t";
		code2[93] = "\t\t\tdH = disp.getHeight();\t\t\t\t";
		code2[94] = "\t    }\t\t\t\t\t\t";
		code2[95] = "\t\t\t\t\t\t\t";
		code2[96] = "\t    @Override\t\t\t\t\t\t";
		code2[97] = "\t    public void surfaceCreated(SurfaceHolder arg0) {\t\t\t\t\t\t";
		code2[98] = "\t        draw();\t\t\t\t\t\t";
		code2[99] = "\t        startnow();\t\t\t\t\t\t";
		code2[100] = "\t        \t\t\t\t\t\t";
		code2[101] = "\t    \tmyBGM = MediaPlayer.create(this.getContext(), R.raw.stagex2);\t\t\t\t\t";
		code2[102] = "\t        myBGM.setLooping(true);\t\t\t\t\t\t";
		code2[103] = "\t        myBGM.setVolume(0.5F, 0.5F);\t\t\t\t\t\t";
		code2[104] = "\t        myBGM.start();\t\t\t\t\t\t";
		code2[105] = "\t        \t\t\t\t\t\t";
		code2[106] = "\t\t\tmySoundPool = new SoundPool(NUMITEM, AudioManager.STREAM_MUSIC, 0);\t\t\t\t";
		code2[107] = "\t\t\titemSE = mySoundPool.load(getContext(), R.raw.stagex2_item, 1);\t\t\t\t";
		code2[108] = "\t\t\trecoverSE = mySoundPool.load(getContext(), R.raw.stagex2_recover, 1);\t\t\t\t";
		code2[109] = "\t\t\tdamageSE = mySoundPool.load(getContext(), R.raw.stagex2_damage_1, 1);\t\t\t\t";
		code2[110] = "\t\t\tSE = mySoundPool.load(getContext(), R.raw.stagex2_gameover_1, 1);\t\t\t\t";
		code2[111] = "\t    }\t\t\t\t\t\t";
		code2[112] = "\t\t\t\t\t\t\t";
		code2[113] = "\t    @Override\t\t\t\t\t\t";
		code2[114] = "\t    public void surfaceDestroyed(SurfaceHolder arg0) {\t\t\t\t\t\t";
		code2[115] = "\t        \t\t\t\t\t\t";
		code2[116] = "\t        myBGM.pause();\t\t\t\t\t\t";
		code2[117] = "\t\t    myBGM.release();\t\t\t\t\t";
		code2[118] = "\t        mySoundPool.release();\t\t\t\t\t\t";
		code2[119] = "\t    }\t\t\t\t\t\t";
		code2[120] = "\t    \t\t\t\t\t\t";
		code2[121] = "\t    public void draw() \t\t\t\t\t\t";
		code2[122] = "\t    {\t\t\t\t\t\t";
		code2[123] = "\t        Canvas canvas = holder.lockCanvas();\t\t\t\t\t\t";
		code2[124] = "\t        \t\t\t\t\t\t";
		code2[125] = "\t        canvas.drawColor(Color.BLACK);\t\t\t\t\t\t";
		code2[126] = "\t        for(int i=0;i<NUMOFSTAR;i++){\t\t\t\t\t\t";
		code2[127] = "\t        \tcanvas.drawPoint(starX[i],starY[i], p_star);\t\t\t\t\t";
		code2[128] = "\t        }\t\t\t\t\t\t";
		code2[129] = "\t        \t\t\t\t\t\t";
		code2[130] = "\t        if(isBegin==false)\t\t\t\t\t\t";
		code2[131] = "\t        {\t\t\t\t\t\t";
		code2[132] = "\t            canvas.drawCircle(dW*60/800, dH*110/480, 8, p1);\t\t\t\t\t\t";
		code2[133] = "\t            canvas.drawCircle(dW*60/800, dH*165/480, 14, p2);\t\t\t\t\t\t";
		code2[134] = "\t            canvas.drawCircle(dW*60/800, dH*230/480, 20, p3);\t\t\t\t\t\t";
		code2[135] = "\t            canvas.drawRect(dW*45/800, dH*290/480, dW*45/800+hW/2, dH*290/480+hH/2, p4);\t\t\t\t\t\t";
		code2[136] = "\t            canvas.drawRect(dW*38/800, dH*360/480, dW*38/800+hW*3/4, dH*360/480+hH*3/4, p5);\t\t\t\t\t\t";
		code2[137] = "\t            canvas.drawLine(dW*570/800, dH*200/600, dW, dH*200/600, p_letter);\t\t\t\t\t\t";
		code2[138] = "\t            canvas.drawLine(dW*570/800, dH*400/600, dW, dH*400/600, p_letter);\t\t\t\t\t\t";
		code2[139] = "\t            \t\t\t\t\t\t";
		code2[140] = "\t        }\t\t\t\t\t\t";
		code2[141] = "\t        else\t\t\t\t\t\t";
		code2[142] = "\t        {\t\t\t\t\t\t";
		code2[143] = "\t        \tfor(int i=1;i<NUMITEM;i++)\t\t\t\t\t";
		code2[144] = "\t        \t{\t\t\t\t\t";
		code2[145] = "\t        \t\tif(radius[i]>0)\t\t\t\t";
		code2[146] = "\t        \t\t{\t\t\t\t";
		code2[147] = "\t            \t\tif(i<YEL){\t\t\t\t";
		code2[148] = "\t            \t\t\tcanvas.drawCircle(radX[i], radY[i], radius[i], p1_r);\t\t\t";
		code2[149] = "\t            \t\t}else if(i<ORE){\t\t\t\t";
		code2[150] = "\t            \t\t\tcanvas.drawCircle(radX[i], radY[i], radius[i], p2_r);\t\t\t";
		code2[151] = "\t            \t\t}else if(i<RED){\t\t\t\t";
		code2[152] = "\t            \t\t\tcanvas.drawCircle(radX[i], radY[i], radius[i], p3_r);\t\t\t";
		code2[153] = "\t            \t\t}else if(i<GRE){\t\t\t\t";
		code2[154] = "\t            \t\t\tcanvas.drawCircle(radX[i], radY[i], radius[i], p4_r);\t\t\t";
		code2[155] = "\t            \t\t}else if(i<BLUE3){\t\t\t\t";
		code2[156] = "\t            \t\t\tcanvas.drawCircle(radX[i], radY[i], radius[i], p5_r);\t\t\t";
		code2[157] = "\t            \t\t}\t\t\t\t";
		code2[158] = "\t        \t\t\tradius[i]+=3;\t\t\t";
		code2[159] = "\t        \t\t\tif(radius[i]>dW/6){\t\t\t";
		code2[160] = "\t        \t\t\t\tradius[i]=0;\t\t";
		code2[161] = "\t        \t\t\t}\t\t\t";
		code2[162] = "\t        \t\t}\t\t\t\t";
		code2[163] = "\t        \t}\t\t\t\t\t";
		code2[164] = "\t        }\t\t\t\t\t\t";
		code2[165] = "\t        \t\t\t\t\t\t";
		code2[166] = "\t        if(!isGameover)\t\t\t\t\t\t";
		code2[167] = "\t        {\t\t\t\t\t\t";
		code2[168] = "\t        \tcanvas.drawBitmap(bmp_h, iX[0], iY[0], paint);\t\t\t\t\t";
		code2[169] = "\t        }\t\t\t\t\t\t";
		code2[170] = "\t        else\t\t\t\t\t\t";
		code2[171] = "\t        {\t\t\t\t\t\t";
		code2[172] = "\t            p_title.setTextSize(dH*35/480);\t\t\t\t\t\t";
		code2[173] = "\t        }\t\t\t\t\t\t";
		code2[174] = "\t        \t\t\t\t\t\t";
		code2[175] = "\t        if(isBegin==true && isGameover==false)\t\t\t\t\t\t";
		code2[176] = "\t        {\t\t\t\t\t\t";
		code2[177] = "\t        \tfor(int i=1;i<NUMITEM;i++)\t\t\t\t\t";
		code2[178] = "\t        \t{\t\t\t\t\t";
		code2[179] = "\t        \t\tif(i<YEL){\t\t\t\t";
		code2[180] = "\t        \t\t\tcanvas.drawCircle(iX[i], iY[i], 8, p1);\t\t\t";
		code2[181] = "\t        \t\t}else if(i<ORE){\t\t\t\t";
		code2[182] = "\t        \t\t\tcanvas.drawCircle(iX[i], iY[i], 14, p2);\t\t\t";
		code2[183] = "\t        \t\t}else if(i<RED){\t\t\t\t";
		code2[184] = "\t        \t\t\tcanvas.drawCircle(iX[i], iY[i], 20, p3);\t\t\t";
		code2[185] = "\t        \t\t}else if(i<GRE){\t\t\t\t";
		code2[186] = "\t        \t\t\tcanvas.drawRect(iX[i], iY[i], iX[i]+hW/2, iY[i]+hH/2, p4);\t\t\t";
		code2[187] = "\t        \t\t}else if(i<BLUE3){\t\t\t\t";
		code2[188] = "\t        \t\t\tcanvas.drawRect(iX[i], iY[i], iX[i]+hW*3/4, iY[i]+hH*3/4, p5);\t\t\t";
		code2[189] = "\t        \t\t}\t\t\t\t";
		code2[190] = "\t        \t}\t\t\t\t\t";
		code2[191] = "\t        \t\t\t\t\t\t";
		code2[192] = "\t    \t\tif(hp>MAX_HP*4/10){\t\t\t\t";
		code2[193] = "\t    \t\t\tcanvas.drawLine(dW*400/800, dH*32/480, (float)(dW*400/800+(float)(dW*380/800)*(hp/MAX_HP)), dH*32/480, p_hp);\t\t\t";
		code2[194] = "\t    \t\t}else if(hp>MAX_HP*1/10){\t\t\t\t";
		code2[195] = "\t    \t\t\tcanvas.drawLine(dW*400/800, dH*32/480, (float)(dW*400/800+(float)(dW*380/800)*(hp/MAX_HP)), dH*32/480, p_hp2);\t\t\t";
		code2[196] = "\t    \t\t}else{\t\t\t\t";
		code2[197] = "\t    \t\t\tcanvas.drawLine(dW*400/800, dH*32/480, (float)(dW*400/800+(float)(dW*380/800)*(hp/MAX_HP)), dH*32/480, p_hp3);\t\t\t";
		code2[198] = "\t    \t\t}\t\t\t\t";
		code2[199] = "\t        }\t\t\t\t\t\t";
		code2[200] = "\t\t\t\t\t\t\t";
		code2[201] = "\t        holder.unlockCanvasAndPost(canvas);\t\t\t\t\t\t";
		code2[202] = "\t    }\t\t\t\t\t\t";
		code2[203] = "\t    \t\t\t\t\t\t";
		code2[204] = "\t    @Override\t\t\t\t\t\t";
		code2[205] = "\t    public boolean onTouchEvent(MotionEvent event) \t\t\t\t\t\t";
		code2[206] = "\t    {\t\t\t\t\t\t";
		code2[207] = "\t\t\tx = event.getX();\t\t\t\t";
		code2[208] = "\t\t\ty = event.getY();\t\t\t\t";
		code2[209] = "\t\t\t\t\t\t\t";
		code2[210] = "\t        switch (event.getAction())\t\t\t\t\t\t";
		code2[211] = "\t        {\t\t\t\t\t\t";
		code2[212] = "\t        case MotionEvent.ACTION_DOWN:\t\t\t\t\t\t";
		code2[213] = "\t        \tif(isBegin==false){\t\t\t\t\t";
		code2[214] = "\t        \t\tisBegin=true;\t\t\t\t";
		code2[215] = "\t        \t}\t\t\t\t\t";
		code2[216] = "\t        \t\t\t\t\t\t";
		code2[217] = "\t        \tif(isBegin)\t\t\t\t\t";
		code2[218] = "\t        \t{\t\t\t\t\t";
		code2[219] = "\t        \t\tif(y<dH/3){\t\t\t\t";
		code2[220] = "\t        \t\t\tt=35;\t\t\t";
		code2[221] = "\t        \t\t}else if(y<dH*2/3){\t\t\t\t";
		code2[222] = "\t        \t\t\tt=-28;\t\t\t";
		code2[223] = "\t        \t\t}else{\t\t\t\t";
		code2[224] = "\t        \t\t\tt=-35;\t\t\t";
		code2[225] = "\t        \t\t}\t\t\t\t";
		code2[226] = "\t        \t\t\t\t\t\t";
		code2[227] = "\t        \t\tx_temp = x;\t\t\t\t";
		code2[228] = "\t        \t\tx_first = iX[0];\t\t\t\t";
		code2[229] = "\t        \t}\t\t\t\t\t";
		code2[230] = "\t        \t\t\t\t\t\t";
		code2[231] = "\t        \tif(isGameover){\t\t\t\t\t";
		code2[232] = "\t        \t\tisGameover=false;\t\t\t\t";
		code2[233] = "\t        \t\tisBegin=false;\t\t\t\t";
		code2[234] = "\t        \t\tt = 0;\t\t\t\t";
		code2[235] = "\t        \t\tscore = 0;\t\t\t\t";
		code2[236] = "\t        \t\thp = MAX_HP;\t\t\t\t";
		code2[237] = "\t        \t\tiX[0] = dW*360/800;\t\t\t\t";
		code2[238] = "\t        \t\tiY[0] = dH*180/500;\t\t\t\t";
		code2[239] = "\t        \t\tfor(int i=0;i<NUMITEM;i++){\t\t\t\t";
		code2[240] = "\t        \t\t\tradius[i]=0;\t\t\t";
		code2[241] = "\t        \t\t}\t\t\t\t";
		code2[242] = "\t        \t\tinitItem();\t\t\t\t";
		code2[243] = "\t        \t}\t\t\t\t\t";
		code2[244] = "\t            break;\t\t\t\t\t\t";
		code2[245] = "\t        case MotionEvent.ACTION_MOVE:\t\t\t\t\t\t";
		code2[246] = "\t        \tif(isBegin)\t\t\t\t\t";
		code2[247] = "\t        \t{\t\t\t\t\t";
		code2[248] = "\t        \t\tiX[0] = x_first + (x - x_temp);\t\t\t\t";
		code2[249] = "\t        \t\tif(iX[0]<=0){\t\t\t\t";
		code2[250] = "\t        \t\t\tiX[0]=0;\t\t\t";
		code2[251] = "\t        \t\t}\t\t\t\t";
		code2[252] = "\t        \t\tif(iX[0]>=dW-hW){\t\t\t\t";
		code2[253] = "\t        \t\t\tiX[0]=dW-hW;\t\t\t";
		code2[254] = "\t        \t\t}\t\t\t\t";
		code2[255] = "\t        \t}\t\t\t\t\t";
		code2[256] = "\t        \tbreak;\t\t\t\t\t";
		code2[257] = "\t        case MotionEvent.ACTION_UP:\t\t\t\t\t\t";
		code2[258] = "\t        \tbreak;\t\t\t\t\t";
		code2[259] = "\t        }\t\t\t\t\t\t";
		code2[260] = "\t        return true;\t\t\t\t\t\t";
		code2[261] = "\t    }\t\t\t\t\t\t";
		code2[262] = "\t    \t\t\t\t\t\t";
		code2[263] = "\t    \t\t\t\t\t\t";
		code2[264] = "\t    \t\t\t\t\t\t";
		code2[265] = "\t    private void initItem()\t\t\t\t\t\t";
		code2[266] = "\t    {\t\t\t\t\t\t";
		code2[267] = "\t\t\tfor(int i=1;i<BLUE;i++){\t\t\t\t";
		code2[268] = "\t\t\t\td[i] = getDi();\t\t\t";
		code2[269] = "\t\t\t\tiX[i] = getResetX(i);\t\t\t";
		code2[270] = "\t\t\t\tiY[i] = (float)(Math.random()*dH);\t\t\t";
		code2[271] = "\t\t\t}\t\t\t\t";
		code2[272] = "\t\t\tfor(int i=BLUE;i<BLUE2;i++){\t\t\t\t";
		code2[273] = "\t\t\t\td[i] = getDi();\t\t\t";
		code2[274] = "\t\t\t\tiX[i] = (float)(Math.random()*dW);\t\t\t";
		code2[275] = "\t\t\t\tiY[i] = getResetY(d[i]);\t\t\t";
		code2[276] = "\t\t\t}\t\t\t\t";
		code2[277] = "\t\t\tfor(int i=BLUE2;i<BLUE3;i++){\t\t\t\t";
		code2[278] = "\t\t\t\td[i] = getDi();\t\t\t";
		code2[279] = "\t\t\t\tiX[i] = getResetX(i);\t\t\t";
		code2[280] = "\t\t\t\tiY[i] = getResetY(d[i]);\t\t\t";
		code2[281] = "\t\t\t}\t\t\t\t";
		code2[282] = "\t    }\t\t\t\t\t\t";
		code2[283] = "\t    \t\t\t\t\t\t";
		code2[284] = "\t    private int getDi()\t\t\t\t\t\t";
		code2[285] = "\t    {\t\t\t\t\t\t";
		code2[286] = "\t\t\tdouble random = Math.random();\t\t\t\t";
		code2[287] = "\t\t\t\t\t\t\t";
		code2[288] = "\t\t\tif(random<0.5){\t\t\t\t";
		code2[289] = "\t\t\t\treturn 1;\t\t\t";
		code2[290] = "\t\t\t}else{\t\t\t\t";
		code2[291] = "\t\t\t\treturn -1;\t\t\t";
		code2[292] = "\t\t\t}\t\t\t\t";
		code2[293] = "\t    }\t\t\t\t\t\t";
		code2[294] = "\t    \t\t\t\t\t\t";
		code2[295] = "\t    private float getResetX(int i)\t\t\t\t\t\t";
		code2[296] = "\t    {\t\t\t\t\t\t";
		code2[297] = "\t    \tfloat x;\t\t\t\t\t";
		code2[298] = "\t    \tfloat distance;\t\t\t\t\t";
		code2[299] = "\t    \t\t\t\t\t\t";
		code2[300] = "\t    \tif(i==GRE-1)\t\t\t\t\t";
		code2[301] = "\t    \t{\t\t\t\t\t";
		code2[302] = "\t    \t\tif(d[i]>0){\t\t\t\t";
		code2[303] = "\t    \t\t\tx = (float)(-Math.random()*dW*distance-hW);\t\t\t";
		code2[304] = "\t    \t\t}else{\t\t\t\t";
		code2[305] = "\t    \t\t\tx = (float)(dW+Math.random()*dW*distance);\t\t\t";
		code2[306] = "\t    \t\t}\t\t\t\t";
		code2[307] = "\t    \t}\t\t\t\t\t";
		code2[308] = "\t    \telse if(i>=BLUE2 && i<BLUE3)\t\t\t\t\t";
		code2[309] = "\t    \t{\t\t\t\t\t";
		code2[310] = "\t    \t\tif(d[i]>0){\t\t\t\t";
		code2[311] = "\t    \t\t\tx = (float)(-Math.random()*dW/2-hW);\t\t\t";
		code2[312] = "\t    \t\t}else{\t\t\t\t";
		code2[313] = "\t    \t\t\tx = (float)(dW+Math.random()*dW/2);\t\t\t";
		code2[314] = "\t    \t\t}\t\t\t\t";
		code2[315] = "\t    \t}\t\t\t\t\t";
		code2[316] = "\t    \telse\t\t\t\t\t";
		code2[317] = "\t    \t{\t\t\t\t\t";
		code2[318] = "\t    \t\tif(d[i]>0){\t\t\t\t";
		code2[319] = "\t    \t\t\tx = (float)(-Math.random()*dW-hW);\t\t\t";
		code2[320] = "\t    \t\t}else{\t\t\t\t";
		code2[321] = "\t    \t\t\tx = (float)(dW+Math.random()*dW);\t\t\t";
		code2[322] = "\t    \t\t}\t\t\t\t";
		code2[323] = "\t    \t}\t\t\t\t\t";
		code2[324] = "\t    \t\t\t\t\t\t";
		code2[325] = "\t    \treturn x;\t\t\t\t\t";
		code2[326] = "\t    }\t\t\t\t\t\t";
		code2[327] = "\t    \t\t\t\t\t\t";
		code2[328] = "\t    private float getResetY(int di)\t\t\t\t\t\t";
		code2[329] = "\t    {\t\t\t\t\t\t";
		code2[330] = "\t    \tfloat y;\t\t\t\t\t";
		code2[331] = "\t    \t\t\t\t\t\t";
		code2[332] = "\t    \tif(di>0){\t\t\t\t\t";
		code2[333] = "\t    \t\ty = (float)(-Math.random()*dH-hH);\t\t\t\t";
		code2[334] = "\t    \t}else{\t\t\t\t\t";
		code2[335] = "\t    \t\ty = (float)(dH+Math.random()*dH);\t\t\t\t";
		code2[336] = "\t    \t}\t\t\t\t\t";
		code2[337] = "\t    \t\t\t\t\t\t";
		code2[338] = "\t    \treturn y;\t\t\t\t\t";
		code2[339] = "\t    }\t\t\t\t\t\t";
		code2[340] = "\t\t\t\t\t\t\t";
		// Last slot, STNUM2-1, drawn at startY2+341*vY; block 1 re-enters one blank line below it.
		code2[341] = "\t}\t\t\t\t\t\t";
	}
}
