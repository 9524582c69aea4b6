/*
 * Exercises stages 1 to 3 under Robolectric. Each test opens a stage from its title-screen button
 * and drives it with touches, button clicks or menu key-ups. It then checks the dialog that
 * appears, the flags and points in shared preferences once the activity pauses, and which activity
 * the next-stage button starts. Stage state lives in static view fields such as isGoal, imageX and
 * isGoalX1, so resetStatics clears it before every test. Stage 3 advances its logic only when
 * drawn, so the Player helper steps the looper clock and calls draw in lockstep.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** Stages 1, 2 and 3, each opened from its button on the title screen. */
public class Stage1To3Test extends GameHost {

	/**
	 * Static fields outlive a single test in the same JVM, so a goal reached by an earlier test
	 * would otherwise carry over into this one.
	 */
	@Before
	public void resetStatics() {
		DragView.isGoal = -1;
		Stage2View.isGoal = -1;
		Stage3View.isGoal = -1;
		Stage3View.isGoalX1 = false;
		// By default every invalidate() moves the clock on by a 15 ms frame, and the traversal's
		// sync barrier holds the stages' handler chains until that frame: keep frames 1 ms apart.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
	}

	// ---------------------------------------------------------------- helpers

	private static String str(Activity a, int id) {
		return a.getString(id);
	}

	// ---------------------------------------------------------------- stage 1

	@Test
	public void stage1DragToTopRightClears() throws Exception {
		ActivityController<Stage1Activity> c = stage(R.id.imageButton1);
		DragView view = find(c.get(), DragView.class);
		// Down at (240, 288) lands on the figure, and the move alone to (760, 96) in the top-right
		// is expected to raise the clear dialog; no ACTION_UP is sent.
		touch(view, MotionEvent.ACTION_DOWN, 240, 288);
		touch(view, MotionEvent.ACTION_MOVE, 760, 96);
		Dialog goal = showing(R.id.goalTextView);
		assertNotNull(goal);
		assertEquals(str(c.get(), R.string.stage1_clear), text(goal, R.id.goalTextView));
		// result1 is read only after pause, the point where this test expects it to be saved.
		c.pause();
		assertTrue(prefs().getBoolean("result1", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage2Activity.class.getName(), startedClass(c.get()));
	}

	@Test
	public void stage1DragMustStartOnTheFigure() throws Exception {
		ActivityController<Stage1Activity> c = stage(R.id.imageButton1);
		DragView view = find(c.get(), DragView.class);
		// The down at (100, 100) misses the figure, so the same move that clears in the test above
		// must show no goal and store nothing.
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 760, 96);
		assertNull(showing(R.id.goalTextView));
		c.pause();
		assertFalse(prefs().getBoolean("result1", false));
	}

	@Test
	public void stage1BonusTopLeftAfterClear() throws Exception {
		// Marks stage 1 as already cleared, the condition under which a drag to the top-left (80,
		// 96) pays the bonus recorded as result2nd1.
		prefs().edit().putBoolean("result1", true).commit();
		ActivityController<Stage1Activity> c = stage(R.id.imageButton1);
		DragView view = find(c.get(), DragView.class);
		touch(view, MotionEvent.ACTION_DOWN, 240, 288);
		touch(view, MotionEvent.ACTION_MOVE, 80, 96);
		Dialog point = assertBonusPaid("result2nd1");
		dismissWith(point, R.id.hint_dismiss);
	}

	@Test
	public void stage1BonusPaysOnlyAfterFirstClearAndOnce() throws Exception {
		// First run, without result1: the top-left drag shows no point dialog and boxedPoint stays
		// at its default 0.
		ActivityController<Stage1Activity> c = stage(R.id.imageButton1);
		DragView view = find(c.get(), DragView.class);
		touch(view, MotionEvent.ACTION_DOWN, 240, 288);
		touch(view, MotionEvent.ACTION_MOVE, 80, 96);
		assertNull(showing(R.id.pointTextView));
		assertEquals(0, prefs().getInt("boxedPoint", 0));

		// Second run, with the bonus already taken and 10 points held: the dialog reports it and
		// the total stays 10, so the bonus pays only once.
		prefs().edit().putBoolean("result1", true).putBoolean("result2nd1", true)
				.putInt("boxedPoint", 10).commit();
		c = stage(R.id.imageButton1);
		view = find(c.get(), DragView.class);
		touch(view, MotionEvent.ACTION_DOWN, 240, 288);
		touch(view, MotionEvent.ACTION_MOVE, 80, 96);
		assertEquals("Already cleared.", text(showing(R.id.pointTextView), R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
	}

	@Test
	public void stage1HintAndHowto() throws Exception {
		Stage1Activity a = Stage1To3Test.<Stage1Activity>stage(R.id.imageButton1).get();
		assertHint(a, R.string.stage1_hint);
		a.findViewById(R.id.howto_button).performClick();
		Dialog howto = showing(R.id.howtoTextView);
		assertEquals(str(a, R.string.howto1), text(howto, R.id.howtoTextView));
		dismissWith(howto, R.id.howto_dismiss);
	}

	// ---------------------------------------------------------------- stage 2

	private static void press(Activity a, int id, int times) {
		// Clicks the same button the given number of times; each click is one step of the figure.
		for (int i = 0; i < times; i++) a.findViewById(id).performClick();
	}

	@Test
	public void stage2EightRightFourUpClears() throws Exception {
		ActivityController<Stage2Activity> c = stage(R.id.imageButton2);
		Stage2Activity a = c.get();
		press(a, R.id.ctrlButton_right, 8);
		// Three up presses are one short of the goal, so no dialog yet; the fourth completes eight
		// right and four up and clears.
		press(a, R.id.ctrlButton_top, 3);
		assertNull(showing(R.id.goalTextView));
		press(a, R.id.ctrlButton_top, 1);
		Dialog goal = showing(R.id.goalTextView);
		assertEquals(str(a, R.string.stage2_clear), text(goal, R.id.goalTextView));
		c.pause();
		assertTrue(prefs().getBoolean("result2", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage3Activity.class.getName(), startedClass(a));
	}

	@Test
	public void stage2MovesStopAtTheEdges() throws Exception {
		Stage2Activity a = Stage1To3Test.<Stage2Activity>stage(R.id.imageButton2).get();
		// Surplus presses pin each coordinate at its limit: y 0 after six up, x 0 after seven
		// left, y 336 after nine down. After eight up, fifteen right pins x at 700, which is also
		// the goal.
		press(a, R.id.ctrlButton_top, 6);
		assertEquals(0f, Stage2View.imageY, 0f);
		press(a, R.id.ctrlButton_left, 7);
		assertEquals(0f, Stage2View.imageX, 0f);
		press(a, R.id.ctrlButton_bottom, 9);
		assertEquals(336f, Stage2View.imageY, 0f);
		assertNull(showing(R.id.goalTextView));
		press(a, R.id.ctrlButton_top, 8);
		press(a, R.id.ctrlButton_right, 15);
		assertEquals(700f, Stage2View.imageX, 0f);
		assertNotNull(showing(R.id.goalTextView));
	}

	@Test
	public void stage2ReplayAfterClearStartsStage17() throws Exception {
		// With result2 already stored, the winning moves skip the dialog and start Stage17Activity
		// with isCleared set to true.
		prefs().edit().putBoolean("result2", true).commit();
		Stage2Activity a = Stage1To3Test.<Stage2Activity>stage(R.id.imageButton2).get();
		press(a, R.id.ctrlButton_right, 8);
		press(a, R.id.ctrlButton_top, 4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Stage17Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isCleared", false));
		assertNull(showing(R.id.goalTextView));
	}

	@Test
	public void stage2BonusTenthMenuKey() throws Exception {
		prefs().edit().putBoolean("result2", true).commit();
		Stage2Activity a = Stage1To3Test.<Stage2Activity>stage(R.id.imageButton2).get();
		// The check runs before each press, so presses one to nine pay nothing and the tenth pays
		// 10 points and sets result2nd2.
		for (int i = 1; i <= 10; i++) {
			assertNull(showing(R.id.pointTextView));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		}
		assertNotNull(showing(R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd2", false));
	}

	@Test
	public void stage2MenuBonusNeedsTheClear() throws Exception {
		// Without result2, the same ten menu key-ups pay nothing.
		Stage2Activity a = Stage1To3Test.<Stage2Activity>stage(R.id.imageButton2).get();
		for (int i = 0; i < 10; i++) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		}
		assertNull(showing(R.id.pointTextView));
		assertFalse(prefs().getBoolean("result2nd2", false));
	}

	@Test
	public void stage2Hint() throws Exception {
		Stage2Activity a = Stage1To3Test.<Stage2Activity>stage(R.id.imageButton2).get();
		assertHint(a, R.string.stage2_hint);
	}

	// ---------------------------------------------------------------- stage 3

	private static final float Y = 408, LEFT = 464, JUMP = 600, RIGHT = 736;

	/** Drives Stage3View's clock 1 ms at a time, drawing after each step (its logic is in onDraw). */
	private static final class Player {
		final Stage3View view;
		/**
		 * Off-screen 800x480 canvas that each step draws into, so onDraw runs without a window.
		 */
		final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		/**
		 * Milliseconds this player has advanced. Targets passed to to() are absolute from when the
		 * Player was made, not relative to the last call.
		 */
		long t;

		Player(Activity a) {
			view = find(a, Stage3View.class);
		}

		/**
		 * Idles 1 ms and draws once per millisecond until t reaches ms; a target at or below t
		 * does nothing. For example, to(520) from t 0 runs 520 idle-and-draw steps.
		 */
		Player to(long ms) {
			while (t < ms) {
				idleFor(1);
				t++;
				view.draw(canvas);
			}
			return this;
		}

		/**
		 * Presses at x on row Y (408); the tests press LEFT, JUMP and RIGHT as their three x
		 * positions.
		 */
		Player down(float x) {
			touch(view, MotionEvent.ACTION_DOWN, x, Y);
			return this;
		}

		/**
		 * Releases the current press; tests call it before switching from one control to another.
		 */
		Player up() {
			touch(view, MotionEvent.ACTION_UP, 0, 0);
			return this;
		}
	}

	@Test
	public void stage3LeftAndJumpClears() throws Exception {
		ActivityController<Stage3Activity> c = stage(R.id.imageButton3);
		// Holds left until 520 ms, then holds jump until 800 ms; this ends with isGoal at 1 and no
		// game-over dialog.
		new Player(c.get()).down(LEFT).to(520).up().down(JUMP).to(800);
		assertEquals(1, Stage3View.isGoal);
		Dialog goal = showing(R.id.goalTextView);
		assertEquals(str(c.get(), R.string.stage3_clear), text(goal, R.id.goalTextView));
		assertNull(showing(R.id.gameover_dismiss));
		c.pause();
		assertTrue(prefs().getBoolean("result3", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertTrue(prefs().getBoolean("isClickStage", false));
		assertEquals(Stage4Activity.class.getName(), startedClass(c.get()));
	}

	@Test
	public void stage3GapWithoutJumpIsGameOverAndRetryRestarts() throws Exception {
		ActivityController<Stage3Activity> c = stage(R.id.imageButton3);
		// Holding left until 540 ms, 20 ms past the point where the clearing run jumps, ends in
		// game over instead of the goal.
		Player p = new Player(c.get()).down(LEFT).to(540);
		Dialog over = showing(R.id.gameover_dismiss);
		assertNotNull(over);
		assertNull(showing(R.id.goalTextView));
		// Releases and lets the clock run to 1000 ms before pressing the game-over dismiss button.
		p.up().to(1000);
		dismissWith(over, R.id.gameover_dismiss);
		// Back at the start: the same run as a first try clears.
		long t0 = p.t;
		// Times are offsets from t0 because Player.t keeps counting across the retry.
		p.down(LEFT).to(t0 + 520).up().down(JUMP).to(t0 + 800);
		assertEquals(1, Stage3View.isGoal);
		assertNotNull(showing(R.id.goalTextView));
		c.pause();
		assertTrue(prefs().getBoolean("result3", false));
	}

	@Test
	public void stage3FarRightOpensX1() throws Exception {
		ActivityController<Stage3Activity> c = stage(R.id.imageButton3);
		Player p = new Player(c.get());
		// Seventy presses on RIGHT before any time passes, then a jump at 5 ms, set isGoalX1
		// rather than the normal goal. So openX1 is saved while result3 stays false.
		for (int i = 0; i < 70; i++) p.down(RIGHT);
		p.to(5).down(JUMP).to(100);
		assertTrue(Stage3View.isGoalX1);
		Dialog x1 = showing(R.id.goalTextView);
		assertEquals(str(c.get(), R.string.stage3X1_clear), text(x1, R.id.goalTextView));
		c.pause();
		assertTrue(prefs().getBoolean("openX1", false));
		assertFalse(prefs().getBoolean("result3", false));
		x1.findViewById(R.id.next_stage).performClick();
		assertEquals(StageX1Activity.class.getName(), startedClass(c.get()));
		// A fresh title screen reads openX1, and its X1 button then starts StageX1Activity.
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(R.id.imageButtonX1).performClick();
		assertEquals(StageX1Activity.class.getName(), startedClass(title));
	}

	@Test
	public void stage3BonusInTheNarrowGap() throws Exception {
		prefs().edit().putBoolean("result3", true).commit();
		ActivityController<Stage3Activity> c = stage(R.id.imageButton3);
		// With result3 stored, this left, right and double-jump sequence ends in game over yet
		// pays 10 points and sets result2nd3.
		Player p = new Player(c.get()).down(LEFT).to(25).up().to(50);
		p.down(RIGHT).down(RIGHT).down(RIGHT).to(100).down(JUMP).to(220).down(JUMP).to(400);
		assertNotNull(showing(R.id.gameover_dismiss));
		Dialog point = showing(R.id.pointTextView); // under the game over dialog
		assertEquals("Get 10 Boxed Points!", text(point, R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd3", false));
	}

	@Test
	public void stage3JumpPressedAgainInTheAirKeepsItsPace() throws Exception {
		ActivityController<Stage3Activity> c = stage(R.id.imageButton3);
		// The second press comes at 20 ms while the first jump is airborne. imageY is private, so
		// it is read by reflection, and the assertion treats a value below 192 as still in the air
		// at 50 ms.
		Player p = new Player(c.get()).down(JUMP).to(20).up().down(JUMP).to(50);
		// One jump flies from 10 ms for 40 ms, and the press at 20 ms makes it no faster.
		assertTrue("still in the air", (Float) ReflectionHelpers.getField(p.view, "imageY") < 192);
	}

	@Test
	public void stage3HintsAndHowto() throws Exception {
		Stage3Activity a = Stage1To3Test.<Stage3Activity>stage(R.id.imageButton3).get();
		assertHint(a, R.string.stage3_hint);
		// Stage 3 has a second hint button with its own text, checked after the first hint.
		a.findViewById(R.id.hint_button2).performClick();
		Dialog hint = showing(R.id.hintTextView);
		assertEquals(str(a, R.string.stage3_hint2), text(hint, R.id.hintTextView));
		dismissWith(hint, R.id.hint_dismiss);
		a.findViewById(R.id.howto_button).performClick();
		Dialog howto = showing(R.id.howtoTextView);
		assertEquals(str(a, R.string.howto3), text(howto, R.id.howtoTextView));
		dismissWith(howto, R.id.howto_dismiss);
	}
}
