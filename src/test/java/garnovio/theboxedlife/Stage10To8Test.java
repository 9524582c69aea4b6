package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Stages 10, 9 and 8, each started from its button on the title screen. */
public class Stage10To8Test extends GameHost {

	@Before
	public void resetStatics() {
		ShadowDialog.reset();
		Stage10View.isGoal = false;
		Stage10View.isStop = false;
		Stage9View.isGoal = -1;
	}

	// ---- helpers ----

	/** Like open(), but keeps the controller so the stage can be paused. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> stage(int buttonId) {
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(buttonId).performClick();
		idle();
		Intent intent = shadowOf(title).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The first view of this class on the activity's screen. */
	static <V extends View> V find(View root, Class<V> cls) {
		if (cls.isInstance(root)) return cls.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				V v = find(g.getChildAt(i), cls);
				if (v != null) return v;
			}
		}
		return null;
	}

	static <V extends View> V find(Activity a, Class<V> cls) {
		return find(a.getWindow().getDecorView(), cls);
	}

	static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static double num(Object o, String name) throws Exception {
		return ((Number) field(o, name).get(o)).doubleValue();
	}

	static void touch(View v, int action, double x, double y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, (float) x, (float) y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void drag(View v, double x0, double y0, double x1, double y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Robolectric draws no frames: draw the view as the screen's next frame would. */
	static void frame(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	static void tick(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The newest dialog on screen that holds this view. */
	static Dialog shown(int viewId) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (d.isShowing() && d.findViewById(viewId) != null) return d;
		}
		return null;
	}

	static void hintShows(Activity a, int textId) {
		a.findViewById(R.id.hint_button).performClick();
		Dialog hint = shown(R.id.hintTextView);
		assertNotNull(hint);
		assertEquals(a.getString(textId), ((TextView) hint.findViewById(R.id.hintTextView)).getText().toString());
		hint.findViewById(R.id.hint_dismiss).performClick();
		assertFalse(hint.isShowing());
	}

	static void assertBonusPaid(int stage) {
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd" + stage, false));
		assertNotNull(shown(R.id.pointTextView));
	}

	// ---- stage 10 ----

	/** For each of the four passes, drags the rising spirit's centre to this fraction of the width. */
	static void spell(Stage10View v, double... centres) throws Exception {
		double w = num(v, "dW"), hW = num(v, "hW"), hH = num(v, "hH");
		for (double c : centres) {
			double count = num(v, "count");
			double x = num(v, "imageX") + hW / 2, y = num(v, "imageY") + hH / 2;
			drag(v, x, y, c * w, y);
			for (int i = 0; i < 400 && num(v, "count") == count && !Stage10View.isGoal; i++) tick(10);
		}
	}

	@Test
	public void stage10ClearsOnExit() throws Exception {
		ActivityController<Stage10Activity> c = stage(R.id.imageButton10);
		Stage10View v = find(c.get(), Stage10View.class);
		spell(v, 0.58, 0.35, 0.45, 0.45);
		assertTrue(Stage10View.isGoal);
		Dialog goal = shown(R.id.next_stage);
		assertNotNull(goal);
		c.pause();
		assertTrue(prefs().getBoolean("result10", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage11Activity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stage10BonusMySe() throws Exception {
		prefs().edit().putBoolean("result10", true).commit();
		Stage10View v = find(stage(R.id.imageButton10).get(), Stage10View.class);
		spell(v, 0.08, 0.90, 0.06, 0.90);
		assertFalse(Stage10View.isGoal);
		assertBonusPaid(10);
	}

	@Test
	public void stage10Hint() {
		hintShows(stage(R.id.imageButton10).get(), R.string.stage10_hint);
	}

	@Test
	public void stage10WrongWordStartsOverWithoutResult() throws Exception {
		ActivityController<Stage10Activity> c = stage(R.id.imageButton10);
		Stage10View v = find(c.get(), Stage10View.class);
		spell(v, 0.58, 0.35, 0.45, 0.20); // e, x, i, o
		assertFalse(Stage10View.isGoal);
		assertEquals(1, (int) num(v, "count"));
		assertEquals(null, shown(R.id.next_stage));
		spell(v, 0.50, 0.50, 0.50, 0.50); // untouched: s, i, i, t
		assertFalse(Stage10View.isGoal);
		c.pause();
		assertFalse(prefs().getBoolean("result10", false));
	}

	// ---- stage 9 ----

	/** Lets the figure fall off the bottom: game over. */
	static void lose(Stage9View v) throws Exception {
		for (int i = 0; i < 200 && !field(v, "isGameover").getBoolean(v); i++) tick(12);
		assertTrue(field(v, "isGameover").getBoolean(v));
	}

	static void pressCoffin(Stage9View v, int times) {
		for (int i = 0; i < times; i++) {
			touch(v, MotionEvent.ACTION_DOWN, 0.20 * 800, 0.50 * 480);
			touch(v, MotionEvent.ACTION_UP, 0.20 * 800, 0.50 * 480);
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
		assertEquals(1, Stage9View.isGoal);
		Dialog goal = shown(R.id.next_stage);
		assertEquals(c.get().getString(R.string.stage9_clear),
				((TextView) goal.findViewById(R.id.goalTextView)).getText().toString());
		c.pause();
		assertTrue(prefs().getBoolean("result9", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage10Activity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stage9BonusWideDrag() throws Exception {
		prefs().edit().putBoolean("result9", true).commit();
		Stage9View v = find(stage(R.id.imageButton9).get(), Stage9View.class);
		drag(v, 0.55 * 800, 0.20 * 480, 0.10 * 800, 0.20 * 480); // 0.45 wide: no bonus
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		drag(v, 0.05 * 800, 0.20 * 480, 0.95 * 800, 0.20 * 480);
		assertBonusPaid(9);
	}

	@Test
	public void stage9RetryKeepsTheCoffinCount() throws Exception {
		Stage9View v = find(stage(R.id.imageButton9).get(), Stage9View.class);
		lose(v);
		pressCoffin(v, 9);
		touch(v, MotionEvent.ACTION_DOWN, 0.50 * 800, 0.90 * 480); // beside the coffin: not counted
		touch(v, MotionEvent.ACTION_UP, 0.50 * 800, 0.90 * 480);
		frame(v);
		assertEquals(9, (int) num(v, "count"));
		assertEquals(null, shown(R.id.next_stage));
		touch(v, MotionEvent.ACTION_DOWN, 0.53 * 800, 0.57 * 480); // Retry
		touch(v, MotionEvent.ACTION_UP, 0.53 * 800, 0.57 * 480);
		assertFalse(field(v, "isGameover").getBoolean(v));
		tick(100);
		assertFalse(field(v, "isGameover").getBoolean(v));
		lose(v);
		pressCoffin(v, 1);
		assertEquals(1, Stage9View.isGoal);
		assertNotNull(shown(R.id.next_stage));
	}
}
