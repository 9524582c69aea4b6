/*
 * Drives stages 10, 9 and 8 from the title screen. It reads and sets the views' private fields by
 * reflection, feeds touches, moves the main looper's clock so the stages' timers tick, and draws
 * frames by hand. Each test checks a clear (goal dialog, result key stored on pause, next stage
 * started), a bonus second clear, a hint, or a game over.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** Stages 10, 9 and 8, each started from its button on the title screen. */
public class Stage10To8Test extends GameHost {

	@Before
	public void resetStatics() {
		// The views' statics outlive each activity, so without this one test's goal, lanes or hint
		// count would carry into the next.
		ShadowDialog.reset();
		Stage10View.isGoal = false;
		Stage10View.isStop = false;
		Stage9View.isGoal = -1;
		Stage8View.isGoal = false;
		Stage8View.hintCount = 0;
	}

	// ---- helpers ----

	static double num(Object o, String name) throws Exception {
		// Widens any numeric field to double, so int and float fields compare alike; getField also
		// reaches private fields.
		return ((Number) ReflectionHelpers.getField(o, name)).doubleValue();
	}

	static void touch(View v, int action, double x, double y) {
		touch(v, action, (float) x, (float) y);
	}

	static void drag(View v, double x0, double y0, double x1, double y1) {
		// A drag is down, one move covering the whole distance, then up at the end point.
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Robolectric draws no frames: draw the view as the screen's next frame would. */
	static void frame(View v) {
		v.draw(new Canvas()); // no target bitmap: Robolectric's bitmap copy fails on sprites off the edge
	}


	// ---- stage 10 ----

	/** For each of the four passes, drags the rising spirit's centre to this fraction of the width. */
	static void spell(Stage10View v, double... centres) throws Exception {
		// Each pass grabs the spirit at its centre, (imageX + hW/2, imageY + hH/2), and drags it
		// level to c × dW.
		double w = num(v, "dW"), hW = num(v, "hW"), hH = num(v, "hH");
		for (double c : centres) {
			double count = num(v, "count");
			double x = num(v, "imageX") + hW / 2, y = num(v, "imageY") + hH / 2;
			drag(v, x, y, c * w, y);
			// Waits up to 400 × 10 ms = 4 s of looper time for count to change or the goal to
			// come, so the next drag meets a new spirit.
			for (int i = 0; i < 400 && num(v, "count") == count && !Stage10View.isGoal; i++) idleFor(10);
		}
	}

	@Test
	public void stage10ClearsOnExit() throws Exception {
		ActivityController<Stage10Activity> c = stage(R.id.imageButton10);
		Stage10View v = find(c.get(), Stage10View.class);
		// These four centres spell the word that clears the stage.
		spell(v, 0.58, 0.35, 0.45, 0.45);
		assertTrue(Stage10View.isGoal);
		Dialog goal = showing(R.id.next_stage);
		assertNotNull(goal);
		// The result key is checked only after pause, where the stage stores it.
		c.pause();
		assertTrue(prefs().getBoolean("result10", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage11Activity.class.getName(), startedClass(c.get()));
	}

	@Test
	public void stage10GoesOnAfterTheScreenComesBack() throws Exception {
		ActivityController<Stage10Activity> c = stage(R.id.imageButton10);
		Stage10View v = find(c.get(), Stage10View.class);
		c.pause();
		idleFor(100);
		c.resume();
		spell(v, 0.58, 0.35, 0.45, 0.45);
		assertTrue(Stage10View.isGoal);
	}

	@Test
	public void stage10BonusMySe() throws Exception {
		prefs().edit().putBoolean("result10", true).commit();
		Stage10View v = find(stage(R.id.imageButton10).get(), Stage10View.class);
		// With result10 already set, these four passes pay the bonus without clearing the stage.
		spell(v, 0.08, 0.90, 0.06, 0.90);
		assertFalse(Stage10View.isGoal);
		assertBonusPaid("result2nd10");
	}

	@Test
	public void stage10Hint() {
		assertHint(stage(R.id.imageButton10).get(), R.string.stage10_hint);
	}

	@Test
	public void stage10WrongWordStartsOverWithoutResult() throws Exception {
		ActivityController<Stage10Activity> c = stage(R.id.imageButton10);
		Stage10View v = find(c.get(), Stage10View.class);
		spell(v, 0.58, 0.35, 0.45, 0.20); // e, x, i, o
		assertFalse(Stage10View.isGoal);
		// A wrong fourth letter starts over at count 1 with no goal dialog.
		assertEquals(1, (int) num(v, "count"));
		assertEquals(null, showing(R.id.next_stage));
		spell(v, 0.50, 0.50, 0.50, 0.50); // untouched: s, i, i, t
		assertFalse(Stage10View.isGoal);
		c.pause();
		// Neither wrong word stores a result on pause.
		assertFalse(prefs().getBoolean("result10", false));
	}

	// ---- stage 9 ----

	/** Lets the figure fall off the bottom: game over. */
	static void lose(Stage9View v) throws Exception {
		// Waits at most 200 × 12 ms = 2.4 s of looper time for the fall to end the game.
		for (int i = 0; i < 200 && !(Boolean) ReflectionHelpers.getField(v, "isGameover"); i++) idleFor(12);
		assertTrue((Boolean) ReflectionHelpers.getField(v, "isGameover"));
	}

	static void pressCoffin(Stage9View v, int times) {
		for (int i = 0; i < times; i++) {
			// The coffin at 0.20 × 800 = 160, 0.50 × 480 = 240.
			touch(v, MotionEvent.ACTION_DOWN, 0.20 * 800, 0.50 * 480);
			touch(v, MotionEvent.ACTION_UP, 0.20 * 800, 0.50 * 480);
			// Draws a frame after each press, as the screen would between taps.
			frame(v);
		}
	}

	@Test
	public void stage9ClearsAfterTenCoffinPresses() throws Exception {
		ActivityController<Stage9Activity> c = stage(R.id.imageButton9);
		Stage9View v = find(c.get(), Stage9View.class);
		lose(v);
		pressCoffin(v, 10);
		assertEquals(10, (int) num(v, "count"));
		// isGoal is an int: the reset value is −1, and 1 after the tenth press.
		assertEquals(1, Stage9View.isGoal);
		Dialog goal = showing(R.id.next_stage);
		assertEquals(c.get().getString(R.string.stage9_clear),
				((TextView) goal.findViewById(R.id.goalTextView)).getText().toString());
		c.pause();
		assertTrue(prefs().getBoolean("result9", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage10Activity.class.getName(), startedClass(c.get()));
	}

	@Test
	public void stage9BonusWideDrag() throws Exception {
		prefs().edit().putBoolean("result9", true).commit();
		Stage9View v = find(stage(R.id.imageButton9).get(), Stage9View.class);
		// The first drag spans 0.45 × 800 = 360 px and pays nothing; the second spans 0.90 × 800 =
		// 720 px.
		drag(v, 0.55 * 800, 0.20 * 480, 0.10 * 800, 0.20 * 480); // 0.45 wide: no bonus
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		drag(v, 0.05 * 800, 0.20 * 480, 0.95 * 800, 0.20 * 480);
		assertBonusPaid("result2nd9");
	}

	@Test
	public void stage9RetryKeepsTheCoffinCount() throws Exception {
		Stage9View v = find(stage(R.id.imageButton9).get(), Stage9View.class);
		lose(v);
		pressCoffin(v, 9);
		// At (400, 432), outside the coffin, so the count stays at 9.
		touch(v, MotionEvent.ACTION_DOWN, 0.50 * 800, 0.90 * 480); // beside the coffin: not counted
		touch(v, MotionEvent.ACTION_UP, 0.50 * 800, 0.90 * 480);
		frame(v);
		assertEquals(9, (int) num(v, "count"));
		assertEquals(null, showing(R.id.next_stage));
		// Retry at 0.53 × 800 = 424, 0.57 × 480 ≈ 273.6.
		touch(v, MotionEvent.ACTION_DOWN, 0.53 * 800, 0.57 * 480); // Retry
		touch(v, MotionEvent.ACTION_UP, 0.53 * 800, 0.57 * 480);
		assertFalse((Boolean) ReflectionHelpers.getField(v, "isGameover"));
		// Still no game over 100 ms later, so the fall restarted instead of ending at once.
		idleFor(100);
		assertFalse((Boolean) ReflectionHelpers.getField(v, "isGameover"));
		// The count kept its 9 through Retry, so one press makes 10 and clears.
		lose(v);
		pressCoffin(v, 1);
		assertEquals(1, Stage9View.isGoal);
		assertNotNull(showing(R.id.next_stage));
	}

	// ---- stage 8 ----

	static boolean over(Stage8View v) throws Exception {
		return (Boolean) ReflectionHelpers.getField(v, "isGameover");
	}

	/** Presses Up or Down until the runner is in this lane. */
	static void goTo(Activity a, int lane) {
		// Two presses at most cover any change of lane; each chooses Up or Down by comparing with
		// the current lane.
		for (int i = 0; i < 2 && Stage8View.imageY != lane; i++) {
			a.findViewById(lane < Stage8View.imageY ? R.id.buttonTop : R.id.buttonBottom).performClick();
		}
		assertEquals(lane, Stage8View.imageY);
	}

	/**
	 * Places the reporters and the police two and three screens away, as after a clear stretch,
	 * so that only what a test places near the runner reaches him in the next ticks.
	 */
	static void clearRoad() {
		// oppX and oppPX are statics, so they are set directly; placing them two and three dW
		// ahead keeps them from reaching the runner during the test.
		Arrays.fill(Stage8View.oppX, 2 * Stage8View.dW);
		Stage8View.oppPX = 3 * Stage8View.dW;
	}

	@Test
	public void stage8ClearsMeetingTheAngel() throws Exception {
		ActivityController<Stage8Activity> c = stage(R.id.imageButton8);
		Stage8View v = find(c.get(), Stage8View.class);
		clearRoad();
		// oppGY is private, so reflection sets it, while oppGX is a static; the angel starts half
		// a dW ahead in the runner's lane.
		ReflectionHelpers.setField(v, "oppGY", Stage8View.imageY); // the angel comes in the runner's lane
		Stage8View.oppGX = Stage8View.imageX + Stage8View.dW / 2;
		// Up to 100 ticks of 30 ms, 3 s, for the angel to reach him.
		for (int t = 0; t < 100 && !Stage8View.isGoal; t++) idleFor(30);
		assertFalse(over(v));
		assertTrue(Stage8View.isGoal);
		frame(v);
		Dialog goal = showing(R.id.next_stage);
		assertEquals(c.get().getString(R.string.stage8_clear),
				((TextView) goal.findViewById(R.id.goalTextView)).getText().toString());
		c.pause();
		assertTrue(prefs().getBoolean("result8", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage9Activity.class.getName(), startedClass(c.get()));
	}

	@Test
	public void stage8HintClearsTheRoad() throws Exception {
		Activity a = stage(R.id.imageButton8).get();
		Stage8View v = find(a, Stage8View.class);
		// Five 30 ms ticks let the road move before the hint.
		idleFor(30 * 5);
		float angel = Stage8View.oppGX;
		a.findViewById(R.id.hint_button).performClick();
		// The hint sends every reporter at least dW away and the police at least 2 dW away, and
		// leaves the angel where it was.
		for (float x : Stage8View.oppX) assertTrue(x >= Stage8View.dW);
		assertTrue(Stage8View.oppPX >= 2 * Stage8View.dW);
		assertEquals(angel, Stage8View.oppGX, 0f);
		assertEquals(1, Stage8View.hintCount);
		// Forty ticks standing still would end the game if the road were not clear.
		idleFor(30 * 40); // standing still on a clear road
		assertFalse(over(v));
	}

	@Test
	public void stage8BonusInThePoliceLane() throws Exception {
		prefs().edit().putBoolean("result8", true).commit();
		Activity a = stage(R.id.imageButton8).get();
		Stage8View v = find(a, Stage8View.class);
		clearRoad();
		ReflectionHelpers.setField(v, "oppPY", Stage8View.Y1); // the police has just passed in the lane above
		// The police sits 30/160 of dW behind the runner, for example 150 when dW is 800.
		Stage8View.oppPX = Stage8View.imageX - Stage8View.dW * 30 / 160;
		goTo(a, Stage8View.Y1); // step in behind the police car
		idleFor(30);
		assertBonusPaid("result2nd8");
		assertTrue(over(v)); // ... and it runs you over
		frame(v);
		assertNotNull(showing(R.id.gameover_dismiss));
	}

	@Test
	public void stage8FourthHintIsGameOver() throws Exception {
		Activity a = stage(R.id.imageButton8).get();
		Stage8View v = find(a, Stage8View.class);
		// Three hints leave the game running; the fourth ends it on the next tick.
		for (int i = 0; i < 3; i++) a.findViewById(R.id.hint_button).performClick();
		idleFor(30);
		assertFalse(over(v));
		a.findViewById(R.id.hint_button).performClick();
		idleFor(30);
		assertTrue(over(v));
		frame(v);
		assertNotNull(showing(R.id.gameover_dismiss));
		// Game over brings its own dialog and no goal dialog.
		assertEquals(null, showing(R.id.next_stage));
	}

	@Test
	public void stage8StandingStillGetsHitThenRetryRestarts() throws Exception {
		ActivityController<Stage8Activity> c = stage(R.id.imageButton8);
		Stage8View v = find(c.get(), Stage8View.class);
		// One press Up, then no more input until something hits him.
		c.get().findViewById(R.id.buttonTop).performClick();
		for (int t = 0; t < 400 && !over(v); t++) idleFor(30);
		assertTrue(over(v));
		assertFalse(Stage8View.isGoal);
		idleFor(30); // the tick still pending from the game over places the road anew, before the player can press
		frame(v);
		Dialog gameOver = showing(R.id.gameover_dismiss);
		gameOver.findViewById(R.id.gameover_dismiss).performClick();
		assertFalse(gameOver.isShowing());
		// Retry puts the runner back in lane Y2.
		assertEquals(Stage8View.Y2, Stage8View.imageY);
		float angel = Stage8View.oppGX;
		idleFor(30 * 3);
		// The angel's x falling over three ticks shows the road moving again.
		assertTrue(Stage8View.oppGX < angel); // the road runs again
		assertFalse(over(v));
		c.pause();
		// A game over stores no result on pause.
		assertFalse(prefs().getBoolean("result8", false));
	}
}
