/*
 * Runs the game's title screen, which is the stage menu: it wires stage and result buttons to
 * stage activities, shows cleared stages from the "TheBoxedLifeResults" preferences, and gates the
 * three extra stages behind a stored flag, a password or a point total. Views and dialogs are
 * built once in onCreate; onResume re-reads the preferences, rebuilds bitmaps, starts looping
 * music and re-registers every listener whose behaviour depends on stored state, and onPause and
 * onStop release what onResume made. High scores are posted to a ranking server on a worker
 * thread, which reads the numOfSendStage field set by the send buttons just before it starts. The
 * same activity relaunched with the "isStage16" extra acts as stage 16 itself.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.metaps.sdk.MetapsFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds every view, dialog and preference handle as a field because the anonymous listeners and
 * the background Runnable all reach them through the outer instance.
 */
public class TheBoxedLifeActivity extends Activity {

	/**
	 * Created anew in each onResume and released in each onPause, so it is only valid between
	 * those two calls.
	 */
	private MediaPlayer myBGM;

	/**
	 * Arrays are sized 32 but only indices 1 to 31 are filled; index 0 stays null and every loop
	 * over them starts at 1.
	 */
	private final int STAGENUM = 32;
	private ImageButton[] stageBtn = new ImageButton[STAGENUM];
	private ImageButton[] resultBtn = new ImageButton[STAGENUM];

	/**
	 * The stage 95 pair and the three extra-stage pairs sit outside the arrays; each stage and
	 * result button in a pair gets the same click behaviour.
	 */
	private ImageButton stage95Btn, result95Btn, stageX1Btn, resultX1Btn,
			stageX2Btn, resultX2Btn, stageX3Btn, resultX3Btn;

	private ProgressDialog progressDialog;

	/**
	 * All of these except the two update dialogs in onResume are built once in onCreate and shown
	 * or dismissed by listeners, so they persist across resumes.
	 */
	private Dialog goal16Dialog, hintDialog, passDialogX2, chooseScoreDialog,
			sendScoreDialog, sendScoreDialog2, gowebDialog, goMarketDialog,
			rewardDialog, rewardChooseDialog;

	private TextView scoreTextView, scoreTextView2, topScoreText,
			topScoreText2;

	private EditText nameEdit, commentEdit,
			nameEdit2, commentEdit2, editTextX2;

	private LinearLayout myLinearLayout, topLayout, scoreLayout, scoreLayout2;

	/**
	 * Copies of the "openX1", "openX2", "openX3" preferences taken in onResume; isStage16 comes
	 * from the launching Intent and switches on the stage 16 behaviour.
	 */
	private boolean openX1, openX2, openX3, isStage16;

	private ViewFlipper myViewFlipper, myFlipperX;

	private Animation inFromRightAnimation, outToLeftAnimation,
			inFromLeftAnimation, outToRightAnimation;

	/**
	 * titlelogoHeight scales the logo height to the display; numOfSendStage is 1 or 2 and tells
	 * the send thread which score, fields and server page to use.
	 */
	private int titlelogoHeight, dispWidth, dispHeight, numOfSendStage;
	/**
	 * mToggleButton is the music mute switch (checked means muted); resultsToggle flips the stage
	 * list between its two pages.
	 */
	private ToggleButton mToggleButton, resultsToggle;

	private AudioManager myAudioManager;

	/**
	 * Maximum music stream volume, used to compute the 60 percent level restored when unmuting.
	 */
	private int maxvol;

	private ImageView myImageView;

	/**
	 * Plain reference to this activity for inner classes, used as the Context of the toasts built
	 * in onCreate and in the send thread.
	 */
	private Activity me;

	/**
	 * Only created when isStage16 is true, and onStop only releases it under the same condition,
	 * so it is never touched otherwise.
	 */
	private AddPoint addpoint;

	/**
	 * Title logo bitmap decoded in onResume and recycled in onStop.
	 */
	private Bitmap src;

	private SharedPreferences pref;

	private Toast notPassToastX2;

	/**
	 * Single editor shared by all listeners; each write is followed by commit so the value is on
	 * disk before any activity is started.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Text the X2 password dialog compares its input against with equals, so it must match
	 * exactly, with no trimming.
	 */
	public static final String PASSWORDX2 = "17171";
	
	/**
	 * Shared User instance handed to the reward SDK in onResume; it gets this activity as its
	 * context first.
	 */
	private User user;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds everything that does not depend on stored progress: button lookups, the dialog
		// chain for rewards, scores, hints and passwords, display metrics and animations.
		// State-dependent listeners are left to onResume.
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		user = User.getInstance();
		user.setContext(this);

		me = this;

		// SharedPreferenceの取得
		pref = getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();

		topLayout = (LinearLayout) findViewById(R.id.topLayout);

		// ボタンの宣言
		stageBtn[1] = (ImageButton) findViewById(R.id.imageButton1);
		resultBtn[1] = (ImageButton) findViewById(R.id.imageButton01);

		stageBtn[2] = (ImageButton) findViewById(R.id.imageButton2);
		resultBtn[2] = (ImageButton) findViewById(R.id.imageButton02);

		stageBtn[3] = (ImageButton) findViewById(R.id.imageButton3);
		resultBtn[3] = (ImageButton) findViewById(R.id.imageButton03);

		stageBtn[4] = (ImageButton) findViewById(R.id.imageButton4);
		resultBtn[4] = (ImageButton) findViewById(R.id.imageButton04);

		stageBtn[5] = (ImageButton) findViewById(R.id.imageButton5);
		resultBtn[5] = (ImageButton) findViewById(R.id.imageButton05);

		stageBtn[6] = (ImageButton) findViewById(R.id.imageButton6);
		resultBtn[6] = (ImageButton) findViewById(R.id.imageButton06);

		stageBtn[7] = (ImageButton) findViewById(R.id.imageButton7);
		resultBtn[7] = (ImageButton) findViewById(R.id.imageButton07);

		stageBtn[8] = (ImageButton) findViewById(R.id.imageButton8);
		resultBtn[8] = (ImageButton) findViewById(R.id.imageButton08);

		stageBtn[9] = (ImageButton) findViewById(R.id.imageButton9);
		resultBtn[9] = (ImageButton) findViewById(R.id.imageButton09);

		stageBtn[10] = (ImageButton) findViewById(R.id.imageButton10);
		resultBtn[10] = (ImageButton) findViewById(R.id.imageButton010);

		stageBtn[11] = (ImageButton) findViewById(R.id.imageButton11);
		resultBtn[11] = (ImageButton) findViewById(R.id.imageButton011);

		stageBtn[12] = (ImageButton) findViewById(R.id.imageButton12);
		resultBtn[12] = (ImageButton) findViewById(R.id.imageButton012);

		stageBtn[13] = (ImageButton) findViewById(R.id.imageButton13);
		resultBtn[13] = (ImageButton) findViewById(R.id.imageButton013);

		stageBtn[14] = (ImageButton) findViewById(R.id.imageButton14);
		resultBtn[14] = (ImageButton) findViewById(R.id.imageButton014);

		stageBtn[15] = (ImageButton) findViewById(R.id.imageButton15);
		resultBtn[15] = (ImageButton) findViewById(R.id.imageButton015);

		stageBtn[16] = (ImageButton) findViewById(R.id.imageButton16);
		resultBtn[16] = (ImageButton) findViewById(R.id.imageButton016);

		stageBtn[17] = (ImageButton) findViewById(R.id.imageButton17);
		resultBtn[17] = (ImageButton) findViewById(R.id.imageButton017);

		stageBtn[18] = (ImageButton) findViewById(R.id.imageButton18);
		resultBtn[18] = (ImageButton) findViewById(R.id.imageButton018);

		stageBtn[19] = (ImageButton) findViewById(R.id.imageButton19);
		resultBtn[19] = (ImageButton) findViewById(R.id.imageButton019);

		stageBtn[20] = (ImageButton) findViewById(R.id.imageButton20);
		resultBtn[20] = (ImageButton) findViewById(R.id.imageButton020);

		stageBtn[21] = (ImageButton) findViewById(R.id.imageButton21);
		resultBtn[21] = (ImageButton) findViewById(R.id.imageButton021);

		stageBtn[22] = (ImageButton) findViewById(R.id.imageButton22);
		resultBtn[22] = (ImageButton) findViewById(R.id.imageButton022);

		stageBtn[23] = (ImageButton) findViewById(R.id.imageButton23);
		resultBtn[23] = (ImageButton) findViewById(R.id.imageButton023);

		stageBtn[24] = (ImageButton) findViewById(R.id.imageButton24);
		resultBtn[24] = (ImageButton) findViewById(R.id.imageButton024);

		stageBtn[25] = (ImageButton) findViewById(R.id.imageButton25);
		resultBtn[25] = (ImageButton) findViewById(R.id.imageButton025);

		stageBtn[26] = (ImageButton) findViewById(R.id.imageButton26);
		resultBtn[26] = (ImageButton) findViewById(R.id.imageButton026);

		stageBtn[27] = (ImageButton) findViewById(R.id.imageButton27);
		resultBtn[27] = (ImageButton) findViewById(R.id.imageButton027);

		stageBtn[28] = (ImageButton) findViewById(R.id.imageButton28);
		resultBtn[28] = (ImageButton) findViewById(R.id.imageButton028);

		stageBtn[29] = (ImageButton) findViewById(R.id.imageButton29);
		resultBtn[29] = (ImageButton) findViewById(R.id.imageButton029);

		stageBtn[30] = (ImageButton) findViewById(R.id.imageButton30);
		resultBtn[30] = (ImageButton) findViewById(R.id.imageButton030);

		stageBtn[31] = (ImageButton) findViewById(R.id.imageButton31);
		resultBtn[31] = (ImageButton) findViewById(R.id.imageButton031);
		
		// FIT_XY stretches each icon to fill its button whatever the image's aspect ratio.
		for(int i=1; i<STAGENUM; i++){
			stageBtn[i].setScaleType(ScaleType.FIT_XY);
			resultBtn[i].setScaleType(ScaleType.FIT_XY);
		}
		
		// Second step of the reward flow: reached from rewardDialog, and confirming records
		// "isChooseReward" before opening the offer list through metapsReward.
		rewardChooseDialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_notitle);
		rewardChooseDialog.setContentView(R.layout.dialog_reward_choose);
		rewardChooseDialog.findViewById(R.id.rewardChooseDismiss)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						rewardChooseDialog.dismiss();
					}
				});
		rewardChooseDialog.findViewById(R.id.rewardChooseOk)
		.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						editor.putBoolean("isChooseReward", true);
						editor.commit();
						metapsReward();
						rewardChooseDialog.dismiss();
					}
				});

		// Shown when an extra stage 3 tap finds fewer than 200 boxed points; its reward button
		// hands over to rewardChooseDialog.
		rewardDialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_transparent_01);
		rewardDialog.setContentView(R.layout.dialog_info);
		rewardDialog.findViewById(R.id.rewardDismiss).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						rewardDialog.dismiss();
					}
				});

		rewardDialog.findViewById(R.id.rewardBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						rewardChooseDialog.show();
						rewardDialog.dismiss();
					}
				});

		// Lets the player pick which high score to send: choice 1 opens sendScoreDialog, choice 2
		// opens sendScoreDialog2.
		chooseScoreDialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_transparent_01);
		chooseScoreDialog.setContentView(R.layout.dialog_top_choose);
		chooseScoreDialog.findViewById(R.id.choose1Btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						chooseScoreDialog.dismiss();
						sendScoreDialog.show();
					}
				});
		chooseScoreDialog.findViewById(R.id.choose2Btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						chooseScoreDialog.dismiss();
						sendScoreDialog2.show();
					}
				});

		// Dialog for the first extra stage's score; its send button is wired in onResume, while
		// the ranking and dismiss buttons are fixed here.
		sendScoreDialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_transparent_01);
		sendScoreDialog.setContentView(R.layout.dialog_top_send1);
		sendScoreDialog.findViewById(R.id.goRankingButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						sendScoreDialog.dismiss();
						
						Uri uri = null;
						// Only a default locale of exactly ja_JP picks the Japanese page; a plain
						// "ja" locale without country, or any other, gets the English one.
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							uri = Uri.parse("http://ranking.example/sp/ranking1_fix.php");
						} else {
							uri = Uri.parse("http://ranking.example/sp/ranking1_en.php");
						}
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});
		sendScoreDialog.findViewById(R.id.no_dismiss_scoreDialog)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendScoreDialog.dismiss();
					}
				});

		// These views live inside the dialog, so they are found through the dialog and not the
		// activity; the send thread later reads them.
		scoreTextView = (TextView) sendScoreDialog.findViewById(R.id.scoreText1);
		nameEdit = (EditText) sendScoreDialog.findViewById(R.id.nameEdit1);
		commentEdit = (EditText) sendScoreDialog.findViewById(R.id.commentEdit1);

		// Same layout scheme as sendScoreDialog but for the second extra stage; the view ids
		// differ so the two dialogs keep separate inputs.
		sendScoreDialog2 = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_transparent_01);
		sendScoreDialog2.setContentView(R.layout.dialog_top_send2);
		sendScoreDialog2.findViewById(R.id.goRankingButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						sendScoreDialog2.dismiss();
						
						Uri uri = null;
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							uri = Uri.parse("http://ranking.example/sp/ranking2.php");
						} else {
							uri = Uri.parse("http://ranking.example/sp/ranking2_en.php");
						}
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
						
					}
				});
		sendScoreDialog2.findViewById(R.id.no_dismiss_scoreDialog)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendScoreDialog2.dismiss();
					}
				});

		scoreTextView2 = (TextView) sendScoreDialog2.findViewById(R.id.scoreText2);
		nameEdit2 = (EditText) sendScoreDialog2.findViewById(R.id.nameEdit2);
		commentEdit2 = (EditText) sendScoreDialog2.findViewById(R.id.commentEdit2);

		// Both score rows on the menu open the same chooser, so the player picks the stage inside
		// the dialog.
		scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);
		scoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseScoreDialog.show();
			}
		});

		scoreLayout2 = (LinearLayout) findViewById(R.id.scoreLayout2);
		scoreLayout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseScoreDialog.show();
			}
		});

		// thread用のProgressDialog
		progressDialog = new ProgressDialog(this);
		// Shown from the send buttons and dismissed by the worker thread once the request has
		// finished or failed.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			progressDialog.setTitle("送信中");
			progressDialog.setMessage("スコアを送信しています…");
		} else {
			progressDialog.setTitle("Sending...");
			progressDialog.setMessage("Sending your score...");
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		myLinearLayout = new LinearLayout(this);
		// The layout that receives the title logo ImageView, which onResume adds and onStop
		// removes.
		myLinearLayout = (LinearLayout) findViewById(R.id.linearLayout0);

		myImageView = new ImageView(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		// Logo height is 180/480 of the screen height, e.g. an 800 pixel tall display gives 800 *
		// 180 / 480 = 300 pixels; the logo is then stretched to the full display width.
		titlelogoHeight = ((dispHeight * 180) / 480);

		mToggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
		resultsToggle = (ToggleButton) findViewById(R.id.toggleButton2);

		myAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		maxvol = myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		myViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		myFlipperX = (ViewFlipper) findViewById(R.id.flipperX);

		// Hint dialog opening a help web page in the browser through an ACTION_VIEW intent.
		gowebDialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_transparent_01);
		gowebDialog.setContentView(R.layout.dialog_top_hint);
		gowebDialog.findViewById(R.id.goweb).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						gowebDialog.dismiss();
						
						Uri uri = null;
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							uri = Uri.parse("http://ranking.example/sp/hint.html");
						} else {
							uri = Uri.parse("http://ranking.example/sp/hint_en.html");
						}
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});
		gowebDialog.findViewById(R.id.no_dismiss).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						gowebDialog.dismiss();
					}
				});

		// Reuses the hint dialog layout and only swaps its text to the goMarket string, so the
		// goweb button here opens the store listing instead.
		goMarketDialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_transparent_01);
		goMarketDialog.setContentView(R.layout.dialog_top_hint);
		((TextView) goMarketDialog.findViewById(R.id.gowebText))
				.setText(R.string.goMarket);
		goMarketDialog.findViewById(R.id.goweb).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						goMarketDialog.dismiss();
						
						Uri uri = null;
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
						} else {
							uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
						}
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});
		goMarketDialog.findViewById(R.id.no_dismiss).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						goMarketDialog.dismiss();
					}
				});

		topScoreText = (TextView) findViewById(R.id.topScoreText);
		topScoreText2 = (TextView) findViewById(R.id.topScoreText2);

		result95Btn = (ImageButton) findViewById(R.id.imageButton095);
		stage95Btn = (ImageButton) findViewById(R.id.imageButton95);

		// Shown in stage 16 mode after the result button marks the stage as cleared; it offers a
		// return to the normal menu or a move on to stage 17.
		goal16Dialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_notitle);
		// Passing 0 as the value with FLAG_DIM_BEHIND as the mask clears that flag, so the screen
		// behind the dialog is not darkened.
		goal16Dialog.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		goal16Dialog.setContentView(R.layout.dialog_goal_n);
		goal16Dialog.findViewById(R.id.go_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						backIntent();
					}
				});
		goal16Dialog.findViewById(R.id.next_stage).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						stage17Intent(v);
					}
				});

		stageX1Btn = (ImageButton) findViewById(R.id.imageButtonX1);
		resultX1Btn = (ImageButton) findViewById(R.id.imageButton0X1);
		stageX2Btn = (ImageButton) findViewById(R.id.imageButtonX2);
		resultX2Btn = (ImageButton) findViewById(R.id.imageButton0X2);
		stageX3Btn = (ImageButton) findViewById(R.id.imageButtonX3);
		resultX3Btn = (ImageButton) findViewById(R.id.imageButton0X3);

		// Shown when extra stage 1 is tapped while still locked.
		hintDialog = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint_topx1);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						hintDialog.dismiss();
					}
				});

		// Password gate for extra stage 2, also without the dimmed background.
		passDialogX2 = new Dialog(TheBoxedLifeActivity.this,
				R.style.dialog_notitle);
		passDialogX2.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passDialogX2.setContentView(R.layout.dialog_pass_x2);
		editTextX2 = (EditText) passDialogX2.findViewById(R.id.editText1);

		// The toast is created once and reused for every wrong entry.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			notPassToastX2 = Toast.makeText(me, "パスワードが違います。",
					Toast.LENGTH_SHORT);
		} else {
			notPassToastX2 = Toast.makeText(me, "Not a valid password.",
					Toast.LENGTH_SHORT);
		}

		passDialogX2.findViewById(R.id.dismiss).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						passDialogX2.dismiss();
					}
				});

		// A match is persisted as "openX2" and committed before the stage starts, so the next
		// onResume reads the stage as open; a mismatch clears the box and shows the toast.
		passDialogX2.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String input = editTextX2.getText().toString();
						if (PASSWORDX2.equals(input)) {
							editor.putBoolean("openX2", true);
							editor.commit();
							passDialogX2.dismiss();
							stageX2Intent();
						} else {
							editTextX2.setText("");
							notPassToastX2.show();
						}
					}
				});

		// Only two animation resources are loaded; both "in" fields share top_in and both "out"
		// fields share bottom_out, so flipping either way looks the same.
		inFromRightAnimation = AnimationUtils.loadAnimation(this,
				R.anim.top_in);
		inFromLeftAnimation = AnimationUtils.loadAnimation(this,
				R.anim.top_in);
		outToRightAnimation = AnimationUtils.loadAnimation(this,
				R.anim.bottom_out);
		outToLeftAnimation = AnimationUtils.loadAnimation(this,
				R.anim.bottom_out);
	}

	/**
	 * Reapplies all state that can change while the menu is hidden: cleared checks, unlock flags,
	 * high scores, music and reward results. Because listeners are set here rather than in
	 * onCreate, each resume replaces them with ones that see the fresh values.
	 */
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// Read from the Intent that launched this instance; stage16Intent sets it to true, and
		// every other launch leaves it at the default false.
		isStage16 = intent.getBooleanExtra("isStage16", false);

		// 背景画像を重ねていく
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		// A fresh background bitmap is needed on every resume because onStop recycles the previous
		// one.
		Drawable draw_bg = new BitmapDrawable(bmp_bg);
		topLayout.setBackgroundDrawable(draw_bg);

		// titlelogoの貼り付け
		src = BitmapFactory.decodeResource(getResources(), R.drawable.titlelogo);
		myImageView.setImageBitmap(src);
		// Removing first keeps addView from failing when the ImageView still has this parent,
		// since a view can only have one parent.
		myLinearLayout.removeView(myImageView);
		myLinearLayout.addView(myImageView, new LinearLayout.LayoutParams(
				dispWidth, titlelogoHeight));

		// Syncs the mute switch with the real stream volume, which other apps or the hardware keys
		// may have changed.
		int vol = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (vol == 0) {
			mToggleButton.setChecked(true);
		} else {
			mToggleButton.setChecked(false);
		}

		// A new player each resume pairs with the release in onPause; reusing a released player
		// would fail.
		myBGM = MediaPlayer.create(this, R.raw.goldberg_aria); // 変奏曲
		myBGM.setLooping(true);
		myBGM.start();

		// SharedPreferenceから
		// 各ステージのクリア情報を読み込む
		for (int i = 1; i < STAGENUM; i++) {
			// Only turns checks on; a result button that already shows a check is never reset
			// here.
			if (pref.getBoolean("result" + i, false)) {
				resultBtn[i].setImageResource(R.drawable.check);
			}
		}

		// These flags are read once per resume; the X3 unlock below writes the preference but not
		// the field, so the field catches up on the next onResume.
		openX1 = pref.getBoolean("openX1", false);
		openX2 = pref.getBoolean("openX2", false);
		openX3 = pref.getBoolean("openX3", false);

		// Defaults of 0 make a missing high score show as 0 in the menu and dialogs.
		int hiscoreX1 = pref.getInt("hiscoreX1_fix", 0);
		int hiscoreX2 = pref.getInt("hiscoreX2", 0);

		stageX1Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (openX1) {
					stageX1Intent();
				} else {
					hintDialog.show();
				}
			}
		});
		resultX1Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (openX1) {
					stageX1Intent();
				} else {
					hintDialog.show();
				}
			}
		});

		// Clears any half-typed password left from an earlier visit.
		editTextX2.setText("");
		stageX2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (openX2) {
					stageX2Intent();
				} else {
					passDialogX2.show();
				}
			}
		});
		resultX2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (openX2) {
					stageX2Intent();
				} else {
					passDialogX2.show();
				}
			}
		});
		// A locked extra stage 3 opens as soon as the stored boxed points reach 200, e.g. 200
		// unlocks and 199 shows the reward dialog; the unlock is saved first so it persists.
		stageX3Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (openX3) {
					stageX3Intent();
				} else {
					if (pref.getInt("boxedPoint", 0) >= 200) {
						editor.putBoolean("openX3", true);
						editor.commit();
						stageX3Intent();
					} else {
						rewardDialog.show();
					}
				}
			}
		});
		resultX3Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (openX3) {
					stageX3Intent();
				} else {
					if (pref.getInt("boxedPoint", 0) >= 200) {
						editor.putBoolean("openX3", true);
						editor.commit();
						stageX3Intent();
					} else {
						rewardDialog.show();
					}
				}
			}
		});

		// The dialog score views hold just the number because the send thread parses them back
		// with Integer.parseInt.
		topScoreText.setText(" : " + hiscoreX1);
		topScoreText2.setText(" : " + hiscoreX2);
		scoreTextView.setText("" + hiscoreX1);
		scoreTextView2.setText("" + hiscoreX2);

		// numOfSendStage is set before the thread starts so the Runnable picks the first stage's
		// fields and server page; sendScoreDialog2 below does the same with 2.
		sendScoreDialog
				.findViewById(R.id.sendScoreButton)
				.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								sendScoreDialog.dismiss();
								numOfSendStage = 1;
								progressDialog.show();
								new Thread(runnable).start();

							}
						});
		sendScoreDialog2
				.findViewById(R.id.sendScoreButton)
				.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								sendScoreDialog2.dismiss();
								numOfSendStage = 2;
								progressDialog.show();
								new Thread(runnable).start();

							}
						});

		// Stage 16 mode turns the stage 95 buttons into the puzzle: the result button marks
		// "result16" as cleared and opens goal16Dialog, and the stage button calls goal on the
		// AddPoint helper.
		if (isStage16) {
			Bitmap bmp_95 = BitmapFactory.decodeResource(getResources(),
					R.drawable.stage95_icon_bg);
			result95Btn.setImageBitmap(bmp_95);

			result95Btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editor.putBoolean("result16", true);
					editor.commit();
					goal16Dialog.show();
				}
			});
			addpoint = new AddPoint(this, 16);
			stage95Btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addpoint.goal();
				}
			});

		}

		// The telephony service supplies the device id passed to the reward SDK below.
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Any failure from the reward SDK is caught so the menu still opens; its message is logged
		// and shown in a long toast centered on screen.
		try {
			MetapsFactory.startReward(this, user, manager.getDeviceId(), "TITLE",
					true, 30000L);// 起動したアプリの広告成功報酬結果を表示する
			MetapsFactory.confirmOfferResultAll(); // 広告結果の成功報酬をサーバから読み込む
		} catch (Exception e) {
			Log.e("WatchDog", String.valueOf(e.getMessage()));

			Toast toast = Toast.makeText(this, e.getMessage(),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		// Logs the current boxed point total, the value compared with 200 for extra stage 3.
		Log.v("Main Activity", "boxedPoint = " + pref.getInt("boxedPoint", 0));
		
		// The flag is written before the check, so the update notice appears at most once, and
		// never for a player without progress when the flag is first set.
		boolean update1 = pref.getBoolean("update430", false);
		if (!update1) {
			editor.putBoolean("update430", true);
			editor.commit();

			// Only players who cleared at least one of these nine stages see the notice.
			if (pref.getBoolean("result1", false)
					|| pref.getBoolean("result2", false)
					|| pref.getBoolean("result3", false)
					|| pref.getBoolean("result11", false)
					|| pref.getBoolean("result15", false)
					|| pref.getBoolean("result21", false)
					|| pref.getBoolean("result28", false)
					|| pref.getBoolean("result29", false)
					|| pref.getBoolean("result30", false)) {
				final Dialog updateDialog = new Dialog(this);
				updateDialog.setContentView(R.layout.dialog_update);
				updateDialog.findViewById(R.id.updateOk).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								updateDialog.dismiss();
							}
						});
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					updateDialog.setTitle("更新情報");
				} else {
					updateDialog.setTitle("Update info");
				}
				TextView updateText = (TextView) updateDialog
						.findViewById(R.id.updateText);
				updateText.setText(R.string.boxedUpdateSentence430);
				updateDialog.show();
			}
		}
		
		// Shown on every resume once any of the stages that set "isClickStage" has been opened,
		// until "isSimple" is stored by the Never button or by the download button.
		if (pref.getBoolean("isClickStage", false)
				&& !pref.getBoolean("isSimple", false)) {
			final Dialog updateDialog = new Dialog(this);
			updateDialog.setContentView(R.layout.dialog_update2);
			updateDialog.findViewById(R.id.updateLater).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							updateDialog.dismiss();
						}
					});
			updateDialog.findViewById(R.id.updateNever).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							updateDialog.dismiss();
							editor.putBoolean("isSimple", true);
							editor.commit();
						}
					});
			// Stores "isSimple" before leaving for the store so the dialog does not come back, and
			// leaves it open.
			updateDialog.findViewById(R.id.simpleDlBtn).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							
							editor.putBoolean("isSimple", true);
							editor.commit();
							
							Uri uri = Uri
									.parse("market://details?id=garnovio.theboxedlifesimple");
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					});
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				updateDialog.setTitle("強制終了が発生する場合");
			} else {
				updateDialog.setTitle("Force Close?");
			}
			TextView updateText = (TextView) updateDialog.findViewById(R.id.updateText);
			updateText.setText(R.string.simpleText);
			updateDialog.show();
		}

	}

	/**
	 * Music stops whenever the menu loses focus, including while a stage activity is in front.
	 */
	public void onPause() {
		super.onPause();

		myBGM.release(); //BGMを止める

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Recycles the bitmaps decoded in onResume to free their memory early; onResume decodes
		// new ones, so nothing drawn later uses these.
		Drawable toRecycle = topLayout.getBackground();
		if (toRecycle != null) {
			((BitmapDrawable) toRecycle).getBitmap().recycle();
			Log.d("Main ", "recycle done");
		}
		if (src != null) {
			src.recycle();
			Log.d("Main titlelogo", "recycle done");
		}

		myLinearLayout.removeView(myImageView);

		// Matches the condition under which onResume created addpoint, so it is never null here.
		if (isStage16) {
			addpoint.release();
		}
	}

	/**
	 * Changes the device's music stream volume, not only this player, and with flags 0 no volume
	 * UI is shown.
	 */
	public void ToggleBGM(View v) {

		if (mToggleButton.isChecked()) {
			myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} else if (!mToggleButton.isChecked()) {
			// Unmuting sets 60 percent of the maximum with integer division, e.g. a maximum of 15
			// gives 15 * 60 / 100 = 9.
			myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(maxvol * 60 / 100), 0); // デフォルト60％
		}
	}

	/**
	 * Both flippers move together so the stage list and the extra-stage panel always show matching
	 * pages; only myViewFlipper gets the loaded animations.
	 */
	public void ToggleRESULTS(View v) {
		if (resultsToggle.isChecked()) {
			myViewFlipper.setInAnimation(inFromRightAnimation);
			myViewFlipper.setOutAnimation(outToLeftAnimation);

			myViewFlipper.showNext();
			myFlipperX.showNext();
		} else if (!resultsToggle.isChecked()) {
			myViewFlipper.setInAnimation(inFromLeftAnimation);
			myViewFlipper.setOutAnimation(outToRightAnimation);

			myViewFlipper.showPrevious();
			myFlipperX.showPrevious();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// In stage 16 mode back relaunches the normal menu; otherwise the task goes to the
		// background and this activity finishes. For back the method returns false.
		case KeyEvent.KEYCODE_BACK:
			if (isStage16) {
				backIntent();
			} else {
				moveTaskToBack(true);
				finish();
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	public void onClickAnother(View view) {

		Intent intent = new Intent(this, AnotherActivity.class);
		startActivity(intent);

	}

	public void moreHint(View view) {

		gowebDialog.show();

	}

	/**
	 * Starts a new instance without the "isStage16" extra, which is how stage 16 mode is left.
	 */
	public void backIntent() {

		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);

	}

	/**
	 * Each stageNIntent is bound to its button as a click handler and starts the matching stage
	 * activity.
	 */
	public void stage1Intent(View view) {

		Intent intent = new Intent(this, Stage1Activity.class);
		startActivity(intent);
	}

	public void stage2Intent(View view) {

		Intent intent = new Intent(this, Stage2Activity.class);
		startActivity(intent);
	}

	public void stage3Intent(View view) {

		Intent intent = new Intent(this, Stage3Activity.class);
		startActivity(intent);
	}

	public void stage4Intent(View view) {

		// Stages 4, 5, 6, 15, 25 and 29 record "isClickStage" before starting, which later
		// triggers the dialog in onResume.
		editor.putBoolean("isClickStage", true);
		editor.commit();
		
		Intent intent = new Intent(this, Stage4Activity.class);
		startActivity(intent);
	}

	public void stage5Intent(View view) {

		editor.putBoolean("isClickStage", true);
		editor.commit();
		
		Intent intent = new Intent(this, Stage5Activity.class);
		startActivity(intent);
	}

	public void stage6Intent(View view) {

		editor.putBoolean("isClickStage", true);
		editor.commit();
		
		Intent intent = new Intent(this, Stage6Activity.class);
		startActivity(intent);
	}

	public void stage7Intent(View view) {

		Intent intent = new Intent(this, Stage7Activity.class);
		startActivity(intent);
	}

	public void stage8Intent(View view) {

		Intent intent = new Intent(this, Stage8Activity.class);
		startActivity(intent);
	}

	public void stage9Intent(View view) {

		Intent intent = new Intent(this, Stage9Activity.class);
		startActivity(intent);
	}

	public void stage10Intent(View view) {

		Intent intent = new Intent(this, Stage10Activity.class);
		startActivity(intent);
	}

	public void stage11Intent(View view) {

		Intent intent = new Intent(this, Stage11Activity.class);
		startActivity(intent);
	}

	public void stage12Intent(View view) {

		Intent intent = new Intent(this, Stage12Activity.class);
		startActivity(intent);
	}

	public void stage13Intent(View view) {
		Intent intent = new Intent(this, Stage13Activity.class);
		startActivity(intent);
	}

	public void stage14Intent(View view) {
		Intent intent = new Intent(this, Stage14Activity.class);
		startActivity(intent);
	}

	public void stage15Intent(View view) {

		editor.putBoolean("isClickStage", true);
		editor.commit();
		
		Intent intent = new Intent(this, Stage15Activity.class);
		startActivity(intent);
	}

	/**
	 * Stage 16 has no own activity: this menu is reopened in stage 16 mode through the extra.
	 */
	public void stage16Intent(View view) {

		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		intent.putExtra("isStage16", true);
		startActivity(intent);
	}

	public void stage17Intent(View view) {

		Intent intent = new Intent(this, Stage17Activity.class);
		startActivity(intent);
	}

	public void stage18Intent(View view) {

		Intent intent = new Intent(this, Stage18Activity.class);
		startActivity(intent);
	}

	/**
	 * Stages 19, 20 and 21 all run in Stage19Activity and are told apart by the "stage" extra, 0,
	 * 1 and 2.
	 */
	public void stage19Intent(View view) {

		Intent intent = new Intent(this, Stage19Activity.class);
		intent.putExtra("stage", 0);
		startActivity(intent);
	}

	public void stage20Intent(View view) {

		Intent intent = new Intent(this, Stage19Activity.class);
		intent.putExtra("stage", 1);
		startActivity(intent);
	}

	public void stage21Intent(View view) {

		Intent intent = new Intent(this, Stage19Activity.class);
		intent.putExtra("stage", 2);
		startActivity(intent);
	}

	public void stage22Intent(View view) {

		Intent intent = new Intent(this, Stage22Activity.class);
		startActivity(intent);
	}

	public void stage23Intent(View view) {

		Intent intent = new Intent(this, Stage23Activity.class);
		startActivity(intent);
	}

	/**
	 * Stage 24 is started in a separate new task, with the "fromApp" extra and the VIEW action,
	 * while this task moves to the background and this activity finishes.
	 */
	public void stage24Intent(View view) {

		moveTaskToBack(true);

		Intent intent = new Intent(TheBoxedLifeActivity.this, Stage24Activity.class);
		intent.putExtra("fromApp", true);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);

		finish();
	}

	public void stage25Intent(View view) {

		editor.putBoolean("isClickStage", true);
		editor.commit();
		
		Intent intent = new Intent(this, Stage25Activity.class);
		startActivity(intent);
	}

	public void stage26Intent(View view) {

		Intent intent = new Intent(this, Stage26Activity.class);
		startActivity(intent);
	}

	public void stage27Intent(View view) {

		Intent intent = new Intent(this, Stage27Activity.class);
		startActivity(intent);
	}

	public void stage28Intent(View view) {

		Intent intent = new Intent(this, Stage28Activity.class);
		startActivity(intent);
	}

	public void stage29Intent(View view) {

		editor.putBoolean("isClickStage", true);
		editor.commit();
		
		Intent intent = new Intent(this, Stage29Activity.class);
		startActivity(intent);
	}

	public void stage30Intent(View view) {

		Intent intent = new Intent(this, Stage30Activity.class);
		startActivity(intent);
	}

	public void stage31Intent(View view) {

		Intent intent = new Intent(this, Stage31Activity.class);
		startActivity(intent);
	}

	/**
	 * The extra stages take no View because they are called from listeners after the lock checks,
	 * not from layout click handlers.
	 */
	public void stageX1Intent() {
		Intent intent = new Intent(this, StageX1Activity.class);
		startActivity(intent);
	}

	public void stageX2Intent() {
		Intent intent = new Intent(this, StageX2Activity.class);
		startActivity(intent);
	}
	
	public void stageX3Intent() {
		Intent intent = new Intent(this, StageX3Activity.class);
		startActivity(intent);
	}

	public void marketIntent(View view) {

		goMarketDialog.show();

	}

	/**
	 * Opens the reward SDK's offer list; a failure is logged and nothing else happens.
	 */
	public void metapsReward() {
		try {
			// 広告リストのViewを持ったActivityを起動
			Intent intent = MetapsFactory.getIntent(this);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MainActivity", "metaps Reward failed.. at StartReward");
		}
	}
	
	// Thread
	private Runnable runnable = new Runnable() {
		// Runs on a worker thread so the blocking HTTP call stays off the UI thread. It reads the
		// input for the stage chosen by numOfSendStage, posts it as a UTF-8 form, opens the
		// ranking page on status 200 and otherwise shows a failure toast on the UI thread.
		public void run() {

			String name = "";
			String comment = "";
			// With numOfSendStage neither 1 nor 2, name and comment stay empty and the score stays
			// -1.
			int score = -1;

			if (numOfSendStage == 1) {
				name = nameEdit.getText().toString();
				comment = commentEdit.getText().toString();
				score = Integer.parseInt(scoreTextView.getText()
						.toString());
			} else if (numOfSendStage == 2) {
				name = nameEdit2.getText().toString();
				comment = commentEdit2.getText().toString();
				score = Integer.parseInt(scoreTextView2.getText()
						.toString());
			}

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = null;
			// The server page follows the same 1, 2, other choice as the fields above, so data and
			// target always agree.
			if (numOfSendStage == 1) {
				// Postの準備
				httppost = new HttpPost(
						"http://ranking.example/sp/ranking1_fix.php");
			} else if (numOfSendStage == 2) {
				httppost = new HttpPost(
						"http://ranking.example/sp/ranking2.php");
			} else {
				httppost = new HttpPost(
						"http://ranking.example/sp/ranking1.php");
			}

			// Four fields: a fixed "submit_morika" flag, the score, the name and the comment.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
			nameValuePair.add(new BasicNameValuePair("submit_morika", "true"));
			nameValuePair.add(new BasicNameValuePair("score", score + ""));
			nameValuePair.add(new BasicNameValuePair("name", name + ""));
			nameValuePair.add(new BasicNameValuePair("comment", comment + ""));

			try {
				// add values
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair,
						"UTF-8"));

				// APIをサーバに送信
				HttpResponse response = httpclient.execute(httppost);

				// データの解析
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// The body is read into a buffer; only the status code decides what happens next.
				response.getEntity().writeTo(byteArrayOutputStream);

				// ステータスコード取得
				int statusCode = response.getStatusLine().getStatusCode();
				// Success leaves the app for the browser, showing the ranking for the same stage
				// in the locale-dependent version.
				if (statusCode == 200) {
					Log.d("sendScore", "success");

					Uri uri = null;
					if (numOfSendStage == 1) {
						
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							uri = Uri.parse("http://ranking.example/sp/ranking1_fix.php");
						} else {
							uri = Uri.parse("http://ranking.example/sp/ranking1_en.php");
						}
					} else if (numOfSendStage == 2) {
						
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							uri = Uri.parse("http://ranking.example/sp/ranking2.php");
						} else {
							uri = Uri.parse("http://ranking.example/sp/ranking2_en.php");
						}
					} else {
						uri = Uri.parse("http://ranking.example/sp/ranking1.php");
					}
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);

				} else {
					// Any status other than 200 counts as a failed send.
					Log.d("sendScore", "fail");
					// Toastはワーカースレッドから出せないためUIスレッドで表示
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(me,
									"スコア送信に失敗しました。もう一度お試しください。",
									Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Offline or timed out: the same failure toast as a refused send.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(me,
								"スコア送信に失敗しました。もう一度お試しください。",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			// Runs after success, refusal or a caught exception, so the connections are closed and
			// the progress dialog ends in every case.
			httpclient.getConnectionManager().shutdown();

			progressDialog.dismiss();

		}
	};

}
