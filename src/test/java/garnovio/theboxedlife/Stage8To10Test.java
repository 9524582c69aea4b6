package garnovio.theboxedlife;

import static garnovio.theboxedlife.Stage4To7Test.assertGoal;
import static garnovio.theboxedlife.Stage4To7Test.assertHint;
import static garnovio.theboxedlife.Stage4To7Test.assertPaid;
import static garnovio.theboxedlife.Stage4To7Test.field;
import static garnovio.theboxedlife.Stage4To7Test.play;
import static garnovio.theboxedlife.Stage4To7Test.shownDialog;
import static garnovio.theboxedlife.Stage4To7Test.storeClear;
import static garnovio.theboxedlife.Stage4To7Test.touch;
import static garnovio.theboxedlife.Stage4To7Test.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class Stage8To10Test extends GameHost {

	static final int W = 800, H = 480;

	@Before
	public void resetStatics() {
		Stage8View.isGoal = false;
		Stage8View.hintCount = 0;
		Stage9View.isGoal = -1;
		Stage10View.isGoal = false;
		Stage10View.isStop = false;
	}

	static void step(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void draw(View v) {
		v.draw(new Canvas());   // the next frame's onDraw (shows the dialogs drawn there)
	}

	// ---- Stage 8: a player at the lane buttons, reading the road ahead ----

	static final class Road {
		final Stage8Activity a;
		final Stage8View v;
		final float x = Stage8View.imageX, speed = Stage8View.dW / 60;

		Road(Stage8Activity a) {
			this.a = a;
			this.v = view(a, Stage8View.class);
		}

		int lane(String name) {
			return (Integer) field(v, name);
		}

		/** Whether a lane is hit on the next tick (positions after this tick's move). */
		boolean blocked(int lane) {
			int[] oppY = (int[]) field(v, "oppY");
			for (int i = 0; i < 6; i++) {
				float rx = Stage8View.oppX[i] - speed;
				if (oppY[i] == lane && Stage8View.oppX[i] > 0 && rx > x - 37.5f && rx < x + 37.5f) return true;
			}
			float px = Stage8View.oppPX - 2 * speed;
			return lane("oppPY") == lane && Stage8View.oppPX > -250 && px > x - 225 && px < x + 37.5f;
		}

		float nextPoliceX() {
			return Stage8View.oppPX - 2 * speed;
		}

		boolean angelArrives() {
			float gx = Stage8View.oppGX - speed * 12 / 10;
			return Stage8View.oppGX > 0 && gx > x - 50 && gx < x + 37.5f;
		}

		void moveTo(int lane) {
			while (Stage8View.imageY > lane) a.findViewById(R.id.buttonTop).performClick();
			while (Stage8View.imageY < lane) a.findViewById(R.id.buttonBottom).performClick();
		}

		/** Picks a safe lane (the angel's when it arrives), clearing the road with a hint if none. */
		void dodge() {
			int want = angelArrives() ? lane("oppGY") : Stage8View.imageY;
			if (blocked(want)) {
				for (int l : new int[] {Stage8View.Y1, Stage8View.Y2, Stage8View.Y3})
					if (!angelArrives() && !blocked(l)) want = l;
			}
			if (blocked(want)) a.findViewById(R.id.hint_button).performClick();
			moveTo(want);
		}

		/** Runs the looper task by task (so no tick goes by unseen) for up to 90 s of game time. */
		Dialog runUntilDialog(Runnable beforeEachTask) {
			long end = SystemClock.uptimeMillis() + 90_000;
			while (SystemClock.uptimeMillis() < end) {
				beforeEachTask.run();
				shadowOf(Looper.getMainLooper()).runOneTask();
				if (Stage8View.isGoal || (Boolean) field(v, "isGameover")) draw(v);
				Dialog d = shownDialog();
				if (d != null) return d;
			}
			return null;
		}
	}

	@Test
	public void stage8MeetingTheAngelClears() {
		ActivityController<Stage8Activity> c = play(R.id.imageButton8);
		Road road = new Road(c.get());
		Dialog d = road.runUntilDialog(road::dodge);
		assertNotNull(d);
		assertGoal(R.string.stage8_clear);
		c.pause();
		assertTrue(prefs().getBoolean("result8", false));
	}

	@Test
	public void stage8HintClearsTheRoadAndTheFourthIsGameOver() {
		Stage8Activity a = Stage4To7Test.<Stage8Activity>play(R.id.imageButton8).get();
		Road road = new Road(a);
		View hint = a.findViewById(R.id.hint_button);
		for (int use = 1; use <= 3; use++) {
			hint.performClick();
			for (float rx : Stage8View.oppX) assertTrue(rx >= W);
			assertTrue(Stage8View.oppPX >= 2 * W);
			step(30);
			assertNull(shownDialog());
		}
		hint.performClick();
		step(30);
		draw(road.v);
		Dialog over = shownDialog();
		assertNotNull(over.findViewById(R.id.gameover_dismiss));
		over.findViewById(R.id.gameover_dismiss).performClick();
		assertFalse(over.isShowing());
		assertEquals(Stage8View.Y2, Stage8View.imageY);
		hint.performClick();          // the count starts again after a retry
		step(60);
		draw(road.v);
		assertNull(shownDialog());
	}

	@Test
	public void stage8StepIntoThePassingPoliceLanePays() {
		storeClear(8);
		Stage8Activity a = Stage4To7Test.<Stage8Activity>play(R.id.imageButton8).get();
		Road road = new Road(a);
		road.runUntilDialog(() -> {
			float px = road.nextPoliceX();
			if (Stage8View.oppPX > -250 && px > road.x - 225 && px < road.x - 75) road.moveTo(road.lane("oppPY"));
			else road.dodge();
		});
		assertPaid(8);
	}

	// ---- Stage 9 ----

	@Test
	public void stage9LoseThenPressTheCoffinTenTimesClears() {
		ActivityController<Stage9Activity> c = play(R.id.imageButton9);
		Stage9View v = view(c.get(), Stage9View.class);
		for (int i = 0; i < 200 && !(Boolean) field(v, "isGameover"); i++) step(12);
		assertTrue((Boolean) field(v, "isGameover"));
		touch(v, MotionEvent.ACTION_DOWN, 0.90f, 0.90f);   // outside the coffin: not counted
		touch(v, MotionEvent.ACTION_UP, 0.90f, 0.90f);
		for (int i = 0; i < 10; i++) {
			draw(v);
			assertNull(shownDialog());
			touch(v, MotionEvent.ACTION_DOWN, 0.20f, 0.50f);
			touch(v, MotionEvent.ACTION_UP, 0.20f, 0.50f);
		}
		draw(v);
		assertGoal(R.string.stage9_clear);
		c.pause();
		assertTrue(prefs().getBoolean("result9", false));
	}

	@Test
	public void stage9DragWiderThanMostOfTheScreenPays() {
		storeClear(9);
		Stage9View v = view(play(R.id.imageButton9).get(), Stage9View.class);
		touch(v, MotionEvent.ACTION_DOWN, 0.55f, 0.20f);
		touch(v, MotionEvent.ACTION_UP, 0.10f, 0.20f);     // 0.45 of the width: nothing
		assertFalse(prefs().contains("boxedPoint"));
		touch(v, MotionEvent.ACTION_DOWN, 0.05f, 0.20f);
		touch(v, MotionEvent.ACTION_UP, 0.95f, 0.20f);
		assertPaid(9);
	}

	// ---- Stage 10: steer the rising spirit under a letter of each word ----

	static void spell(Stage10View v, float... centres) {
		for (int k = 1; k <= centres.length; k++) {
			for (int i = 0; i < 400; i++) {   // wait for pass k's spirit in the lower half
				double y = (Double) field(v, "imageY");
				if ((Integer) field(v, "count") == k && y < H && y > H / 2) break;
				step(10);
			}
			float cx = (Float) field(v, "imageX") + 25;
			float cy = (float) (double) (Double) field(v, "imageY") + 45;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centres[k - 1] * W, cy, 0));
			for (int i = 0; i < 400 && (Integer) field(v, "count") == k && !Stage10View.isGoal; i++) step(10);
		}
	}

	@Test
	public void stage10SpellingExitClears() {
		ActivityController<Stage10Activity> c = play(R.id.imageButton10);
		Stage10View v = view(c.get(), Stage10View.class);
		spell(v, 0.58f, 0.35f, 0.45f, 0.45f);    // e, x, i, t
		assertTrue(Stage10View.isGoal);
		Dialog d = shownDialog();
		assertNotNull(d.findViewById(R.id.next_stage));
		c.pause();
		assertTrue(prefs().getBoolean("result10", false));
	}

	@Test
	public void stage10SpellingMySePays() {
		storeClear(10);
		Stage10View v = view(play(R.id.imageButton10).get(), Stage10View.class);
		spell(v, 0.58f, 0.35f, 0.45f, 0.90f);    // e, x, i, e: a wrong word starts over
		assertFalse(Stage10View.isGoal);
		assertEquals(1, (int) (Integer) field(v, "count"));
		spell(v, 0.08f, 0.90f, 0.06f, 0.90f);    // M, y, S, e
		assertPaid(10);
		assertFalse(Stage10View.isGoal);
	}

	@Test
	public void stage10Hint() {
		assertHint(play(R.id.imageButton10).get(), R.string.stage10_hint);
	}
}
