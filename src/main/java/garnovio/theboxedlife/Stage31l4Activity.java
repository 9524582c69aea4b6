/*
 * A nine-page story screen for one stage, with a paid "+hint" and two endings. The Next and Prev
 * handlers move the page index and call setText. Going past the last page writes a flag to the
 * shared "TheBoxedLifeResults" preferences and shows one goal dialog. Going back before the first
 * page arms goalFlg, so the next Prev either triggers the other ending at random or returns to
 * page 0. The +hint button reads stored flags and the point balance from the same preferences to
 * choose which dialog to show. onResume marks the stage as opened, starts the metaps reward SDK
 * and refreshes the point-cost label.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import net.metaps.sdk.MetapsFactory;

public class Stage31l4Activity extends Activity {
	private static final String LOG = "Stage31l4";//ログ用タグ
	/**
	 * Page index: 0 to 8 select the texts, -1 is the hidden page before the first one, and 9 ends
	 * the stage.
	 */
	public int page=0;
	/**
	 * True only while the hidden page -1 is showing; the next Prev then branches through
	 * decideUraGoal, and nextPage clears it.
	 */
	public boolean goalFlg;//BADENDを知らせるフラグ
	public TextView text;
	public TextView pageText;
	private LinearLayout myLayout;
	private Activity me;
	/**
	 * Both goal dialogs use the same layout and differ only in the screen their button opens (l6
	 * here, l5 for goalDialog2).
	 */
	private Dialog goalDialog;//ACTUALゴールダイアログ
	private Dialog goalDialog2;//NOTATOMゴールダイアログ
	private TextView titleText;
	/**
	 * Snapshot of the balance taken in onResume, used only to build the cost label.
	 */
	private int pt;
	private Button hintBtn;
	private SharedPreferences pref;
	/**
	 * One editor is reused for every write, and each write is followed by commit() so the value
	 * reaches storage at once.
	 */
	private SharedPreferences.Editor editor;
	private User user;
	private Button backBtn;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.stage31l4);//レイアウトXMLの呼び出し
		page=0;

		text = (TextView)findViewById(R.id.stage31l4text);
		pageText = (TextView)findViewById(R.id.pageText);

		myLayout = (LinearLayout)findViewById(R.id.topLayout);
		goalFlg = false;

		me = this;

		//顧客データ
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

		//ヒントボタン
		final Dialog hintDialog = new Dialog(Stage31l4Activity.this,R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);

		View hintDismiss = hintDialog.findViewById(R.id.hint_dismiss);
		hintDismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});

		// The text is set again on each click rather than once, so the shared hint layout always
		// shows this stage's hint.
		final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);//ヒントのテキストを使いまわす

		hintBtn = (Button)findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintText.setText(R.string.l4hint);
				hintDialog.show();
			}
		});

		//+ヒントボタン
		final Dialog hintDialog2 = new Dialog(Stage31l4Activity.this,R.style.dialog_transparent_01);
		hintDialog2.setContentView(R.layout.dialog_hintplus);

		View hint_ok = hintDialog2.findViewById(R.id.hint_ok);
		hint_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog2.dismiss();
			}
		});

		TextView hintText2 = (TextView)hintDialog2.findViewById(R.id.hintplus_textline);
		// The +hint dialog only ever shows this stage's extra hint, so its text is set once here.
		hintText2.setText(R.string.l4hintplus);
		//ここまで

		//+ヒント利用時のpoint減少ダイアログ
		final Dialog hintPlusPointDialog = new Dialog(Stage31l4Activity.this,R.style.dialog_notitle);
		hintPlusPointDialog.setContentView(R.layout.dialog_hintplus_point);

		// Kept as a field so onResume can rewrite the title with the current balance each time the
		// screen returns.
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
				// The unlock flag and the deduction are committed together; once isOpenl4 is true,
				// hint_button2 opens hintDialog2 directly and charges nothing. Example: a balance
				// of 12 becomes 7.
				editor.putBoolean("isOpenl4", true);//このステージを購入したことで開く

				// Reads the stored balance rather than pt, which is only refreshed in onResume.
				int boxedPoint = pref.getInt("boxedPoint", 0);
				boxedPoint = boxedPoint - 5;
				editor.putInt("boxedPoint",boxedPoint);
				editor.commit();

				hintPlusPointDialog.dismiss();
				hintDialog2.show();
			}
		});

		//報酬選択ダイアログ
		final Dialog rewardChooseDialog =  new Dialog(Stage31l4Activity.this, R.style.dialog_notitle);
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
		final Dialog hintPlusPointNoneDialog = new Dialog(Stage31l4Activity.this,R.style.dialog_transparent_01);
		hintPlusPointNoneDialog.setContentView(R.layout.dialog_hintplus_pointnone);

		hintPlusPointNoneDialog.findViewById(R.id.rewardDismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintPlusPointNoneDialog.dismiss();//ダイアログを消す
			}
		});

		// Route out of the not-enough-points dialog into the reward choice, which leads to
		// metapsReward.
		hintPlusPointNoneDialog.findViewById(R.id.rewardBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rewardChooseDialog.show();

				hintPlusPointNoneDialog.dismiss();//ダイアログを消す
			}
		});
		//ここまで

		//+ヒント説明ダイアログ
		final Dialog hintPlusExplainDialog = new Dialog(Stage31l4Activity.this);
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
		hintExplainOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving isOpenHintPlus makes hint_button2 skip this explanation on later presses.
				if (checkBox.isChecked()){
					//次回から見ないチェックがOnであるとき
					editor.putBoolean("isOpenHintPlus", true);//＋ヒントのページを開く
					editor.commit();
				}

				hintPlusExplainDialog.dismiss();

				// Same 5-point threshold as hint_button2, so the explanation hands off to the same
				// two dialogs.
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

				// Checked in this order: an already bought stage hint, then a dismissed
				// explanation with the balance test, and otherwise the explanation first.
				if(pref.getBoolean("isOpenl4", false))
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

		goalDialog = new Dialog(Stage31l4Activity.this,R.style.dialog_notitle);
		goalDialog.setContentView(R.layout.dialog_stage31goal);

		goalDialog.findViewById(R.id.stage31goal_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the Stage31l6Activity screen; the dialog is reached from goal().
				Intent intent = new Intent(me, Stage31l6Activity.class);//クリア時
				startActivity(intent);
			}
		});

		goalDialog2 = new Dialog(Stage31l4Activity.this,R.style.dialog_notitle);
		goalDialog2.setContentView(R.layout.dialog_stage31goal);

		goalDialog2.findViewById(R.id.stage31goal_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens Stage31l5Activity; this dialog is reached from uraGoal().
				Intent intent = new Intent(me, Stage31l5Activity.class);//クリア時
				startActivity(intent);
			}
		});



	}//onCreate


	//ゴール判定関数２
	public void uraGoal(){//BADEND
		// The flag is committed before the dialog appears, so it is kept even if the dialog button
		// is never pressed.
		editor.putBoolean("open31l5", true);//燃やした！
		editor.commit();
		goalDialog2.show();//END Dialog 表示
	}
	//エンド判定関数
	public void goal(){//ACTUAL
		// Committed before the dialog shows, the same as in uraGoal.
		editor.putBoolean("open31l6", true);//TheBoxedLife GOOD END！
		editor.commit();
		goalDialog.show();//END Dialog 表示
	}

	//ランダムで分岐
	public void decideUraGoal(){
		// Math.random returns a value in [0,1), so below 0.1666 happens on about one press in six.
		// Otherwise the page goes back to 0 with goalFlg cleared, and another two Prev presses are
		// needed for the next draw.
		float random = (float)Math.random();

		if(random < 0.1666){
			uraGoal();
		}else{
			page=0;
			goalFlg=false;
			setText(page);
		}

	}

	public void nextPage(View v){
		page++;
		// Leaving the hidden page -1 with Next lands on page 0 and ends the alternative branch.
		goalFlg=false;

		// Clamping keeps page at 9 after the goal. Example: a second Next takes page to 10, it is
		// clamped to 9, and goal() runs again.
		if(page>9){
			page=9;//9ページまでいったらクリア爆誕

		}
		if(page==9){//9で判定
			goal();//GOAL

		}else{
			setText(page);
		}


	}

	public void prevPage(View v){

		if(goalFlg){
			decideUraGoal();//分岐
		}else{
			page--;
			// Page -1 has no case in setText, so its text and the "0/9" label are set here
			// directly.
			if(page==-1){//最初のページよりさらに戻ったとき
				goalFlg=true;//1ページ戻ってごらん的な
				text.setText(R.string.l4t00);
				pageText.setText("0/9");
			}else{
				setText(page);
			}

		}


	}

	/**
	 * Page n shows string l4t<n> with the label "(n+1)/9", e.g. page 3 shows "4/9"; any value
	 * outside 0 to 8 leaves both views unchanged.
	 */
	public void setText(int page){
		switch(page){//0ページ目のPrevを作ってそこで判断する
		case 0:
			text.setText(R.string.l4t0);
			pageText.setText("1/9");
			break;
		case 1:
			text.setText(R.string.l4t1);
			pageText.setText("2/9");
			break;
		case 2:
			text.setText(R.string.l4t2);
			pageText.setText("3/9");
			break;
		case 3:
			text.setText(R.string.l4t3);
			pageText.setText("4/9");
			break;
		case 4:
			text.setText(R.string.l4t4);
			pageText.setText("5/9");
			break;
		case 5:
			text.setText(R.string.l4t5);
			pageText.setText("6/9");
			break;
		case 6:
			text.setText(R.string.l4t6);
			pageText.setText("7/9");
			break;
		case 7:
			text.setText(R.string.l4t7);
			pageText.setText("8/9");
			break;
		case 8:
			text.setText(R.string.l4t8);
			pageText.setText("9/9");
			break;
		}
	}




	@Override
	protected void onResume(){
		super.onResume();

		// Set on every resume, not only the first visit.
		editor.putBoolean("open31l4", true);//ACTUALを開いた！
		editor.commit();
		//広告処理
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		// An exception from the SDK calls or from getDeviceId is logged and shown as a centered
		// toast, and the screen carries on.
		try{

			MetapsFactory.startReward(Stage31l4Activity.this, user, telephonyManager.getDeviceId(),"STAGE31",true,30000L);
			MetapsFactory.confirmOfferResultAll();

		} catch (Exception e){
			Log.e("WatchDog", String.valueOf(e.getMessage()));
			Toast toast = Toast.makeText(Stage31l4Activity.this, e.getMessage(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		Log.v("Stage31l4","boxedPoint = "+pref.getInt("boxedPoint",0));
		pt = pref.getInt("boxedPoint",0);

		if(Locale.JAPAN.equals(Locale.getDefault())){
			// Shows the balance now and after the 5-point cost, e.g. 12 → 7.
			titleText.setText("窮屈さ：" + pt + " → " + (pt-5));//ポイントさらす
		}else{
			titleText.setText("Boxed Point: " + pt + " to " + (pt-5));//ポイントさらす

		}


	}

	@Override
	protected void onPause(){
		super.onPause();

	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

	}

	//ハードウェアボタン（戻るキー）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware back key only finishes this screen, while the on-screen back button also
		// starts Stage31Activity.
		case KeyEvent.KEYCODE_BACK:
			finish();

			return false;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	//TopActivity行き
	public void backIntent() {


		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);

		// Finished so this screen does not stay under the top screen in the back stack.
		finish();//Activityを破棄
	}

	//Stage31行き
	public void Stage31Intent() {
		Intent intent = new Intent(this, Stage31Activity.class);
		startActivity(intent);
		// Used by the on-screen back button; finish() removes this screen from the back stack.
		finish();//Activityを破棄

	}


	/**
	 * Takes a View so it can be bound as a layout click handler; it closes the screen without
	 * starting another one.
	 */
	public void NextIntent(View v){//goalBtn

		finish();//Activityを破棄

	}

	//metaps広告
	public void metapsReward()
	{
		// A failure to get or start the SDK intent is only logged; the user sees nothing.
		try {
			Intent i = MetapsFactory.getIntent(Stage31l4Activity.this);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MainActivity", "metaps Reward failed.. at StartReward");
		}
	}

}
