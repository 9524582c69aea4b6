/*
 * Tests for stages 25 to 28: stages 25 and 28 are played through buttons, text fields and
 * ViewFlippers, while stages 26 and 27 are SurfaceView games whose tick thread is run one frame at
 * a time. The Lockstep holder is put into a view's "holder" field by reflection before the surface
 * is created, so the test decides when each tick may run and can read the view's fields, again by
 * reflection, between ticks. The stage 28 sending tests start a local HTTP server on port 80 and
 * check the form posts it recorded. The after-test hook stops the tick thread and the server so
 * neither survives into the next test.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServers;

public class Stage25To28Test extends GameHost {

	private Lockstep surface;
	private GameServers server;

	@Before
	public void resetStatics() {
		// isLast is a static array shared by all Stage28Activity instances, so every slot is set
		// back to false before each test.
		Arrays.fill(Stage28Activity.isLast, false);
	}

	@After
	public void stopThreads() {
		// Releasing the holder wakes a tick thread parked in lockCanvas, which then gets null
		// instead of waiting forever.
		if (surface != null) surface.stop();
		if (server != null) server.stop();
	}

	// ---- helpers ----

	/**
	 * A SurfaceHolder for the stages' SurfaceViews that hands out a canvas recording drawn texts,
	 * and holds the view's tick thread at each frame until the test lets it run one more tick.
	 */
	static class Lockstep implements SurfaceHolder {
		/**
		 * Only threads other than the one that built the holder are held, so draw() called from
		 * the test itself never blocks.
		 */
		final Thread main = Thread.currentThread();
		/**
		 * arrived gets one permit each time the tick thread reaches a frame; go gets one each time
		 * the test lets a frame continue.
		 */
		final Semaphore arrived = new Semaphore(0), go = new Semaphore(0);
		/**
		 * The tick thread adds texts while the test reads them from its own thread, so a
		 * copy-on-write list avoids concurrent modification.
		 */
		final List<String> texts = new CopyOnWriteArrayList<>();
		volatile boolean stopped;

		/** A fresh canvas a frame: the legacy canvas keeps a record of everything drawn on it. */
		Canvas frame() {
			return new Canvas() {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					texts.add(text);
				}
			};
		}

		/** Puts this holder into the view and creates the surface, which starts the tick thread. */
		static Lockstep into(SurfaceHolder.Callback view) throws Exception {
			Lockstep l = new Lockstep();
			// This must happen before surfaceCreated, because the tick thread started there locks
			// its canvases from whatever holder the field holds.
			ReflectionHelpers.setField(view, "holder", l);
			view.surfaceCreated(l);
			// Waiting for the first frame means the helper returns with the tick thread parked at
			// a known point.
			l.await();
			return l;
		}

		void await() {
			try {
				// The 10 second limit turns a dead or stuck tick thread into a failed assertion
				// instead of a hung test.
				assertTrue("tick thread stalled", arrived.tryAcquire(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}

		/** Lets the tick thread finish this frame and run the next tick's update. */
		void step() {
			// One permit lets exactly one parked lockCanvas go on; await then waits for the next
			// arrival, so each step covers exactly one tick.
			go.release();
			await();
		}

		void stop() {
			stopped = true;
			go.release();
		}

		@Override public Canvas lockCanvas() {
			if (stopped) return null;
			if (Thread.currentThread() != main) {
				arrived.release();
				go.acquireUninterruptibly();
				// stop also releases go, so after waking the flag is checked again and the thread
				// gets null instead of a canvas.
				if (stopped) return null;
			}
			// Clearing at each frame leaves texts holding only what the latest frame drew.
			texts.clear();
			return frame();
		}
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas c) {}
		@Override public void addCallback(Callback c) {}
		@Override public void removeCallback(Callback c) {}
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int w, int h) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean on) {}
		@Override public Rect getSurfaceFrame() { return new Rect(); }
		@Override public Surface getSurface() { return null; }
	}

	private static float f(Object o, String name) {
		// The cast unboxes the field and fails if it is not a float.
		return (Float) ReflectionHelpers.getField(o, name);
	}

	private static boolean is(Object o, String name) {
		return (Boolean) ReflectionHelpers.getField(o, name);
	}

	private static View stageView(Activity a) {
		// The content frame's first child is the layout root, and the root's first child is the
		// stage view.
		return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void click(ViewFlipper flip, int id) {
		flip.getCurrentView().findViewById(id).performClick();
		idle();
	}

	private void startServer() throws Exception {
		// Each failed bind waits 500 ms; the throw comes when i passes 60, so up to 62 attempts
		// over roughly 30 seconds.
		for (int i = 0; ; i++) {
			try {
				server = GameServers.start(80);
				return;
			} catch (BindException e) { // another run may hold the port for a moment
				if (i > 60) throw e;
				Thread.sleep(500);
			}
		}
	}

	// ---- stage 25 ----

	private static void submit(Activity a, int page, String password) {
		// The page index picks the matching field and button, so page 2 uses stage25edit2 with
		// stage25submit2.
		int[] edits = {R.id.stage25edit0, R.id.stage25edit1, R.id.stage25edit2, R.id.stage25edit3};
		int[] submits = {R.id.stage25submit0, R.id.stage25submit1, R.id.stage25submit2, R.id.stage25submit3};
		((EditText) a.findViewById(edits[page])).setText(password);
		a.findViewById(submits[page]).performClick();
		idle();
	}

	@Test
	public void stage25FourPasswordsClear() {
		ActivityController<Stage25Activity> c = stage(R.id.imageButton25);
		Stage25Activity a = c.get();
		ViewFlipper flip = a.findViewById(R.id.stage25flip);
		// The fourth password is the empty string; the next test shows that a single space is
		// rejected on that page.
		String[] passwords = {"password", "asdfgh", "happylifecafe", ""};
		for (int i = 0; i < 4; i++) {
			submit(a, i, passwords[i]);
			// Each accepted password moves the flipper on by one, so after the fourth it shows
			// child 4.
			assertEquals(i + 1, flip.getDisplayedChild());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.next_stage).performClick();
		// The lifecycle is driven past pause before result25 is read.
		c.pause();
		assertTrue(prefs().getBoolean("result25", false));
		assertEquals(Stage26Activity.class.getName(), startedClass(a));
	}

	@Test
	public void stage25WrongPasswordClearsTheField() {
		Stage25Activity a = open(startTitle(), R.id.imageButton25);
		ViewFlipper flip = a.findViewById(R.id.stage25flip);
		// The check is case-sensitive: "Password" keeps page 0, empties the field and shows the
		// toast.
		submit(a, 0, "Password");
		assertEquals(0, flip.getDisplayedChild());
		assertEquals("", ((EditText) a.findViewById(R.id.stage25edit0)).getText().toString());
		assertEquals("Not a valid password", ShadowToast.getTextOfLatestToast());
		submit(a, 0, "password");
		submit(a, 1, "asdfgh");
		submit(a, 2, "happylifecafe");
		submit(a, 3, " ");
		assertEquals(3, flip.getDisplayedChild());
		assertFalse(prefs().getBoolean("result25", false));
	}

	@Test
	public void stage25HintsShowOnTheirPages() {
		Stage25Activity a = open(startTitle(), R.id.imageButton25);
		// Each pair is a hint button and the text it reveals.
		int[][] hints = {{R.id.stage25hint0, R.id.stage25hint0t}, {R.id.stage25hint1, R.id.stage25hint1t},
				{R.id.stage25hint3, R.id.stage25hint3t}};
		for (int[] h : hints) {
			assertEquals(View.GONE, a.findViewById(h[1]).getVisibility());
			a.findViewById(h[0]).performClick();
			assertEquals(View.VISIBLE, a.findViewById(h[1]).getVisibility());
		}
	}

	// ---- stage 26 ----

	private Stage26View stage26() throws Exception {
		Stage26View v = (Stage26View) stageView(open(startTitle(), R.id.imageButton26));
		surface = Lockstep.into(v);
		return v;
	}

	/** Runs ticks until the counter shows the number for which stop(num) is true. */
	private int runUntil(Stage26View v, java.util.function.IntPredicate stop) {
		// num is read before each step, so a counter already at a matching value returns without
		// running a tick; 400 ticks is the limit.
		for (int i = 0; i < 400; i++) {
			int num = (Integer) ReflectionHelpers.getField(v, "num");
			if (stop.test(num)) return num;
			surface.step();
		}
		throw new AssertionError("counter never got there");
	}

	@Test
	public void stage26StopOn992Clears() throws Exception {
		Stage26View v = stage26();
		// The first tap starts the counter; the second, after the target number is reached, stops
		// it.
		touch(v, MotionEvent.ACTION_DOWN, 400, 240);
		runUntil(v, n -> n == 992);
		touch(v, MotionEvent.ACTION_DOWN, 400, 240);
		idle();
		assertTrue(prefs().getBoolean("result26", false));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("STAGE CLEAR!", ((TextView) d.findViewById(R.id.textView1)).getText().toString());
		assertEquals(text(R.string.stage26_clear), ((TextView) d.findViewById(R.id.hintTextView)).getText().toString());
	}

	@Test
	public void stage26StopOn0GivesTheBonus() throws Exception {
		prefs().edit().putBoolean("result26", true).commit();
		Stage26View v = stage26();
		touch(v, MotionEvent.ACTION_DOWN, 400, 240);
		runUntil(v, n -> n == 0);
		touch(v, MotionEvent.ACTION_DOWN, 400, 240);
		idle();
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd26", false));
	}

	@Test
	public void stage26OtherNumberIsGameOverAndATapResets() throws Exception {
		Stage26View v = stage26();
		touch(v, MotionEvent.ACTION_DOWN, 400, 240);
		// The counter is stopped at the first value below 992, a miss, and that value is returned
		// so its drawn text can be checked.
		int num = runUntil(v, n -> n < 992);
		touch(v, MotionEvent.ACTION_DOWN, 400, 240);
		idle();
		// draw() is called on the test thread, which the holder lets through at once, so texts
		// then holds this frame's strings.
		v.draw();
		assertTrue(is(v, "isGameover"));
		assertTrue(surface.texts.contains("GAME OVER"));
		assertTrue(surface.texts.contains("" + num));
		assertFalse(prefs().getBoolean("result26", false));
		touch(v, MotionEvent.ACTION_DOWN, 400, 240);
		assertFalse(is(v, "isBegin"));
		// A tap after game over resets the counter to 999 and the begin flag to false.
		assertEquals(999, (int) (Integer) ReflectionHelpers.getField(v, "num"));
	}

	// ---- stage 27 (a portrait stage) ----

	private Stage27View stage27() throws Exception {
		Stage27View v = (Stage27View) stageView(open(startTitle(), R.id.imageButton27));
		surface = Lockstep.into(v);
		return v;
	}

	/** Touches the human where it stands, which starts the run and keeps it held. */
	private static void grab(Stage27View v) {
		// The touch is offset from the human's corner into its body: with a unit of 48 and the
		// human at (192, 600), it lands at (228, 624).
		float u = f(v, "unit");
		touch(v, MotionEvent.ACTION_DOWN, f(v, "hX") + 0.75f * u, f(v, "hY") + 0.5f * u);
	}

	/**
	 * Steers the held human for one tick: through the gap of the next wall pair, else under the
	 * lowest enemy (kill) or out of the enemies' columns (dodge).
	 */
	private static void steer(Stage27View v, boolean kill) {
		float u = f(v, "unit"), hX = f(v, "hX"), hY = f(v, "hY"), dH = f(v, "dH");
		boolean[] isEnem = ReflectionHelpers.getField(v, "isEnem");
		float target;
		// Walls are checked first: pair k is the first of up to 20 pairs whose top, eY2[2k], is
		// still above hY plus one unit, and the gap's x is taken 7.5 units right of eX2[2k].
		if (is(v, "isEnem2")) {
			float[] eX2 = ReflectionHelpers.getField(v, "eX2"), eY2 = ReflectionHelpers.getField(v, "eY2");
			int k = 0;
			while (k < 19 && eY2[2 * k] >= hY + u) k++;
			float gap = eX2[2 * k] + 7.5f * u;
			// Worked case with a unit of 48: a gap at 30 is below 48, so the human is dragged to x
			// 0, released, and grabbed again at 66 near the bottom of the screen.
			if (gap < u) { // out of reach by dragging: drag to the wall, lift, touch again further left
				if (hX > 0) {
					touch(v, MotionEvent.ACTION_MOVE, 0, hY + 0.5f * u);
					touch(v, MotionEvent.ACTION_UP, 0, hY + 0.5f * u);
					touch(v, MotionEvent.ACTION_DOWN, gap + 0.75f * u, dH - 1.4f * u);
				}
				return;
			}
			// The target is kept between 1 and 8 units; with a unit of 48, a gap at 500 becomes
			// 384.
			target = Math.min(Math.max(gap, u), 8 * u);
		} else if (kill) {
			float[] eX = ReflectionHelpers.getField(v, "eX"), eY = ReflectionHelpers.getField(v, "eY"), eW = ReflectionHelpers.getField(v, "eW");
			int best = -1;
			// The lowest live enemy is the one with the greatest eY; the target centres the
			// human's unit-wide body under it.
			for (int i = 0; i < isEnem.length; i++) if (isEnem[i] && (best < 0 || eY[i] > eY[best])) best = i;
			if (best < 0) return;
			target = eX[best] + eW[best] / 2 - u / 2;
		} else {
			// When dodging, the human goes to 8 units if enemy 5 or 6 is alive, otherwise to 1
			// unit.
			target = isEnem[5] || isEnem[6] ? 8 * u : u;
		}
		// A move is sent only when the human is off target, with the same 0.75-unit offset as
		// grab.
		if (hX != target) touch(v, MotionEvent.ACTION_MOVE, target + 0.75f * u, hY + 0.5f * u);
	}

	private void play27(Stage27View v, boolean kill) {
		grab(v);
		// One steer and one tick per turn, ending at game over or after 6000 ticks.
		for (int t = 0; t < 6000 && !is(v, "isGameover"); t++) {
			steer(v, kill);
			surface.step();
		}
		idle();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port")
	public void stage27TouchingTheHumanStarts() throws Exception {
		Stage27View v = stage27();
		// A touch away from the human does not start the run.
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		assertFalse(is(v, "isBegin"));
		touch(v, MotionEvent.ACTION_UP, 10, 10);
		grab(v);
		assertTrue(is(v, "isBegin"));
		// 23 ticks after the start, both beam 0 and beam 1 are live.
		for (int i = 0; i < 23; i++) surface.step();
		boolean[] beams = ReflectionHelpers.getField(v, "isBeam");
		assertTrue(beams[0] && beams[1]);
		idle();
		// The static ad layout is hidden while a run is under way.
		assertEquals(View.GONE, Stage27Activity.adLayout27.getVisibility());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port")
	public void stage27SurvivingEnemiesAndWallsClears() throws Exception {
		Stage27View v = stage27();
		play27(v, false);
		assertTrue(is(v, "isGoal"));
		assertTrue(is(v, "isSlow"));
		assertTrue(prefs().getBoolean("result27", false));
		assertEquals("STAGE CLEAR!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
		// Dodging clears the stage but pays no points; killingAllSeven shows that shooting all
		// seven pays 10.
		assertEquals(0, prefs().getInt("boxedPoint", 0));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port")
	public void stage27KillingAllSevenGivesTheBonus() throws Exception {
		Stage27View v = stage27();
		play27(v, true);
		assertTrue(is(v, "isGoal"));
		assertEquals(7, (int) (Integer) ReflectionHelpers.getField(v, "shotDownCount"));
		assertTrue(prefs().getBoolean("result27", false));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd27", false));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port")
	public void stage27GameOverThenHintAndRetry() throws Exception {
		Stage27View v = stage27();
		float u = f(v, "unit");
		grab(v);
		// Letting go right after the grab leaves the human unheld, which leads to game over within
		// 1000 ticks.
		touch(v, MotionEvent.ACTION_UP, f(v, "hX"), f(v, "hY"));
		for (int t = 0; t < 1000 && !is(v, "isGameover"); t++) surface.step();
		idle();
		assertTrue(is(v, "isGameover"));
		assertFalse(is(v, "isGoal"));
		assertEquals(View.VISIBLE, Stage27Activity.adLayout27.getVisibility());
		// Holding a touch at (5, 8.8) units draws the hint and releasing hides it; a tap at (5, 6)
		// units then retries.
		touch(v, MotionEvent.ACTION_DOWN, 5 * u, 8.8f * u);
		v.draw();
		assertTrue(surface.texts.contains(text(R.string.stage27hint)));
		touch(v, MotionEvent.ACTION_UP, 5 * u, 8.8f * u);
		v.draw();
		assertFalse(surface.texts.contains(text(R.string.stage27hint)));
		touch(v, MotionEvent.ACTION_DOWN, 5 * u, 6 * u);
		touch(v, MotionEvent.ACTION_UP, 5 * u, 6 * u);
		idle();
		assertFalse(is(v, "isGameover"));
		assertFalse(is(v, "isBegin"));
		assertEquals(View.GONE, Stage27Activity.adLayout27.getVisibility());
		assertFalse(prefs().getBoolean("result27", false));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port")
	public void stage27LoopEndsWithTheSurfaceAndOneStartsWithTheNext() throws Exception {
		Stage27View v = stage27();
		v.surfaceDestroyed(surface);
		// The tick parked in lockCanvas after surfaceDestroyed is let go; no new arrival within
		// 300 ms shows the loop ended.
		surface.go.release(); // the tick in flight ends
		assertFalse(surface.arrived.tryAcquire(300, TimeUnit.MILLISECONDS));
		v.surfaceCreated(surface);
		surface.await();
		Thread.sleep(100);
		// After the restart's first frame, no extra permit within 100 ms shows only one tick
		// thread is running; a second one would also have arrived.
		assertEquals(0, surface.arrived.availablePermits());
	}

	// ---- stage 28 ----

	private static ViewFlipper quiz(Activity a) {
		return a.findViewById(R.id.stage28flip);
	}

	private static Stage28Activity stage28() {
		return open(startTitle(), R.id.imageButton28);
	}

	private static List<String> endings() {
		List<String> all = new ArrayList<>();
		// The ten endings are looked up by resource name, stage28_4t_0 through stage28_4t_9.
		for (int i = 0; i < 10; i++) all.add(text(RuntimeEnvironment.getApplication().getResources()
				.getIdentifier("stage28_4t_" + i, "string", "garnovio.theboxedlife")));
		return all;
	}

	@Test
	public void stage28QuizReachesAnEnding() {
		Stage28Activity a = stage28();
		// Opening stage 28 already sets isClickAOY.
		assertTrue(prefs().getBoolean("isClickAOY", false));
		ViewFlipper flip = quiz(a);
		// Answer a1 leads to page 1, a2 there jumps to the ending page 4, and a4 goes back to page
		// 0.
		click(flip, R.id.a1);
		assertEquals(1, flip.getDisplayedChild());
		click(flip, R.id.a2);
		assertEquals(4, flip.getDisplayedChild());
		String ending = ((TextView) a.findViewById(R.id.lastText)).getText().toString();
		assertTrue(ending, endings().contains(ending));
		click(flip, R.id.a4);
		assertEquals(0, flip.getDisplayedChild());
	}

	private Stage28Send sendIdea(String idea) throws Exception {
		Stage28Activity a = stage28();
		click(quiz(a), R.id.a3);
		Stage28Send send = (Stage28Send) next(a);
		ViewFlipper flip = send.findViewById(R.id.stage28sendflip);
		((EditText) send.findViewById(R.id.editText28)).setText(idea);
		click(flip, R.id.a0);
		// The send finishes off the main looper, so the flipper is polled every 20 ms, running
		// idle each time, for up to 15 seconds; a rejected idea never leaves page 0 and uses the
		// whole wait.
		long end = System.currentTimeMillis() + 15000;
		while (flip.getDisplayedChild() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		return send;
	}

	@Test
	public void stage28SendingAnIdeaPostsIt() throws Exception {
		startServer();
		// This idea is rejected as too short even though it is 11 characters long with its spaces.
		Stage28Send tooShort = sendIdea(" 123456789 ");
		assertEquals("Too short.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewFlipper) tooShort.findViewById(R.id.stage28sendflip)).getDisplayedChild());
		Stage28Send send = sendIdea("My small room boxes me in");
		assertEquals(1, ((ViewFlipper) send.findViewById(R.id.stage28sendflip)).getDisplayedChild());
		// Only one post arrives, so the rejected idea never reached the server.
		assertEquals(1, server.posts().size());
		GameServers.Post p = server.posts().get(0);
		assertEquals("ideas.example", p.host);
		assertEquals("/sp/stage28_idea_arrival.php", p.path);
		assertEquals("true", p.fields.get("submit_morika"));
		assertEquals("25", p.fields.get("score"));
		assertEquals("My small room boxes me in", p.fields.get("comment"));
	}

	@Test
	public void stage28FailedSendSaysSoAndStillGoesOn() throws Exception {
		startServer();
		// With the server answering 500, a failure toast is shown but the flipper still moves to
		// page 1.
		server.answerWith(500);
		Stage28Send send = sendIdea("My small room boxes me in");
		assertEquals("送信に失敗しました。もう一度お試しください。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewFlipper) send.findViewById(R.id.stage28sendflip)).getDisplayedChild());
	}

	@Test
	public void stage28ClearAfterSending() throws Exception {
		startServer();
		Stage28Send send = sendIdea("The clock on the wall");
		ViewFlipper flip = send.findViewById(R.id.stage28sendflip);
		// After sending, a1next and then a2 clear the stage.
		click(flip, R.id.a1next);
		click(flip, R.id.a2);
		assertTrue(prefs().getBoolean("result28", false));
		ShadowDialog.getLatestDialog().findViewById(R.id.next_stage).performClick();
		assertEquals(Stage29Activity.class.getName(), startedClass(send));
	}

	@Test
	public void stage28AllTenEndingsGiveTheBonus() {
		prefs().edit().putBoolean("result28", true).commit();
		Stage28Activity a = stage28();
		ViewFlipper flip = quiz(a);
		List<String> seen = new ArrayList<>();
		// Endings are chosen by the stage, so rounds repeat, up to 200, until all ten have been
		// seen; the last round stays on its ending page instead of pressing a4.
		for (int round = 0; round < 200 && seen.size() < 10; round++) {
			click(flip, R.id.a1);
			click(flip, R.id.a2);
			String ending = ((TextView) a.findViewById(R.id.lastText)).getText().toString();
			if (!seen.contains(ending)) seen.add(ending);
			if (seen.size() < 10) click(flip, R.id.a4);
		}
		assertEquals(10, seen.size());
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd28", false));
		boolean askedToSeeIdeas = false;
		// All shown dialogs are scanned, since the ideas question need not be the latest dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.gowebText);
			if (d.isShowing() && t != null && "Do you want to see users' ideas?".equals(t.getText().toString())) askedToSeeIdeas = true;
		}
		assertTrue(askedToSeeIdeas);
	}
}
