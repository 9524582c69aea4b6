/*
 * Runs a vertical climbing jump stage on a SurfaceView: a single-thread scheduler ticks every 10
 * ms to move the hero, five floors, two background strips and one collectible item, resolve
 * collisions, add score and raise speed, detect game over or the goal, and then redraw the frame.
 * Touches feed the tick through isBtnPush and jump. On the game-over screen a touch marks one of
 * four menu buttons, and that button acts on release. Layout uses a 480x800 reference scaled by
 * the display size, and startY is a camera offset added to world y values when drawing.
 * surfaceCreated resets the state and starts the ticks and the music, and surfaceDestroyed stops
 * them; the ranking button opens a dialog whose runnable posts the score on a background thread.
 */
package garnovio.theboxedlife;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Stage23View extends SurfaceView implements SurfaceHolder.Callback {
	private static final String LOG = "Stage23View";
	public static boolean isDebug = false;
	/**
	 * These fields are static, so all instances share them and they keep their values when a new
	 * view is built; init replaces addpoint on each construction.
	 */
	public static AddPoint addpoint;
	public static boolean isBegin = false;
	public static boolean isGameover = false;
	/**
	 * isGoalShow lets the goal branch in the tick run once per run; initVar clears it.
	 */
	public static boolean isGoal = false;	private boolean isGoalShow;
	public static int score = 0;
	/**
	 * tempScore holds the score at the last difficulty reroll, so new floor spacing is drawn each
	 * time score gets more than 1000 past it.
	 */
	public static int hiscore = 0;	public static int tempScore = 0;
	private float hW, iW;
	private float hX,hY;	
	private int jump = 0;
	private Paint paint,p_score,p_line,p_line3,p_line4;
	/**
	 * t is the hero's vertical step per tick (negative means rising), startY is the camera's
	 * vertical offset, and dW and dH are the display size in pixels.
	 */
	private float dW,dH,t,startY,x,y;
	/**
	 * vYF is the speed factor from the score table; vY turns it into pixels as vYF*dW/480 and
	 * multiplies every per-tick movement.
	 */
	private double vY,vYF;
	WindowManager wm;
	Display disp;	
	private SurfaceHolder holder;	
	/**
	 * limitT and limitB bound a window in world y, 6/16 of the screen high, that the hero moves in
	 * before the camera scrolls.
	 */
	private float limitT,limitB;
	/**
	 * dis widens the random horizontal gap between floors in cells; disY scales how far a new
	 * floor may rise above the previous one.
	 */
	private float dis,disY;
	private final int FLOORNUM = 5;
	/**
	 * The floors form a ring: resetFloor places floor i just after floor i-1 (floor 0 after floor
	 * 4), with x, y and length arrays indexed alike.
	 */
	private float hH,fH,bgH,bgW,bg2H,bg2W,bg2X,bg2X2,bgY,fX[]=new float[FLOORNUM], fY[]=new float[FLOORNUM], fL[]=new float[FLOORNUM];
	private float itemX,itemY;
	private int cntI=0,getScore = 0;
	private final int ITEMNUM = 7;
	private int itemType;
	/**
	 * isItem marks items held (0 and 1 are timed, 2 to 6 are collected toward a set); isItemShow
	 * marks the current item as collectible; isItemAll records that the set bonus was paid.
	 */
	private boolean isItem[]=new boolean[ITEMNUM],isItemShow[]=new boolean[ITEMNUM],isItemAll,isAddPointGoal;
	private Bitmap bitmap,bmp_h,bmp_bg,bmp_bg2,bmpItem[] = new Bitmap[ITEMNUM];
	private String debugString,retryString,backString,hintString;
	private String scoreTitleString;
	private String rankingString;
	private TextView scoreTextView, scoreTitle;
	private EditText nameEdit,commentEdit;
	private Dialog goalDialog,sendScoreDialog;
	private ProgressDialog progressDialog;//通信中画面用ダイアログ
	/**
	 * Order is ranking, back, hint, retry; a flag set on ACTION_DOWN inside a button draws it
	 * dimmed and triggers it on ACTION_UP.
	 */
	private boolean isMenu[] = new boolean[4];
	private boolean isBtnPush;//ボタンを押しているならtrue
	/**
	 * cnt is a blink cycle before the start and the 11-tick scoring step afterwards; cnt2 times
	 * the pickup popup.
	 */
	private int cnt = 0,cnt2 = 0;//時間管理
	private MediaPlayer myBGM;
	private Paint p_line2,p_line4_t,p_hiscore,p_time,p_getScore,p_over, p_over_t,p_floor,p_floor_t;
	/**
	 * itemTime[0] and [1] climb from 0 in steps of 20, one per scoring step, until passing 1000
	 * ends the item.
	 */
	private int[] itemTime = new int[2];//特定のものの時間が増えるアイテム
	private String name1String,name2String;
	private String isGoalString;
	private String highscoreString;
	private String item0String,item1String;
	/**
	 * The handler belongs to the thread that builds the view, so posting to it lets the tick and
	 * network threads touch views and dialogs.
	 */
	private final Handler handler = new Handler();
	private ScheduledExecutorService executor;
	public Stage23View(Context context) {
		super(context);
		init(context);
	}

	public Stage23View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Stage23View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}	
	/**
	 * Builds what stays fixed across runs: display scale, state, paints, strings, scaled bitmaps
	 * and dialogs. surfaceCreated runs initVar and initObj again after hW and hH have been set
	 * further down.
	 */
	public void init(Context context){
		addpoint = new AddPoint(context,23);
		holder = getHolder();	
		holder.addCallback(this);
		setFocusable(true);
		requestFocus();
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		disp =  wm.getDefaultDisplay();
		dW = disp.getWidth();dH = disp.getHeight();
		// vY starts as the size of one reference unit in pixels; a 720-pixel-wide display gives
		// 1.5.
		vY = dW*1f/480;//垂直・水平比例軸
		initVar();
		initObj();
		setPaint();
		Resources res = getResources();
		debugString = res.getString(R.string.stage23_debug);//debug用
		item0String = res.getString(R.string.stage23_item0) ;
		item1String = res.getString(R.string.stage23_item1);
		name1String = res.getString(R.string.stage23_name1);
		name2String = res.getString(R.string.stage23_name2);
		highscoreString = res.getString(R.string.highscore);
		rankingString = res.getString(R.string.ranking);
		hintString = res.getString(R.string.hint);
		retryString = res.getString(R.string.gameover_retry);
		backString = res.getString(R.string.back);
		isGoalString = res.getString(R.string.stage23_isGoal);
		scoreTitleString = res.getString(R.string.stage23_name);
		//XXX 画像設定
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.human_stage1);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// One cell is a tenth of the screen width and square; a 720-pixel display gives 72-pixel
		// cells, which size the hero, floors, gaps and items.
		hW = dW*1f/10;hH = hW;//1マス
		// The negative x scale mirrors the hero sprite horizontally while fitting it to one cell.
		matrix.postScale(-hW/ bitmapWidth, hH / bitmapHeight);		
		bmp_h = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, true);	
		fH = hH*3f/4;//床高さ
		//XXX 画像生成
		//背景
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_bg);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Matrix matrix_bg = new Matrix();
		// The main background is 1.88 widths tall, taller than the screen, so draw can slide it
		// for parallax.
		bgW = dW;bgH = bgW*1.88f;
		matrix_bg.postScale(bgW/ bitmapWidth, bgH / bitmapHeight);		
		bmp_bg = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix_bg, true);	
		//背景2
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_bg_move);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Matrix matrix_bg2 = new Matrix();
		// The moving strip is 950 by 173 on the reference, about twice the screen width; the tick
		// tiles two copies of it.
		bg2W = 950f*dW/480;bg2H = 173f*dH/800;
		matrix_bg2.postScale(bg2W/ bitmapWidth, bg2H / bitmapHeight);		
		bmp_bg2 = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix_bg2, true);	
		//item0
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_item0);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		Matrix matrixItem = new Matrix();
		// Items are a third of a cell square.
		iW = hW/3f;
		matrixItem.postScale(iW/ bitmapWidth, iW / bitmapHeight);		
		bmpItem[0] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixItem, true);	
		//item1
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_item1);
		// Items 1 to 6 reuse item 0's width, height and matrix, so each of these drawables must be
		// at least item 0's size for createBitmap to accept the region.
		bmpItem[1] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixItem, true);
		//item2
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_item2);
		bmpItem[2] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixItem, true);
		//item3
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_item3);
		bmpItem[3] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixItem, true);
		//item4
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_item4);
		bmpItem[4] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixItem, true);
		//item5
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_item5);
		bmpItem[5] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixItem, true);								
		//item6
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage23_item6);
		bmpItem[6] = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrixItem, true);				
		// The tick shows this dialog when the goal is reached; closing it redraws once.
		goalDialog = new Dialog(getContext(),R.style.dialog_notitle);
		// Clearing FLAG_DIM_BEHIND keeps the game visible behind the dialog.
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_hint);
		TextView hintTextTitle = (TextView)goalDialog.findViewById(R.id.textView1);
		TextView hintText = (TextView)goalDialog.findViewById(R.id.hintTextView);
		hintTextTitle.setText("STAGE CLEAR!");
		hintText.setText(R.string.stage23_clear);
		goalDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goalDialog.dismiss();
				draw();
			}
		});
		//スコア送信ダイアログの設定
		sendScoreDialog = new Dialog(getContext(),R.style.dialog_transparent_01);
		sendScoreDialog.setContentView(R.layout.dialog_top_send1);
		sendScoreDialog.findViewById(R.id.goRankingButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendScoreDialog.dismiss();
				Uri uri = null;
				// The Japanese page is used only when the default locale equals Locale.JAPAN, and
				// the English page otherwise.
				if(Locale.JAPAN.equals(Locale.getDefault())){
					uri = Uri.parse("http://scores.example/sp/ranking_23_twilight.php");	
				}else{
					uri = Uri.parse("http://scores.example/sp/ranking_23_twilight_en.php");	
				}
				
	    		Intent i = new Intent(Intent.ACTION_VIEW,uri);
	    		getContext().startActivity(i);
			}
		});
		sendScoreDialog.findViewById(R.id.no_dismiss_scoreDialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendScoreDialog.dismiss();
			}
		});
		scoreTextView = (TextView)sendScoreDialog.findViewById(R.id.scoreText1);
		nameEdit = (EditText)sendScoreDialog.findViewById(R.id.nameEdit1);
		commentEdit = (EditText)sendScoreDialog.findViewById(R.id.commentEdit1);
		scoreTitle = (TextView)sendScoreDialog.findViewById(R.id.textView2);
		scoreTitle.setText(scoreTitleString);
		// This spans the network request; the sending runnable dismisses it when done.
		progressDialog = new ProgressDialog(getContext());//通信中画面用ダイアログ
		if(Locale.JAPAN.equals(Locale.getDefault())){
			progressDialog.setTitle("送信中");
			progressDialog.setMessage("スコアを送信しています…");
		}else{
			progressDialog.setTitle("Sending...");
			progressDialog.setMessage("Sending your score...");
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(LOG, "surfaceChanged");
		// Only dW and dH are refreshed here; bitmaps, paints and vY built from the earlier size
		// are kept.
		disp =  wm.getDefaultDisplay();
		dW = disp.getWidth();dH = disp.getHeight();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(LOG, "surfaceCreated");
		// Each new surface starts a fresh run: initVar, then initObj, then one drawn frame so the
		// title shows before ticks begin.
		initVar();
		initObj();
		draw();
		startnow();
		// A new player is made for each surface and released in surfaceDestroyed, so the music
		// restarts from the beginning.
		myBGM = MediaPlayer.create(getContext(), R.raw.gold30);
		myBGM.setLooping(true);
		myBGM.setVolume(0.85f, 0.85f);
		myBGM.start();
		Log.d(LOG, "BGM started");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(LOG, "surfaceDestroyed");
		// shutdown stops later ticks from being scheduled; a tick already running may still
		// finish.
		executor.shutdown();
		myBGM.pause();
		myBGM.release();
		Log.d(LOG, "BGM, released");
	}

	/**
	 * Paints one whole frame for the tick thread and the goal dialog's close button: background,
	 * then the play scene or the game-over menu, then debug text, all between lockCanvas and
	 * unlockCanvasAndPost.
	 */
	public void draw(){
		Canvas canvas = holder.lockCanvas();
			canvas.drawColor(Color.parseColor("#000000"));
			//背景
			canvas.drawBitmap(bmp_bg, 0, bgY+startY/4, paint);	
			// The two strip copies sit side by side, 632/800 of the screen height below the
			// background's top.
			canvas.drawBitmap(bmp_bg2, bg2X, bgY+startY/4+dH*632f/800, paint);
			canvas.drawBitmap(bmp_bg2, bg2X2, bgY+startY/4+dH*632f/800, paint);	
			if(!isBegin && !isGameover){
				// Displays 480 pixels wide or less get the title text further right.
				if(dW<=480){
					canvas.drawText(name1String, dW*82f/480, dH*205f/800, p_hiscore);
					canvas.drawText(name2String, dW*82f/480, dH*475f/800, p_hiscore);
				}else{
					canvas.drawText(name1String, dW*65f/480, dH*205f/800, p_hiscore);
					canvas.drawText(name2String, dW*65f/480, dH*475f/800, p_hiscore);
				}
				// Before the start cnt swings from -40 to 40, so "Tap" shows for 40 of every 81
				// ticks, a blink of about 0.4 s.
				if(cnt>0)
					canvas.drawText("Tap", dW*210f/480, dH*90f/100, p_line3);
			}				
			// The play scene draws world objects offset by startY. The else branch draws the
			// game-over screen, shifting the score left about 24 reference units per extra digit
			// to keep it near the center.
			if(!isGameover){
				//アイテム
				if(isItemShow[itemType])
				canvas.drawBitmap(bmpItem[itemType], itemX, startY+itemY, paint);	
				//主人公
				canvas.drawBitmap(bmp_h, hX, startY+hY, paint);
				//加算点数
				if(getScore>0)
					canvas.drawText("+"+getScore, hX-hH*0.5f, startY+hY-dH*0.02f,p_getScore);
				//床
				for(int i=0;i<5;i++){
					canvas.drawRect(fX[i], startY+fY[i], fX[i]+fL[i], startY+fY[i]+fH, p_floor);
				}	
				// The debug overlay shows resetFloor's height range, 0.1 and 0.52 of dH, and the
				// camera window.
				if(isDebug){
					//床の上下限
					canvas.drawLine(0, startY+dH*0.1f, dW, startY+dH*0.1f, p_line);
					canvas.drawLine(0, startY+dH*0.52f, dW, startY+dH*0.52f, p_line);		
					//限界線
					canvas.drawLine(0, startY+limitT, dW, startY+limitT, p_line2);
					canvas.drawLine(0, startY+limitB, dW, startY+limitB, p_line2);			
					//調整用
					canvas.drawText("distanceX "+dis, dW*20/480, dH*130/800, p_line4);
					canvas.drawText("distanceY "+disY, dW*20/480, dH*160/800, p_line4);				
					canvas.drawText("startY "+(int)startY, dW*240/480, dH*130/800, p_line4);
					canvas.drawText("hY "+(int)hY, dW*240/480, dH*160/800, p_line4);	
					canvas.drawText("dW "+(int)dW, dW*240/480, dH*190/800, p_line4);
					canvas.drawText("dH "+(int)dH, dW*340/480, dH*190/800, p_line4);
					canvas.drawText("itemType "+itemType, dW*20/480, dH*190/800, p_line4);
				}
				//現在のスコア
				canvas.drawText(score+"", dW*80f/480, dH*68f/800,p_score);
				for(int i=0;i<ITEMNUM;i++){
					if(isItem[i]){
						switch(i){
							case 0:{
								// Timed items show a countdown: (1099 - itemTime)/100 gives 10 at
								// pickup and 0 near expiry; itemTime 360 gives 7.
								canvas.drawText(item0String+" "+(1099-itemTime[i])/100, dW*0.61f,dH*0.15f,p_time);
								break;
							}case 1:{
								canvas.drawText(item1String+" "+(1099-itemTime[i])/100, dW*0.61f,dH*0.18f,p_time);
								break;
							}
							case 2:
								// Collected items 2 to 6 appear as icons stepping left from the
								// right edge, 5% of the width apart.
								canvas.drawBitmap(bmpItem[i], dW*0.95f, dH*0.09f, paint);
								break;
							case 3:
								canvas.drawBitmap(bmpItem[i], dW*0.9f, dH*0.09f, paint);
								break;
							case 4:
								canvas.drawBitmap(bmpItem[i], dW*0.85f, dH*0.09f, paint);
								break;
							case 5:
								canvas.drawBitmap(bmpItem[i], dW*0.8f, dH*0.09f, paint);
								break;
							case 6:
								canvas.drawBitmap(bmpItem[i], dW*0.75f, dH*0.09f, paint);
								break;
							case 7:
								canvas.drawBitmap(bmpItem[i], dW*0.7f, dH*0.09f, paint);
								break;
						}
					}
				}
			}else{//ゲームオーバー画面
				//現在の点数
				if(score<10)
					canvas.drawText(score+"", dW*215f/480, dH*145f/800,p_score);
				else if(score<100)
					canvas.drawText(score+"", dW*190f/480, dH*145f/800,p_score);
				else if(score<1000)
					canvas.drawText(score+"", dW*165f/480, dH*145f/800,p_score);
				else if(score<10000)
					canvas.drawText(score+"", dW*140f/480, dH*145f/800,p_score);
				else if(score<100000)
					canvas.drawText(score+"", dW*118f/480, dH*145f/800,p_score);
				else if(score<1000000)
					canvas.drawText(score+"", dW*94f/480, dH*145f/800,p_score);
				else if(score<10000000)
					canvas.drawText(score+"", dW*70f/480, dH*145f/800,p_score);
				else
					canvas.drawText(score+"", dW*46f/480, dH*145f/800,p_score);
				//ハイスコア
				if(hiscore<10)
					canvas.drawText(highscoreString+": "+hiscore, dW*151f/480, dH*175f/800,p_hiscore);
				else if(hiscore<100)
					canvas.drawText(highscoreString+": "+hiscore, dW*144f/480, dH*175f/800,p_hiscore);
				else if(hiscore<1000)
					canvas.drawText(highscoreString+": "+hiscore, dW*137f/480, dH*175f/800,p_hiscore);
				else if(hiscore<10000)
					canvas.drawText(highscoreString+": "+hiscore, dW*130f/480, dH*175f/800,p_hiscore);
				else if(hiscore<100000)
					canvas.drawText(highscoreString+": "+hiscore, dW*124f/480, dH*175f/800,p_hiscore);
				else if(hiscore<1000000)
					canvas.drawText(highscoreString+": "+hiscore, dW*118f/480, dH*175f/800,p_hiscore);
				else if(hiscore<10000000)
					canvas.drawText(highscoreString+": "+hiscore, dW*112f/480, dH*175f/800,p_hiscore);
				else
					canvas.drawText(highscoreString+": "+hiscore, dW*106f/480, dH*175f/800,p_hiscore);
				//ランキング
				if(isGoal&&!isMenu[0])
					canvas.drawRect(dW*10f/480, dH*225f/800, dW*235f/480, dH*340f/800, p_floor);
				else
					canvas.drawRect(dW*10f/480, dH*225f/800, dW*235f/480, dH*340f/800, p_floor_t);
				// Ranking is drawn solid only after the goal and while not held, matching
				// onTouchEvent, which acts on it only when isGoal is set.
				if(isGoal&&!isMenu[0])
					canvas.drawText(rankingString, dW*20f/480, dH*330f/800, p_over);									
				else
					canvas.drawText(rankingString, dW*20f/480, dH*330f/800, p_over_t);					
				//次の画面
				if(!isMenu[1])
					canvas.drawRect(dW*245f/480, dH*225f/800, dW*470f/480, dH*340f/800, p_floor);
				else
					canvas.drawRect(dW*245f/480, dH*225f/800, dW*470f/480, dH*340f/800, p_floor_t);
				// Back, hint and retry are drawn solid unless held, using the same rectangles that
				// onTouchEvent tests.
				if(!isMenu[1])
					canvas.drawText(backString, dW*255f/480, dH*330f/800, p_over);
				else
					canvas.drawText(backString, dW*255f/480, dH*330f/800, p_over_t);
				//ヒント
				if(!isMenu[2])
					canvas.drawRect(dW*10f/480, dH*350f/800, dW*235f/480, dH*465f/800, p_floor);
				else
					canvas.drawRect(dW*10f/480, dH*350f/800, dW*235f/480, dH*465f/800, p_floor_t);
				if(!isMenu[2])
					canvas.drawText(hintString, dW*20f/480, dH*455f/800, p_over);
				else
					canvas.drawText(hintString, dW*20f/480, dH*455f/800, p_over_t);				
				
				//リトライ
				if(!isMenu[3])
					canvas.drawRect(dW*245f/480, dH*350f/800, dW*470f/480, dH*465f/800, p_floor);
				else
					canvas.drawRect(dW*245f/480, dH*350f/800, dW*470f/480, dH*465f/800, p_floor_t);
				if(!isMenu[3])
					canvas.drawText(retryString, dW*255f/480, dH*455f/800, p_over);
				else
					canvas.drawText(retryString, dW*255f/480, dH*455f/800, p_over_t);
				// This note is shown only when the run ended without reaching the goal.
				if(!isGoal){
					canvas.drawText(isGoalString, dW*25f/480, dH*575f/800, p_line4_t);
				}
			}		
			if(isDebug)
				canvas.drawText(debugString, dW*20f/480, dH*100f/800, p_line4);
		holder.unlockCanvasAndPost(canvas);
	}
	/**
	 * Schedules the loop on one new thread every 10 ms after a 10 ms delay. Physics runs only
	 * between the first tap and game over; before that the loop only blinks, and afterwards it
	 * only updates hiscore, and it redraws on every run. Each call makes a new executor, so it
	 * pairs with the shutdown in surfaceDestroyed.
	 */
	public void startnow(){
		executor = Executors.newSingleThreadScheduledExecutor();  
		executor.scheduleAtFixedRate(new Runnable(){		
			@Override
			public void run() {
				if(!isBegin){
					if(++cnt>40)cnt=-40;
				}
				if(isBegin&&!isGameover){
					cnt++;
					// This fires every 11 ticks, about 110 ms, so score grows about 90 points per
					// second.
					if(cnt>10){//一定間隔で+10点
						score+=10;
						for(int i=0;i<2;i++){
							if(isItem[i]){//特定のアイテム時間計測
									// A timed item lasts 51 steps until itemTime reaches 1020,
									// about 5.6 s.
									itemTime[i]+=20;
									if(itemTime[i]>1000){
										itemTime[i]=0;isItem[i]=false;
									}
							}
						}
						cnt=0;
					}	
					if(getScore>0){//500点滞在時間計測
						cnt2++;
						// The popup stays for 51 ticks, about 0.5 s, and then getScore is cleared
						// so draw hides it.
						if(cnt2>50){//500ms滞在
							getScore = 0;
							cnt2 = 0;
						}
					}
					// While hiscore is below 11000, speed rises in bands up to score 10000;
					// otherwise these bands leave vYF as initVar set it, at 1.33.
					if(score<1500){
						if(hiscore<11000)vYF = 1.0;
					}else if(score<3000){
						if(hiscore<11000)vYF = 1.04;
					}else if(score<4500){
						if(hiscore<11000)vYF = 1.08;
					}else if(score<6000){
						if(hiscore<11000)vYF = 1.12;
					}else if(score<7000){
						if(hiscore<11000)vYF = 1.16;
					}else if(score<8000){
						if(hiscore<11000)vYF = 1.2;
					}else if(score<9000){
						if(hiscore<11000)vYF = 1.24;
					}else if(score<10000){
						if(hiscore<11000)vYF = 1.28;
					}else if(score<11000){
						vYF = 1.3;
					}else if(score<20000){
						vYF = 1.33;
					}else if(score<30000){
						vYF = 1.36;
					}else if(score<35000){
						vYF = 1.39;
					}else if(score<40000){
						vYF = 1.42;
					}else if(score<45000){
						vYF = 1.45;
					}else if(score<50000){
						vYF = 1.475;
					}else{
						vYF = 1.5;
					}
					if(isDebug)vYF = 1.5;		
					// Example: dW 720 and vYF 1.2 give vY 1.8 pixels per unit.
					vY = vYF*dW*1./480;//垂直・水平比例軸
					// Rerolls spacing in eight equal bands, with larger values at higher speed;
					// ran 0.3 at vYF 1.12 gives dis 5 and disY 3.5, so gaps reach 6 cells.
					if((score-tempScore)>1000){//1000点毎
						tempScore = score;
						double ran = Math.random();
						if(ran<0.125){
							dis = 3.0f;
							disY = 3.0f;
						}else if(ran<0.250){
							if(vYF>=1.3){
								dis = 5.0f;
								disY = 5.0f;
							}else{
								dis = 4.0f;
								disY = 3.0f;
							}
						}else if(ran<0.375){
							if(vYF>=1.3){
								dis = 3.0f;
								disY = 5.0f;
							}else{
								dis = 5.0f;
								disY = 3.5f;
							}
						}else if(ran<0.500){
							if(vYF>=1.4){
								dis = 5.0f;
								disY = 6.0f;
							}else{
								dis = 5.0f;
								disY = 4.0f;
							}
						}else if(ran<0.625){
							dis = 6.0f;
							disY = 4.5f;
						}else if(ran<0.750){
							dis = 7.0f;
							disY = 5.0f;
						}else if(ran<0.875){
							if(vYF>=1.3){
								dis = 8.0f;
								disY = 5.5f;
							}else{
								dis = 4.5f;
								disY = 3.5f;
							}
						}else{
							if(vYF>=1.5){
								dis = 10.0f;
								disY = 6.0f;
							}else if(vYF>=1.3){
								dis = 9.0f;
								disY = 6.0f;
							}else{
								dis = 5.5f;
								disY = 3.0f;
							}
						}
					}
					if(isBtnPush){//初めのﾀｯﾌﾟから+t
						// jump is raised on each press after the starting tap and zeroed on
						// landing, so two presses work per landing unless item 0 or debug lifts
						// the limit; past the limit t is left unchanged.
						if(jump<=2||isDebug||isItem[0]){//2回または0項アイテムでﾀｯﾌﾟ可
							// Jump profile: a kick of t=-24, then 13 ticks easing up by 1 to -11,
							// then 4 ticks held at -10, then t grows by 1 to the cap of 30.
							if(count==0){//初めのジャンプ
								t=-24;count++;
							}else if(count<14){
								t++;
								count++;
							}else if(count<18){
								t=-10;
								count++;
							}else{
								if(t<30)t++;
								else t=30;
							}
						}
					}else{
						// Releasing resets count so the next press kicks again, and t grows by 3
						// per tick, so the hero falls faster than while holding.
						count=0;
						if(t<30)t+=3;
						else t=30;							
					}
					// Example: t=-24 with vY 1.5 moves the hero 12 pixels up; at t=30 it moves 15
					// pixels down.
					hY+=t*vY*1./3;
					// After a side hit pushes it back, the hero creeps 1 pixel per tick toward
					// 2/10 of the width.
					if(hX<dW*2f/10)hX+=1;
					// Past the window's bottom, the camera scrolls by the overshoot and the window
					// moves so the hero's feet sit on its bottom; the top edge works the same way.
					if(hY>limitB-hH){
						startY-=(hY-(limitB-hH));//分だけスクロール
						limitT = hY+hH-dH*6f/16;
						limitB = hY+hH;
					}
					if(hY<limitT){
						startY+=(limitT-hY);
						limitT = hY;
						limitB = hY+dH*6f/16;
					}
					// The strips leapfrog: one that leaves on the left is placed after the other,
					// 7 pixels overlapped.
					bg2X-=3.0*vY;if(bg2X<=-bg2W)bg2X=bg2X2+bg2W-7f;//背景スクロール
					bg2X2-=3.0*vY;if(bg2X2<=-bg2W)bg2X2=bg2X+bg2W-7f;//背景スクロール
					for(int i=0;i<FLOORNUM;i++){
						// Floors move 5*vY per tick, faster than the strip's 3*vY, and are rebuilt
						// once fully off the left edge.
						fX[i]-=5.0*vY;//地面
						if(fX[i]<-fL[i])//画面外に出たとき
							resetFloor(i);
					}	
					// The item moves at floor speed so it stays over its floor.
					itemX-=5.0*vY;//アイテム処理
					if(itemX<-iW)//アイテムが画面外に出たとき
						resetItem();			
					// The item bobs down for 41 ticks at fH/27, then up for 40 ticks at fH/30.
					cntI++;//ｱｲﾃﾑの上下処理
					if(cntI>0){
						itemY+=fH*1.f/27;//ｱｲﾃﾑの上下処理
						if(cntI>40)cntI=-40;
					}
					else{
						itemY-=fH*1.f/30;//ｱｲﾃﾑの上下処理
					}	
					//床との当たり判定
					for(int i=0;i<FLOORNUM;i++){
						//ジャンプ中段との当たり判定
						if(hX>fX[i]-hW&&hX<fX[i]-hW*3/4&&hY>fY[i]-hH&&hY<fY[i]+fH){
							hX = fX[i]-hW;
						}
						//通常の判定
						if(hX>fX[i]-hW*3/4&&hX<fX[i]+fL[i]&&hY>fY[i]-hH&&hY<fY[i]+fH){
							if(t<=0){	//ジャンプで下に抜けた
								hY = fY[i]+fH;
							}else{
								hY = fY[i]-hH;
								t = 0;jump = 0;			
							}
						}
					}
					//アイテム取得処理
					if(hX>itemX-hW&&hX<itemX+iW&&hY>itemY-hH&&hY<itemY+iW){
							for(int i=0;i<ITEMNUM;i++){
								if(i==itemType&&isItemShow[i]){
									if(i==0||i==1){
										itemTime[i]=0;
									}else{								
										score+=500;getScore=500;
										if(isItemAll){for(int j=2;j<ITEMNUM;j++)isItem[j] = false;isItemAll = false;}
									}
									isItemShow[i] = false;
									isItem[i] = true;
								}
							}
					}
					// Walks items 2 to 6 and stops at the first one missing; only a full set
					// reaches 6 and pays 5000, once, guarded by isItemAll.
					for(int i=2;i<7;i++){
						if(isItem[i]){
							if(i==6&&!isItemAll){
								score+=5000;getScore=5000;
								isItemAll = true;
							}
						}else break;
					}
					// The run ends when the hero falls below dH in world y or is pushed 1.5 cells
					// past the left edge; view changes are posted to the UI thread.
					if(hY>dH||(hX<-hW*1.5f)){//ゲームオーバー
						if(!isGameover){//一度だけの処理
							isGameover = true;
							handler.post(new Runnable(){
	             				@Override
	    						public void run() {
	    							Stage23Activity.adLayout23.setVisibility(View.VISIBLE);
	    						}
	            			});
						}
					}
					//ゴール判定
					if(hY<-dH*1.8&& !isGoalShow){
						if(!isDebug){
							isGoalShow = true;
							isGoal = isGameover = true;
							startY = 0;
							handler.post(new Runnable(){
	             				@Override
	    						public void run() {
							    	goalDialog.show();//ゴールした時のダイアログを表示
	    						}
	            			});
						}else if(hY<-dH*4.5&& !isAddPointGoal){//デバッグモードでのゴール
							isAddPointGoal = true;
							handler.post(new Runnable(){
	             				@Override
	    						public void run() {
								addpoint.goal();
	    						}
	            			});
						}
					}
				}
				// After game over hiscore is raised each tick; debug mode zeroes score first, so
				// it never sets a high score.
				if(isGameover){
					if(isDebug)score = 0;//デバッグモードではスコア0
					if(score>hiscore)hiscore=score;
				}
				draw();							
			}		
		}, 10, 10, TimeUnit.MILLISECONDS);			
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX(); 
		y = event.getY(); 	
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:{//タッチしはじめ
				// The test comes before isBegin is set, so the starting tap neither counts as a
				// jump nor holds.
				if(isBegin){//1度タップすると始まるので、1タップずれる
					jump++;
					isBtnPush = true;
				}
				if(!isBegin){
					isBegin = true;
					// cnt is reset because the blink may have left it negative; -30 would delay
					// the first points by 40 ticks.
					cnt = 0;
					handler.post(new Runnable(){
         				@Override
						public void run() {
							Stage23Activity.adLayout23.setVisibility(View.GONE);
						}
        			});
				}
				if(isGameover){
					// These rectangles match the buttons in draw; only the flag is set here.
					if(x>dW*245f/480&&x<dW*470f/480&&y>dH*350f/800&& y<dH*465f/800){//リトライ
							isMenu[3] = true;
					}
					if(x>dW*245f/480&&x<dW*470f/480&&y>dH*225f/800&& y<dH*340f/800){//・次の画面
							isMenu[1] = true;
					}
					if(x>dW*10f/480&&x<dW*235f/480&&y>dH*350f/800&& y<dH*465f/800){//ヒント
							isMenu[2] = true;
					}
					if(x>dW*10f/480&&x<dW*235f/480&&y>dH*225f/800&& y<dH*340f/800){//ランキング
							isMenu[0] = true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:{//タッチを離した
				// Menu actions run on release, wherever the finger lifts.
				isBtnPush = false;	
				if(isMenu[3]){
						handler.post(new Runnable(){
         				@Override
						public void run() {
			    			Stage23Activity.adLayout23.setVisibility(View.GONE);
						}
        			});
						// Clears the flags before rebuilding, so the view returns to the title and
						// waits for a tap.
						isGameover = false;isBegin = false;
						initVar();
						initObj();
				}
				if(isMenu[1]){
						handler.post(new Runnable(){
         				@Override
						public void run() {
		    			Stage23Activity.adLayout23.setVisibility(View.GONE);
						}
        			});
						// Back opens TheBoxedLifeActivity.
						getContext().startActivity(new Intent(getContext(), TheBoxedLifeActivity.class));
				}	
				if(isMenu[2]){
						handler.post(new Runnable(){
         				@Override
						public void run() {
				    		Stage23Activity.adLayout23.setVisibility(View.GONE);
						}
        			});
						// The hint page is chosen by locale, as for the ranking page.
						Uri uri = null;
						if(Locale.JAPAN.equals(Locale.getDefault())){
							uri = Uri.parse("http://scores.example/sp/hint.html#stage18tag");	
						}else{
							uri = Uri.parse("http://scores.example/sp/hint_en.html#stage18tag");	
						}
			    		Intent i = new Intent(Intent.ACTION_VIEW,uri);
			    		getContext().startActivity(i);
				}
				// Only after the goal. hiscore goes into the text field, and the runnable parses
				// it back as the score to send.
				if(isMenu[0]&&isGoal){
						handler.post(new Runnable(){
         				@Override
						public void run() {
							Stage23Activity.adLayout23.setVisibility(View.GONE);
						}
        			});
						scoreTextView.setText(""+hiscore);
						// The listener is replaced on each release. Sending closes the dialog,
						// shows progress and runs the request on a new thread, off the main
						// thread.
						sendScoreDialog.findViewById(R.id.sendScoreButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {			
								sendScoreDialog.dismiss();
								progressDialog.show();//通信中ダイアログの表示
								new Thread(runnable).start();//スレッド開始
							}
						});
						sendScoreDialog.show();
				}
				// Clearing all four flags makes each press act once.
				for(int i=0;i<4;i++)isMenu[i]=false;
		        break;
			}
		}		
		return true;
	}
	private void initVar(){
		isGoalShow = isBegin = isGameover = false;//初期化フラグ
		startY = 0;
		// The first camera window spans 2/16 to 8/16 of the screen height.
		limitT = dH*2f/16; limitB = dH*8f/16;;
		t = 0;	score = tempScore = 0;		
		// A hiscore of 11000 or more starts the next run at speed 1.33.
		if(hiscore>=11000)vYF = 1.33f;
		else vYF = 1.0;//隠し設定
	}
	/**
	 * Places the hero and the first floor, then sets dis and disY before chaining floors 1 to 4,
	 * which read them, and only then places the item, which searches the floors.
	 */
	private void initObj(){
		hX = dW*2f/10; hY = dH*280f/800;
		 jump = 0;
		bgY = -dH*101f/800;
		bg2X = 0;bg2X2 = bg2W;
		dis = 3.0f;disY = 3.0f;
		// The first floor starts at x 0, has its top at the hero's feet and is 9 cells long.
		fX[0] = 0;fY[0] = hY+hH;fL[0] = hW*9;//最初の床
		for(int i=1;i<FLOORNUM;i++){
			resetFloor(i);
		}
		resetItem();
		itemTime[0] = 0;
		itemTime[1] = 0;
		for(int i=0;i<ITEMNUM;i++)isItem[i] = false;
	}
	private void resetItem(){
		cntI = 0;
		// With 25% chance the item goes on an off-screen floor, 40% along it and 2.7 floor heights
		// above it.
		if(Math.random()<0.25){
			int i;
			// The search runs from floor 4 down; a match sets i to -9, so only a failed search
			// leaves i at -1.
			for(i=4;i>=0;i--){//アイテム位置設定
				if(fX[i]>dW){
					itemX = fX[i]+fL[i]*0.4f;
					itemY = fY[i]-fH*2.7f;
					i=-9;
					break;
				}
			}
			if(i==-1){
				Log.e(LOG, "resetItem Error i=-1;");
				itemX = -iW;
				itemY = -dH;
			}
		}else{
			// Otherwise the item is parked 3 screen heights down; the run ends at hY>dH before the
			// hero could reach it, so it just scrolls off and resets.
			itemX = dW;
			itemY = dH*3f;
		}
		setItemType();//アイテムの種類を設定
	}
	private void setItemType(){
		// ranInt is 0 to 999 and ranInt%7 gives 0 to 6, so the loop matches one type; 600 gives
		// type 5.
		int ranInt = (int)(Math.random()*1000);
		for(int i=0;i<ITEMNUM;i++){
			if(ranInt%7==i){
				itemType = i;
				isItemShow[i] = true;//アイテム表示設定
				break;
			}	
		}		
	}
	private void resetFloor(int i){
			int prev;
			// prev wraps so floor 0 follows floor 4.
			if(i==0)prev=FLOORNUM-1;
			else prev=i-1;
			// The gap after the previous floor is 1 to 1+dis cells; with dis 3 it is up to 4
			// cells.
			fX[i] = (float)(fX[prev]+fL[prev]+hW*1+(hW*dis*Math.random()));
			do{
		           double ran = Math.random();
		           // For ran below 0.5 the floor drops by up to 3 cells; otherwise it rises disY/4
		           // to disY/2 cells (disY 3, ran 0.8: 1.2 cells). It retries until the top lies
		           // between 0.1 and 0.52 of dH.
		           if(ran<0.5)
		        	   fY[i] = (float)(fY[prev]+hH*3*ran*2);
		           else fY[i] = (float)(fY[prev]-hH*disY*ran*1./2);
		        }while(fY[i]<dH*0.1f||fY[i]>dH*0.52f);
		    // Length is max(1, 0.13*dis) cells plus 0 to 2; item 1 adds the full 2, so its floors
		    // are longest. dis 10 gives a 1.3-cell base.
		    if(!isItem[1])
		    	fL[i] = (float)(hW*Math.max(1,dis*0.13)+(hW*2*Math.random()));
		    else
			    fL[i] = (float)(hW*Math.max(1,dis*0.13)+(hW*2));
	}
	
	/**
	 * Text sizes scale with dH/800; the _t paints use alpha 130 for dimmed buttons and notes.
	 */
	private void setPaint(){
		paint = new Paint();
		p_line = new Paint();
		p_line.setColor(0xFF0000FF);
		p_line.setStyle(Paint.Style.FILL_AND_STROKE);
		p_line.setStrokeWidth(4);
		p_line.setTextSize(dH*25f/800);
		p_line2 = new Paint();
		p_line2.setColor(0xFF00FF00);
		p_line2.setStyle(Paint.Style.FILL_AND_STROKE); 		
		p_line2.setStrokeWidth(4);
		p_line3 = new Paint();
		p_line3.setColor(Color.parseColor("#ffffff"));
		p_line3.setTextSize(dH*35f/800);
		p_line3.setAntiAlias(true);
		p_line4 = new Paint();
		p_line4.setColor(Color.RED);
		p_line4.setTextSize(dH*25f/800);
		p_line4.setAntiAlias(true);	
		p_score = new Paint();
		p_score.setColor(Color.parseColor("#000000"));
		p_score.setTextSize(dH*80f/800);
		p_score.setAntiAlias(true);	
		p_hiscore = new Paint();
		p_hiscore.setColor(Color.parseColor("#000000"));
		p_hiscore.setTextSize(dH*25f/800);
		p_hiscore.setAntiAlias(true);			
		p_floor = new Paint();
		p_floor.setColor(Color.BLACK);   
		p_floor.setStyle(Paint.Style.FILL);
		p_time = new Paint();
		p_time.setColor(Color.parseColor("#000000"));
		p_time.setTextSize(dH*0.025f);
		p_time.setAntiAlias(true);	
		p_getScore = new Paint();
		p_getScore.setColor(Color.parseColor("#000000"));
		p_getScore.setTextSize(dH*0.03f);
		p_getScore.setAntiAlias(true);	
		p_over = new Paint();
		p_over.setColor(Color.parseColor("#ffffff"));
		p_over.setTextSize(dH*25f/800);
		p_over.setAntiAlias(true);		
		p_over_t = new Paint();
		p_over_t.setColor(Color.parseColor("#ffffff"));
		p_over_t.setTextSize(dH*25f/800);
		p_over_t.setAntiAlias(true);	
		p_over_t.setAlpha(130);
		p_floor_t = new Paint();
		p_floor_t.setColor(Color.BLACK);   
		p_floor_t.setStyle(Paint.Style.FILL);
		p_floor_t.setAlpha(130);
		p_line4_t = new Paint();
		p_line4_t.setColor(Color.RED);
		p_line4_t.setTextSize(dH*15f/800);
		p_line4_t.setAntiAlias(true);			
	}
	/**
	 * count is the number of ticks since the current press began, and it drives the jump profile;
	 * release resets it.
	 */
	private int count = 0;
	//■ゲームオーバー後のスコア通信をするスレッド■
		private Runnable runnable = new Runnable() { 
                 public void run() {
                     
                     //↓↓↓送信データの指定↓↓↓
                     String name = nameEdit.getText().toString();//文字列を変数に取り込む
                     String comment = commentEdit.getText().toString();//文字列を変数に取り込む
                     // The text holds the hiscore written in onTouchEvent.
                     int score = Integer.parseInt(scoreTextView.getText().toString());//配点を変数に取り込む
                     HttpClient httpclient = new DefaultHttpClient();
                     HttpPost httppost = new HttpPost("http://scores.example/sp/ranking_23_twilight.php");
                     // Four form fields are sent URL-encoded as UTF-8.
                     List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
                     nameValuePair.add(new BasicNameValuePair("submit_morika", "true"));
                     nameValuePair.add(new BasicNameValuePair("score",score + ""));
                     nameValuePair.add(new BasicNameValuePair("name", name + ""));
                     nameValuePair.add(new BasicNameValuePair("comment",comment + ""));
                     try {
                    	 httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
		                 HttpResponse response = httpclient.execute(httppost);
		                 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                 // The body is read in full before the status is checked.
		                 response.getEntity().writeTo(baos);
                         // On 200 the ranking page opens in a browser; other statuses show a toast
                         // through handler, because Toast needs the UI thread.
                         if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        	 Log.d("sendScore","success");
                        	 Uri uri = null;
                        	if(Locale.JAPAN.equals(Locale.getDefault())){
                        		uri = Uri.parse("http://scores.example/sp/ranking_23_twilight.php");	
                        	}else{
                        		uri = Uri.parse("http://scores.example/sp/ranking_23_twilight_en.php");	
                        	}	    		
                    		Intent i = new Intent(Intent.ACTION_VIEW,uri);
                    		getContext().startActivity(i);
                         }else{
                        	 Log.d("sendScore","fail");
                        	 //トーストはUIスレッドで表示する
                        	 handler.post(new Runnable(){
                        		 @Override
                        		 public void run() {
                        			 Toast.makeText(getContext(), "スコア送信に失敗しました。もう一度お試しください。", Toast.LENGTH_LONG).show();
                        		 }
                        	 });
                         }
                     } catch (UnsupportedEncodingException e) {
                         e.printStackTrace();
                     } catch (IOException e) {
                         // A network failure shows the same toast.
                         e.printStackTrace();
                         handler.post(new Runnable(){
                        	 @Override
                        	 public void run() {
                        		 Toast.makeText(getContext(), "スコア送信に失敗しました。もう一度お試しください。", Toast.LENGTH_LONG).show();
                        	 }
                         });
                     }
                     // Reached after success, a non-200 status, or either caught exception.
                     progressDialog.dismiss();//通信中ダイアログを閉じる
                 }
        };     
}
