/*
 * Robolectric tests for stage 4, a map dragged with one finger, and stage 5, which counts loud
 * sounds from the microphone as punches. Before each test the static Stage4View.isGoal is reset to
 * -1 and Robolectric's ShadowAudioRecord reads from the Mic field, so each AudioRecord read in
 * stage 5 gets whatever level the test sets. Stage 5 tests start through run(), which keeps the
 * controller in running so the @After method can take it through pause, stop and destroy. Results
 * are checked through the goal dialog's text and the preference keys result<n>, result2nd<n> and
 * boxedPoint.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

public class Stage4And5Test extends GameHost {

	/**
	 * This 800 x 480 size scales the fractional touch positions and sets the size of the test
	 * bitmaps.
	 */
	static final int W = 800, H = 480;

	@Before
	public void resetStatics() {
		// isGoal is static, so without this reset a value set by an earlier test could carry over
		// into the next one.
		Stage4View.isGoal = -1;
		ShadowAudioRecord.setSource(mic);
	}

	private ActivityController<?> running;

	@After
	public void stopStage() {
		// Only activities started through run() are torn down here; the stage 4 tests call stage()
		// directly.
		if (running != null) running.pause().stop().destroy(); // ends SoundSwitch threads and loops
	}

	static void touchAt(View v, int action, float fx, float fy) {
		// Converts fractions of the screen into pixels before passing them to touch.
		touch(v, action, fx * W, fy * H);
	}

	/**
	 * A drag is one DOWN, a single MOVE straight to the end point, and an UP there.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		touchAt(v, MotionEvent.ACTION_DOWN, x0, y0);
		touchAt(v, MotionEvent.ACTION_MOVE, x1, y1);
		touchAt(v, MotionEvent.ACTION_UP, x1, y1);
	}

	private <T extends Activity> ActivityController<T> run(int button) {
		ActivityController<T> c = stage(button);
		running = c;
		return c;
	}

	/**
	 * Passes when the latest dialog is showing and its goalTextView holds the given clear text.
	 */
	static void assertGoal(int clearText) {
		Dialog d = latestShowing();
		assertTrue("goal dialog shown", d != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(clearText),
				((TextView) d.findViewById(R.id.goalTextView)).getText().toString());
	}


	static void storeClear(int stage) {
		// Stores the flag as if the stage had already been cleared; the bonus tests need this
		// first.
		prefs().edit().putBoolean("result" + stage, true).commit();
	}

	// ---- Stage 4 ----

	@Test
	public void stage4DragGoalOntoManClears() {
		ActivityController<Stage4Activity> c = stage(R.id.imageButton4);
		Stage4View map = find(c.get(), Stage4View.class);
		// Drags from (720, 72) to (408, 336), bringing the goal onto the man.
		drag(map, 0.90f, 0.15f, 0.51f, 0.70f);
		assertGoal(R.string.stage4_clear);
		c.pause();
		// The stored result is checked after pause().
		assertTrue(prefs().getBoolean("result4", false));
	}

	/**
	 * NATIVE graphics mode is used so that the drawn bitmap has real pixels to count.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stage4DraggingTheMapAwayShowsThePassword() {
		ActivityController<Stage4Activity> c = stage(R.id.imageButton4);
		Stage4View map = find(c.get(), Stage4View.class);
		// Before any drag, the column x = 736..783, y = 0..201 holds no pure white pixels.
		assertEquals(0, whitePixelsInDigitColumn(map));
		// Dragging the map left to x = 40 uncovers the column.
		drag(map, 0.90f, 0.15f, 0.05f, 0.15f);
		assertTrue("digits 6373 visible", whitePixelsInDigitColumn(map) > 20);
		// Uncovering the digits shows no goal dialog and stores no clear.
		assertEquals(null, latestShowing());
		c.pause();
		assertFalse(prefs().getBoolean("result4", false));
	}

	private static int whitePixelsInDigitColumn(View v) {
		// The view is drawn into a full-screen bitmap and only the digit column is counted.
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int n = 0;
		// Only exact opaque Color.WHITE counts; anti-aliased edge pixels do not.
		for (int x = (int) (0.92f * W); x < 0.98f * W; x++)
			for (int y = 0; y < 0.42f * H; y++)
				if (b.getPixel(x, y) == Color.WHITE) n++;
		return n;
	}

	@Test
	public void stage4TapOnTheManPaysOnceAfterAClear() {
		storeClear(4);
		ActivityController<Stage4Activity> c = stage(R.id.imageButton4);
		Stage4View map = find(c.get(), Stage4View.class);
		// A DOWN on the man at (408, 321.6) pays the bonus and records result2nd4.
		touchAt(map, MotionEvent.ACTION_DOWN, 0.51f, 0.67f);
		assertBonusPaid("result2nd4");
		touchAt(map, MotionEvent.ACTION_UP, 0.51f, 0.67f);
		touchAt(map, MotionEvent.ACTION_DOWN, 0.51f, 0.67f);
		// After UP and a second DOWN the balance is still 10, so the second tap paid nothing.
		assertEquals(10, prefs().getInt("boxedPoint", 0));
	}

	@Test
	public void stage4TapOnTheManBeforeAClearPaysNothing() {
		ActivityController<Stage4Activity> c = stage(R.id.imageButton4);
		touchAt(find(c.get(), Stage4View.class), MotionEvent.ACTION_DOWN, 0.51f, 0.67f);
		assertEquals(null, latestShowing());
		// Without a stored clear the tap shows no dialog and never writes the boxedPoint key at
		// all.
		assertFalse(prefs().contains("boxedPoint"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws as a device does: a recycled bitmap throws
	public void stage4LeftWithHomeAndReturnedDrawsAndPays() {
		storeClear(4);
		ActivityController<Stage4Activity> c = stage(R.id.imageButton4);
		// Takes the activity through a full home-and-back cycle before drawing.
		c.pause().stop().restart().resume();
		Stage4View map = find(c.get(), Stage4View.class);
		// Drawing after the restart must not throw; in NATIVE mode a recycled bitmap would throw
		// here.
		map.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
		touchAt(map, MotionEvent.ACTION_DOWN, 0.51f, 0.67f);
		assertBonusPaid("result2nd4");
	}

	@Test
	public void stage4Hint() {
		assertHint(stage(R.id.imageButton4).get(), R.string.stage4_hint);
	}

	// ---- Stage 5: the microphone, as AudioRecord reads it ----

	/** A microphone: quiet at {@code quiet} unless a burst of loud reads is pending. */
	static final class Mic implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Both amplitudes are volatile because the recording thread reads them while the test
		 * thread changes them.
		 */
		volatile short quiet = 300;
		volatile short loudLevel = Short.MAX_VALUE;
		/**
		 * The number of loud reads still pending; each read takes one until the count reaches
		 * zero.
		 */
		final AtomicInteger loudReads = new AtomicInteger();

		@Override
		public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
			try {
				// Each read takes about 5 ms, which paces the recording thread; if interrupted,
				// the read returns 0 samples.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return 0;
			}
			// getAndUpdate returns the old count and lowers it without going below zero, so set(4)
			// makes exactly four reads loud.
			short v = loudReads.getAndUpdate(k -> Math.max(0, k - 1)) > 0 ? loudLevel : quiet;
			// Fills the buffer with alternating +v and -v, so with v = 300 and n = 4 the samples
			// are 300, -300, 300, -300.
			for (int i = 0; i < n; i++) buf[off + i] = (short) (i % 2 == 0 ? v : -v);
			// Always reports all n samples as read.
			return n;
		}
	}

	final Mic mic = new Mic();

	static int punches(Stage5Activity a) {
		// Reads the activity's private punch counter by reflection.
		return (Integer) ReflectionHelpers.getField(a, "punch");
	}

	/** One loud burst (several loud reads) after a quiet moment; waits for the punch to land. */
	void shout(Stage5Activity a) throws InterruptedException {
		int before = punches(a);
		// A 40 ms quiet pause separates this burst from the previous one.
		Thread.sleep(40);
		// Four loud reads make up one burst.
		mic.loudReads.set(4);
		long end = System.currentTimeMillis() + 3000;
		while (punches(a) == before && System.currentTimeMillis() < end) Thread.sleep(10);
		while (mic.loudReads.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(5);
		// A burst of several loud reads must count as a single punch.
		assertEquals("one punch per burst", before + 1, punches(a));
		Thread.sleep(40);
		// A quiet tail, then idle(), lets main-thread work such as the goal dialog run.
		idle();
	}

	@Test
	public void stage5TenLoudSoundsClear() throws Exception {
		ActivityController<Stage5Activity> c = run(R.id.imageButton5);
		// Ten bursts give ten punches, which clears the stage.
		for (int i = 0; i < 10; i++) shout(c.get());
		assertEquals(10, punches(c.get()));
		assertGoal(R.string.stage5_clear);
		c.pause();
		assertTrue(prefs().getBoolean("result5", false));
	}

	@Test
	public void stage5SoundSwitchThresholdOnePunchPerBurst() throws Exception {
		ActivityController<Stage5Activity> c = run(R.id.imageButton5);
		mic.quiet = 9999;             // just below SoundSwitch's threshold
		// 300 ms of reads at the quiet level produce no punch.
		Thread.sleep(300);
		assertEquals(0, punches(c.get()));
		mic.loudLevel = 10000;        // at the threshold, for 20 reads in a row
		mic.loudReads.set(20);
		long end = System.currentTimeMillis() + 3000;
		while (mic.loudReads.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(5); // all twenty read
		// Twenty loud reads in a row still count as one punch.
		assertEquals(1, punches(c.get()));
		mic.quiet = 300;
		Thread.sleep(100);
		// Going back to quiet adds no further punch.
		assertEquals(1, punches(c.get()));
		// A single punch does not clear the stage.
		assertEquals(null, latestShowing());
	}

	@Test
	public void stage5HintAfterFivePunchesPays() throws Exception {
		storeClear(5);
		ActivityController<Stage5Activity> c = run(R.id.imageButton5);
		// After four punches the hint button pays nothing, so no boxedPoint key exists yet.
		for (int i = 0; i < 4; i++) shout(c.get());
		c.get().findViewById(R.id.hint_button).performClick();
		assertFalse(prefs().contains("boxedPoint"));
		// The fifth punch is what allows the hint button to pay the bonus.
		shout(c.get());
		c.get().findViewById(R.id.hint_button).performClick();
		assertBonusPaid("result2nd5");
	}

	@Test
	public void stage5HintAndHowTo() {
		// The explicit type argument is needed because run() is generic in the activity type.
		Stage5Activity a = this.<Stage5Activity>run(R.id.imageButton5).get();
		assertHint(a, R.string.stage5_hint);
		a.findViewById(R.id.howto_button).performClick();
		Dialog d = latestShowing();
		// The how-to dialog shows stage 5's how-to text and closes with its dismiss button.
		assertEquals(a.getString(R.string.howto5), ((TextView) d.findViewById(R.id.howtoTextView)).getText().toString());
		d.findViewById(R.id.howto_dismiss).performClick();
		assertFalse(d.isShowing());
	}

}
