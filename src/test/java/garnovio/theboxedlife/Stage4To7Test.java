package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class Stage4To7Test extends GameHost {

	static final int W = 800, H = 480;

	@Before
	public void resetStatics() {
		Stage4View.isGoal = -1;
		Stage6View.isPass = false;
		Stage6View.isGoal = false;
		Stage6View.isCrack = false;
		Stage6View.isEnd = false;
		Stage7View.isGoal = -1;
	}

	/** Opens a stage from its title-screen button and keeps the controller (to pause it). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> play(int button) {
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(button).performClick();
		idle();
		Intent intent = shadowOf(title).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View root, Class<V> cls) {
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

	static <V extends View> V view(Activity a, Class<V> cls) {
		return find(a.getWindow().getDecorView(), cls);
	}

	static void touch(View v, int action, float fx, float fy) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, fx * W, fy * H, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void assertGoal(int clearText) {
		Dialog d = shownDialog();
		assertTrue("goal dialog shown", d != null);
		assertEquals(RuntimeEnvironmentText.get(clearText),
				((TextView) d.findViewById(R.id.goalTextView)).getText().toString());
	}

	static void assertHint(Activity a, int text) {
		a.findViewById(R.id.hint_button).performClick();
		Dialog d = shownDialog();
		assertEquals(a.getString(text), ((TextView) d.findViewById(R.id.hintTextView)).getText().toString());
		d.findViewById(R.id.hint_dismiss).performClick();
		assertFalse(d.isShowing());
	}

	static void assertPaid(int stage) {
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd" + stage, false));
	}

	static void storeClear(int stage) {
		prefs().edit().putBoolean("result" + stage, true).commit();
	}

	static final class RuntimeEnvironmentText {
		static String get(int id) {
			return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
		}
	}

	// ---- Stage 4 ----

	@Test
	public void stage4DragGoalOntoManClears() {
		ActivityController<Stage4Activity> c = play(R.id.imageButton4);
		Stage4View map = view(c.get(), Stage4View.class);
		drag(map, 0.90f, 0.15f, 0.51f, 0.70f);
		assertGoal(R.string.stage4_clear);
		c.pause();
		assertTrue(prefs().getBoolean("result4", false));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stage4DraggingTheMapAwayShowsThePassword() {
		ActivityController<Stage4Activity> c = play(R.id.imageButton4);
		Stage4View map = view(c.get(), Stage4View.class);
		assertEquals(0, whitePixelsInDigitColumn(map));
		drag(map, 0.90f, 0.15f, 0.05f, 0.15f);
		assertTrue("digits 6373 visible", whitePixelsInDigitColumn(map) > 20);
		assertEquals(null, shownDialog());
		c.pause();
		assertFalse(prefs().getBoolean("result4", false));
	}

	private static int whitePixelsInDigitColumn(View v) {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int n = 0;
		for (int x = (int) (0.92f * W); x < 0.98f * W; x++)
			for (int y = 0; y < 0.42f * H; y++)
				if (b.getPixel(x, y) == Color.WHITE) n++;
		return n;
	}

	@Test
	public void stage4TapOnTheManPaysOnceAfterAClear() {
		storeClear(4);
		ActivityController<Stage4Activity> c = play(R.id.imageButton4);
		Stage4View map = view(c.get(), Stage4View.class);
		touch(map, MotionEvent.ACTION_DOWN, 0.51f, 0.67f);
		assertPaid(4);
		touch(map, MotionEvent.ACTION_UP, 0.51f, 0.67f);
		touch(map, MotionEvent.ACTION_DOWN, 0.51f, 0.67f);
		assertEquals(10, prefs().getInt("boxedPoint", 0));
	}

	@Test
	public void stage4TapOnTheManBeforeAClearPaysNothing() {
		ActivityController<Stage4Activity> c = play(R.id.imageButton4);
		touch(view(c.get(), Stage4View.class), MotionEvent.ACTION_DOWN, 0.51f, 0.67f);
		assertEquals(null, shownDialog());
		assertFalse(prefs().contains("boxedPoint"));
	}

	@Test
	public void stage4Hint() {
		assertHint(play(R.id.imageButton4).get(), R.string.stage4_hint);
	}
}
