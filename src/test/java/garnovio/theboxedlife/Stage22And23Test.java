/*
 * Tests stage 22, which clears when the screen turns off and back on with enough time between, and
 * stage 23, a runner drawn by its own loop, with its score, high score, game-over menu and score
 * submission. Stage 22 is driven by real screen broadcasts and wall-clock sleeps. Stage 23 gets a
 * Screen holder whose pilot acts on each frame, while the test thread waits on conditions with
 * waitFor. A GameServers instance started on port 80 records score posts or answers with an error
 * status. Statics and all preferences are cleared before each test; afterwards the screen is
 * turned off, the servers are stopped, and the thread sleeps briefly.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServers;

/** Stage 22 (screen off and on) and stage 23 (the twilight runner, its score and its menu). */
public class Stage22And23Test extends GameHost {

	/**
	 * Holder handed to Stage23View; stop() sets its off flag after every test.
	 */
	private final Screen screen = new Screen();
	private GameServers servers;

	@Before
	public void reset() {
		// Every field reset here is static and would otherwise leak from an earlier test. Clearing
		// preferences also drops hiscore23, the result flags and boxedPoint.
		Stage22Activity.isPlaying = false;
		Stage22Activity.isGoal = false;
		Stage22Activity.startTime = Stage22Activity.endTime = Stage22Activity.erapsedTime = 0;
		Stage23View.isDebug = Stage23View.isGoal = Stage23View.isBegin = Stage23View.isGameover = false;
		Stage23View.score = Stage23View.hiscore = Stage23View.tempScore = 0;
		prefs().edit().clear().commit();
	}

	@After
	public void stop() throws InterruptedException {
		screen.off = true;
		if (servers != null) servers.stop();
		// The 40 ms pause lets threads still running from this test see the change before the next
		// test begins.
		Thread.sleep(40);
	}

	/**
	 * Takes fractions of the 800x480 screen; for example, (0.25, 0.35) becomes (200, 168).
	 */
	private static void touchAt(View view, int action, float fx, float fy) {
		touch(view, action, fx * 800, fy * 480);
	}

	private static void tap(View view, float fx, float fy) {
		touchAt(view, MotionEvent.ACTION_DOWN, fx, fy);
		touchAt(view, MotionEvent.ACTION_UP, fx, fy);
	}

	private static void menuKey(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	private static void screenBroadcast(String action) {
		// Idling after the send lets the registered receivers run before the caller goes on.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		idle();
	}

	private static Intent startedBy(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	// ---- stage 22 ----

	@Test
	public void stage22ClearTurningTheScreenOffAndOn() throws Exception {
		ActivityController<Stage22Activity> stage = stage(R.id.imageButton22);
		screenBroadcast(Intent.ACTION_SCREEN_OFF);
		// Off and on are 150 ms apart in wall time; the flicker test sends both in one pass and
		// gets no dialog.
		Thread.sleep(150);
		screenBroadcast(Intent.ACTION_SCREEN_ON);
		Dialog goal = latestShowing();
		assertEquals(stage.get().getString(R.string.stage22_clear),
				((TextView) goal.findViewById(R.id.goalTextView)).getText().toString());
		stage.pause();
		assertTrue(prefs().getBoolean("result22", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage23Activity.class.getName(), startedClass(stage.get()));
		// The next-stage button also finishes stage 22.
		assertTrue(stage.get().isFinishing());
	}

	@Test
	public void stage22IgnoresAQuickFlickerAndScreensAfterLeaving() throws Exception {
		ActivityController<Stage22Activity> stage = stage(R.id.imageButton22);
		// Sent without idling, so both receivers run in the single idle pass that follows.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		screenBroadcast(Intent.ACTION_SCREEN_ON); // both receivers run in one pass, well within 100 ms
		assertNull(latestShowing());
		stage.get().findViewById(R.id.back_button).performClick();
		assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(stage.get()));
		// After leaving with the back button, a screen-on broadcast must not raise the goal for
		// the stage left behind.
		screenBroadcast(Intent.ACTION_SCREEN_ON);
		assertNull(latestShowing());
		assertFalse(Stage22Activity.isGoal);
	}

	@Test
	public void stage22LeftAndEnteredAgainAnswersTheScreenOnce() throws Exception {
		ActivityController<Stage22Activity> left = stage(R.id.imageButton22);
		// Keeps the first activity's view so the test can check that its scroll has stopped after
		// the activity is destroyed.
		Stage22View oldView = find(left.get().getWindow().getDecorView(), Stage22View.class);
		left.get().findViewById(R.id.back_button).performClick();
		left.pause().stop().destroy();
		float y = ReflectionHelpers.getField(oldView, "startY");
		ActivityController<Stage22Activity> stage = stage(R.id.imageButton22);
		idleFor(1000);
		assertEquals(y, (float) ReflectionHelpers.getField(oldView, "startY"), 0f); // its scroll has stopped
		screenBroadcast(Intent.ACTION_SCREEN_OFF);
		Thread.sleep(150);
		screenBroadcast(Intent.ACTION_SCREEN_ON);
		// Exactly one dialog is showing, and it is the new activity's goalDialog, so the destroyed
		// activity no longer answers the screen broadcasts.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertEquals(ReflectionHelpers.getField(stage.get(), "goalDialog"), latestShowing());
	}

	@Test
	public void stage22BonusHoldingTheTopBandDuringTheOpeningScroll() {
		prefs().edit().putBoolean("result22", true).commit();
		ActivityController<Stage22Activity> stage = stage(R.id.imageButton22);
		Stage22View view = find(stage.get().getWindow().getDecorView(), Stage22View.class);
		// A press in the top band (y 48 of 480) within the first 50 ms of the opening scroll pays
		// the bonus.
		touchAt(view, MotionEvent.ACTION_DOWN, 0.5f, 0.1f);
		idleFor(50);
		assertBonusPaid("result2nd22");
	}

	@Test
	public void stage22TopBandAfterTheOpeningScrollPaysNothing() {
		prefs().edit().putBoolean("result22", true).commit();
		ActivityController<Stage22Activity> stage = stage(R.id.imageButton22);
		Stage22View view = find(stage.get().getWindow().getDecorView(), Stage22View.class);
		// The same press after 1500 ms, held 700 ms, shows nothing and leaves boxedPoint at 0.
		idleFor(1500);
		touchAt(view, MotionEvent.ACTION_DOWN, 0.5f, 0.1f);
		idleFor(700);
		assertNull(latestShowing());
		assertEquals(0, prefs().getInt("boxedPoint", 0));
	}

	// ---- stage 23 ----

	private ActivityController<Stage23Activity> stage23;
	private Stage23View runner;

	/**
	 * Tests call this before play() or gameOverScreen(), since both need the runner view it finds.
	 */
	private void openStage23() {
		stage23 = stage(R.id.imageButton23);
		runner = find(stage23.get().getWindow().getDecorView(), Stage23View.class);
	}

	/** Gives the runner a working surface and starts its loop; the pilot plays once per frame. */
	private void play(Runnable pilot) throws Exception {
		// holder and pilot are set before surfaceCreated so the loop's first frame already uses
		// them.
		ReflectionHelpers.setField(runner, "holder", screen);
		screen.pilot = pilot;
		runner.surfaceCreated(screen);
	}

	/** Game-over screen without playing: debug mode on, then off again. */
	private void gameOverScreen() {
		menuKey(stage23.get());
		menuKey(stage23.get());
		assertTrue(Stage23View.isGameover);
	}

	@Test
	public void stage23ClearClimbingPastTheSky() throws Exception {
		openStage23();
		// A one-element array lets the lambda count frames, since it can capture only effectively
		// final locals.
		int[] frame = {0};
		play(() -> {
			int f = frame[0]++;
			if (f == 2) tap(runner, 0.5f, 0.5f); // start the run
			if (f == 5) touchAt(runner, MotionEvent.ACTION_DOWN, 0.5f, 0.5f); // jump
			if (f == 7) { // two quick taps more while the first jump rises, and hold
				touchAt(runner, MotionEvent.ACTION_UP, 0.5f, 0.5f);
				tap(runner, 0.5f, 0.5f);
				touchAt(runner, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
			}
		});
		// Waits up to 10 s on the test thread for the loop to raise a dialog.
		waitFor(() -> latestShowing() != null, 10000);
		Dialog goal = latestShowing();
		// In this dialog the clear text sits in hintTextView, not goalTextView.
		assertEquals(stage23.get().getString(R.string.stage23_clear),
				((TextView) goal.findViewById(R.id.hintTextView)).getText().toString());
		stage23.pause();
		assertTrue(prefs().getBoolean("result23", false));
	}

	@Test
	public void stage23BonusClimbingHigherInDebugMode() throws Exception {
		prefs().edit().putBoolean("result23", true).commit();
		openStage23();
		menuKey(stage23.get()); // debug mode
		int[] frame = {0};
		play(() -> {
			int f = frame[0]++;
			if (f == 2) tap(runner, 0.5f, 0.5f);
			// From frame 3 on, odd frames press and even frames release, so the input toggles
			// every frame.
			if (f > 2) touchAt(runner, f % 2 == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 0.5f, 0.5f);
		});
		waitFor(() -> latestShowing() != null, 10000);
		assertBonusPaid("result2nd23");
	}

	@Test
	public void stage23HighScoreIsStoredAfterARun() throws Exception {
		// The stored high score of 5 is loaded into the static when the stage opens.
		prefs().edit().putInt("hiscore23", 5).commit();
		openStage23();
		assertEquals(5, Stage23View.hiscore);
		int[] frame = {0};
		play(() -> {
			if (frame[0]++ == 2) tap(runner, 0.5f, 0.5f); // start, then never jump
		});
		waitFor(() -> Stage23View.isGameover, 30000);
		// hiscore is awaited separately after isGameover, with its own 1 s limit.
		waitFor(() -> Stage23View.hiscore > 5, 1000);
		assertEquals(View.VISIBLE, stage23.get().findViewById(R.id.AdLayout23).getVisibility());
		assertFalse(Stage23View.isGoal);
		int best = Stage23View.hiscore;
		stage23.pause();
		// Pausing writes the in-memory best back to hiscore23.
		assertEquals(best, prefs().getInt("hiscore23", 0));
	}

	private void startServers() throws Exception {
		// Retries every 500 ms; the attempt at i 41 rethrows, so it gives up after 42 tries, about
		// 20 s.
		for (int i = 0; ; i++) {
			try {
				servers = GameServers.start(80);
				return;
			} catch (IOException busy) { // another run holds the port for a moment
				if (i > 40) throw busy;
				Thread.sleep(500);
			}
		}
	}

	@Test
	public void stage23SubmitTheHighScoreThenTheRankingOpens() throws Exception {
		prefs().edit().putBoolean("result23", true).putInt("hiscore23", 1230).commit();
		startServers();
		openStage23();
		gameOverScreen();
		// (0.25, 0.35) is the ranking box; with result23 stored it opens the send dialog filled
		// with the stored high score.
		tap(runner, 0.25f, 0.35f); // ranking box
		idle();
		Dialog send = latestShowing();
		assertEquals("1230", ((TextView) send.findViewById(R.id.scoreText1)).getText().toString());
		((EditText) send.findViewById(R.id.nameEdit1)).setText("Mori");
		((EditText) send.findViewById(R.id.commentEdit1)).setText("up high");
		send.findViewById(R.id.sendScoreButton).performClick();
		waitFor(() -> servers.posts().size() == 1, 10000);
		GameServers.Post post = servers.posts().get(0);
		// Any port is stripped from the host before comparing.
		assertEquals("scores.example", post.host.replaceAll(":.*", ""));
		assertEquals("/sp/ranking_23_twilight.php", post.path);
		// The post carries exactly four form fields: the submit flag, the score, the name and the
		// comment.
		assertEquals(Map.of("submit_morika", "true", "score", "1230", "name", "Mori", "comment", "up high"),
				post.fields);
		Intent[] page = {null};
		// The assignment inside the condition keeps the started Intent for the checks that follow.
		waitFor(() -> (page[0] = startedBy(stage23.get())) != null, 5000);
		assertEquals(Intent.ACTION_VIEW, page[0].getAction());
		assertEquals("http://scores.example/sp/ranking_23_twilight_en.php", page[0].getDataString());
		assertFalse(send.isShowing());
	}

	@Test
	public void stage23FailedSubmitShowsAToast() throws Exception {
		prefs().edit().putBoolean("result23", true).putInt("hiscore23", 40).commit();
		startServers();
		// answerWith(500) makes the servers reply with that status. The submit is then expected to
		// show a toast starting with the given text and open no page.
		servers.answerWith(500);
		openStage23();
		gameOverScreen();
		tap(runner, 0.25f, 0.35f);
		idle();
		latestShowing().findViewById(R.id.sendScoreButton).performClick();
		// String.valueOf turns a missing toast into "null", so the polling condition does not
		// throw.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("スコア送信に失敗しました"), 10000);
		assertNull(startedBy(stage23.get()));
	}

	@Test
	public void stage23RankingButtonOpensTheRankingPage() {
		prefs().edit().putBoolean("result23", true).commit();
		openStage23();
		gameOverScreen();
		tap(runner, 0.25f, 0.35f);
		idle();
		latestShowing().findViewById(R.id.goRankingButton).performClick();
		Intent page = startedBy(stage23.get());
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://scores.example/sp/ranking_23_twilight_en.php", page.getDataString());
	}

	@Test
	public void stage23RankingIsClosedBeforeAClear() {
		// Without result23 the ranking box opens neither a dialog nor a page.
		openStage23();
		gameOverScreen();
		tap(runner, 0.25f, 0.35f);
		idle();
		assertNull(latestShowing());
		assertNull(startedBy(stage23.get()));
	}

	@Test
	public void stage23HintBoxOpensTheHintPage() {
		openStage23();
		gameOverScreen();
		// (0.25, 0.51) is the hint box, which opens the hint page directly, with no idle needed.
		tap(runner, 0.25f, 0.51f);
		Intent page = startedBy(stage23.get());
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://scores.example/sp/hint_en.html#stage18tag", page.getDataString());
	}

	@Test
	public void stage23RetryBoxStartsOver() {
		openStage23();
		gameOverScreen();
		// (0.75, 0.51) is the retry box: it clears both game-over and begin flags and hides the ad
		// layout.
		tap(runner, 0.75f, 0.51f);
		idle();
		assertFalse(Stage23View.isGameover);
		assertFalse(Stage23View.isBegin);
		assertEquals(View.GONE, stage23.get().findViewById(R.id.AdLayout23).getVisibility());
		tap(runner, 0.5f, 0.5f); // the next tap starts a new run
		assertTrue(Stage23View.isBegin);
	}

	@Test
	public void stage23RetryStartsTheThousandPointStepsAfresh() {
		openStage23();
		Stage23View.tempScore = 4000; // where a run of 4000 points left its last step
		gameOverScreen();
		tap(runner, 0.75f, 0.51f); // retry
		// Retry resets tempScore to 0.
		assertEquals(0, Stage23View.tempScore);
	}

	@Test
	public void stage23LoopEndsWithTheSurfaceAndOneStartsWithTheNext() throws Exception {
		openStage23();
		// The loop runs with no pilot, so no input is fed during its frames.
		play(null);
		assertOneLoopAfterRecreate(runner);
	}

	@Test
	public void stage23BackToTheMenuFromTheBoxAndTheButton() {
		openStage23();
		gameOverScreen();
		// (0.75, 0.35) is the menu box, which returns to the title screen just like the back
		// button.
		tap(runner, 0.75f, 0.35f);
		assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(stage23.get()));
		stage23.get().findViewById(R.id.back_button).performClick();
		assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(stage23.get()));
	}
}
