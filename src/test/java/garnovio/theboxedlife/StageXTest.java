/*
 * Drives the three extra stages from the title screen under Robolectric. X1 is a three-lane
 * dodging run, played by a scripted player that reads the view's public obstacle positions each
 * tick and clicks the lane buttons. X2 draws on a surface from its own thread; touches are fed to
 * it, and its private hp and flags are read and written by reflection. X3 is a ten-question quiz
 * paged through a ViewFlipper. The views keep scores and hit points in static fields that outlive
 * an activity, so these are reset before each test. Every X2 holder is recorded, so the after-step
 * can end each game loop a test started.
 */
package garnovio.theboxedlife;


import static garnovio.theboxedlife.Stage29And30Test.touchAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StageXTest extends GameHost {

	/**
	 * Every Screen handed to an X2 view during the test; stopX2Loops sets off on each one so no
	 * game thread keeps running into the next test.
	 */
	private final List<Screen> holders = new ArrayList<>();

	/**
	 * The counters are static, so values left by one test would carry into the next; 5 is the full
	 * health that the retry test expects back.
	 */
	@Before
	public void resetStatics() {
		StageX1View.hitPoint = 5;
		StageX1View.score = 0;
		StageX2View.score = 0;
		StageX2View.hiscore = 0;
	}

	@After
	public void stopX2Loops() throws InterruptedException {
		for (Screen h : holders) h.off = true; // the next draw() ends the game's loop
		// Gives each game thread time to reach its next draw and leave its loop before the next
		// test starts.
		Thread.sleep(60);
	}

	// ---- helpers ----


	// ---- X1 ----

	static ActivityController<StageX1Activity> openX1() {
		// With this flag stored, the title's X1 button starts the stage instead of showing the
		// locked hint.
		prefs().edit().putBoolean("openX1", true).commit();
		return openStage(startTitle(), R.id.imageButtonX1);
	}

	static int lane(int y) {
		// Maps a lane's y to 0, 1 or 2; any y that is neither Y1 nor Y2 counts as the bottom lane.
		return y == StageX1View.Y1 ? 0 : y == StageX1View.Y2 ? 1 : 2;
	}

	/** Plays X1 with the lane buttons, dodging what comes next, until the score reaches target. */
	static void dodgeUntil(StageX1Activity a, StageX1View v, int target) {
		View up = a.findViewById(R.id.buttonTop), down = a.findViewById(R.id.buttonBottom),
				tepco = a.findViewById(R.id.buttonTepco);
		// The window around the figure's x in which an object counts as near; it reaches further
		// ahead (plus 50, 60 or 100) than behind, so the player changes lanes before the object
		// arrives.
		float x = StageX1View.imageX, hW = StageX1View.dW / 16f, hH = StageX1View.dH * 2 / 10f;
		for (int tick = 0; StageX1View.score < target; tick++) {
			// The tick cap stops a run that never reaches the target from looping forever, and
			// losing every hit point fails the test at once.
			assertTrue("still alive at tick " + tick, StageX1View.hitPoint > 0 && tick < 6000);
			boolean[] danger = new boolean[3];
			// The nine oppX entries are spread over the lanes by i % 3; any of them inside the
			// window marks its lane as dangerous.
			for (int i = 0; i < 9; i++) {
				float ox = StageX1View.oppX[i];
				if (ox > x - hW && ox < x + hW + 50) danger[i % 3] = true;
			}
			float px = StageX1View.oppPX;
			// oppPY is private, so its lane is read by reflection.
			if (px > x - hH && px < x + hW + 100) danger[lane((Integer) ReflectionHelpers.getField(v, "oppPY"))] = true;
			int cur = lane(StageX1View.imageY), want = cur;
			int g = lane((Integer) ReflectionHelpers.getField(v, "oppGY"));
			float gx = StageX1View.oppGX;
			// If the oppG object is near and its lane is clear, the player heads for that lane;
			// otherwise it moves only when its own lane is dangerous.
			if (gx > x - hH && gx < x + hW + 60 && !danger[g]) {
				want = g;
			} else if (danger[cur]) {
				want = -1;
				// Adjacent lanes are tried before the lane two away, and want < 0 keeps the first
				// safe one; from lane 0 the order is 1, then 2, with -1 and -2 skipped.
				for (int l : new int[] {cur - 1, cur + 1, cur - 2, cur + 2}) {
					if (l >= 0 && l < 3 && !danger[l] && want < 0) want = l;
				}
				// With no safe lane, it clicks the Tepco button and stays where it is.
				if (want < 0) {
					tepco.performClick();
					want = cur;
				}
			}
			// Each click moves one lane, so going from lane 0 to lane 2 takes two down clicks.
			for (; cur < want; cur++) down.performClick();
			for (; cur > want; cur--) up.performClick();
			// Advances the main looper 10 ms, so the game moves on before the next look.
			idleFor(10);
		}
	}

	static void drawX1(StageX1View v) {
		v.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void x1DodgeRunTo15000PaysAndKeepsTheHighScore() {
		ActivityController<StageX1Activity> ctl = openX1();
		StageX1Activity a = ctl.get();
		StageX1View v = find(a, StageX1View.class);
		assertTrue(prefs().getBoolean("result91", false));
		StageX1View.score = 14900; // a player who has already scored 14900: a long run can end on chance
		dodgeUntil(a, v, 15000);
		while (StageX1View.hitPoint > 0) a.findViewById(R.id.buttonTepco).performClick();
		// Lets posted game work run before the score is read.
		idleFor(10);
		int score = StageX1View.score;
		assertBonusPaid("result2nd91");

		// The game-over dialog is shown from a draw, so one frame is drawn before the dialog is
		// looked up.
		drawX1(v);
		Dialog over = ShadowDialog.getLatestDialog();
		assertTrue(over.isShowing());
		// No high score was stored in this test, so the run's score is shown as a new high score.
		assertEquals("High Score!!  " + score, text(over, R.id.gameover_score));
		ctl.pause();
		// Pausing is what stores the high score.
		assertEquals(score, prefs().getInt("hiscoreX1_fix", 0));
	}

	@Test
	public void x1GameOverBelow15000PaysNothingAndRetryRestarts() {
		// A stored 99999 makes this run no high score, so the dialog reads "Score:" rather than
		// "High Score!!".
		prefs().edit().putInt("hiscoreX1_fix", 99999).commit();
		StageX1Activity a = openX1().get();
		StageX1View v = find(a, StageX1View.class);
		a.findViewById(R.id.buttonTop).performClick();
		a.findViewById(R.id.buttonTop).performClick(); // already in the top lane
		assertEquals(StageX1View.Y1, StageX1View.imageY);
		dodgeUntil(a, v, 300);
		// At most ten Tepco clicks, stopping once the hit points reach 0.
		for (int i = 0; i < 10 && StageX1View.hitPoint > 0; i++) a.findViewById(R.id.buttonTepco).performClick();
		idleFor(10);
		int score = StageX1View.score;
		drawX1(v);
		Dialog over = ShadowDialog.getLatestDialog();
		assertTrue(over.isShowing());
		assertEquals("Score: " + score, text(over, R.id.gameover_score));
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		assertFalse(prefs().getBoolean("result2nd91", false));

		// Retry restores 5 hit points and a score of 0, and puts the figure back in the middle
		// lane.
		over.findViewById(R.id.gameover_dismiss).performClick();
		assertFalse(over.isShowing());
		assertEquals(5, StageX1View.hitPoint);
		assertEquals(0, StageX1View.score);
		assertEquals(StageX1View.Y2, StageX1View.imageY);
		dodgeUntil(a, v, 100); // the run goes on
	}

	@Test
	public void x1HintCostsOneHitPointAndBackGoesToTheMenu() {
		StageX1Activity a = openX1().get();
		a.findViewById(R.id.hint_button).performClick();
		// The hint costs one hit point: 5 drops to 4.
		assertEquals(4, StageX1View.hitPoint);
		a.findViewById(R.id.back_button).performClick();
		assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(a));
	}

	// ---- X2 ----

	/** Opens X2 from the title through its password dialog and starts its surface. */
	ActivityController<StageX2Activity> openX2(StageX2View[] view) {
		// X2's button opens a password dialog; entering 17171 stores openX2 and starts the stage,
		// which is then built from the intent the title started.
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(R.id.imageButtonX2).performClick();
		Dialog pass = ShadowDialog.getLatestDialog();
		((EditText) pass.findViewById(R.id.editText1)).setText("17171");
		pass.findViewById(R.id.submit).performClick();
		assertTrue(prefs().getBoolean("openX2", false));
		@SuppressWarnings("unchecked")
		ActivityController<StageX2Activity> ctl = Robolectric.buildActivity(StageX2Activity.class,
				shadowOf(title).getNextStartedActivity()).setup();
		StageX2View v = find(ctl.get(), StageX2View.class);
		// Robolectric creates no drawing surface, so a Screen is put in as the view's holder and
		// surfaceCreated is called by hand to start the game's loop.
		Screen h = new Screen();
		holders.add(h);
		ReflectionHelpers.setField(v, "holder", h);
		v.surfaceCreated(h);
		// The array works as an out parameter, handing the view back beside the controller.
		view[0] = v;
		return ctl;
	}

	static void tapX2(View v, float fy) {
		// Both touches fall on the view's horizontal middle; fy is the fraction of its height.
		touchAt(v, MotionEvent.ACTION_DOWN, 0.5f, fy);
		touchAt(v, MotionEvent.ACTION_UP, 0.5f, fy);
	}

	/**
	 * Drops hp below zero, as the enemies would, and waits (wall clock: the game runs on its own
	 * thread) for the game's next tick to call the game over. It drops it again until then, as a
	 * tick may write hp over it.
	 */
	static void drainHp(StageX2View v) throws InterruptedException {
		// Up to 600 tries of 50 ms, about 30 s of wall clock, before the assertion fails.
		for (int i = 0; i < 600 && !(Boolean) ReflectionHelpers.getField(v, "isGameover"); i++) {
			ReflectionHelpers.setField(v, "hp", -4000.0);
			Thread.sleep(50);
		}
		assertTrue("game over", (Boolean) ReflectionHelpers.getField(v, "isGameover"));
		// The extra wait and idle let anything the game thread posted to the main looper run
		// before the test reads the results.
		Thread.sleep(50);
		idle();
	}

	@Test
	public void x2TapStartsThePlayAndTheHighScoreIsKept() throws InterruptedException {
		StageX2View[] v = new StageX2View[1];
		ActivityController<StageX2Activity> ctl = openX2(v);
		assertTrue(prefs().getBoolean("result92", false));
		tapX2(v[0], 0.9f); // big jump
		assertTrue((Boolean) ReflectionHelpers.getField(v[0], "isBegin"));
		float x0 = ((float[]) ReflectionHelpers.getField(v[0], "iX"))[0];
		touchAt(v[0], MotionEvent.ACTION_DOWN, 0.5f, 0.9f);
		touchAt(v[0], MotionEvent.ACTION_MOVE, 0.6f, 0.9f);
		// Dragging a tenth of the way across moves the figure by exactly 80.
		assertEquals(x0 + 80, ((float[]) ReflectionHelpers.getField(v[0], "iX"))[0], 0.01f);
		StageX2View.score += 880; // a player who has caught a few items
		drainHp(v[0]);
		int score = StageX2View.score;
		assertTrue(score > 0);
		// hiscore starts at 0 in every test, so the game over makes this score the high score.
		assertEquals(score, StageX2View.hiscore);
		assertEquals(0, prefs().getInt("boxedPoint", 0)); // below 30000
		ctl.pause();
		assertEquals(score, prefs().getInt("hiscoreX2", 0));
	}

	@Test
	public void x2GameOverAt30000PaysBoxedPoints() throws InterruptedException {
		StageX2View[] v = new StageX2View[1];
		ActivityController<StageX2Activity> ctl = openX2(v);
		tapX2(v[0], 0.5f);
		StageX2View.score = 30000; // a player who has already scored 30000
		drainHp(v[0]);
		assertBonusPaid("result2nd92");
		ctl.pause();
		// The score may rise after being set, so only the lower bound is checked.
		assertTrue(prefs().getInt("hiscoreX2", 0) >= 30000);
	}

	@Test
	public void x2TapAfterGameOverRetriesAndBackGoesToTheMenu() throws InterruptedException {
		StageX2View[] v = new StageX2View[1];
		StageX2Activity a = openX2(v).get();
		tapX2(v[0], 0.2f); // quick down
		drainHp(v[0]);
		int best = StageX2View.hiscore;
		// The first tap after a game over resets the game without starting it: score 0, hp back to
		// 4000, the high score kept. A second tap begins play.
		tapX2(v[0], 0.5f);
		assertFalse((Boolean) ReflectionHelpers.getField(v[0], "isGameover"));
		assertFalse((Boolean) ReflectionHelpers.getField(v[0], "isBegin"));
		assertEquals(0, StageX2View.score);
		assertEquals(4000.0, (Double) ReflectionHelpers.getField(v[0], "hp"), 0);
		assertEquals(best, StageX2View.hiscore);
		tapX2(v[0], 0.5f);
		assertTrue((Boolean) ReflectionHelpers.getField(v[0], "isBegin"));

		a.findViewById(R.id.back_button).performClick();
		assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(a));
	}

	@Test
	public void x2LoopStopsWithTheSurfaceAndOneRunsWhenItComesBack() throws InterruptedException {
		StageX2View[] v = new StageX2View[1];
		openX2(v);
		assertOneLoopAfterRecreate(v[0]);
	}

	// ---- X3 ----

	static void answer(ViewFlipper flip, int... choices) {
		// Choices 1 to 4 pick the buttons a1 to a4; ten answers end on page 11, and its button
		// shows the results on page 12.
		int[] ids = {R.id.a1, R.id.a2, R.id.a3, R.id.a4};
		clickPageButton(flip); // start
		for (int c : choices) flip.getCurrentView().findViewById(ids[c - 1]).performClick();
		assertEquals(11, flip.getDisplayedChild());
		clickPageButton(flip); // see the results
		assertEquals(12, flip.getDisplayedChild());
	}

	/** Clicks the last button of the page on show (start, results, take it again). */
	static void clickPageButton(ViewFlipper flip) {
		ViewGroup page = (ViewGroup) flip.getCurrentView();
		// Each page's own button is its last child.
		page.getChildAt(page.getChildCount() - 1).performClick();
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void x3FullMarksGiveGradeSAndFirstPlace() {
		// 200 points are enough to unlock X3, and opening it stores openX3.
		prefs().edit().putInt("boxedPoint", 200).commit();
		StageX3Activity a = open(startTitle(), R.id.imageButtonX3);
		assertTrue(prefs().getBoolean("openX3", false));
		ViewFlipper flip = a.findViewById(R.id.stagex3flip);
		// These ten answers score 127, grade S and first place.
		answer(flip, 1, 2, 3, 3, 4, 2, 3, 4, 1, 3);
		assertEquals("127", shown(a, R.id.scoreText));
		assertEquals("S", shown(a, R.id.gradeText));
		assertEquals("1", shown(a, R.id.rankText));
		int people = Integer.parseInt(shown(a, R.id.rankPeopleText));
		// The number of people ranked is not fixed, so only its range is checked.
		assertTrue(people >= 14240 && people <= 22239);
	}

	@Test
	public void x3RetryClearsTheResultsAndStartsAgain() {
		prefs().edit().putBoolean("openX3", true).commit();
		StageX3Activity a = open(startTitle(), R.id.imageButtonX3);
		ViewFlipper flip = a.findViewById(R.id.stagex3flip);
		answer(flip, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
		assertEquals("36", shown(a, R.id.scoreText));
		assertEquals("E", shown(a, R.id.gradeText));
		clickPageButton(flip); // take it again
		// Taking it again returns to page 0 and clears the shown results.
		assertEquals(0, flip.getDisplayedChild());
		assertEquals("", shown(a, R.id.scoreText));
		assertEquals("", shown(a, R.id.rankText));
		answer(flip, 2, 3, 1, 4, 3, 4, 1, 1, 2, 1);
		assertEquals("0", shown(a, R.id.scoreText));
		assertEquals("F", shown(a, R.id.gradeText));
		// A score of 0 ranks last, so the rank equals the number of people.
		assertEquals(shown(a, R.id.rankPeopleText), shown(a, R.id.rankText));
	}

	@Test
	public void x3ResultsPageShowsTheTweetButtonThatSharesTheResult() {
		prefs().edit().putBoolean("openX3", true).commit();
		StageX3Activity a = open(startTitle(), R.id.imageButtonX3);
		answer(a.findViewById(R.id.stagex3flip), 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
		View tweet = a.findViewById(R.id.tweetBtn);
		assertEquals(View.VISIBLE, tweet.getVisibility());
		tweet.performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertTrue(share.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		// The share link carries the result URL-encoded; the colon in score:36 is written as %3A.
		assertTrue(share.getDataString().contains("score%3A36"));
	}
}
