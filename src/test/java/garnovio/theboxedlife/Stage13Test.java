/*
 * Checks that stage 13 clears after three minutes with no input and that any touch or key restarts
 * that wait. Time is advanced with idleFor rather than by real waiting.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Stage 13 times the wait with System.currentTimeMillis(). Robolectric maps that call to the
 * looper's clock only in instrumented classes, so the game's package is instrumented here.
 */
@Config(instrumentedPackages = "garnovio.theboxedlife")
public class Stage13Test extends Stages11To18Host {

	@Test
	public void stage13ThreeMinutesWithoutInputClears() {
		ActivityController<Stage13Activity> c = fromTitle(R.id.imageButton13);
		c.setup();
		// 180_050 ms is three minutes plus a 50 ms margin for the check to fire.
		idleFor(180_050);
		Dialog goal = assertGoalShown();
		assertEquals(c.get().getString(R.string.stage13_clear),
				((TextView) goal.findViewById(R.id.goalTextView)).getText().toString());
		c.pause();
		assertTrue(stored("result13"));
	}

	@Test
	public void stage13AnyTouchOrKeyRestartsTheWait() {
		ActivityController<Stage13Activity> c = fromTitle(R.id.imageButton13);
		Stage13Activity s = c.setup().get();
		idleFor(120_000);
		long t = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		idleFor(120_000);
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// The touch and the key each restart the wait, so the stretches of 120 s, 120 s and 179 s
		// each stay under 180 s. Nothing is stored even though about 419 s pass in total.
		idleFor(179_000);
		c.pause();
		assertFalse(stored("result13"));
		c.resume();
		// After resume, a full 180_050 ms wait is expected to clear the stage.
		idleFor(180_050);
		c.pause();
		assertTrue(stored("result13"));
	}

	@Test
	public void stage13Hint() {
		assertHint(Stages11To18Host.<Stage13Activity>play(R.id.imageButton13), R.string.stage13_hint);
	}
}
