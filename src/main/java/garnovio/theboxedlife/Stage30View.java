/*
 * Runs a tilt-and-drag puzzle stage as a custom view. The constructor scales every image to the
 * screen, registers an orientation listener that only stores the latest angles, and starts a 20 ms
 * handler loop. Touch events move the left and right buttons through their image states and drag
 * them toward the centre. The handler loop reads the stored angles to advance those states, toggle
 * the centre piece and count roll gestures. onDraw only renders the shared fields, and reaching
 * the goal saves result30, shows the dialog and ends the loop.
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Stage30View extends View {
	private float x, y;
	private Paint paint;
	/**
	 * Each side button's state indexes bmpL/bmpR and their size arrays: 0 upright, 1 upright
	 * enlarged by 1.1 while pressed, 2 that enlarged image rotated -15 degrees, 3 the second image
	 * enlarged while pressed, and 4 the second image at rest.
	 */
	private final int NUMOFSTATE = 5;
	private Bitmap[] bmpL = new Bitmap[NUMOFSTATE];
	private Bitmap[] bmpR = new Bitmap[NUMOFSTATE];
	private Bitmap[] bmpC = new Bitmap[2];
	/**
	 * stateC 0 draws the centre piece at normal size under the buttons, 1 draws it enlarged by 1.2
	 * above them, and 2 hides it.
	 */
	private int stateL, stateR, stateC;
	/**
	 * Positions and sizes are written for an 800x480 layout and scaled by dW/800 and dH/480.
	 */
	private int dW, dH;

	private final int NUMOFIMG = 3;

	/**
	 * Centres of the left, right and centre images; drawing and hit tests subtract half of the
	 * current size.
	 */
	private float[] iX = new float[NUMOFIMG];
	private float[] iY = new float[NUMOFIMG];

	private float[] bmpLW = new float[NUMOFSTATE], bmpLH = new float[NUMOFSTATE];
	private float[] bmpRW = new float[NUMOFSTATE], bmpRH = new float[NUMOFSTATE];
	private float[] bmpCW = new float[2], bmpCH = new float[2];
	private Bitmap bitmap;
	private Bitmap bmpSub;

	/**
	 * Image x and finger x when a drag starts; firstX is a single field that both buttons write.
	 */
	private float[] iFirstX = new float[NUMOFIMG];
	private float[] iFirstY = new float[NUMOFIMG];
	private float firstX;
	private MediaPlayer myBGM;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public static SoundPool mySoundPool30;
	public static int changeSE, goalSE;
	public static AddPoint addpoint;

	/**
	 * isGoalBefore is set once both buttons have snapped inward; isGoal is set when the dialog is
	 * shown.
	 */
	private boolean isGoal, isGoalBefore;
	/**
	 * isDrug marks a press on that button, canDrug allows it to follow the finger, and insideDrug
	 * marks that it was dragged past its inner threshold.
	 */
	private boolean[] isDrug = new boolean[2];
	private boolean[] canDrug = new boolean[2];
	private boolean[] insideDrug = new boolean[2];
	private int count = 0;
	Dialog goalDialog;
	TextView goalText;
	private Paint pOver;

	private Handler handler;
	private static final long delay_milisec = 20;

	SensorManager mSensorManager;
	private SensorEventListener mListener;
	float mPitch, mRoll, mAzimuth;

	/**
	 * Only creates and starts the looping music; images, sounds, sensor and polling loop are set
	 * up by the two-argument constructor.
	 */
	public Stage30View(Context context) {
		super(context);
		myBGM = MediaPlayer.create(getContext(), R.raw.gold25);
		myBGM.setLooping(true);
		myBGM.start();
	}

	public Stage30View(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		addpoint = new AddPoint(context, 30);

		pref = context.getSharedPreferences("TheBoxedLifeResults",
				Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putBoolean("isClickAOY", true);
		editor.commit();

		// Up to 7 streams may play at once; load returns the sample ids used by play.
		mySoundPool30 = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		changeSE = mySoundPool30.load(getContext(), R.raw.stage30se, 1);
		goalSE = mySoundPool30.load(getContext(), R.raw.stage29, 1);

		// States must be reset before the handler loop starts reading them.
		varInit();

		paint = new Paint();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dW = disp.getWidth();
		dH = disp.getHeight();

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage30btn0on);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Integer division truncates before the float store: with dW 1280, 49*1280/800 gives 78,
		// not 78.4.
		bmpLW[0] = 49 * dW / 800;
		bmpLH[0] = 256 * dH / 480;
		// These factors make the scaled bitmap exactly bmpLW[0] by bmpLH[0].
		matrix.postScale(bmpLW[0] / bitmapWidth, bmpLH[0] / bitmapHeight);
		bmpL[0] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, true);
		iX[0] = 80 * dW / 800;
		iY[0] = 216 * dH / 480;
		bmpLW[1] = bmpLW[0] * 1.1f;
		bmpLH[1] = bmpLH[0] * 1.1f;
		// postScale compounds onto the existing matrix, so bmpL[1] is bmpL[0] enlarged by 1.1.
		matrix.postScale(1.1f, 1.1f);
		bmpL[1] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, true);
		// Fixed bounds stand for the rotated bitmap's size; they set its centring and hit area.
		bmpLW[2] = 118 * dW / 800;
		bmpLH[2] = 283 * dH / 480;
		// The rotation applies after both scales, so bmpL[2] is the enlarged image tilted.
		matrix.postRotate(-15f);
		bmpL[2] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, true);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage30btn0);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Matrix matrix2 = new Matrix();
		bmpLW[4] = 256 * dW / 800;
		bmpLH[4] = 49 * dH / 480;
		matrix2.postScale(bmpLW[4] / bitmapWidth, bmpLH[4] / bitmapHeight);
		bmpL[4] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix2, true);
		// State 3 is state 4 enlarged by 1.1, so matrix2 is first set up for state 4.
		bmpLW[3] = bmpLW[4] * 1.1f;
		bmpLH[3] = bmpLH[4] * 1.1f;
		matrix2.postScale(1.1f, 1.1f);
		bmpL[3] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix2, true);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage30btn1on);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Matrix matrix3 = new Matrix();
		bmpRW[0] = 49 * dW / 800;
		bmpRH[0] = 256 * dH / 480;
		matrix3.postScale(bmpRW[0] / bitmapWidth, bmpRH[0] / bitmapHeight);
		bmpR[0] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix3, true);
		iX[1] = 720 * dW / 800;
		iY[1] = 216 * dH / 480;
		bmpRW[1] = bmpRW[0] * 1.1f;
		bmpRH[1] = bmpRH[0] * 1.1f;
		matrix3.postScale(1.1f, 1.1f);
		bmpR[1] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix3, true);
		bmpRW[2] = 118 * dW / 800;
		bmpRH[2] = 283 * dH / 480;
		matrix3.postRotate(-15f);
		bmpR[2] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix3, true);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage30btn1);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		// A fresh matrix keeps the previous scale and rotation from carrying over.
		matrix3 = new Matrix();
		bmpRW[4] = 256 * dW / 800;
		bmpRH[4] = 49 * dH / 480;
		matrix3.postScale(bmpRW[4] / bitmapWidth, bmpRH[4] / bitmapHeight);
		bmpR[4] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix3, true);
		bmpRW[3] = bmpRW[4] * 1.1f;
		bmpRH[3] = bmpRH[4] * 1.1f;
		matrix3.postScale(1.1f, 1.1f);
		bmpR[3] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix3, true);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage30btn2);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Matrix matrix4 = new Matrix();
		bmpCW[0] = 88 * dW / 800;
		bmpCH[0] = 57 * dH / 480;
		matrix4.postScale(bmpCW[0] / bitmapWidth, bmpCH[0] / bitmapHeight);
		bmpC[0] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix4, true);
		iX[2] = 400 * dW / 800;
		iY[2] = 216 * dH / 480;
		bmpCW[1] = bmpCW[0] * 1.2f;
		bmpCH[1] = bmpCH[0] * 1.2f;
		matrix4.postScale(1.2f, 1.2f);
		bmpC[1] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix4, true);

		bitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.stage30sub);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Matrix matrix_sub = new Matrix();
		// The background is stretched to full width and 282/480 of the height; onDraw places it at
		// y 75/480.
		float tempW = dW;
		float tempH = 282 * dH / 480;
		matrix_sub.postScale(tempW / bitmapWidth, tempH / bitmapHeight);
		bmpSub = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix_sub, true);

		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
        // setFlags with value 0 and the dim mask clears dimming behind the dialog.
        goalDialog.getWindow().setFlags(0,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);
		goalText = (TextView) goalDialog.findViewById(R.id.goalTextView);
		goalText.setText(R.string.stage30_clear);

		goalDialog.findViewById(R.id.go_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						goalDialog.dismiss();
						getContext().startActivity(
								new Intent(getContext(),
										TheBoxedLifeActivity.class));
					}
				});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						goalDialog.dismiss();
						getContext().startActivity(
								new Intent(getContext(), Stage31Activity.class));
					}
				});

        pOver = new Paint();
		pOver.setColor(Color.parseColor("#ffffff"));
		pOver.setTextSize(0.08f * dH);
		pOver.setAntiAlias(true);


		mPitch = 0;
		mRoll = 0;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// The listener only copies angles; the handler loop decides what they mean, so the stage
		// reacts at most once per tick.
		mSensorManager.registerListener(mListener = new SensorEventListener() {

			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}

			public void onSensorChanged(SensorEvent event) {
				// TYPE_ORIENTATION reports azimuth, pitch and roll in degrees.
				mAzimuth = event.values[0];
				mPitch = event.values[1];
				mRoll = event.values[2];
			}
		}, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);

		// Polls the tilt every delay_milisec (20 ms) and reschedules itself until the goal is
		// reached or the view leaves the window.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Pitch in 80..100 with roll near 0 turns a pressed left button (1) into the
				// tilted one (2), and leaving the band turns 2 back to 1; a released button (0) is
				// unaffected.
				if (mPitch > 80f && mPitch < 100f && Math.abs(mRoll) < 20f) {
					if (stateL == 1) {
						stateL = 2;
						sound();
					}
				} else {
					if (stateL == 2) {
						stateL = 1;
						sound();
					}
				}
				// Mirror of the left rule, using the pitch band -100..-80 for the right button.
				if (mPitch < -80f && mPitch > -100f && Math.abs(mRoll) < 20f) {
					if (stateR == 1) {
						stateR = 2;
						sound();
					}
				} else {
					if (stateR == 2) {
						stateR = 1;
						sound();
					}
				}

				// Turning the device over enlarges the centre only while neither button is inside,
				// and makes an odd count even.
				if (Math.abs(mPitch) > 170f && Math.abs(mRoll) < 20f) {
					if (stateC != 1) {
						if(!insideDrug[0]&&!insideDrug[1]){
						stateC = 1;
						sound();
						if (count % 2 == 1) {
							count++;
						}
						}
					}
				} else if (mRoll < -80f) {
					if (stateC != 2) {
						stateC = 2;
						sound();
						if (count % 2 == 0) {
							count++;
							if (count == 7) {
								addpoint.goal();
							}
						}
						// A roll wins only after the buttons snapped; the isGoal check makes the
						// dialog appear once.
						if (isGoalBefore) {
							if (!isGoal) {
								isGoal = true;
								editor.putBoolean("result30", true);
								editor.commit();

								goalDialog.show();
							}
						}
					}
				} else {
					// Leaving the enlarged centre state with both buttons inside snaps them to
					// their clamp positions and arms the goal.
					if (stateC == 1) {
						if (insideDrug[0] && insideDrug[1]) {
							iX[0] = 272 * dW / 800;
							iX[1] = 528 * dW / 800;
							isGoalBefore = true;
						}
					}
					if (stateC != 0) {
						stateC = 0;
						sound();
					}
				}
				invalidate();
				// The loop reschedules until the goal; otherwise it runs until
				// onDetachedFromWindow removes the pending message.
				if (!isGoal) {
					sendEmptyMessageDelayed(0, delay_milisec);
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, delay_milisec);

	}

	private void varInit() {
		stateL = 0;
		stateR = 0;
		stateC = 0;
		isGoal = false;
		isGoalBefore=false;
	}

	/**
	 * Plays the change sound at 0.7 volume, priority 0, no loop, normal rate.
	 */
	private void sound() {
		mySoundPool30.play(changeSE, 0.7f, 0.7f, 0, 0, 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order sets layering: background, centre in state 0, buttons, then centre in state 1
		// above them.
		canvas.drawBitmap(bmpSub, 0 * dW / 800, 75 * dH / 480, paint);
		if (stateC == 0) {
			canvas.drawBitmap(bmpC[0], iX[2] - bmpCW[0] / 2, iY[2]
					- bmpCH[0] / 2, paint);
		}

		// Buttons disappear once the goal is reached.
		if (!isGoal) {
			canvas.drawBitmap(bmpL[stateL], iX[0] - bmpLW[stateL] / 2, iY[0]
					- bmpLH[stateL] / 2, paint);
			canvas.drawBitmap(bmpR[stateR], iX[1] - bmpRW[stateR] / 2, iY[1]
					- bmpRH[stateR] / 2, paint);
		}
		if (stateC == 1) {
			canvas.drawBitmap(bmpC[1], iX[2] - bmpCW[1] / 2, iY[2]
					- bmpCH[1] / 2, paint);
		}
		// After snapping, the state 0 centre is drawn again so it covers the snapped buttons.
		if(stateC==0&&isGoalBefore){
			canvas.drawBitmap(bmpC[0], iX[2] - bmpCW[0] / 2, iY[2]
						- bmpCH[0] / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Presses are ignored once the buttons have snapped.
			if (!isGoalBefore) {
				// The hit area is the current state's stored size around the button centre.
				if (Math.abs(iX[0] - x) < bmpLW[stateL] / 2
						&& Math.abs(iY[0] - y) < bmpLH[stateL] / 2) {
					isDrug[0] = true;
					sound();
					if (stateL == 0) {
						stateL = 1;
					}
					// Only a press on the resting state 4 enables dragging and records the start
					// positions.
					if (stateL == 4) {
						stateL = 3;
						canDrug[0] = true;
						iFirstX[0] = iX[0];
						firstX = x;
					}
				}
				if (Math.abs(iX[1] - x) < bmpRW[stateR] / 2
						&& Math.abs(iY[1] - y) < bmpRH[stateR] / 2) {
					isDrug[1] = true;
					sound();
					if (stateR == 0) {
						stateR = 1;
					}
					if (stateR == 4) {
						stateR = 3;
						canDrug[1] = true;
						iFirstX[1] = iX[1];
						firstX = x;
					}
				}
			}

			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Release returns 1 or 2 to 0 and 3 to 4; clearing canDrug stops any drag.
			if (isDrug[0]) {
				sound();
				if (stateL == 1 || stateL == 2) {
					stateL = 0;
				}
				if (stateL == 3) {
					stateL = 4;
				}
			}
			if (isDrug[1]) {
				sound();
				if (stateR == 1 || stateR == 2) {
					stateR = 0;
				}
				if (stateR == 3) {
					stateR = 4;
				}
			}
			isDrug[0] = false;
			canDrug[0] = false;
			isDrug[1] = false;
			canDrug[1] = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// A tilted left button dragged past x 250/800 becomes state 3, but it only moves after
			// a later press on state 4.
			if (isDrug[0] && stateL == 2 && x > 250 * dW / 800) {
				stateL = 3;
				sound();
			}

			if (canDrug[0]) {
				// Example with dW 800: start at iX 80 with finger at 80, finger moves to 300, so
				// iX 300 marks inside (above 229) and is clamped to 272.
				iX[0] = iFirstX[0] + (x - firstX);
				if (iX[0] > 229 * dW / 800) {
					insideDrug[0] = true;
				} else {
					insideDrug[0] = false;
				}
				if (iX[0] > 272 * dW / 800) {
					iX[0] = 272 * dW / 800;
				}
			}

			if (isDrug[1] && stateR == 2 && x < 550 * dW / 800) {
				stateR = 3;
				sound();
			}
			if (canDrug[1]) {
				// The right button mirrors this: inside below 571/800, clamped at 528/800.
				iX[1] = iFirstX[1] + (x - firstX);
				if (iX[1] < 571 * dW / 800) {
					insideDrug[1] = true;
				} else {
					insideDrug[1] = false;
				}
				if (iX[1] < 528 * dW / 800) {
					iX[1] = 528 * dW / 800;
				}
			}
			invalidate();
			break;
		}
		// Returning true for every event keeps move and up events arriving.
		return true;
	}

	public void startSound() {
		myBGM.start();
	}

	public void stopSound() {
		// pause keeps the playback position, so startSound resumes it.
		myBGM.pause();
	}

	public void releaseSound() {
		myBGM.release();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mSensorManager.unregisterListener(mListener);
		// Removing the pending message stops the 20 ms loop with the sensor listener.
		handler.removeMessages(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size offered by the parent whatever the measure mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

}
