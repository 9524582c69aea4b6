/*
 * Solves stage 18 by replaying a fixed list of drags and checks its clear, its bonus, a blocked
 * figure and an alternative ending. It then checks stage 17, which moves on its own only when
 * started from a replayed stage 2. drag turns board cells into screen points scaled from an
 * 800x480 layout, and goalText finds the text of the showing goal dialog. resetStatics puts the
 * views' static flags back before each test, and results and points are read from prefs, with
 * results checked after pause.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


public class Stage18And17Test extends GameHost {

	/** The 29 drags that solve stage 18: piece origin cell (column, row), then the target cell. */
	static final int[][] SOLUTION = {
		{5, 2, 5, 3}, {5, 0, 5, 1}, {3, 1, 1, 1}, {4, 2, 4, 0}, {2, 3, 3, 3}, {0, 0, 1, 0},
		{0, 1, 0, 0}, {1, 2, 0, 2}, {2, 4, 2, 2}, {0, 4, 3, 4}, {2, 2, 2, 4}, {0, 3, 1, 3},
		{0, 2, 1, 2}, {0, 0, 0, 4}, {1, 1, 0, 1}, {1, 3, 0, 3}, {1, 2, 0, 2}, {2, 4, 2, 1},
		{3, 5, 1, 5}, {3, 3, 2, 3}, {3, 4, 1, 4}, {4, 0, 4, 3}, {1, 0, 3, 0}, {2, 1, 2, 0},
		{0, 2, 3, 2}, {2, 0, 2, 1}, {3, 0, 0, 0}, {5, 1, 5, 0}};

	@Before
	public void resetStatics() {
		// Static flags on the views outlive a test, so each test starts from these values.
		// Stage2View.isGoal is an int and is set to -1 here.
		Stage18View.isGoal = false;
		Stage17View.isGoal = false;
		Stage17View.isCleared = false;
		Stage2View.isGoal = -1;
	}

	/** The text of the showing dialog that has a goalTextView, or null. */
	static String goalText() {
		// Returns the first dialog that is both showing and has a goalTextView, skipping dialogs
		// that were shown earlier and then dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = d.findViewById(R.id.goalTextView);
			if (d.isShowing() && tv != null) return tv.getText().toString();
		}
		return null;
	}

	// ---------------------------------------------------------------- stage 18

	/** Drags: DOWN at the centre of cell (c0,r0), MOVE and UP at x fraction fx of the width, row r1. */
	static void drag(Activity a, View board, float c0, float r0, float fx, float r1) {
		Display d = a.getWindowManager().getDefaultDisplay();
		float w = d.getWidth(), h = d.getHeight();
		// Rows are 65 px apart starting at 37.5, and columns are 70 px apart starting at 225, in
		// an 800x480 frame scaled to the display. On an 800x480 display, cell (5,2) is the point
		// (575, 167.5).
		float y0 = h * (37.5f + 65 * r0) / 480, y1 = h * (37.5f + 65 * r1) / 480;
		touch(board, MotionEvent.ACTION_DOWN, w * (225 + 70 * c0) / 800, y0);
		// The move and the release use the same point, so the piece is let go at its target.
		touch(board, MotionEvent.ACTION_MOVE, w * fx, y1);
		touch(board, MotionEvent.ACTION_UP, w * fx, y1);
	}

	static float col(float c) {
		// Gives the same column centre as a fraction of the width, for example col(3) = 435/800 =
		// 0.54375.
		return (225 + 70 * c) / 800;
	}

	/** Plays the 28 block moves, then slides the figure out through the right side. */
	static void solve(Activity a) {
		Stage18View board = find(a.getWindow().getDecorView(), Stage18View.class);
		board.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		for (int[] m : SOLUTION) drag(a, board, m[0], m[1], col(m[2]), m[3]);
		// The last drag pulls the figure at cell (3,2) along row 2 to 99% of the width, out
		// through the right side.
		drag(a, board, 3, 2, 0.99f, 2);
	}

	@Test
	public void stage18ClearsWhenTheFigureSlidesOut() {
		ActivityController<Stage18Activity> c = stage(R.id.imageButton18);
		solve(c.get());
		// A full solve is expected to show the stage18_clear text.
		assertEquals(c.get().getString(R.string.stage18_clear), goalText());
		c.pause();
		assertTrue(prefs().getBoolean("result18", false));
		// A first clear pays nothing.
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		assertFalse(prefs().getBoolean("result2nd18", false));
	}

	@Test
	public void stage18BonusOnALaterVisit() {
		prefs().edit().putBoolean("result18", true).putInt("boxedPoint", 30).commit();
		ActivityController<Stage18Activity> c = stage(R.id.imageButton18);
		solve(c.get());
		// With points seeded at 30, the bonus is expected to raise them to 40.
		assertEquals(40, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd18", false));
		TextView points = ShadowDialog.getLatestDialog().findViewById(R.id.pointTextView);
		assertEquals("Get 10 Boxed Points!", points.getText().toString());
	}

	@Test
	public void stage18HintShowsItsText() {
		Stage18Activity a = Stage18And17Test.<Stage18Activity>stage(R.id.imageButton18).get();
		assertHint(a, R.string.stage18_hint);
	}

	@Test
	public void stage18BlockedFigureStaysOnTheBoard() {
		ActivityController<Stage18Activity> c = stage(R.id.imageButton18);
		Stage18View board = find(c.get().getWindow().getDecorView(), Stage18View.class);
		// The tall block in column 4 stops the figure at column 2; it snaps there and cannot escape.
		drag(c.get(), board, 1, 2, 0.99f, 2);
		assertNull(goalText());
		drag(c.get(), board, 2, 2, 0.99f, 2);
		assertNull(goalText());
		c.pause();
		assertFalse(prefs().getBoolean("result18", false));
	}

	@Test
	public void stage18PullingBlocksOutClearsWithoutBonus() {
		prefs().edit().putBoolean("result18", true).commit();
		ActivityController<Stage18Activity> c = stage(R.id.imageButton18);
		Stage18View board = find(c.get().getWindow().getDecorView(), Stage18View.class);
		// The blocks at (5,2) and (4,3) are dragged to the left edge before the figure at (2,2) is
		// pulled right.
		drag(c.get(), board, 5, 2, 0.10f, 2);
		drag(c.get(), board, 4, 3, 0.10f, 3);
		drag(c.get(), board, 2, 2, 0.99f, 2);
		// This route shows stage18_clear2 and pays no bonus, even though result18 is seeded.
		assertEquals(c.get().getString(R.string.stage18_clear2), goalText());
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		assertFalse(prefs().getBoolean("result2nd18", false));
		c.pause();
		assertTrue(prefs().getBoolean("result18", false));
	}

	// ---------------------------------------------------------------- stage 17


	/** Replays a cleared stage 2 to its top-right corner, which starts stage 17 with isCleared. */
	static ActivityController<Stage17Activity> fromStage2Replay() {
		prefs().edit().putBoolean("result2", true).commit();
		ActivityController<Stage2Activity> stage2 = stage(R.id.imageButton2);
		// Eight presses right and four up reach the corner. The stage started from there is
		// captured as an Intent rather than followed.
		for (int i = 0; i < 8; i++) stage2.get().findViewById(R.id.ctrlButton_right).performClick();
		for (int i = 0; i < 4; i++) stage2.get().findViewById(R.id.ctrlButton_top).performClick();
		Intent intent = shadowOf(stage2.get()).getNextStartedActivity();
		stage2.pause();
		// Stage 17 is built from that Intent, so whatever stage 2 put into it reaches the new
		// activity.
		return Robolectric.buildActivity(Stage17Activity.class, intent).setup();
	}

	@Test
	public void stage17WalksOutByItselfAfterStage2Replay() {
		ActivityController<Stage17Activity> c = fromStage2Replay();
		// The walk out ends between 7.8 s and 8 s: there is no goal at 7800 ms, and the goal shows
		// 200 ms later.
		idleFor(7800);
		assertNull(goalText());
		idleFor(200);
		assertEquals(c.get().getString(R.string.stage17_clear), goalText());
		c.pause();
		assertTrue(prefs().getBoolean("result17", false));
		// This clear is also expected to pay nothing.
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		// next_stage on the goal dialog is expected to lead to stage 18.
		showing(R.id.goalTextView).findViewById(R.id.next_stage).performClick();
		assertEquals(Stage18Activity.class.getName(), startedClass(c.get()));
	}

	static void menu(Activity a, int times) {
		for (int i = 0; i < times; i++) {
			// Each press is a key-down followed by a key-up.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		}
	}

	@Test
	public void stage17BonusOnTheTwentiethMenuPress() {
		prefs().edit().putBoolean("result17", true).putInt("boxedPoint", 20).commit();
		ActivityController<Stage17Activity> c = stage(R.id.imageButton17);
		// Nineteen presses leave the points at the seeded 20.
		menu(c.get(), 19);
		assertEquals(20, prefs().getInt("boxedPoint", 0));
		// The count survives a pause.
		c.pause().resume();
		menu(c.get(), 1);
		// The twentieth press pays 10, giving 30.
		assertEquals(30, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd17", false));
	}

	@Test
	public void stage17HintShowsItsText() {
		Stage17Activity a = Stage18And17Test.<Stage17Activity>stage(R.id.imageButton17).get();
		assertHint(a, R.string.stage17_hint);
	}

	@Test
	public void stage17FromTheTitleNeverMoves() {
		ActivityController<Stage17Activity> c = stage(R.id.imageButton17);
		float x = Stage17View.imageX;
		// Twelve seconds of idling must neither move the figure nor clear the stage when it was
		// started from the title.
		idleFor(12000);
		assertEquals(x, Stage17View.imageX, 0f);
		assertNull(goalText());
		c.pause();
		assertFalse(prefs().getBoolean("result17", false));
	}
}
