/*
 * Runs one game stage on a SurfaceView. On construction it stores an unlock flag, scales the
 * bitmaps and gradients to the display size, and builds two goal dialogs. When the surface is
 * created, a single-thread executor runs a 10 ms loop and a looping sound starts. Each tick of the
 * loop updates the stage and calls draw(), while onTouchEvent on the UI thread sets the drag and
 * move flags the loop reads. Level 0 scrolls scenery until it switches to block level 1 or 2.
 * Reaching the right edge there sets an unlock flag and posts a dialog that opens the next
 * activity.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Stage31l1View extends SurfaceView implements SurfaceHolder.Callback {

    private static final String LOG = "Stage31l1View";

    /**
     * Created on the constructing thread; the loop posts dialog shows through it so they run on
     * that thread, not the executor thread.
     */
    private final Handler handler = new Handler();
    private SurfaceHolder holder;
    private ScheduledExecutorService executor;

    /**
     * dW and dH are the display size in pixels; every position is scaled from an 800x480 reference
     * layout, as in dW*72/800.
     */
    WindowManager wm; Display disp; private float dW, dH;
    GradientDrawable mGradient, mGradient1;
    private Bitmap bitmap, bmp_w, bmp_h;
    /**
     * isDrug is set only when a touch goes down inside the human's rectangle; fromLevel0 blocks
     * dragging after a level switch until the finger is lifted; isGoal latches once the goal is
     * reached.
     */
    private boolean isDrug, isMoveR, isMoveL, isGameover, isGoal, fromLevel0;
    private float x, y;
    /**
     * Starts at 0 and shrinks while moving right; draw() offsets the building strip by it and the
     * pillars by twice it.
     */
    private float startX; // background's move

    /**
     * 0 is the scrolling entrance; 1 and 2 are the block fields chosen by scrolling right or left.
     */
    private int level; // level 1=first, 2=second ,,,
    private float hW, hH, hX, hY; // human

    private final int NUMBLOCK = 6;
    /**
     * Parallel arrays: block i is the rectangle bX[i], bY[i], bW[i], bH[i], filled by setBlock
     * when a level is entered.
     */
    private float[] bX = new float[NUMBLOCK], bY = new float[NUMBLOCK], bW = new float[NUMBLOCK], bH = new float[NUMBLOCK];

    private Paint paint, pBuild, p_1, p_2, pBlack, pBlack2, pFire;
    private Dialog goalDialog;
    private Dialog goalDialog2;

    RectF ovalF;

    private boolean isFire, isFinger;
    /**
     * NUMFIRE rings are drawn per burst, and a burst ends once count passes COUNTEND ticks.
     */
    private final int NUMFIRE = 5, COUNTEND = 20;
    private int count;
    /**
     * Each ring shares the center fireX, fireY and differs only in its radius fireR[i].
     */
    private float fireR[] = new float[NUMFIRE], fireX, fireY;

    private SoundPool mySoundPool;
    private int voiceSE; // SoundID
    /**
     * Holds the ID returned by play once loading completes; stays 0 before that.
     */
    private int stream=0; // StreamID

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public Stage31l1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Stage31l1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Stage31l1View(Context context) {
        super(context);
        init(context);
    }


    /**
     * Display size is read before setPaint, the gradients and the bitmaps, because all of their
     * sizes derive from dW and dH; initItem runs last for the same reason.
     */
    public void init(Context context) {
        // use shared-preference
        pref = context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Marks this stage as opened every time the view is built; commit writes synchronously.
        editor.putBoolean("open31l1",true);
        editor.commit();

        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        requestFocus();

        // size
        wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        disp = wm.getDefaultDisplay();
        dW = disp.getWidth();
        dH = disp.getHeight();

        //paint
        setPaint();

        // set background
        mGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xFF75787C,0xFF3B5771});
        mGradient.setBounds(new Rect(0,0,(int)dW,(int)dH));

        mGradient1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xFFD3C97B,0xFF946034});
        mGradient1.setBounds(new Rect(0,0,(int)dW,(int)dH));

        // set character image
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.human_stage1);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The human takes 72/800 of the width and 72/480 of the height, e.g. a 1600x960 display
        // gives 144x144 pixels.
        hW = dW * 72 / 800;
        hH = dH * 72 / 480;
        // The negative x scale mirrors the image horizontally while resizing it.
        matrix.postScale(-hW / w, hH / h); // change size
        bmp_h = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        // build
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage31l1build);
        w = bitmap.getWidth();
        h = bitmap.getHeight();
        Matrix matrix_w = new Matrix();
        // The building strip spans the full width and 109/480 of the height.
        float wH = dH * 109 / 480;
        matrix_w.postScale(dW/ w, wH/ h); // change size
        bmp_w = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix_w, true);

        // dialog appears when you can get to the level1
        goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
        goalDialog.setContentView(R.layout.dialog_stage31goal);
        goalDialog.findViewById(R.id.stage31goal_dismiss).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                goalDialog.dismiss();
                getContext().startActivity(new Intent(getContext(), Stage31l2Activity.class));
            }
        });

        goalDialog2 = new Dialog(getContext(), R.style.dialog_notitle);
        goalDialog2.setContentView(R.layout.dialog_stage31goal);
        goalDialog2.findViewById(R.id.stage31goal_dismiss).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                goalDialog2.dismiss();
                getContext().startActivity(new Intent(getContext(), Stage31l3Activity.class));
            }
        });

        initItem();
    }


    /**
     * Only dW and dH are refreshed; gradients, bitmaps and blocks keep the sizes computed in init.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int f, int w, int h) {
        Log.d(LOG, "surfaceChanged");
        // size
        disp = wm.getDefaultDisplay();
        dW = disp.getWidth();
        dH = disp.getHeight();
    }


    /**
     * Draws one frame before the loop starts, then starts the sound after the loop.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(LOG, "surfaceCreated");

        // draw the initial character
        draw();

        // start the thread to update the screen
        startnow();
        Log.d(LOG,"BGM started");

        // set Sound Pool
        mySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        voiceSE = mySoundPool.load(getContext(), R.raw.stage31l1, 1);
        mySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool mySoundPool,int sampleId, int status) {
                stream = mySoundPool.play(voiceSE, 1.0F, 1.0F, 0, -1, 1f);
          }
        });

    }
    public void surfaceDestroyed(SurfaceHolder surfaceHolder){
        // Stops further scheduled ticks; a tick already running may still finish and draw.
        executor.shutdown();
        Log.d(LOG, "surfaceDestroyed");
        mySoundPool.release();
        Log.d(LOG,"BGM, SE released");
    }


    /**
     * Called from surfaceCreated on the UI thread and from every loop tick on the executor thread;
     * the canvas lock must be paired with the unlock at the end.
     */
    public void draw() {

        Canvas canvas = holder.lockCanvas();

        //set gradient background
        if (level == 0) {
            mGradient.draw(canvas);
        } else {
            mGradient1.draw(canvas);
        }

        if (level == 0){
            // BuildIng blur
            canvas.drawBitmap(bmp_w, startX, dH * 197 / 480, pBuild);
            canvas.drawBitmap(bmp_w, startX - dW, dH * 197 / 480, pBuild);
            canvas.drawBitmap(bmp_w, startX + dW, dH * 197 / 480, pBuild);
            canvas.drawBitmap(bmp_w, startX + dW * 2, dH * 197 / 480, pBuild);


            // draw waterfall range
            for (int w = 0; w < 10; w++){
                // Lines grow apart quadratically: offsets of 5*w*w give 0, 5, 20, 45 up to 405
                // pixels below 307/480 of the height.
                float y = dH * 307/480 + w * w * 5;
                canvas.drawLine(0,y,dW,y,p_1);
            }

            //draw moving shadow of human and circle
            ovalF = new RectF(startX - dW + hX*0.93f, hY + hH*0.86f, startX - dW + hX*1.07f + hH, hY + hH* 1.26f);
            canvas.drawOval(ovalF, pBlack);
            // Drawn after the shadow so the human sits on top of it.
            canvas.drawBitmap(bmp_h, hX, hY, paint);

        } else {
            // human
            canvas.drawBitmap(bmp_h, hX, hY, paint);
            //draw block
            for (int i = 0; i < NUMBLOCK; i++) {
                canvas.drawRect(bX[i], bY[i], bX[i] + bW[i], bY[i] + bH[i], pBlack2);
            }

            //fire
            if (isFire){
                for (int i = 0; i < NUMFIRE; i++){
                    canvas.drawCircle(fireX, fireY, fireR[i], pFire);
                }
            }

        }

        if (level == 0){
            // building
            canvas.drawRect(startX*2+dW*640/800,dH*138/480,startX*2+dW*645/800,dH*420/480,p_2); // |
            canvas.drawRect(startX*2+dW*607/800,dH*138/480,startX*2+dW*645/800,dH*154/480,p_2); // top -
            canvas.drawRect(startX*2+dW*640/800-dW,dH*138/480,startX*2+dW*645/800-dW,dH*420/480,p_2); // |
            canvas.drawRect(startX*2+dW*607/800-dW,dH*138/480,startX*2+dW*645/800-dW,dH*154/480,p_2); // top -
            canvas.drawRect(startX*2+dW*640/800+dW,dH*138/480,startX*2+dW*645/800+dW,dH*420/480,p_2); // |
            canvas.drawRect(startX*2+dW*607/800+dW,dH*138/480,startX*2+dW*645/800+dW,dH*154/480,p_2); // top -
            canvas.drawRect(startX*2+dW*640/800-dW*2,dH*138/480,startX*2+dW*645/800-dW*2,dH*420/480,p_2); // |
            canvas.drawRect(startX*2+dW*607/800-dW*2,dH*138/480,startX*2+dW*645/800-dW*2,dH*154/480,p_2); // top -
            canvas.drawRect(startX*2+dW*640/800+dW*2,dH*138/480,startX*2+dW*645/800+dW*2,dH*420/480,p_2); // |
            canvas.drawRect(startX*2+dW*607/800+dW*2,dH*138/480,startX*2+dW*645/800+dW*2,dH*154/480,p_2); // top -

            // stairs
            canvas.drawRect(startX+dW*2-hW/3,dH*122/480,startX+dW*2.25f,dH*146/480,p_1); // |
            canvas.drawRect(startX+dW*2,dH*146/480,startX+dW*2.25f,hY+hH*1.2f,p_1); // handle
        }


        holder.unlockCanvasAndPost(canvas);
    }




    public void startnow() {
        executor = Executors.newSingleThreadScheduledExecutor();
        // First tick after 10 ms, then one every 10 ms.
        executor.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        if (level == 0) {
                            if(isMoveR){
                                // Scrolls 0.005*dW per tick, half a width per second; from the
                                // start hX is 0.22*dW, so the right exit at -1.78*dW takes about
                                // 356 ticks, roughly 3.6 s.
                                startX -= 0.005f*dW;
                                if(startX < -dW*2f+hX) {
                                    // set block
                                    setBlock(1);

                                    // Clamps the offset so level 0 scenery stops at the exit
                                    // point.
                                    startX = -dW*2f+hX;
                                    level = 1;
                                    hX = 40 *dW/800;
                                    // Level 1 start point; the game-over reset below uses the same
                                    // coordinates.
                                    hY = 220*dH/480; // jump
                                    fromLevel0 = true;
                                }
                            } else if(isMoveL){
                                startX += 0.005f*dW;
                                // The left exit needs startX past dW, 200 ticks of scrolling from
                                // 0.
                                if(startX > dW) {
                                    // set block
                                    setBlock(2);
                                    startX = dW;
                                    level = 2;
                                    hX = 40*dW/800;
                                    hY = 0;
                                    fromLevel0 = true;
                                }
                            }

                        } else { // level 1 or 2

                            if(level == 2){
                                // down
                                hY += 0.003f *dH;
                                if(hY > dH && !isGoal){
                                    hX = 60*dW/800;
                                    hY = -hH;
                                }
                            }

                            // fire
                            if (isFire){
                                count ++;
                                for (int i= 0; i < NUMFIRE; i++){
                                    // Ring i grows only after count passes i, by (count-i-20)²/30;
                                    // e.g. count 1, ring 0 adds 361/30 ≈ 12 pixels, and growth
                                    // shrinks as count nears 20+i.
                                    if (i < count)
                                        fireR[i] += (count-i-COUNTEND)*(count-i-COUNTEND)/30.0f;
                                }
                                // After 21 ticks the burst ends and all radii return to 0 for the
                                // next one.
                                if (count > COUNTEND){
                                    isFire = false;
                                    count = 0;
                                    for (int i= 0; i < NUMFIRE; i++){
                                        fireR[i] = 0;
                                    }
                                }
                            }

                            //collision with block
                            if (!isGameover) {
                                for (int i = 0; i < NUMBLOCK; i++) {
                                    // A hit needs the human's top-left corner inside the block,
                                    // widened by 0.9 of the human's size on the left and top and
                                    // narrowed by 0.1 on the right and bottom, so the two must
                                    // overlap by more than a tenth of the human on each axis.
                                    if (hX > bX[i] - hW * 0.9f && hX < bX[i] + bW[i] - hW * 0.1f && hY > bY[i] - hH * 0.9f && hY < bY[i] + bH[i] - hH * 0.1f) {
                                        // Level 1 ends on any hit; level 2 only before the goal.
                                        // isFinger stops dragging until the finger is lifted.
                                        if (level == 1) {
                                            isGameover = true;
                                            isFinger = true;
                                        } else {
                                            if (!isGoal) {
                                                isGameover = true;
                                                isFinger = true;
                                            }
                                        }
                                    }
                                }

                            }

                            if(isGameover) {

                                // Starts a fresh burst at the human's center, then moves the human
                                // back to the level's start and clears isGameover in the same
                                // tick.
                                isFire = true;
                                count = 0;
                                fireX = hX+hW/2;
                                fireY = hY+hH/2;
                                for (int i= 0; i < NUMFIRE; i++){
                                    fireR[i] = 0;
                                }

                                //reset
                                if (level == 1) {
                                    hX = 40 * dW / 800;
                                    hY = 220 * dH / 480;
                                } else if (level == 2){
                                    hX = 40 * dW / 800;
                                    hY = 0;
                                }
                                isGameover  = false;
                            }

                            // Goal when the human passes dW - 0.6*hW; isGoal latches, so the flag
                            // and dialog happen once.
                            if (hX > dW - hW * 0.6f && !isGoal) {

                                isGoal = true;
                                if (level == 1){
                                    // set unlock flag
                                    editor.putBoolean("open31l2",true);
                                    editor.commit();

                                    // Dialogs are shown through the handler because this runs on
                                    // the executor thread.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            goalDialog.show();
                                        }
                                    });

                                } else {
                                    // set unlock flag
                                    editor.putBoolean("open31l3",true);
                                    editor.commit();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            goalDialog2.show();
                                        }
                                    });
                                }

                            }
                        }

                        draw();
                    }
                }, 10, 10, TimeUnit.MILLISECONDS);
    }


    /**
     * Returns true for every event, so this view keeps receiving move and up events after a down.
     */
    public boolean onTouchEvent(MotionEvent e) {

        x = e.getX();
        y = e.getY();

        switch(e.getAction()) {

            case MotionEvent.ACTION_DOWN: // touch
                // A drag starts only if the finger lands inside the human's rectangle.
                if(x > hX && x < hX+hW && y > hY && y < hY+hH) isDrug = true;
                break;

            case MotionEvent.ACTION_UP: // release your finger
                isDrug = false;
                isMoveR = false;
                isMoveL = false;

                // Clearing fromLevel0 on lift means, after a level switch, the player must lift
                // and touch again before dragging in the new level.
                if (fromLevel0){
                    fromLevel0 = false;
                }

                isFinger = false;
                break;

            case MotionEvent.ACTION_MOVE: // move
                if(isDrug){

                    // In level 0 the drag only picks a direction; the loop does the scrolling
                    // while the flag stays set.
                    if (level == 0){

                        //set direction
                        if (x > hX+hW){ // right
                            isMoveR = true;
                            isMoveL = false;
                        } else if (x < hX){ // left
                            isMoveL = true;
                            isMoveR = false;
                        } else { // inside
                            isMoveR = false;
                            isMoveL = false;
                        }

                    } else if (level == 1) {
                        if (!fromLevel0 && !isFinger){
                            // Level 1 follows the finger on both axes, with the finger at the
                            // human's bottom-left corner.
                            hX = x;
                            hY = y-hH;
                        }

                    } else {
                        if (!fromLevel0 && !isFinger){
                            // Level 2 follows only x; y comes from the falling motion in the loop.
                            hX = x;
                        }
                    }
                }
                break;

            default: // none
        }

        return true;
    }

    private void initItem(){

        // Start position in the entrance scene, at 176/800 of the width and 293/480 of the height.
        hX = 176*dW/800; hY = 293*dH/480;
        startX = 0;
        level = 0;
        isDrug = false;
        isMoveR = false;
        isMoveL = false;
        isGameover = false;
        count = 0;
    }

    /**
     * The parameter shadows the level field; the loop calls this before changing level. Some
     * blocks reach past the screen edge, e.g. bX[2]+bW[2] exceeds dW.
     */
    private void setBlock(int level){

        if (level == 1){
            bX[0] = 160*dW/800; bW[0] = 100*dW/800; // x , width
            bX[1] = 160*dW/800; bW[1] = 180*dW/800;
            bX[2] = 260*dW/800; bW[2] = dW;
            bX[3] = 340*dW/800; bW[3] = 210*dW/800;
            bX[4] = 610*dW/800; bW[4] = 190*dW/800;
            bX[5] = 550*dW/800; bW[5] = 250*dW/800;
            bY[0] = 0; bH[0] = dH*300/480; // y , height
            bY[1] = dH*400/480; bH[1] = dH*80/480;
            bY[2] = 0; bH[2] = dH*110/480;
            // Height 620/480 runs the block below the bottom of the screen.
            bY[3] = dH*180/480; bH[3] = dH*620/480;
            bY[4] = dH*0/480; bH[4] = dH*250/480;
            bY[5] = dH*370/480; bH[5] = dH*110/480;
        } else if (level == 2){
            bX[0] = 160*dW/800; bW[0] = 300*dW/800; // x , width
            bX[1] = 160*dW/800; bW[1] = 100*dW/800;
            bX[2] = 360*dW/800; bW[2] = dW;
            bX[3] = 260*dW/800; bW[3] = 250*dW/800;
            bX[4] = 590*dW/800; bW[4] = 300*dW/800;
            bX[5] = 510*dW/800; bW[5] = 290*dW/800;
            bY[0] = 0; bH[0] = dH*110/480; // y , height
            bY[1] = dH*230/480; bH[1] = dH*400/480;
            bY[2] = 0; bH[2] = dH*200/480;
            bY[3] = dH*290/480; bH[3] = dH*630/480;
            bY[4] = dH*0/480; bH[4] = dH*250/480;
            bY[5] = dH*370/480; bH[5] = dH*110/480;
        }

    }

    /**
     * pBuild's alpha of 180 draws the building strip translucent; pFire uses STROKE so rings are
     * outlines.
     */
    private void setPaint() {
        paint = new Paint();

        pBuild = new Paint();
        pBuild.setAlpha(180);

        p_1 = new Paint();
        p_1.setColor(Color.parseColor("#c6d0de"));
        p_1.setStrokeWidth(2.0f);

        p_2 = new Paint();
        p_2.setColor(Color.parseColor("#dfe5ed"));
        p_2.setStrokeWidth(1.0f);

        pBlack = new Paint();
        // black shadow
        pBlack.setColor(Color.parseColor("#333333"));
        pBlack.setStrokeWidth(1);

        pBlack2 = new Paint();
        // black block
        pBlack2.setColor(Color.parseColor("#000000"));
        pBlack2.setStrokeWidth(1);

        pFire = new Paint();
        pFire.setColor(Color.parseColor("#dc0000"));
        pFire.setStrokeWidth(1);
        pFire.setAntiAlias(true);
        pFire.setStyle(Paint.Style.STROKE);

    }
}
