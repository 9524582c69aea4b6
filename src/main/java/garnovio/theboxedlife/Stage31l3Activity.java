/*
 * Runs the screen for this stage: a back button, a free hint dialog, and a paid "+hint" flow that
 * spends 5 "boxedPoint" stored in the "TheBoxedLifeResults" preferences. Pressing the +hint button
 * walks a chain of dialogs. If "isOpenl3" is set, the bought hint is shown again. If
 * "isOpenHintPlus" is set, the point balance decides between the purchase dialog and the no-points
 * dialog. Otherwise the explanation dialog comes first. The no-points path leads to a reward
 * chooser that opens the Metaps offer screen. onResume starts Metaps reward tracking and writes
 * the current balance into the purchase dialog title, so the title is only filled once the
 * activity resumes.
 */
package garnovio.theboxedlife;

import android.annotation.SuppressLint;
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

public class Stage31l3Activity extends Activity {
	private LinearLayout myLayout;
	private Button backBtn;
	private static final String LOG = "Stage31l3";
	/**
	 * One preferences file and its single editor are shared by every dialog handler below, so
	 * reads see earlier commits.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Button hintBtn;
	private TextView titleText;
	/**
	 * The balance as read in the latest onResume; it is used only to build the purchase dialog
	 * title.
	 */
	private int pt;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage31l3);
		myLayout = (LinearLayout) findViewById(R.id.topLayout);

		// Stage31l3View opens the same file name, so flags written there and here land in one
		// store.
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();

		// The shared User instance is later passed to MetapsFactory.startReward in onResume.
		user = User.getInstance();
		user.setContext(this);

		// 戻るボタン
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Stage31Intent();
			}
		});

		// ヒント
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
					}
				});
		final TextView hintText = (TextView) hintDialog
				.findViewById(R.id.hintTextView);
		hintBtn = (Button) findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintText.setText(R.string.l3hint);
				hintDialog.show();
			}
		});
		
		//パワーアップのヒント
		final Dialog hintDialog2 = new Dialog(this,
				R.style.dialog_transparent_01);
		hintDialog2.setContentView(R.layout.dialog_hintplus);
		hintDialog2.findViewById(R.id.hint_ok).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintDialog2.dismiss();
					}
				});
		TextView hintText2 = (TextView) hintDialog2
				.findViewById(R.id.hintplus_textline);
		hintText2.setText(R.string.l3hintplus);
		
		//ポイント消費
		final Dialog hintPlusPointDialog = new Dialog(this, R.style.dialog_notitle);
		hintPlusPointDialog.setContentView(R.layout.dialog_hintplus_point);
		// Kept as a field because onResume, not onCreate, fills this title with the current
		// balance.
		titleText = (TextView) hintPlusPointDialog.findViewById(R.id.hintplus_title);
		hintPlusPointDialog.findViewById(R.id.hintplus_no).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintPlusPointDialog.dismiss();
					}
				});
		hintPlusPointDialog.findViewById(R.id.hintplus_ok).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The unlock flag and the deduction go into one commit, so a bought hint
						// stays unlocked and is never charged again; hint_button2 checks
						// "isOpenl3" first.
						editor.putBoolean("isOpenl3", true);
						int boxedPoint = pref.getInt("boxedPoint", 0);
						// For example, a balance of 12 becomes 7. This dialog is only opened after
						// a check that the balance is at least 5.
						boxedPoint = boxedPoint - 5; //ヒント１つ取った
						editor.putInt("boxedPoint", boxedPoint);
						editor.commit();
						hintPlusPointDialog.dismiss();
						hintDialog2.show();
					}
				});
		
		//パワーアップのリワード
		final Dialog rewardChooseDialog = new Dialog(this, R.style.dialog_notitle);
		rewardChooseDialog.setContentView(R.layout.dialog_reward_choose);
		rewardChooseDialog.findViewById(R.id.rewardChooseDismiss).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						rewardChooseDialog.dismiss();
					}
				});
		rewardChooseDialog.findViewById(R.id.rewardChooseOk).setOnClickListener(
				new Button.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// Opens the Metaps offer activity; this dialog closes whether or not that
						// launch succeeded.
						metapsReward();
						rewardChooseDialog.dismiss();
					}
				});
		
		//パワーアップのポイントなし
		final Dialog hintPlusPointNoneDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintPlusPointNoneDialog.setContentView(R.layout.dialog_hintplus_pointnone);
		hintPlusPointNoneDialog.findViewById(R.id.rewardDismiss).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintPlusPointNoneDialog.dismiss();
					}
				});
		hintPlusPointNoneDialog.findViewById(R.id.rewardBtn).setOnClickListener(
				new Button.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						rewardChooseDialog.show();
						hintPlusPointNoneDialog.dismiss();
					}
				});
		
		// パワーアップの説明
		final Dialog hintPlusExplainDialog = new Dialog(this);
		hintPlusExplainDialog.setContentView(R.layout.dialog_hintplus_explain);
		// The comparison is exact, so only a default locale of ja_JP gets the Japanese title;
		// every other locale, including other Japanese ones, gets English.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			hintPlusExplainDialog.setTitle("＋ヒントとは");
		} else {
			hintPlusExplainDialog.setTitle("What is +Hint?");
		}
		final CheckBox checkBox = (CheckBox) hintPlusExplainDialog.findViewById(R.id.checkBox);
		checkBox.setChecked(false);
		hintPlusExplainDialog.findViewById(R.id.hintExplainOk).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A ticked box stops the explanation from showing again, because
						// hint_button2 then goes straight to the balance check.
						if (checkBox.isChecked()){
							editor.putBoolean("isOpenHintPlus", true);
							editor.commit();
						}
						hintPlusExplainDialog.dismiss();
						// The same 5-point threshold is used as in hint_button2, so both routes
						// open the same purchase or no-points dialog.
						if (pref.getInt("boxedPoint", 0) < 5){
							hintPlusPointNoneDialog.show();
						} else {
							hintPlusPointDialog.show();
						}
					}
				});
		
		//パワーアップのヒントボタン
		Button hintBtn2 = (Button) findViewById(R.id.hint_button2);
		hintBtn2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: a bought hint is shown free before any point check, and the
				// explanation is shown only when neither flag is set.
				if (pref.getBoolean("isOpenl3", false)){
					hintDialog2.show();
				} else if (pref.getBoolean("isOpenHintPlus", false)){
					if (pref.getInt("boxedPoint", 0) < 5){
						hintPlusPointNoneDialog.show();
					} else {
						hintPlusPointDialog.show();
					}
				} else {
						hintPlusExplainDialog.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// スタートのトラッキング
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The stage tag "STAGE31", the device ID and a 30000 ms value (30 * 1000L) are passed
			// to the SDK. Any exception from this call or from confirmOfferResultAll is logged and
			// shown to the user as a centered long toast.
			MetapsFactory.startReward(this, user,
					telephonyManager.getDeviceId(), "STAGE31", true, 30 * 1000L);
			MetapsFactory.confirmOfferResultAll();
		} catch (Exception e) {
			Log.e("WatchDog", String.valueOf(e.getMessage()));
			Toast toast = Toast.makeText(this, e.getMessage(),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		Log.v(LOG, "boxedPoint = " + pref.getInt("boxedPoint", 0));
		pt = pref.getInt("boxedPoint", 0);
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			// The title shows the balance before and after a purchase, for example "12 → 7". It is
			// rebuilt on every resume, so it reflects points earned through the reward screen.
			titleText.setText("窮屈さ："+ pt + " → " + (pt - 5) );
		} else {
			titleText.setText("Boxed Point: "+ pt + " to " + (pt - 5));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 戻るボタンの動作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// 戻るキーを押したときの処理
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key only closes this activity and returns false, unlike the
			// on-screen back button, which starts Stage31Activity first.
			finish();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	// Backボタンによる戻り
	public void backIntent() {
		// Starts the title activity and closes this one.
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}

	// ステージ選択に戻る
	public void Stage31Intent() {
		// Starts the stage 31 screen and then finishes this one, so this screen does not stay on
		// the back stack.
		Intent intent = new Intent(Stage31l3Activity.this,
				Stage31Activity.class);
		startActivity(intent);
		finish();
	}
	
	// この画面を閉じる
	public void NextIntent(View v) {
		finish();
	}
	
	@SuppressLint("NewApi")
	public void metapsReward() {
		try {
			// Any failure to build or start the Metaps intent is only logged; the user gets no
			// message.
			Intent intent = MetapsFactory.getIntent(this);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MainActivity", "metaps Reward failed.. at StartReward");
		}
	}
}
