package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's host under Robolectric: an 800x480 landscape screen, media info for every sound,
 * and the way a player goes from the title screen into a stage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class GameHost {

	@Before
	public void setUpHost() {
		// Hour-long sounds: a looping one-second track would pile up restarts over a long idleFor.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TheBoxedLifeResults", 0);
	}

	/** The launcher activity, started and resumed. */
	protected static TheBoxedLifeActivity startTitle() {
		return Robolectric.buildActivity(TheBoxedLifeActivity.class).setup().get();
	}

	/** Clicks a title button and builds (create, start, resume) the stage it asked for. */
	protected static <T extends Activity> ActivityController<T> stage(int buttonId) {
		return openStage(startTitle(), buttonId);
	}

	/** Clicks the view with this id and starts the activity that the click asked for. */
	protected static <T extends Activity> T open(Activity from, int viewId) {
		return GameHost.<T>openStage(from, viewId).get();
	}

	/** Like open(), but keeps the controller so the stage can be paused as when the player leaves. */
	protected static <T extends Activity> ActivityController<T> openStage(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		idle();
		return GameHost.<T>build(shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Builds and resumes the activity that this one asked for last. */
	protected static <T extends Activity> T next(Activity from) {
		return GameHost.<T>build(shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** The class of the activity that this one asked for last. */
	protected static String startedClass(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The controller of the activity this intent names, not yet created. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> build(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's clock forward by ms, as the screen's own timers see it. */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Idles the main looper until done holds, for real time up to ms (for the game's own threads),
	 * then once more, so what those threads posted before it held has reached the screen.
	 */
	protected static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(5);
			idle();
		}
		idle();
	}

	/** The first view of this class in the tree, or null. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V find(View root, Class<V> cls) {
		if (cls.isInstance(root)) return (V) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				V v = find(g.getChildAt(i), cls);
				if (v != null) return v;
			}
		}
		return null;
	}

	protected static <V extends View> V find(Activity a, Class<V> cls) {
		return find(a.getWindow().getDecorView(), cls);
	}

	/** The newest dialog on screen that holds a view with this id, or null. */
	protected static Dialog showing(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(id) != null) return d;
		}
		return null;
	}

	/** The newest dialog, if it is on screen. */
	protected static Dialog latestShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * The bonus is paid: the newest dialog on screen says so, 10 boxed points are stored and the
	 * stage's second clear (key) is marked. Returns the point dialog.
	 */
	protected static Dialog assertBonusPaid(String key) {
		Dialog point = latestShowing();
		assertNotNull(point);
		assertEquals("Get 10 Boxed Points!", text(point, R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean(key, false));
		return point;
	}

	/** The hint button opens the hint dialog with this text, and its button closes it. */
	protected static void assertHint(Activity stage, int hintId) {
		stage.findViewById(R.id.hint_button).performClick();
		Dialog hint = showing(R.id.hintTextView);
		assertNotNull(hint);
		assertEquals(stage.getString(hintId), text(hint, R.id.hintTextView));
		dismissWith(hint, R.id.hint_dismiss);
	}

	/** Clicks a button in an open dialog and checks the dialog has gone. */
	protected static void dismissWith(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
		assertFalse(d.isShowing());
	}

	/** One touch event at view-local (x, y), as the screen would deliver it. */
	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The surface goes and comes back, as when the player leaves and returns: one loop ticks after. */
	static void assertOneLoopAfterRecreate(SurfaceView v) throws InterruptedException {
		Screen h = ReflectionHelpers.getField(v, "holder");
		AtomicInteger ticks = new AtomicInteger();
		Set<Thread> loops = ConcurrentHashMap.newKeySet();
		h.pilot = () -> { ticks.incrementAndGet(); loops.add(Thread.currentThread()); };
		((SurfaceHolder.Callback) v).surfaceDestroyed(h);
		Thread.sleep(50);
		int n = ticks.get();
		Thread.sleep(100);
		assertEquals("ticks after the surface is gone", n, ticks.get());
		((SurfaceHolder.Callback) v).surfaceCreated(h);
		loops.clear();
		waitFor(() -> !loops.isEmpty(), 2000);
		Thread.sleep(100);
		assertEquals(1, loops.size());
	}

	/**
	 * A surface for the SurfaceView stages (Robolectric never creates one): its canvas draws nothing,
	 * each frame lets the pilot (the player) react, and once off the game's loop ends.
	 */
	protected static class Screen implements SurfaceHolder {
		volatile boolean off;
		volatile Runnable pilot;
		public Canvas lockCanvas() {
			if (off) return null; // the loop's next draw() throws and its task ends
			Runnable p = pilot;
			if (p != null) p.run();
			return new Canvas() {
				@Override public void drawColor(int c) {}
				@Override public void drawBitmap(Bitmap b, float x, float y, Paint p) {}
				@Override public void drawPoint(float x, float y, Paint p) {}
				@Override public void drawRect(float l, float t, float r, float b, Paint p) {}
				@Override public void drawText(String s, float x, float y, Paint p) {}
				@Override public void drawLine(float x, float y, float x2, float y2, Paint p) {}
			};
		}
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas c) {}
		public void addCallback(Callback c) {}
		public void removeCallback(Callback c) {}
		public boolean isCreating() { return false; }
		public void setType(int t) {}
		public void setFixedSize(int w, int h) {}
		public void setSizeFromLayout() {}
		public void setFormat(int f) {}
		public void setKeepScreenOn(boolean on) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, 800, 480); }
		public Surface getSurface() { return null; }
	}
}
