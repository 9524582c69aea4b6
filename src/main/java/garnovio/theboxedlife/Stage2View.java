/*
 * Shows a figure that the player steps around the screen, and offers a goal dialog when the figure
 * reaches the top-right corner. The two-argument constructor reads the display size, places and
 * scales the figure, builds the dialog, and starts a handler loop that redraws every 20 ms.
 * moveHuman updates the static position, checks the goal zone and redraws. onDraw reads that
 * static position and isGoal to decide what to paint.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Stage2View extends View {

	/**
	 * Pause in milliseconds between the redraws that the handler loop requests.
	 */
	private static final long delay_milisec = 20;

	private float humanWidth;
	private float humanHeight;

	private Bitmap human;
	private Bitmap bmpGoal;

	private Handler handler;
	private Paint paint;

	/**
	 * Top-left corner of the figure in pixels. These fields are static, so every instance shares
	 * them, and the two-argument constructor resets them.
	 */
	public static float imageX = 0;
	public static float imageY = 0;

	public static int displayWidth, displayHeight;

	/**
	 * Each handler message checks this flag and stops the loop once it is true.
	 */
	public static boolean isEnd = false;
	// -1だと未判定、1だとゴール
	public static int isGoal = -1;

	private Bitmap bitmap;
	// ダイアログ
	public static Dialog goalDialog;
	//クリアしているかどうかの判定
	public static boolean isCleared;
	// BGM
	private MediaPlayer myBGM; // BGM用インスタンス

	/**
	 * Only creates the looping BGM and starts it. The drawing state, dialog and redraw loop are
	 * set up by the two-argument constructor, which Android uses when inflating the view from XML.
	 */
	public Stage2View(Context context) {
		super(context);
		myBGM = MediaPlayer.create(getContext(), R.raw.gold21);
        myBGM.setLooping(true);	// ループ再生指定
        myBGM.start();
	}



	public Stage2View(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();

		// 画面サイズを取得
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		isEnd = false;

		// おっさんの位置
		imageX = displayWidth * 5 / 16;
		imageY = displayHeight * 4 / 10 ;

		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.human_stage1);
		int bitmapWidth = bitmap.getWidth();   //Bitmapのwidth
		int bitmapHeight = bitmap.getHeight(); //Bitmapのheight
		Matrix matrix = new Matrix();

		// おっさんの大きさ
		humanWidth = displayWidth * 2 / 16;
		humanHeight = displayHeight * 2 / 10;

		// c.drawBitmap用

		matrix.postScale( -humanWidth / bitmapWidth, humanHeight / bitmapHeight );
		human = Bitmap.createBitmap(bitmap,
				0, 0,             //x,y 読み込みを開始する座標
				bitmapWidth,      //width
				bitmapHeight,     //height
				matrix,           //変換行列
				true);            //フィルタ

		goalDialog = new Dialog(getContext(), R.style.dialog_notitle);
		// Clears FLAG_DIM_BEHIND so the stage behind the dialog is not darkened.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal);
		TextView tv = (TextView) goalDialog.findViewById(R.id.goalTextView);
		tv.setText(R.string.stage2_clear);

		goalDialog.findViewById(R.id.go_back).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				goalDialog.dismiss();
				getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
			}
		});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				goalDialog.dismiss();
				getContext().startActivity(new Intent(getContext(), Stage3Activity.class));
			}
		});



		// Each message invalidates the view and schedules the next one 20 ms later, until isEnd is
		// true. The call after this block sends the first message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isEnd) {
					invalidate();
					sendEmptyMessageDelayed(0, delay_milisec);
				} else {
					Log.v("Stage2View", "handler Stop");
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, delay_milisec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the sizes from the parent's measure specs whatever their mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	/**
	 * The figure is always drawn. Once isGoal leaves -1, the goal frame is decoded, scaled and
	 * drawn over it on every frame.
	 */
	public void onDraw(Canvas c) {
		// 当たっているかどうかわからないうちは、おっさんの画像のみ表示
		if(isGoal == -1){
			c.drawBitmap(human, imageX, imageY, paint);
		}else{
			// 重ね合わせて表示（おっさん、ゴールフレームの順に表示）
			c.drawBitmap(human, imageX, imageY, paint);
			//ゴールフレームの表示
			bmpGoal = BitmapFactory.decodeResource(getResources(), R.drawable.goal_face);
			int bGWidth = bmpGoal.getWidth();   //Bitmapのwidth
			int bGHeight = bmpGoal.getHeight(); //Bitmapのheight
			Matrix gMatrix = new Matrix();
			// フレームの大きさ・位置の計算
			float goalWidth = displayWidth * 188 / 800;
			float goalHeight = displayHeight * 374 / 480;

			gMatrix.postScale(goalWidth / bGWidth, goalHeight / bGHeight);

			Bitmap gBMG = Bitmap.createBitmap(bmpGoal,
					0, 0,             //x,y 読み込みを開始する座標
					bGWidth,      //width
					bGHeight,     //height
					gMatrix,           //変換行列
					true);            //フィルタ
			c.drawBitmap(gBMG, 0 , displayHeight * 65 / 480, paint);
		}
	}

	// 人間を動かす
	public void moveHuman(int ctrlNum){

		switch (ctrlNum) {
		case 1:
			//上
			if (imageY - displayHeight / 10 >= 0){
				imageY = imageY - displayHeight / 10;
			}
			break;
		case 2:
			//左
			if (imageX - displayWidth / 16 >= 0) {
				imageX = imageX - displayWidth / 16;
			}
			break;
		case 3:
			//右
			if (imageX + displayWidth / 16 < displayWidth * 15 / 16){
				imageX = imageX + displayWidth / 16;
			}
			break;
		case 4:
			//下
			if (imageY + displayHeight / 10 < displayHeight * 8 / 10){
				imageY = imageY + displayHeight / 10;
			}
			break;
		default:
			break;
		}

		// On 800x480 the goal zone means imageX > 600 and imageY < 48. It is reached at x 650 or
		// 700 and y 0, which takes four up steps from 192.
		if (imageX > displayWidth * 12 / 16){
			if(imageY < displayHeight * 1 / 10){
				//ゴールと判定
				if(isCleared){
					Intent intent = new Intent(getContext(), Stage17Activity.class);
				    intent.putExtra("isCleared", true);
					getContext().startActivity(intent);

				}
				else{
					// Setting isGoal makes onDraw add the goal frame on top of the figure.
					isGoal = 1;
					goalDialog.show();
				}
			}
		}
		// Redraws right away instead of waiting for the next handler tick.
		invalidate();
	}
	//================================================================

    public void startSound()
    {
		myBGM.start();
    }

	public void stopSound()
    {
		myBGM.pause();
    }

	public void releaseSound()
    {
		myBGM.release();
    }
	//================================================================
}
