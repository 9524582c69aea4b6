/*
 * Runs one game stage as a custom View in which a mirrored figure rises from the bottom of the
 * screen on a 10 ms message loop while the player drags it sideways under a word whose letters sit
 * in columns along the top. Each Handler tick moves the figure up. Once the figure is in the upper
 * half, the tick maps its horizontal position to a letter index for the current round. When the
 * figure leaves the top, the tick plays a sound and starts the next of four rounds, and after the
 * fourth it checks the four chosen indexes. onDraw paints the word, the highlighted choice and the
 * figure from those same fields, while onTouchEvent changes only the horizontal position. Reaching
 * the goal shows a dialog that moves on to the start activity or to the next stage.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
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

public class Stage10View extends View{
	/**
	 * Left edge of the scaled figure in view pixels; the column tests compare it against
	 * boundaries shifted left by half the figure width, so in effect they test the figure's
	 * centre.
	 */
	private float imageX = 0;
	/**
	 * Top edge of the figure; it decreases by vY each tick and wraps back below the bottom after
	 * the figure leaves the top.
	 */
	private double imageY = 0;
	/**
	 * 1 while a touch that began near the figure is dragging it, -1 otherwise.
	 */
	private int isDrug = -1;
	private float x = 0;
	private float y = 0;
	/**
	 * Current round, 1 to 4; it picks the word drawn and the select slot written, and returns to 1
	 * after round 4 is scored.
	 */
	private int count = 1;
	/**
	 * Chosen column per round, 1-based from the left; 0 means nothing chosen yet and draws no
	 * highlight.
	 */
	private int select[] = new int[4];
	/**
	 * Pixels moved upward per tick, one hundredth of the display height, so the time to cross the
	 * screen does not depend on its size.
	 */
	private float vY = 0;
	/**
	 * Milliseconds between ticks; the real interval is at least this, since delayed messages can
	 * run late.
	 */
	private static final long delay_milisec = 10;

	private int dW;
	private int dH;
	private Paint paint, paint_letter, paint_letter_on, paint_line, paint_number;
	private Bitmap bitmap, human;
	private float hW;
	private float hH;
	/**
	 * Static, so other classes can read it and it is shared by every instance; once true, the loop
	 * stops rescheduling and onDraw draws nothing.
	 */
	public static boolean isGoal = false;
	private Handler handler;
	private Dialog goalDialog;

	//---SE---//
	public static SoundPool mySoundPool10;
	public static int countSE;
	//---ポイント---//
	public static AddPoint addpoint;
	/**
	 * Static pause switch read on each tick; while it is true, ticks keep rescheduling but move
	 * nothing.
	 */
	public static boolean isStop;

	public Stage10View(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, used when the view is inflated from a layout, loads the resources and
	 * starts the tick loop.
	 */
	public Stage10View(final Context context, AttributeSet attrs) {
		super(context, attrs);

		addpoint = new AddPoint(context, 10);

		//---SEの読み込み---//
		mySoundPool10 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		countSE = mySoundPool10.load(getContext(), R.raw.monita, 1);

		// ディスプレイ情報を取得
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		// Sizes come from the default display rather than the view, so all layout below assumes
		// the view fills the screen.
		dW = disp.getWidth();
		dH = disp.getHeight();

		//人の画像の位置情報
		imageX = dW*75/160;
		// Starts at the bottom edge, just out of sight, so the figure slides in from below.
		imageY = dH*10/10;	//画面外スタート
		vY = dH/100.0f;		//高さによって速度調節

		paint = new Paint();
		//---リソースから画像を読み込む---//
		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.spirit);
		//---画像のサイズを取得---//
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		//---拡大率を求める---//
		Matrix matrix = new Matrix();
		// hW and hH are integer-computed shares of the display: on an 800 by 480 display, hW =
		// 800*50/800 = 50 and hH = 480*90/480 = 90.
		hW = dW*50/800;
		hH = dH*90/480;
		// The negative x scale mirrors the sprite horizontally while fitting it to hW by hH.
		matrix.postScale(-hW/bitmapWidth, hH/bitmapHeight);
		//---拡大した画像を作成---//
		human = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		// Clearing FLAG_DIM_BEHIND keeps the stage visible, undimmed, behind the dialog.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal_n);
		// Both buttons cast the context to Activity to finish it, so this view must live in an
		// Activity.
		goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goalDialog.dismiss();
				getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
				((Activity) getContext()).finish();
			}
		});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goalDialog.dismiss();
				getContext().startActivity(new Intent(getContext(), Stage11Activity.class));
				((Activity) getContext()).finish();
			}
		});

		paint_line = new Paint();
		paint_line.setColor(Color.parseColor("#666666"));
		// The lines are drawn at y = 0, so half of this stroke falls above the view and only about
		// half its width shows; 480 * 2 / 100 gives a stroke of 9.
		paint_line.setStrokeWidth(dH*2/100);

		paint_letter = new Paint();
		paint_letter.setColor(Color.parseColor("#999999"));
		paint_letter.setTextSize(dW*4/100);
		paint_letter.setAntiAlias(true);

		paint_letter_on = new Paint(paint_letter);
		paint_letter_on.setColor(Color.parseColor("#cccccc"));

		paint_number = new Paint();
		paint_number.setColor(Color.parseColor("#000510"));
		paint_number.setTextSize(dW*25/100);
		paint_number.setAntiAlias(true);

		// The tick loop: each message handles one frame and, unless the goal was reached, posts
		// the next one, so exactly one message is pending at a time.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg){

				// While isStop is set, a tick does nothing but wait for the next one, so the
				// animation goes on when the stage is resumed.
				if(!isStop) {
					if (imageY > -hH) {
						// Columns are scored only in the upper half, and each tick overwrites the
						// slot, so the value kept is the column the figure holds on its last
						// visible tick.
						if (imageY < dH / 2) {
							switch (count){
								case 1:
									// Example for round 1 on an 800-wide display: 800*165/1000 -
									// 50/2 = 132 - 25 = 107, so a left edge below 107, meaning a
									// centre left of x = 132, chooses column 1.
									if(imageX < (dW*165/1000-hW/2)){
										select[0] = 1;
									}else if(imageX >= (dW*165/1000-hW/2) && imageX < (dW*335/1000-hW/2)){
										select[0] = 2;
									}else if(imageX >= (dW*335/1000-hW/2) && imageX < (dW*505/1000-hW/2)){
										select[0] = 3;
									}else if(imageX >= (dW*505/1000-hW/2) && imageX < (dW*665/1000-hW/2)){
										select[0] = 4;
									}else if(imageX >= (dW*665/1000-hW/2) && imageX < (dW*835/1000-hW/2)){
										select[0] = 5;
									}else if(imageX >= (dW*835/1000-hW/2)){
										select[0] = 6;
									}
									break;
								case 2:
									if(imageX < (dW*145/1000-hW/2)){
										select[1] = 1;
									}else if(imageX >= (dW*145/1000-hW/2) && imageX < (dW*285/1000-hW/2)){
										select[1] = 2;
									}else if(imageX >= (dW*285/1000-hW/2) && imageX < (dW*425/1000-hW/2)){
										select[1] = 3;
									}else if(imageX >= (dW*425/1000-hW/2) && imageX < (dW*575/1000-hW/2)){
										select[1] = 4;
									}else if(imageX >= (dW*575/1000-hW/2) && imageX < (dW*715/1000-hW/2)){
										select[1] = 5;
									}else if(imageX >= (dW*715/1000-hW/2) && imageX < (dW*855/1000-hW/2)){
										select[1] = 6;
									}else if(imageX >= (dW*855/1000-hW/2)){
										select[1] = 7;
									}
									break;
								case 3:
									if(imageX < (dW*130/1000-hW/2)){
										select[2] = 1;
									}else if(imageX >= (dW*130/1000-hW/2) && imageX < (dW*255/1000-hW/2)){
										select[2] = 2;
									}else if(imageX >= (dW*255/1000-hW/2) && imageX < (dW*380/1000-hW/2)){
										select[2] = 3;
									}else if(imageX >= (dW*380/1000-hW/2) && imageX < (dW*505/1000-hW/2)){
										select[2] = 4;
									}else if(imageX >= (dW*505/1000-hW/2) && imageX < (dW*630/1000-hW/2)){
										select[2] = 5;
									}else if(imageX >= (dW*630/1000-hW/2) && imageX < (dW*755/1000-hW/2)){
										select[2] = 6;
									}else if(imageX >= (dW*755/1000-hW/2) && imageX < (dW*880/1000-hW/2)){
										select[2] = 7;
									}else if(imageX >= (dW*880/1000-hW/2)){
										select[2] = 8;
									}
									break;
								case 4:
									if(imageX < (dW*145/1000-hW/2)){
										select[3] = 1;
									}else if(imageX >= (dW*145/1000-hW/2) && imageX < (dW*285/1000-hW/2)){
										select[3] = 2;
									}else if(imageX >= (dW*285/1000-hW/2) && imageX < (dW*425/1000-hW/2)){
										select[3] = 3;
									}else if(imageX >= (dW*425/1000-hW/2) && imageX < (dW*575/1000-hW/2)){
										select[3] = 4;
									}else if(imageX >= (dW*575/1000-hW/2) && imageX < (dW*715/1000-hW/2)){
										select[3] = 5;
									}else if(imageX >= (dW*715/1000-hW/2) && imageX < (dW*855/1000-hW/2)){
										select[3] = 6;
									}else if(imageX >= (dW*855/1000-hW/2)){
										select[3] = 7;
									}
									break;
							}
						}
						// On a display 480 high, vY is 4.8; the figure starts at 480 and leaves
						// once it passes -90, which takes about 120 ticks on the first pass and
						// about 138 after each wrap from 570.
						imageY = imageY - vY;

						invalidate();
						sendEmptyMessageDelayed(0, delay_milisec);

					} else if (imageY < -hH) {
						//画像が見えなくなったらSE
						mySoundPool10.play(countSE, 0.3f, 0.3f, 0, 0, 1.0f);

				        //画像が見えなくなった時点で持っていく
						imageY = dH + hH;

						// After round 4, the chosen letters are scored, then the round counter and
						// every slot are cleared so a fresh set of four rounds begins.
						if (count >= 4){
							// Goal pattern: e in Misery, x in Anxiety, i in Solitude, and either
							// the first or fourth letter of Torture.
							if(	select[0] == 4 &&
								   	select[1] == 3 &&
								   	select[2] == 4 &&
								   	(select[3] == 1 || select[3] == 4)){
								isGoal = true;
							}
							// A separate pattern, the first, last, first and last columns in turn,
							// awards a point without ending the stage.
							if(select[0] == 1 && select[1] == 7 && select[2] == 1 && select[3] == 7){
								//成功時にポイントを増やす。
								addpoint.goal();
							}
							count = 1;
							for (int i=0; i<select.length; i++){
								select[i] = 0;
							}
						}else{count++;}

						invalidate();

						// Showing the dialog without posting another message ends the loop, which
						// freezes the figure.
						if (isGoal){
							goalDialog.show();
						}else{
							sendEmptyMessageDelayed(0, delay_milisec);
						}
					}
				}else{
					sendEmptyMessageDelayed(0, delay_milisec);
				}
			}
		};

		// The first tick starts the loop; each later tick is posted by the handler itself.
		handler.sendEmptyMessageDelayed(0, delay_milisec);

	}
	/**
	 * The word, guide lines and highlight drawn here depend only on count and select, and the
	 * figure's position comes from imageX and imageY, all of which the tick updates before it
	 * calls invalidate.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// Nothing is drawn once the goal is reached, leaving only the dialog over a blank view.
		if (!isGoal){
			switch (count){
				case 1:	//Misery
					//文字
					canvas.drawText("M", dW*6/100, dH*10/100, paint_letter);
					canvas.drawText("i", dW*24/100, dH*10/100, paint_letter);
					canvas.drawText("s", dW*40/100, dH*10/100, paint_letter);
					canvas.drawText("e", dW*57/100, dH*10/100, paint_letter);
					canvas.drawText("r", dW*73/100, dH*10/100, paint_letter);
					canvas.drawText("y", dW*90/100, dH*10/100, paint_letter);

					//線
					canvas.drawLine(dW*0/100, 0, dW*16/100, 0, paint_line);
					canvas.drawLine(dW*17/100, 0, dW*33/100, 0, paint_line);
					canvas.drawLine(dW*34/100, 0, dW*50/100, 0, paint_line);
					canvas.drawLine(dW*51/100, 0, dW*66/100, 0, paint_line);
					canvas.drawLine(dW*67/100, 0, dW*83/100, 0, paint_line);
					canvas.drawLine(dW*84/100, 0, dW*100/100, 0, paint_line);

					//番号
					canvas.drawText("1", dW*44/100, dH*65/100, paint_number);

					//選択中の文字を強調
					switch (select[0]){
						// The highlight redraws the same glyph at the same spot in a lighter grey
						// over the plain one.
						case 1:
							canvas.drawText("M", dW*6/100, dH*10/100, paint_letter_on);
							break;
						case 2:
							canvas.drawText("i", dW*24/100, dH*10/100, paint_letter_on);
							break;
						case 3:
							canvas.drawText("s", dW*40/100, dH*10/100, paint_letter_on);
							break;
						case 4:
							canvas.drawText("e", dW*57/100, dH*10/100, paint_letter_on);
							break;
						case 5:
							canvas.drawText("r", dW*73/100, dH*10/100, paint_letter_on);
							break;
						case 6:
							canvas.drawText("y", dW*90/100, dH*10/100, paint_letter_on);
							break;
					}
					break;

				case 2: //Anxiety
					//文字
					canvas.drawText("A", dW*5/100, dH*10/100, paint_letter);
					canvas.drawText("n", dW*20/100, dH*10/100, paint_letter);
					canvas.drawText("x", dW*34/100, dH*10/100, paint_letter);
					canvas.drawText("i", dW*48/100, dH*10/100, paint_letter);
					canvas.drawText("e", dW*63/100, dH*10/100, paint_letter);
					canvas.drawText("t", dW*77/100, dH*10/100, paint_letter);
					canvas.drawText("y", dW*91/100, dH*10/100, paint_letter);

					//線
					canvas.drawLine(dW*0/100,  0, dW*14/100,  0, paint_line);
					canvas.drawLine(dW*15/100, 0, dW*28/100,  0, paint_line);
					canvas.drawLine(dW*29/100, 0, dW*42/100,  0, paint_line);
					canvas.drawLine(dW*43/100, 0, dW*57/100,  0, paint_line);
					canvas.drawLine(dW*58/100, 0, dW*71/100,  0, paint_line);
					canvas.drawLine(dW*72/100, 0, dW*85/100,  0, paint_line);
					canvas.drawLine(dW*86/100, 0, dW*100/100, 0, paint_line);

					//番号
					canvas.drawText("2", dW * 44 / 100, dH * 65 / 100, paint_number);

					//選択中の文字を強調
					switch (select[1]){
						case 1:
							canvas.drawText("A", dW*5/100, dH*10/100, paint_letter_on);
							break;
						case 2:
							canvas.drawText("n", dW*20/100, dH*10/100, paint_letter_on);
							break;
						case 3:
							canvas.drawText("x", dW*34/100, dH*10/100, paint_letter_on);
							break;
						case 4:
							canvas.drawText("i", dW*48/100, dH*10/100, paint_letter_on);
							break;
						case 5:
							canvas.drawText("e", dW*63/100, dH*10/100, paint_letter_on);
							break;
						case 6:
							canvas.drawText("t", dW*77/100, dH*10/100, paint_letter_on);
							break;
						case 7:
							canvas.drawText("y", dW*91/100, dH*10/100, paint_letter_on);
							break;
					}
					break;

				case 3: //Solitude
					//文字
					canvas.drawText("S", dW* 45/1000, dH*100/1000, paint_letter);
					canvas.drawText("o", dW*180/1000, dH*100/1000, paint_letter);
					canvas.drawText("l", dW*305/1000, dH*100/1000, paint_letter);
					canvas.drawText("i", dW*430/1000, dH*100/1000, paint_letter);
					canvas.drawText("t", dW*555/1000, dH*100/1000, paint_letter);
					canvas.drawText("u", dW*680/1000, dH*100/1000, paint_letter);
					canvas.drawText("d", dW*805/1000, dH*100/1000, paint_letter);
					canvas.drawText("e", dW*930/1000, dH*100/1000, paint_letter);

					//線
					canvas.drawLine(dW*  0/1000,  0, dW*125/1000,  0, paint_line);
					canvas.drawLine(dW*135/1000,  0, dW*250/1000,  0, paint_line);
					canvas.drawLine(dW*260/1000,  0, dW*375/1000,  0, paint_line);
					canvas.drawLine(dW*385/1000,  0, dW*500/1000,  0, paint_line);
					canvas.drawLine(dW*510/1000,  0, dW*625/1000,  0, paint_line);
					canvas.drawLine(dW*635/1000,  0, dW*750/1000,  0, paint_line);
					canvas.drawLine(dW*760/1000,  0, dW*875/1000,  0, paint_line);
					canvas.drawLine(dW*885/1000,  0, dW*1000/1000, 0, paint_line);

					//番号
					canvas.drawText("3", dW * 44 / 100, dH * 65 / 100, paint_number);

					//選択中の文字を強調
					switch (select[2]){
						case 1:
							canvas.drawText("S", dW* 45/1000, dH*100/1000, paint_letter_on);
							break;
						case 2:
							canvas.drawText("o", dW*180/1000, dH*100/1000, paint_letter_on);
							break;
						case 3:
							canvas.drawText("l", dW*305/1000, dH*100/1000, paint_letter_on);
							break;
						case 4:
							canvas.drawText("i", dW*430/1000, dH*100/1000, paint_letter_on);
							break;
						case 5:
							canvas.drawText("t", dW*555/1000, dH*100/1000, paint_letter_on);
							break;
						case 6:
							canvas.drawText("u", dW*680/1000, dH*100/1000, paint_letter_on);
							break;
						case 7:
							canvas.drawText("d", dW*805/1000, dH*100/1000, paint_letter_on);
							break;
						case 8:
							canvas.drawText("e", dW*930/1000, dH*100/1000, paint_letter_on);
							break;
					}
					break;

				case 4: //Torture
					//文字
					canvas.drawText("T", dW*   5/100, dH*10/100, paint_letter);
					canvas.drawText("o", dW*  20/100, dH*10/100, paint_letter);
					canvas.drawText("r", dW*  34/100, dH*10/100, paint_letter);
					canvas.drawText("t", dW*  48/100, dH*10/100, paint_letter);
					canvas.drawText("u", dW*  63/100, dH*10/100, paint_letter);
					canvas.drawText("r", dW*  77/100, dH*10/100, paint_letter);
					canvas.drawText("e", dW*  91/100, dH*10/100, paint_letter);


					//線
					canvas.drawLine(dW*  0/100, 0, dW* 14/100, 0, paint_line);
					canvas.drawLine(dW* 15/100, 0, dW* 28/100, 0, paint_line);
					canvas.drawLine(dW* 29/100, 0, dW* 42/100, 0, paint_line);
					canvas.drawLine(dW* 43/100, 0, dW* 57/100, 0, paint_line);
					canvas.drawLine(dW* 58/100, 0, dW* 71/100, 0, paint_line);
					canvas.drawLine(dW* 72/100, 0, dW* 85/100, 0, paint_line);
					canvas.drawLine(dW* 86/100, 0, dW*100/100, 0, paint_line);



					//番号
					canvas.drawText("4", dW * 44 / 100, dH * 65 / 100, paint_number);

					//選択中の文字を強調
					switch (select[3]){
						case 1:
							canvas.drawText("T", dW*   5/100, dH*10/100, paint_letter_on);
							break;
						case 2:
							canvas.drawText("o", dW*  20/100, dH*10/100, paint_letter_on);
							break;
						case 3:
							canvas.drawText("r", dW*  34/100, dH*10/100, paint_letter_on);
							break;
						case 4:
							canvas.drawText("t", dW*  48/100, dH*10/100, paint_letter_on);
							break;
						case 5:
							canvas.drawText("u", dW*  63/100, dH*10/100, paint_letter_on);
							break;
						case 6:
							canvas.drawText("r", dW*  77/100, dH*10/100, paint_letter_on);
							break;
						case 7:
							canvas.drawText("e", dW*  91/100, dH*10/100, paint_letter_on);
							break;
					}
					break;
			}

			// Drawn last so the figure covers letters and lines it passes over.
			canvas.drawBitmap(human, imageX, (float) imageY, paint);
		}
	}
	/**
	 * Only the horizontal position changes; the figure's climb is never affected by the touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		x = event.getX();
		y = event.getY();

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// The hit area runs from one figure width left of the sprite to one width past its
				// right edge, and likewise vertically, so a rough touch still grabs it.
				if ((x>imageX-hW && x<imageX+2*hW)
						&& (y>imageY-hH && y<imageY+2*hH)) {
					isDrug = 1;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(isDrug != -1){
					// Subtracting half the figure width puts the figure's centre under the finger.
					imageX = x - hW/2;
					isDrug = -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(isDrug != -1){
					imageX = x - hW/2;
				}
				break;
		}
		// Returning true keeps MOVE and UP events coming for this gesture even when DOWN missed
		// the figure.
		return true;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Takes whatever size the parent offers, matching the display-sized layout the constructor
		// assumes.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the pending tick, so the loop stops and no longer refers to a view that has left
		// the window.
		handler.removeMessages(0);
	}
}
