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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Stages 7 and 6, each opened from its button on the title screen (800x480). */
public class Stage7And6Test extends GameHost {

	@Before
	public void resetStatics() {
		Stage7View.isGoal = -1;
		// Keep invalidate() from moving the clock by 15 ms frames.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the title screen's stage button and starts the stage it asks for. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> stage(int button) throws Exception {
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(button).performClick();
		idle();
		Intent intent = shadowOf(title).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(View root, Class<V> cls) {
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

	private static <V extends View> V find(Activity a, Class<V> cls) {
		return find(a.getWindow().getDecorView(), cls);
	}

	/** The newest dialog on screen that holds a view with this id, or null. */
	private static Dialog showing(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(id) != null) return d;
		}
		return null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void dismissWith(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
		assertFalse(d.isShowing());
	}

	/** Draws the view as its next frame would (stage 7 shows the game-over dialog from onDraw). */
	private static void frame(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	// ---------------------------------------------------------------- stage 7
	// The figure starts at (130, 244), 70x67; a drag starts inside (130..235, 244..344).
	// The band is x 370..580, the bonus strip x 580..590; the goal is the figure's corner
	// right of 656 and above 48 (finger x - 70, y - 100.5).

	@Test
	public void stage7FlickOverTheBandClears() throws Exception {
		ActivityController<Stage7Activity> c = stage(R.id.imageButton7);
		Stage7View view = find(c.get(), Stage7View.class);
		touch(view, MotionEvent.ACTION_DOWN, 160, 288);
		touch(view, MotionEvent.ACTION_MOVE, 300, 200);
		touch(view, MotionEvent.ACTION_MOVE, 760, 96);
		Dialog goal = showing(R.id.goalTextView);
		assertNotNull(goal);
		assertEquals(c.get().getString(R.string.stage7_clear), text(goal, R.id.goalTextView));
		c.pause();
		assertTrue(prefs().getBoolean("result7", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage8Activity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stage7BonusStripAfterClear() throws Exception {
		prefs().edit().putBoolean("result7", true).commit();
		ActivityController<Stage7Activity> c = stage(R.id.imageButton7);
		Stage7View view = find(c.get(), Stage7View.class);
		touch(view, MotionEvent.ACTION_DOWN, 160, 288);
		touch(view, MotionEvent.ACTION_MOVE, 585, 288);
		Dialog point = showing(R.id.pointTextView);
		assertEquals("Get 10 Boxed Points!", text(point, R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd7", false));
		// Once per visit: crossing the strip again pays nothing more.
		dismissWith(point, R.id.hint_dismiss);
		touch(view, MotionEvent.ACTION_MOVE, 586, 200);
		assertNull(showing(R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
	}

	@Test
	public void stage7BandIsGameOverAndRetryStartsAgain() throws Exception {
		ActivityController<Stage7Activity> c = stage(R.id.imageButton7);
		Stage7View view = find(c.get(), Stage7View.class);
		touch(view, MotionEvent.ACTION_DOWN, 160, 288);
		touch(view, MotionEvent.ACTION_MOVE, 400, 288);
		frame(view);
		Dialog over = showing(R.id.gameover_dismiss);
		assertNotNull(over);
		// While over, the figure cannot be dragged on to the goal.
		touch(view, MotionEvent.ACTION_MOVE, 760, 96);
		touch(view, MotionEvent.ACTION_UP, 760, 96);
		assertNull(showing(R.id.goalTextView));
		dismissWith(over, R.id.gameover_dismiss);
		// Retry puts the figure back at the start, where a new drag picks it up.
		touch(view, MotionEvent.ACTION_DOWN, 160, 288);
		touch(view, MotionEvent.ACTION_MOVE, 760, 96);
		assertNotNull(showing(R.id.goalTextView));
		c.pause();
		assertTrue(prefs().getBoolean("result7", false));
	}

	@Test
	public void stage7Hint() throws Exception {
		Stage7Activity a = Stage7And6Test.<Stage7Activity>stage(R.id.imageButton7).get();
		a.findViewById(R.id.hint_button).performClick();
		Dialog hint = showing(R.id.hintTextView);
		assertEquals(a.getString(R.string.stage7_hint), text(hint, R.id.hintTextView));
		dismissWith(hint, R.id.hint_dismiss);
	}
}
