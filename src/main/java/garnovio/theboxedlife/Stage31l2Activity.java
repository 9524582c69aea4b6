/*
 * Runs the screen for this stage's second part: a back button, a free hint, and a paid "+Hint"
 * flow that costs 5 "boxedPoint". All state lives in the "TheBoxedLifeResults" preferences.
 * onCreate builds every dialog once and wires their buttons to each other, so a tap on the second
 * hint button walks a chain: explanation, then a cost or no-points dialog, then the hint itself.
 * The no-points path opens the Metaps reward screen through metapsReward. onResume starts the
 * Metaps reward session and refreshes the cost dialog title from the current point balance.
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

public class Stage31l2Activity extends Activity {

	private static final String LOG = "Stage31l2";
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private LinearLayout myLayout;
	private Button backBtn,hintBtn;
	private TextView titleText;
	/**
	 * Point balance read in onResume, used only to build the cost dialog title.
	 */
	private int pt;

	// Metapsデータ
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage31l2);

		myLayout = (LinearLayout) findViewById(R.id.topLayout);
		// Same preference file the stage view writes to, so point and unlock flags are shared
		// between the two.
		pref = getSharedPreferences("TheBoxedLifeResults",
				Context.MODE_PRIVATE);
		editor = pref.edit();

		// Metapsデータ
		user = User.getInstance();
		// The same User instance is later passed to MetapsFactory.startReward in onResume.
		user.setContext(this);

		// 戻るボタン
		backBtn = (Button) findViewById(R.id.back_button);
		// The on-screen back button goes to Stage31Activity; the hardware back key only finishes,
		// see onKeyDown.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Stage31Intent();
			}
		});

		// show hint part.1
		final Dialog hintDialog = new Dialog(Stage31l2Activity.this,
				R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
					}
				});
		final TextView hintText = (TextView) hintDialog
				.findViewById(R.id.hintTextView);
		hintBtn = (Button) findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared hint dialog layout gets this stage's text each time it opens.
				hintText.setText(R.string.l2hint);
				hintDialog.show();
			}// onClick
		});

		// showhintpart.2
		final Dialog hintDialog2 = new Dialog(Stage31l2Activity.this,
				R.style.dialog_transparent_01);
		hintDialog2.setContentView(R.layout.dialog_hintplus);
		hintDialog2.findViewById(R.id.hint_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hintDialog2.dismiss();
					}
				});
		final TextView hintText2 = (TextView) hintDialog2
				.findViewById(R.id.hintplus_textline);
		// The +Hint text is fixed once here, because this dialog only ever shows this one string.
		hintText2.setText(R.string.l2hintplus);

		// hint plus on point section
		// show point section dialog when click +hint follow previous dialog
		final Dialog hintPlusPointDialog = new Dialog(Stage31l2Activity.this,
				R.style.dialog_notitle);
		hintPlusPointDialog.setContentView(R.layout.dialog_hintplus_point);
		titleText = (TextView) hintPlusPointDialog
				.findViewById(R.id.hintplus_title);
		hintPlusPointDialog.findViewById(R.id.hintplus_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hintPlusPointDialog.dismiss();
					}
				});
		hintPlusPointDialog.findViewById(R.id.hintplus_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Buying the hint sets isOpenl2, so later taps on the second hint button
						// skip straight to hintDialog2 without charging again.
						editor.putBoolean("isOpenl2", true);
						int point = pref.getInt("boxedPoint", 0);
						// The cost is 5 points. Callers only show this dialog when the balance is
						// at least 5, so a balance of 7 becomes 2.
						point = point - 5;
						editor.putInt("boxedPoint", point);
						editor.commit();
						hintPlusPointDialog.dismiss();
						hintDialog2.show();
					}
				});

		// pointnone dialog section
		final Dialog rewardChooseDialog = new Dialog(Stage31l2Activity.this,
				R.style.dialog_notitle);
		rewardChooseDialog.setContentView(R.layout.dialog_reward_choose);
		rewardChooseDialog.findViewById(R.id.rewardChooseDismiss)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rewardChooseDialog.dismiss();
					}
				});
		rewardChooseDialog.findViewById(R.id.rewardChooseOk).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the reward offer screen, where the player can earn points.
						metapsReward();
						rewardChooseDialog.dismiss();
					}
				});
		final Dialog hintPlusPointNoneDialog = new Dialog(
				Stage31l2Activity.this, R.style.dialog_transparent_01);
		hintPlusPointNoneDialog.setContentView(R.layout.dialog_hintplus_pointnone);
		hintPlusPointNoneDialog.findViewById(R.id.rewardDismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hintPlusPointNoneDialog.dismiss();
			}
		});
		// The reward button swaps this dialog for the reward choice dialog.
		hintPlusPointNoneDialog.findViewById(R.id.rewardBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rewardChooseDialog.show();
				hintPlusPointNoneDialog.dismiss();
			}
		});

		// Hint Plus explanation part.1
		// first, this dialog will show only when first you click hint plus
		final Dialog hintPlusExplainDialog = new Dialog(
				Stage31l2Activity.this);
		hintPlusExplainDialog.setContentView(R.layout.dialog_hintplus_explain);
		// The title matches the device locale only when it is exactly ja_JP; any other locale gets
		// English.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			hintPlusExplainDialog.setTitle("＋ヒントとは");
		} else {
			hintPlusExplainDialog.setTitle("What is +Hint?");
		}
		final CheckBox checkBox = (CheckBox) hintPlusExplainDialog
				.findViewById(R.id.checkBox);
		checkBox.setChecked(false);
		hintPlusExplainDialog.findViewById(R.id.hintExplainOk)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A ticked box stores isOpenHintPlus, so the second hint button skips this
						// explanation from then on.
						if (checkBox.isChecked()) {
							editor.putBoolean("isOpenHintPlus",
									true);
							editor.commit();
						}
						hintPlusExplainDialog.dismiss();
						// Uses the same threshold as the second hint button: a balance of 4 or
						// less shows the no-points dialog.
						if (pref.getInt("boxedPoint", 0) < 5) {
							hintPlusPointNoneDialog.show();
						} else {
							hintPlusPointDialog.show();
						}

					}
				});
		Button hintBtn2 = (Button) findViewById(R.id.hint_button2);
		hintBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order of checks: an already bought hint shows directly, then a seen explanation
				// goes to the point check, otherwise the explanation opens first.
				if (pref.getBoolean("isOpenl2", false)) {
					hintDialog2.show();
				} else if (pref.getBoolean(
						"isOpenHintPlus", false)) {
					if (pref.getInt("boxedPoint", 0) < 5) {
						hintPlusPointNoneDialog.show();
					} else {
						hintPlusPointDialog.show();
					}
				} else {
					hintPlusExplainDialog.show();
				}
			}
		});// hintBtn2 onCLick
	}// onCreate()

	@Override
	protected void onResume() {
		super.onResume();
		// Implement METAPS
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		try {
			boolean enableRewardAndAllPurchaseMode = true;
			// Interval in seconds, converted below to 30000 ms for the SDK call.
			long interval = 30; // started reward interval

			// The device ID comes from TelephonyManager and is passed with the stage tag
			// "STAGE31".
			MetapsFactory.startReward(this, user, telMgr.getDeviceId(),
					"STAGE31", enableRewardAndAllPurchaseMode,
					interval * 1000);
			// Called on every resume, so points earned in the reward screen are checked when the
			// player returns.
			MetapsFactory.confirmOfferResultAll();
		} catch (Exception e) {
			// Any SDK failure is logged and shown as a centred long toast; the rest of onResume
			// still runs.
			Log.e("WatchDog", String.valueOf(e.getMessage()));
			Toast toast = Toast.makeText(this, e.getMessage(),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		Log.v(LOG, "boxedPoint = " + pref.getInt("boxedPoint", 0));
		// Read here rather than in onCreate so the title shows the balance after a trip to the
		// reward screen, e.g. 12 shows as "12 to 7".
		pt = pref.getInt("boxedPoint", 0);
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			titleText.setText("窮屈さ：" +pt + " → " + (pt-5));
		} else {
			titleText.setText("Boxed Point: " + pt +" to "+ (pt-5));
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatch = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false with finish() means back leaves this screen without opening
			// Stage31Activity.
			dispatch = false;
			// 戻るボタン
			finish();
			break;
		default:
			dispatch = super.onKeyDown(keyCode, event);
			break;
		}

		return dispatch;
	}

	/**
	 * Opens the app's main activity and closes this one.
	 */
	public void backIntent() {
		Intent backIntent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(backIntent);
		finish();
	}// backIntent()

	/**
	 * Opens Stage31Activity and finishes this screen, so it is not left on the back stack.
	 */
	public void Stage31Intent() {
		Intent stage31 = new Intent(this, Stage31Activity.class);
		startActivity(stage31);
		finish();
	}// Stage31Intent()

	/**
	 * Only finishes the activity; the View argument is not read.
	 */
	public void NextIntent(View v) {
		finish();
	}// NextIntent()

	// Implement METAPS
	public void metapsReward() {
		try {
			// A failure to get or start the reward intent is printed and logged, and the screen
			// stays as it is.
			Intent intent = MetapsFactory.getIntent(this);
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MainActivity", "metaps Reward failed.. at StartReward");
		}
	}
}
