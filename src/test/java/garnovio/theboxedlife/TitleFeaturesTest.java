/*
 * Exercises the title screen under Robolectric: the stage buttons and the intents they start,
 * music and mute, the results page flip, the locked extra stages (hint, password, points), offer
 * points kept by User, score sending, the web and market dialogs, stage 16's hidden buttons, and
 * the update and simple-version notices. Dialogs and toasts are reset before each test, so lookups
 * of the latest dialog or toast see only the current test's. Scores go to a local GameServers
 * instance on port 80, from a raw thread, so awaitStarted polls the main looper with real sleeps
 * until the progress dialog closes and either an activity or a toast has appeared.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.metaps.sdk.TapHistory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;

import standin.GameServers;

public class TitleFeaturesTest extends GameHost {

	/**
	 * The toast text shown when a score is not accepted; it is compared as it stands.
	 */
	private static final String FAIL = "スコア送信に失敗しました。もう一度お試しください。";

	@Before
	public void freshTitle() {
		ShadowDialog.reset();
		ShadowToast.reset();
	}

	static void click(Dialog d, int viewId) {
		// The idle afterwards runs whatever the click posted to the main looper.
		d.findViewById(viewId).performClick();
		idle();
	}

	static String startedUri(Activity a) {
		// Taking the next started intent consumes it, so the following call sees the next one.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	/** Port 80 may be held for a while by another test run on this machine. */
	static GameServers servers() throws Exception {
		// Retries once a second and rethrows after 121 failed binds, about two minutes; any other
		// exception passes through at once.
		for (int i = 0; ; i++) {
			try {
				return GameServers.start(80);
			} catch (BindException e) {
				if (i >= 120) throw e;
				Thread.sleep(1000);
			}
		}
	}

	/** The score is sent on a raw thread: idle and wait until it answered. */
	static Intent awaitStarted(Activity a, Dialog progress) throws InterruptedException {
		// 200 rounds of 50 ms give the thread about 10 s.
		for (int i = 0; i < 200; i++) {
			idle();
			// Peeking leaves the intent in place, so it is taken only once the progress dialog has
			// closed.
			Intent started = shadowOf(a).peekNextStartedActivity();
			if (!progress.isShowing() && (started != null || ShadowToast.getLatestToast() != null)) {
				// Returns null when only a toast came, as when the server refused the score.
				return shadowOf(a).getNextStartedActivity();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the score thread did not finish");
	}

	static Dialog progressOf(TheBoxedLifeActivity title) throws Exception {
		// The progress dialog is a private field, read by reflection.
		return ReflectionHelpers.getField(title, "progressDialog");
	}

	@Test
	public void launcherMarksClearedStagesAndPlaysMusic() throws Exception {
		// A stored result3 puts the check mark on stage 3's button, while stage 2, with no result,
		// has no image.
		prefs().edit().putBoolean("result3", true).putInt("hiscoreX1_fix", 4200).commit();
		TheBoxedLifeActivity title = startTitle();
		android.widget.ImageButton mark = title.findViewById(R.id.imageButton03);
		assertEquals(R.drawable.check, shadowOf(mark.getDrawable()).getCreatedFromResId());
		assertNull(((android.widget.ImageButton) title.findViewById(R.id.imageButton02)).getDrawable());
		assertEquals(" : 4200", ((TextView) title.findViewById(R.id.topScoreText)).getText().toString());
		MediaPlayer player = ReflectionHelpers.getField(title, "myBGM");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
	}

	@Test
	public void stageButtonsStartTheirStages() {
		TheBoxedLifeActivity title = startTitle();
		for (int n = 1; n <= 31; n++) {
			// Stage 24 is skipped here because its button also finishes the title, so it is
			// checked last.
			if (n == 24) continue;
			title.findViewById(id("imageButton" + n)).performClick();
			assertStartsStage(n, shadowOf(title).getNextStartedActivity());
		}
		assertTrue(prefs().getBoolean("isClickStage", false));
		title.findViewById(R.id.imageButton24).performClick();
		Intent i = shadowOf(title).getNextStartedActivity();
		assertEquals(Stage24Activity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("fromApp", false));
		// The stage 24 intent also carries fromApp and FLAG_ACTIVITY_NEW_TASK.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(title.isFinishing());
	}

	@Test
	public void musicToggleMutesAndRestores() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
		TheBoxedLifeActivity title = startTitle();
		android.widget.ToggleButton mute = title.findViewById(R.id.toggleButton1);
		assertFalse(mute.isChecked());
		mute.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		mute.performClick();
		// Unmuting sets 60% of the maximum, in integer math: a maximum of 15 would give 9.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100,
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void resultsToggleFlipsBothPages() {
		TheBoxedLifeActivity title = startTitle();
		ViewFlipper stages = title.findViewById(R.id.flipper), xs = title.findViewById(R.id.flipperX);
		// One toggle flips both flippers, the stage page and the X page, together.
		title.findViewById(R.id.toggleButton2).performClick();
		assertEquals(1, stages.getDisplayedChild());
		assertEquals(1, xs.getDisplayedChild());
		assertTrue(title.findViewById(R.id.imageButton031).isShown());
		title.findViewById(R.id.toggleButton2).performClick();
		assertEquals(0, stages.getDisplayedChild());
		assertEquals(0, xs.getDisplayedChild());
	}

	@Test
	public void lockedX1ShowsItsHintThenOpensOnceStored() {
		ActivityController<TheBoxedLifeActivity> c = Robolectric.buildActivity(TheBoxedLifeActivity.class).setup();
		TheBoxedLifeActivity title = c.get();
		title.findViewById(R.id.imageButtonX1).performClick();
		Dialog hint = showing(R.id.hint_dismiss);
		assertNotNull(hint);
		assertNull(shadowOf(title).getNextStartedActivity());
		click(hint, R.id.hint_dismiss);
		assertFalse(hint.isShowing());

		prefs().edit().putBoolean("openX1", true).commit();
		// The flag is stored, the title paused and resumed, and the same button then starts X1.
		c.pause().resume();
		title.findViewById(R.id.imageButtonX1).performClick();
		assertEquals(StageX1Activity.class.getName(), startedClass(title));
	}

	@Test
	public void x2PasswordRejectsAWrongEntryAndOpensWith17171() {
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(R.id.imageButtonX2).performClick();
		Dialog pass = showing(R.id.editText1);
		EditText field = pass.findViewById(R.id.editText1);
		field.setText("12345");
		click(pass, R.id.submit);
		// A wrong entry clears the field, shows a toast, keeps the dialog open and stores nothing.
		assertEquals("", field.getText().toString());
		assertEquals("Not a valid password.", ShadowToast.getTextOfLatestToast());
		assertTrue(pass.isShowing());
		assertFalse(prefs().getBoolean("openX2", false));

		field.setText("17171");
		click(pass, R.id.submit);
		assertTrue(prefs().getBoolean("openX2", false));
		assertFalse(pass.isShowing());
		assertEquals(StageX2Activity.class.getName(), startedClass(title));
	}

	@Test
	public void x3NeedsPointsElseOffersTheOfferList() {
		// 190 points are short of what X3 needs, so its button shows the points dialog instead.
		prefs().edit().putInt("boxedPoint", 190).commit();
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(R.id.imageButtonX3).performClick();
		Dialog info = showing(R.id.rewardBtn);
		assertNotNull(info);
		assertFalse(prefs().getBoolean("openX3", false));
		click(info, R.id.rewardBtn);
		Dialog choose = showing(R.id.rewardChooseOk);
		assertFalse(info.isShowing());
		click(choose, R.id.rewardChooseOk);
		assertEquals("http://offers.example/", startedUri(title));
		assertFalse(choose.isShowing());

		// An offer pays 10 points, as the ad SDK reports it; then X3 opens.
		User.getInstance().retrieve(10, new TapHistory("app1", "App", 200, null));
		title.findViewById(R.id.imageButtonX3).performClick();
		assertTrue(prefs().getBoolean("openX3", false));
		assertEquals(StageX3Activity.class.getName(), startedClass(title));
	}

	@Test
	public void offerPointsAddUpAndFailuresAreKeptAndShown() {
		TheBoxedLifeActivity title = startTitle();
		User user = User.getInstance();
		// retrieve returns true, adds the 30 points to the stored total and posts the point
		// dialog, which the idle then shows.
		assertTrue(user.retrieve(30, new TapHistory("app1", "Game", 200, null)));
		idle();
		assertEquals(30, prefs().getInt("boxedPoint", 0));
		Dialog point = showing(R.id.pointTextView);
		assertEquals("Get 30 Boxed Points!", ((TextView) point.findViewById(R.id.pointTextView)).getText().toString());
		assertEquals("Special points", ((TextView) point.findViewById(R.id.pointTitle)).getText().toString());
		click(point, R.id.hint_dismiss);
		assertFalse(point.isShowing());

		// Failures are kept until showErrors shows them all in one toast; status 201 reads as
		// installed by another media, and any other status as its code and detail. Here the later
		// failure is listed first.
		user.finalizeOnError(new TapHistory("a1", "One", 201, null));
		user.finalizeOnError(new TapHistory("a2", "Two", 500, "E9"));
		user.showErrors();
		assertEquals("a2:Two: error 500:E9\na1:One: installed by another media!\n",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void x1ScoreIsSentAndTheRankingOpens() throws Exception {
		prefs().edit().putInt("hiscoreX1_fix", 15300).commit();
		TheBoxedLifeActivity title = startTitle();
		// The server is started after the title, and the finally block stops it even when an
		// assertion fails.
		GameServers server = servers();
		try {
			title.findViewById(R.id.scoreLayout).performClick();
			click(showing(R.id.choose1Btn), R.id.choose1Btn);
			Dialog send = showing(R.id.nameEdit1);
			// The send dialog is filled with the stored X1 high score.
			assertEquals("15300", ((TextView) send.findViewById(R.id.scoreText1)).getText().toString());
			((EditText) send.findViewById(R.id.nameEdit1)).setText("Box");
			((EditText) send.findViewById(R.id.commentEdit1)).setText("out!");
			click(send, R.id.sendScoreButton);
			assertFalse(send.isShowing());
			Intent page = awaitStarted(title, progressOf(title));
			assertEquals("http://ranking.example/sp/ranking1_en.php", page.getDataString());
			// One POST reached the server, carrying the submit flag, score, name and comment as
			// form fields.
			GameServers.Post post = server.posts().get(0);
			assertEquals("/sp/ranking1_fix.php", post.path);
			assertEquals("true", post.fields.get("submit_morika"));
			assertEquals("15300", post.fields.get("score"));
			assertEquals("Box", post.fields.get("name"));
			assertEquals("out!", post.fields.get("comment"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void x2ScoreRefusedShowsTheFailureToast() throws Exception {
		prefs().edit().putInt("hiscoreX2", 31000).commit();
		TheBoxedLifeActivity title = startTitle();
		GameServers server = servers();
		try {
			// Makes the server answer 500, so no page opens and the failure toast shows once the
			// progress dialog has closed.
			server.answerWith(500);
			title.findViewById(R.id.scoreLayout2).performClick();
			click(showing(R.id.choose2Btn), R.id.choose2Btn);
			Dialog send = showing(R.id.nameEdit2);
			((EditText) send.findViewById(R.id.nameEdit2)).setText("Ann");
			click(send, R.id.sendScoreButton);
			assertNull(awaitStarted(title, progressOf(title)));
			assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
			assertFalse(progressOf(title).isShowing());
			GameServers.Post post = server.posts().get(0);
			assertEquals("/sp/ranking2.php", post.path);
			assertEquals("31000", post.fields.get("score"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void viewRankingOpensThePageWithoutSending() {
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(R.id.scoreLayout).performClick();
		click(showing(R.id.choose2Btn), R.id.choose2Btn);
		Dialog send = showing(R.id.nameEdit2);
		// The ranking button opens the ranking page straight away, without a post, so this test
		// needs no server.
		click(send, R.id.goRankingButton);
		assertFalse(send.isShowing());
		assertEquals("http://ranking.example/sp/ranking2_en.php", startedUri(title));
		title.findViewById(R.id.scoreLayout).performClick();
		click(showing(R.id.choose1Btn), R.id.choose1Btn);
		click(showing(R.id.nameEdit1), R.id.goRankingButton);
		assertEquals("http://ranking.example/sp/ranking1_en.php", startedUri(title));
	}

	@Test
	public void hintPageAndMarketDialogsOpenTheirPages() {
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(R.id.button2).performClick();
		Dialog web = showing(R.id.goweb);
		// No closes the dialog and starts nothing; the second press opens the hint page.
		click(web, R.id.no_dismiss);
		assertFalse(web.isShowing());
		assertNull(shadowOf(title).getNextStartedActivity());
		title.findViewById(R.id.button2).performClick();
		click(showing(R.id.goweb), R.id.goweb);
		assertEquals("http://ranking.example/sp/hint_en.html", startedUri(title));

		title.findViewById(R.id.button3).performClick();
		Dialog market = showing(R.id.goweb);
		// The market button reuses the same dialog layout with its own text.
		assertEquals(title.getString(R.string.goMarket),
				((TextView) market.findViewById(R.id.gowebText)).getText().toString());
		click(market, R.id.goweb);
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", startedUri(title));
	}

	@Test
	public void stage16ClearsOnItsHiddenButtonAndPaysOnASecondVisit() {
		TheBoxedLifeActivity title = startTitle();
		TheBoxedLifeActivity stage16 = open(title, R.id.imageButton16);
		// Before stage 16 is cleared, this button shows no point dialog; the clear comes from the
		// other button, reached after the toggle flips the page.
		stage16.findViewById(R.id.imageButton95).performClick();
		assertNull(showing(R.id.pointTextView));
		stage16.findViewById(R.id.toggleButton2).performClick();
		stage16.findViewById(R.id.imageButton095).performClick();
		assertTrue(prefs().getBoolean("result16", false));
		Dialog goal = showing(R.id.next_stage);
		click(goal, R.id.next_stage);
		assertEquals(Stage17Activity.class.getName(), startedClass(stage16));
		// Back from stage 16 starts a plain title, without the isStage16 extra.
		stage16.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(stage16).getNextStartedActivity();
		assertEquals(TheBoxedLifeActivity.class.getName(), back.getComponent().getClassName());
		assertFalse(back.hasExtra("isStage16"));

		TheBoxedLifeActivity again = open(title, R.id.imageButton16);
		// On a later visit the same button pays 10 points and stores result2nd16; a second press
		// adds nothing and shows "Already cleared.".
		again.findViewById(R.id.imageButton95).performClick();
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd16", false));
		Dialog point = showing(R.id.pointTextView);
		assertEquals("Get 10 Boxed Points!", ((TextView) point.findViewById(R.id.pointTextView)).getText().toString());
		click(point, R.id.hint_dismiss);
		again.findViewById(R.id.imageButton95).performClick();
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertEquals("Already cleared.", ((TextView) point.findViewById(R.id.pointTextView)).getText().toString());
	}

	@Test
	public void updateNoticeShowsOnceForAnOldPlayer() {
		// A stored result2 marks a player from before the update, so the notice shows; after OK it
		// stays hidden across a restart.
		prefs().edit().putBoolean("result2", true).commit();
		ActivityController<TheBoxedLifeActivity> c = Robolectric.buildActivity(TheBoxedLifeActivity.class).setup();
		Dialog update = showing(R.id.updateOk);
		assertEquals(c.get().getString(R.string.boxedUpdateSentence430),
				((TextView) update.findViewById(R.id.updateText)).getText().toString());
		click(update, R.id.updateOk);
		assertFalse(update.isShowing());
		c.pause().stop().restart().start().resume();
		assertNull(showing(R.id.updateOk));
	}

	@Test
	public void forceCloseNoticeLaterNeverAndDownload() {
		ActivityController<TheBoxedLifeActivity> c = Robolectric.buildActivity(TheBoxedLifeActivity.class).setup();
		// No notice shows at first; starting stage 4 and coming back brings up the simple-version
		// notice. Later only hides it until the next resume, while Never stores isSimple and ends
		// it.
		assertNull(showing(R.id.updateLater));
		c.get().findViewById(R.id.imageButton4).performClick();
		c.pause().stop().restart().start().resume();
		Dialog notice = showing(R.id.updateLater);
		assertEquals(c.get().getString(R.string.simpleText),
				((TextView) notice.findViewById(R.id.updateText)).getText().toString());
		click(notice, R.id.updateLater);
		assertFalse(notice.isShowing());
		c.pause().resume();
		click(showing(R.id.updateNever), R.id.updateNever);
		assertTrue(prefs().getBoolean("isSimple", false));
		c.pause().resume();
		assertNull(showing(R.id.updateNever));

		prefs().edit().putBoolean("isSimple", false).commit();
		c.pause().resume();
		// Drops the intents started earlier, so startedUri sees the one the download button
		// starts.
		shadowOf(c.get()).clearNextStartedActivities();
		notice = showing(R.id.simpleDlBtn);
		click(notice, R.id.simpleDlBtn);
		assertTrue(prefs().getBoolean("isSimple", false));
		assertEquals("market://details?id=garnovio.theboxedlifesimple", startedUri(c.get()));
		// The download also stores isSimple, and the notice stays open after it.
		assertTrue(notice.isShowing());
	}

	@Test
	public void backLeavesAndTheHintsScreenOpens() {
		TheBoxedLifeActivity title = startTitle();
		// button1 opens the hints screen; Back pressed on the title finishes the title.
		AnotherActivity another = open(title, R.id.button1);
		assertNotNull(another.findViewById(R.id.stageHint1));
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(title.isFinishing());
	}

	/** An id of R.id by name, e.g. the stage button "imageButton7". */
	static int id(String name) {
		try {
			// Reads the static R.id field by name, so the loop can build button ids from stage
			// numbers; an unknown name fails the test.
			return R.id.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Stage n's button asked for its stage: 16 is the title in stage-16 mode, 19-21 share one activity. */
	static void assertStartsStage(int n, Intent i) {
		String cls = i.getComponent().getClassName();
		if (n == 16) {
			assertEquals(TheBoxedLifeActivity.class.getName(), cls);
			assertTrue(i.getBooleanExtra("isStage16", false));
		} else if (n >= 19 && n <= 21) {
			assertEquals(Stage19Activity.class.getName(), cls);
			// Stages 19 to 21 pass their index as the stage extra: button 21 sends 2.
			assertEquals(n - 19, i.getIntExtra("stage", -1));
		} else {
			assertEquals("garnovio.theboxedlife.Stage" + n + "Activity", cls);
		}
	}
}
