/*
 * Shows one stage page with a full-screen background image, where a tap in the middle band of the
 * screen moves on to Stage31l7Activity. It has the same +hint purchase flow as the l4 screen, with
 * its own unlock key isOpenl5 and the shared isOpenHintPlus and boxedPoint values in
 * "TheBoxedLifeResults". onResume decodes and sets the background, marks this stage as opened,
 * starts the metaps reward SDK and refreshes the cost label. onStop recycles that bitmap, which is
 * why each resume decodes a new one. A continue dialog reuses the hint layout with its own texts
 * and opens through a layout-bound handler.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import net.metaps.sdk.MetapsFactory;

public class Stage31l5Activity extends Activity {
	private static final String LOG = "Stage31l5";//ログ用タグ
	private LinearLayout myLayout;
	/**
	 * Screen size in pixels, read once in onCreate; onTouchEvent uses dH for the tap band.
	 */
	private float dW, dH;										//画面解像度
	Display disp;
	WindowManager wm;
	private int pt;
	private TextView titleText;
	/**
	 * Created in onCreate and shown by OpenContinue.
	 */
	public Dialog continueDialog;
	private Button hintBtn;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private User user;
	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );	// タイトルバーを取り除く
		setContentView(R.layout.stage31l5);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();

		// Taken from the default display, so these are whole-screen sizes, not the layout's size.
		dW = disp.getWidth();
		dH = disp.getHeight();

		myLayout = (LinearLayout) findViewById(R.id.topLayout);

		//顧客データ　アクセス用
		pref = getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();
		user = User.getInstance();
		user.setContext(this);

		//Backボタンを押したときの処理
		backBtn = (Button)findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Stage31Intent();
			}
		});

		//ヒントボタンダイアログ
		final Dialog hintDialog = new Dialog(Stage31l5Activity.this,R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);

		View hintDismiss = hintDialog.findViewById(R.id.hint_dismiss);
		hintDismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});

		//ヒントテキストを使いまわす
		final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);

		hintBtn = (Button)findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintText.setText(R.string.l5hint);
				hintDialog.show();
			}
		});

		//+ヒントボタン
		final Dialog hintDialog2 = new Dialog(Stage31l5Activity.this,R.style.dialog_transparent_01);
		hintDialog2.setContentView(R.layout.dialog_hintplus);

		View hint_ok = hintDialog2.findViewById(R.id.hint_ok);
		hint_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog2.dismiss();
			}
		});

		TextView hintText2 = (TextView)hintDialog2.findViewById(R.id.hintplus_textline);
		hintText2.setText(R.string.l5hintplus);
		//ここまで

		//+ヒント利用時のpoint減少ダイアログ
		final Dialog hintPlusPointDialog = new Dialog(Stage31l5Activity.this,R.style.dialog_notitle);
		hintPlusPointDialog.setContentView(R.layout.dialog_hintplus_point);

		// Kept as a field so onResume can rewrite it with the current balance.
		titleText = (TextView) hintPlusPointDialog.findViewById(R.id.hintplus_title);

		View hintplus_no = hintPlusPointDialog.findViewById(R.id.hintplus_no);
		hintplus_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				hintPlusPointDialog.dismiss();

			}
		});

		View hintplus_ok = hintPlusPointDialog.findViewById(R.id.hintplus_ok);
		hintplus_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlocks this stage's +hint and takes 5 points in one commit. Example: a balance
				// of 9 becomes 4, and later presses open hintDialog2 at no charge.
				editor.putBoolean("isOpenl5", true);//このステージを開けた

				// Reads the stored balance rather than pt, which only changes in onResume.
				int boxedPoint = pref.getInt("boxedPoint", 0);
				boxedPoint = boxedPoint - 5;
				editor.putInt("boxedPoint",boxedPoint);
				editor.commit();

				hintPlusPointDialog.dismiss();
				hintDialog2.show();
			}
		});

		//報酬選択ダイアログ
		final Dialog rewardChooseDialog =  new Dialog(Stage31l5Activity.this, R.style.dialog_notitle);
		rewardChooseDialog.setContentView(R.layout.dialog_reward_choose);

		rewardChooseDialog.findViewById(R.id.rewardChooseDismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rewardChooseDialog.dismiss();//ダイアログを消す
			}
		});

		rewardChooseDialog.findViewById(R.id.rewardChooseOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				metapsReward();//報酬取得処理へ
				rewardChooseDialog.dismiss();//ダイアログを消す
			}
		});

		//報酬の取得
		final Dialog hintPlusPointNoneDialog = new Dialog(Stage31l5Activity.this,R.style.dialog_transparent_01);
		hintPlusPointNoneDialog.setContentView(R.layout.dialog_hintplus_pointnone);

		hintPlusPointNoneDialog.findViewById(R.id.rewardDismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintPlusPointNoneDialog.dismiss();//ダイアログを消す
			}
		});

		hintPlusPointNoneDialog.findViewById(R.id.rewardBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rewardChooseDialog.show();

				hintPlusPointNoneDialog.dismiss();//ダイアログを消す
			}
		});
		//ここまで

		//+ヒント説明ダイアログ
		final Dialog hintPlusExplainDialog = new Dialog(Stage31l5Activity.this);
		hintPlusExplainDialog.setContentView(R.layout.dialog_hintplus_explain);

		//windowタイトル
		if(Locale.JAPAN.equals(Locale.getDefault())) {
			hintPlusExplainDialog.setTitle("＋ヒントとは");
		}else{
			hintPlusExplainDialog.setTitle("What is +Hint?");
		}

		//チェックボックス
		final CheckBox checkBox = (CheckBox)hintPlusExplainDialog.findViewById(R.id.checkBox);
		checkBox.setChecked(false);

		//okボタン
		View hintExplainOk = hintPlusExplainDialog.findViewById(R.id.hintExplainOk);
		// Ticking the checkbox stores isOpenHintPlus, which is shared with the l4 screen, so the
		// explanation is skipped there too.
		hintExplainOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkBox.isChecked()){
					//次回から見ないチェックがOnであるとき
					editor.putBoolean("isOpenHintPlus", true);//＋ヒントのページを開く
					editor.commit();
				}

				hintPlusExplainDialog.dismiss();

				int boxedPoint = pref.getInt("boxedPoint", 0);
				if(boxedPoint < 5){
					//Boxedポイントが5未満
					hintPlusPointNoneDialog.show();

				}else{
					//boxedポイントが十分な時
					hintPlusPointDialog.show();

				}
			}
		});
		//ここまで

		Button hint_button2 = (Button)findViewById(R.id.hint_button2);
		hint_button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checked in this order: already bought, then explanation dismissed with the
				// balance test, and otherwise the explanation.
				if(pref.getBoolean("isOpenl5", false))
				{
					//このステージを開いているとき
					hintDialog2.show();
				}else{
					if(pref.getBoolean("isOpenHintPlus", false)){
						//＋ヒントのページを開いているとき
						int boxedPoint = pref.getInt("boxedPoint", 0);

						if (boxedPoint < 5) {
							//Boxedポイントが5未満
							hintPlusPointNoneDialog.show();

						} else {
							//boxedポイントが十分な時
							hintPlusPointDialog.show();

						}

					}else {
						//＋ヒントのページを初めて開くとき
						hintPlusExplainDialog.show();
					}
				}

			}
		});

		continueDialog = new Dialog(Stage31l5Activity.this,R.style.dialog_notitle);

		//背景を暗くしない
		continueDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		//ここからダイアログの中身をセット
		continueDialog.setContentView(R.layout.dialog_hint);
		TextView continueTextTitle = (TextView)continueDialog.findViewById(R.id.textView1);
		TextView continueText = (TextView)continueDialog.findViewById(R.id.hintTextView);
		continueTextTitle.setText(R.string.stage31continue);
		continueText.setText(R.string.stage31continueText);
		//ダイアログのボタンセットここから

		continueDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				continueDialog.dismiss();
			}
		});

	}//onCreate


	protected void onResume() {
		super.onResume();
		// The same key that uraGoal on the l4 screen sets before showing its ending dialog.
		editor.putBoolean("open31l5", true);//このステージを開いた！
		editor.commit();

		//背景画像をセットする
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.stage31l5bg);
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);//myLayoutにbmp_bgをセットする

		//広告処理
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		try{

			// Errors from the SDK or getDeviceId become a log entry and a centered toast instead
			// of ending the screen.
			MetapsFactory.startReward(Stage31l5Activity.this, user, telephonyManager.getDeviceId(),"STAGE31",true,30000L);
			MetapsFactory.confirmOfferResultAll();

		} catch (Exception e){
			Log.e("WatchDog",String.valueOf(e.getMessage()));
			Toast toast = Toast.makeText(Stage31l5Activity.this, e.getMessage(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		Log.v(LOG,"boxedPoint = "+pref.getInt("boxedPoint",0));
		pt = pref.getInt("boxedPoint",0);

		if(Locale.JAPAN.equals(Locale.getDefault())){
			// Shows the current balance and the balance after the 5-point cost, e.g. 9 → 4.
			titleText.setText("窮屈さ：" + pt + " → " + (pt-5));//ポイントさらす
		}else{
			titleText.setText("Boxed Point: " + pt + " to " + (pt-5));//ポイントさらす

		}


	}

	protected void onPause() {
		super.onPause();

	}

	//このActivityが表示されなくなるとき
	@Override
	protected void onStop() {
		super.onStop();

		//画像のメモリ開放
		Drawable toRecycle = myLayout.getBackground();//drawableを呼び出す
		// Recycling frees the bitmap set in onResume; the next onResume sets a new one, so the
		// recycled bitmap is never drawn again.
		if(toRecycle != null) {
			((BitmapDrawable)toRecycle).getBitmap().recycle();
			Log.d(LOG,"recycle done");
		}

	}

	//このActivityがメモリから解放されるとき
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//Android端末の戻るキーが押されたとき
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware back key only finishes, unlike the on-screen back button, which also starts
		// Stage31Activity.
		case KeyEvent.KEYCODE_BACK:
			finish();

			return false;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	//タッチしたとき
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Only the release counts as a tap, so one touch moves on at most once.
		case MotionEvent.ACTION_UP: // 指を離したとき
			float y = event.getY();
			Log.v(LOG,"y = "+y);
			Log.v(LOG,"dH = "+dH);

			// Only taps between 20% and 80% of the screen height advance. Example: with dH 1280, y
			// must lie strictly between 256 and 1024.
			if(y > dH * 0.2f && y < dH * 0.8f)NextIntent();
			break;

		}
		// Touches reach this method only when no view under the finger has consumed them.
		return super.onTouchEvent(event);
	}

	//TopActivity行き
	public void backIntent() {

		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);

		// Finished so this screen is not left under the top screen in the back stack.
		finish();//Activityを破棄
	}

	//Stage31行き
	public void Stage31Intent() {
		Intent intent = new Intent(this, Stage31Activity.class);
		startActivity(intent);
		// Used by the on-screen back button; finish() drops this screen from the back stack.
		finish();//Activityを破棄

	}

	//次のActivityへ
	public void NextIntent() {//タップ時

		// Reached from a tap in the middle band; finish() removes this screen so back does not
		// return to it.
		Intent intent = new Intent(this, Stage31l7Activity.class);
		startActivity(intent);

		finish();//Activityを破棄
	}

	/**
	 * The View overload can be bound from the layout, and it only closes the screen.
	 */
	public void NextIntent(View v){//goalBtn

		finish();//Activityを破棄

	}

	//Continueダイアログを開く
	public void OpenContinue(View v){
		// Takes a View so the layout can bind it as a click handler.
		continueDialog.show();
	}

	//metaps広告
	public void metapsReward()
	{
		// A failure to get or start the SDK intent is only logged, with no message to the user.
		try {
			Intent i = MetapsFactory.getIntent(Stage31l5Activity.this);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MainActivity", "metaps Reward failed.. at StartReward");
		}
	}


}//class
