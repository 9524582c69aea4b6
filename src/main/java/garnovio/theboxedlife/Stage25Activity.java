/*
 * Runs a four-page password stage. A ViewFlipper holds the pages, and each page's submit button
 * compares its text field with a fixed constant: a match advances one page, a miss clears the
 * field and shows a toast. A match on the last page sets isGoal and opens a clear dialog whose
 * buttons lead to the main screen or Stage26Activity. onPause then writes result25 to the shared
 * results store. Ads load at creation, and onDestroy releases the sound pool and calls
 * AdstirTerminate.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ad_stir.AdstirTerminate;
import com.ad_stir.AdstirView;

import java.util.Locale;

import jp.co.cyberagent.AMoAdView;

//パスワード解析
public class Stage25Activity extends Activity {

	/**
	 * 25ステージ用Activity
	 */
	
	private SharedPreferences pref;  //保存データ
	private SharedPreferences.Editor editor;
	private Dialog goalDialog;  //クリア時表示ダイアログ
	/**
	 * Set only by a correct submit on the last page, and cleared again by onPause once result25
	 * has been committed.
	 */
	private boolean isGoal; //クリアフラグ
	
	/**
	 * Expected input for each page in flip order, index 0 to 3; String.equals makes the comparison
	 * exact and case-sensitive.
	 */
	private static final String PASSWORD0 = "password";  //pass1
	private static final String PASSWORD1 = "asdfgh";	//pass2
	private static final String PASSWORD2 = "happylifecafe";	//pass3
	private static final String PASSWORD3 = "";	//pass4
	 
	
	private SoundPool soundPool; //SE処理
	private int flipSE;  //SE
	private Vibrator vibrator; //バイブ
	private ViewFlipper flip; //画面遷移
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	/**
	 * Page count; sizes the per-page view arrays, one slot per password page.
	 */
	private final int FLIPNUM = 4;
	private EditText[] editText = new EditText[FLIPNUM]; //パスワード入力エリア
	private Button[] submitBtn = new Button[FLIPNUM]; //パスワードを送信するボタン
	private Button[] hintBtn = new Button[FLIPNUM]; //ヒント
	private TextView[] hintText = new TextView[FLIPNUM]; //ヒント用テキスト
	private Toast notPassToast; //パスワード違うときのToast
	
	/////AdStir/////
	private AdstirView adstirView;
	private LinearLayout layout = null;
	/////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.stage25);

		pref = getSharedPreferences("TheBoxedLifeResults" ,Activity.MODE_PRIVATE);
		editor = pref.edit();

		//////////AdStirver//////////
		layout = (LinearLayout) findViewById(R.id.AdLayout25AdStir);
		adstirView = new AdstirView(this,"YOUR_ADSTIR_MEDIA_ID",1);
		layout.addView(adstirView,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		/////////////////////////////

		soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC, 0);
		flipSE = soundPool.load(this, R.raw.stagex2_gameover_1, 1);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		AMoAdView adview = (AMoAdView)findViewById(R.id.amoAdView);
		adview.setSid("YOUR_AMOAD_SID");
		adview.requestFreshAd();
		
		//ロケールによりToast変更
		if(Locale.JAPAN.equals(Locale.getDefault())) {
			notPassToast = Toast.makeText(this, "パスワードが違います", Toast.LENGTH_SHORT);
		} else {
			notPassToast = Toast.makeText(this, "Not a valid password", Toast.LENGTH_SHORT);
		}

		editText[0] = (EditText) findViewById(R.id.stage25edit0);
		submitBtn[0] = (Button) findViewById(R.id.stage25submit0);
		hintBtn[0] = (Button) findViewById(R.id.stage25hint0);
		hintText[0] = (TextView) findViewById(R.id.stage25hint0t);

		editText[1] = (EditText) findViewById(R.id.stage25edit1);
		submitBtn[1] = (Button) findViewById(R.id.stage25submit1);
		hintBtn[1] = (Button) findViewById(R.id.stage25hint1);
		hintText[1] = (TextView) findViewById(R.id.stage25hint1t);
		
		// Page 2 gets no hint button or hint text, so hintBtn[2] and hintText[2] stay null and no
		// code below touches them.
		editText[2] = (EditText) findViewById(R.id.stage25edit2);
		submitBtn[2] = (Button) findViewById(R.id.stage25submit2);

		editText[3] = (EditText) findViewById(R.id.stage25edit3);
		submitBtn[3] = (Button) findViewById(R.id.stage25submit3);
		hintBtn[3] = (Button) findViewById(R.id.stage25hint3);
		hintText[3] = (TextView) findViewById(R.id.stage25hint3t);
	
		// flip is assigned further down in onCreate, which completes before any of these clicks
		// can run.
		submitBtn[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On a match the flipper moves one page forward with the sound and a 400 ms
				// vibration; on a miss the field is emptied so the next try starts blank. Pages 1
				// and 2 repeat this pattern.
				String input = editText[0].getText().toString();
				if(PASSWORD0.equals(input)){ //パスワードがあってたら
					flip.showNext();
					soundPool.play(flipSE, 1.0f, 1.0f, 0, 0, 1.0f);
					vibrator.vibrate(400);
					
				} else { //あっていなかったら
					editText[0].setText("");
					notPassToast.show();
				}
			}
		});
		
		// Hints are only ever made visible, never hidden again while the activity lives.
		hintBtn[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				hintText[0].setVisibility(View.VISIBLE);
			}
		});
		
		submitBtn[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String input = editText[1].getText().toString();
				if(PASSWORD1.equals(input)){ //パスワードが合っていたら
					flip.showNext();
					soundPool.play(flipSE, 1.0f, 1.0f, 0, 0, 1.0f);
					vibrator.vibrate(400);
				} else { //あっていなかったら
					editText[1].setText("");
					notPassToast.show();
				}
			}
		});
		
		hintBtn[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				hintText[1].setVisibility(View.VISIBLE);
			}
		});
		
		submitBtn[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String input = editText[2].getText().toString();
				if(PASSWORD2.equals(input)){ //パスワードが合っていたら
					flip.showNext();
					soundPool.play(flipSE, 1.0f, 1.0f, 0, 0, 1.0f);
					vibrator.vibrate(400);
				} else { //あっていなかったら
					editText[2].setText("");
					notPassToast.show();
				}
			}
		});
		
		submitBtn[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String input = editText[3].getText().toString();
				// Besides advancing, the last page sets isGoal and opens the clear dialog; the
				// result itself is only saved later in onPause.
				if(PASSWORD3.equals(input)){ //パスワードが合っていたら
					flip.showNext();
					soundPool.play(flipSE, 1.0f, 1.0f, 0, 0, 1.0f);
					vibrator.vibrate(400);
					isGoal = true;
					goalDialog.show();
				} else { //あっていなかったら
					editText[3].setText("");
					notPassToast.show();
				}
			}
		});
		
		hintBtn[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				hintText[3].setVisibility(View.VISIBLE);
			}
		});

		//画面遷移
		flip = (ViewFlipper)findViewById(R.id.stage25flip);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		flip.setInAnimation(leftOutAnimation);
		flip.setOutAnimation(rightInAnimation);

		//クリアしたときのダイアログ
		goalDialog = new Dialog(Stage25Activity.this,R.style.dialog_notitle);
		// Clearing FLAG_DIM_BEHIND keeps the page behind the dialog undimmed.
		goalDialog.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goalDialog.setContentView(R.layout.dialog_goal_n);
		
		goalDialog.findViewById(R.id.go_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v){
						// ステージ選択画面へ
						goalDialog.dismiss();
						// backIntent and stage26Intent both finish this activity, and the pause
						// that follows is what saves result25.
						backIntent();
					}

				});

		goalDialog.findViewById(R.id.next_stage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v){
						// 自身を終了して次のステージへ
						goalDialog.dismiss();
						stage26Intent();
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Commits once per clear and resets the flag so later pauses don't write again; leaving
		// the activity after a clear records it.
		if(isGoal){
			editor.putBoolean("result25", true);
			editor.commit();
			isGoal = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound loaded in onCreate and calls AdstirTerminate for the ad view added
		// there.
		soundPool.release();
		
		AdstirTerminate.init(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the activity directly instead of going through super.onKeyDown; every
		// other key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens TheBoxedLifeActivity and finishes this stage, so it leaves the back stack.
	 */
	public void backIntent(){
		Intent intent = new Intent(this,TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}

	public void stage26Intent(){
		// Same pattern as backIntent, but moves on to Stage26Activity.
		Intent intent = new Intent(this,Stage26Activity.class);
		startActivity(intent);
		finish();
	}
}
