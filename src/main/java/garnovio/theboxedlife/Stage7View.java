/*
 * Plays stage 7. The player drags a mirrored human figure across the screen: crossing a middle
 * band ends the try, a thin strip past it grants a one-time extra point, and reaching the top
 * right corner wins. Touch handling moves the figure and sets isOver or the static isGoal, and
 * onDraw reacts by showing the game-over dialog or the goal face. The one-argument constructor
 * only starts the music; the figure, dialog, screen size and AddPoint come from the two-argument
 * constructor.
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
import android.widget.TextView;

public class Stage7View extends View {
	private Bitmap human;
	private float humanWidth, humanHeight;
	private float imageX = 0, imageY = 0;
	private Bitmap bitmap;
	/**
	 * Static and shared across instances: -1 while playing, 1 once the goal is reached.
	 */
	public static int isGoal = -1;
	private boolean isOver;
	private boolean isAddPointGoal;
	private int dW, dH;
	private Dialog gameoverDialog;
	private float x, y;
	/**
	 * 1 while a drag that began on the figure is in progress, -1 otherwise.
	 */
	private int isDrug = -1;
	private Paint paint;
	private MediaPlayer myBGM;
	private Bitmap bmpGoal;

	public static AddPoint addpoint;
	
	public Stage7View(Context context) {
		super(context);
		myBGM = MediaPlayer.create(getContext(), R.raw.gold25);
		myBGM.setLooping(true);
		myBGM.start();
	}
	
	public Stage7View(Context context, AttributeSet attrs) {
		super(context, attrs);

		addpoint = new AddPoint(context, 7);

		paint = new Paint();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
        dW = disp.getWidth(); // get phone display sizes
        dH = disp.getHeight();
        // Integer math runs before any float: on an 800 by 480 screen the figure starts at
        // 800*26/160 = 130 and 480*102/200 = 244.
        imageX = dW * 26 / 160; // initial position
    	imageY = dH * 102 / 200;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.human_stage1);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // On 800 by 480 this gives 70 by 67 pixels, with 6720/100 truncating to 67.
        humanWidth = dW * 14 / 160 / 1.0f;
        humanHeight = dH * 14 / 100 / 1.0f;
        // The negative width scale mirrors the figure horizontally while sizing it.
        float scaleWidth = -humanWidth / bitmapWidth;
        float scaleHeight = humanHeight / bitmapHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        human = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        gameoverDialog = new Dialog(getContext(),R.style.gameover_dialog_notitle);
	    gameoverDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    gameoverDialog.setContentView(R.layout.dialog_gameover);
	    gameoverDialog.findViewById(R.id.gameover_dismiss).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Dismissing the game-over dialog puts the figure back at its start and lets
	    		// dragging resume.
	    		isOver = false; // return initial state
				imageX = dW * 26 / 160; // initial position
		    	imageY = dH * 102 / 200;
	    		gameoverDialog.dismiss();
	    		invalidate();
			}
	    });
	}

	protected void onDraw(Canvas canvas) {
		if (isGoal == -1) {
			if (!isOver) { // if game not over condition
				canvas.drawBitmap(human, imageX, imageY, paint);
			}
			else {	// if game over condition
				// Game over is shown from onDraw, so the dialog opens on the first redraw after a
				// move sets isOver.
				gameoverDialog.show();
			} 
		}
		else {
			canvas.drawBitmap(human, imageX, imageY, paint);
			// The goal face is decoded and scaled on every draw after the goal. On 800 by 480 it
			// is 188 by 374 pixels, drawn at x 0, y 65.
			bmpGoal = BitmapFactory.decodeResource(getResources(), R.drawable.goal_face);
	        int bmpGoalWidth = bmpGoal.getWidth();
	        int bmpGoalHeight = bmpGoal.getHeight();
	        Matrix matrix2 = new Matrix();
	        float bmpGoal2Width = dW * 188 / 800 / 1.0f;
	        float bmpGoal2Height = dH * 374 / 480 / 1.0f;
	        float scaleWidth2 = bmpGoal2Width / bmpGoalWidth;
	        float scaleHeight2 = bmpGoal2Height / bmpGoalHeight;
	        matrix2.postScale(scaleWidth2, scaleHeight2);
	        Bitmap bmpGoal2 = Bitmap.createBitmap(bmpGoal, 0, 0, bmpGoalWidth, bmpGoalHeight, matrix2, true);
			canvas.drawBitmap(bmpGoal2, 0, dH * 65 / 480, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// if touch is in human image --> human can be draged
			if (x > imageX && x < imageX + humanWidth*3/2 && y > imageY && y < imageY + humanHeight*3/2) { 
 				isDrug = 1;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDrug != -1) {
				if (!isOver) { // if game is not over
					// Places the figure so the finger sits one width right of its left edge and
					// 1.5 heights below its top, keeping the figure above the finger.
					imageX = x - (humanWidth); // fit point between finger and human
					imageY = y - (humanHeight*3/2);
					isDrug = -1;
					invalidate();
				}
				else {
					isDrug = -1;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDrug != -1 && !isOver) {
				imageX = x - (humanWidth);
				imageY = y - (humanHeight*3/2); 
	    		// Bands by finger x: on an 800-wide screen, 370 to 580 ends the try, and 580 to
	    		// 590 gives the extra point once.
	    		if ((x > dW * 370 / 800) && (x < dW * 580 / 800)) { // Game over
	    			isOver = true;
	    		}
	    		else if (x > dW * 580 / 800 && x < dW * 590 / 800){ // AddPointGoal
	    			if(!isAddPointGoal) {
	    				isAddPointGoal = true;
	    				addpoint.goal();
	    			}
	    		}	    		
	    			// Checked on every move after the bands. The top left corner must be past 82%
	    			// of the width and above 10% of the height: on 800 by 480 a left edge beyond
	    			// 656 needs a finger x over 726, which is past both bands.
	    			if ((imageX > dW * 0.82 && imageY < dH * 0.1)) {	// Goal edge
	    			// Ending the drag means later moves are ignored until a new press lands on the
	    			// figure.
	    			isDrug = -1;
	    			isGoal = 1;
	    			// goal dialog
	    			final Dialog goalDialog = new Dialog(getContext(),R.style.dialog_notitle);
	    	    	goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    		    goalDialog.setContentView(R.layout.dialog_goal);
	    		    final TextView goalText = (TextView) goalDialog.findViewById(R.id.goalTextView);
	    		    goalText.setText(R.string.stage7_clear);
	    		    goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
	    		    	public void onClick(View v) {
	    		    		goalDialog.dismiss();
	    		    		getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
	    		    	}
	    		    });
	    		    goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
	    		    	public void onClick(View v) {
	    		    		goalDialog.dismiss();
	    		    		getContext().startActivity(new Intent(getContext(), Stage8Activity.class));
	    		    	}
	    		    });
	    		    goalDialog.show();
	    			invalidate();
	    		}
	    		invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * startSound, stopSound and releaseSound act on the player made by the one-argument
	 * constructor.
	 */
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
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
}
