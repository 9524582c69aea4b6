/*
 * Robolectric tests that drive stage 31 from the title screen through its level select, the seven
 * levels and their hint dialogs, checking progress through shared-preference keys such as
 * "open31l<n>", "boxedPoint" and "isOpenl<n>". The helper levelSelect opens stage 31 and presses
 * Continue, and level(n) first marks level n as reached so its button on the select screen starts
 * it. For the surface-based levels, play swaps a Screen into the view's "holder" field and calls
 * surfaceCreated to start the loop. Because that loop runs on its own thread, tests read its
 * private fields by reflection through field() and poll them with await(). Every Screen handed out
 * is kept in holders so the @After method can switch it off.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Stage 31: the level select, the seven levels and their hints, played from the title screen. */
public class Stage31Test extends GameHost {

	/**
	 * Touch positions are written as fractions of this 800 x 480 size, so 0.265f * W is 212 pixels
	 * and 0.685f * H is 328.8 pixels.
	 */
	static final float W = 800, H = 480;
	/**
	 * Slot 0 is unused so that BUTTON[n] is the button for level n; button8 has no level of its
	 * own and is used only to check a locked button.
	 */
	static final int[] BUTTON = {0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8};

	/**
	 * Every Screen that play() creates in the current test is added here, because stopLoops needs
	 * to reach each one.
	 */
	private final List<Screen> holders = new ArrayList<>();

	@After
	public void stopLoops() throws InterruptedException {
		// Sets the off flag on each holder, then waits 50 ms so the loop threads see the flag
		// before the next test starts.
		for (Screen h : holders) h.off = true;
		Thread.sleep(50);
	}

	// ---- helpers ----

	static View withText(View root, CharSequence text) {
		// Depth-first search that returns the first TextView whose text equals the given text
		// exactly; comparing with toString ignores styling spans, and the result is null when
		// nothing matches.
		if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	static void click(Activity a, CharSequence text) {
		// If no view carries the text, withText returns null and this line throws, so a missing
		// label fails the test; idle() then runs the work the click posted.
		withText(a.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/** Title screen, stage 31 button, then "Continue" to the level select. */
	static Stage31Activity levelSelect() {
		// The stage 31 button on the title screen opens this activity, and pressing the Continue
		// label moves it on to the page of level buttons.
		Stage31Activity select = open(startTitle(), R.id.imageButton31);
		click(select, select.getString(R.string.stage31continue));
		return select;
	}

	/** Level n from the level select, with level n marked as reached. */
	static <T extends Activity> ActivityController<T> level(int n) {
		// commit() writes synchronously, so the flag is already stored when the select screen
		// handles the button press.
		prefs().edit().putBoolean("open31l" + n, true).commit();
		return openStage(levelSelect(), BUTTON[n]);
	}

	/** Hands the level's view a working surface and starts its game loop. */
	<V extends SurfaceView> V play(Activity a, Class<V> cls) throws Exception {
		// Finds the level's view of the requested class in the activity's window.
		V view = find(a.getWindow().getDecorView(), cls);
		Screen holder = new Screen();
		holders.add(holder);
		// Replaces the view's own "holder" field with the test Screen before surfaceCreated runs,
		// so the loop started by that call uses this holder.
		ReflectionHelpers.setField(view, "holder", holder);
		((SurfaceHolder.Callback) view).surfaceCreated(holder);
		return view;
	}

	static void touchDirect(View v, int action, float x, float y) {
		// The event is passed straight to onTouchEvent, bypassing dispatch, with the same down and
		// event time and no meta state.
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static float field(Object o, String name) {
		Object value = ReflectionHelpers.getField(o, name);
		// Booleans become 1 or 0 so every game field can be compared as a float; any other
		// non-numeric value throws ClassCastException.
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).floatValue();
	}

	/**
	 * Polls the condition every 5 ms and fails with the given name once the deadline passes; a
	 * condition that is already true returns at once.
	 */
	static void await(String what, BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out: " + what);
			Thread.sleep(5);
		}
	}

	/** Waits for the goal dialog, presses its button and returns the screen it asks for. */
	static Intent goal(Activity level) throws InterruptedException {
		// idle() runs inside the poll so that main-looper work, such as showing the goal dialog,
		// can happen while the test waits up to 10 s.
		await("goal dialog", () -> {
			idle();
			Dialog d = latestShowing();
			// The goal dialog is recognised by containing the stage31goal_dismiss button, not
			// merely by being the latest dialog shown.
			return d != null && d.findViewById(R.id.stage31goal_dismiss) != null;
		}, 10000);
		latestShowing().findViewById(R.id.stage31goal_dismiss).performClick();
		// Returns the next intent recorded for the level, or null if pressing the button started
		// nothing.
		return shadowOf(level).getNextStartedActivity();
	}

	static void assertNext(Class<?> cls, Intent intent) {
		assertNotNull(intent);
		// Compares the target component's class name, so an intent without a component would throw
		// here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void levelLoopsStopWithTheSurfaceAndOneRunsWhenItComesBack() throws Exception {
		// Runs the same check on the three surface-based levels, each with a freshly started loop.
		assertOneLoopAfterRecreate(play(level(1).get(), Stage31l1View.class));
		assertOneLoopAfterRecreate(play(level(2).get(), Stage31l2View.class));
		assertOneLoopAfterRecreate(play(level(3).get(), Stage31l3View.class));
	}

	// ---- level select ----

	@Test
	public void levelSelectOpensOnlyReachedLevels() {
		// At the start of this test no level is marked as reached, so button1 only shows the
		// locked toast.
		Stage31Activity select = levelSelect();
		select.findViewById(R.id.button1).performClick();
		assertEquals("This is locked.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());

		// Back flips to the first page, whose start button opens level 1 and marks it reached.
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key changes pages without starting any activity.
		assertNull(shadowOf(select).getNextStartedActivity());
		click(select, "Start");
		// Pressing Start on the first page starts level 1 and stores its reached flag.
		Stage31l1Activity l1 = next(select);
		assertTrue(prefs().getBoolean("open31l1", false));

		// Its back button returns to a fresh level select, where level 1 now opens.
		l1.findViewById(R.id.back_button).performClick();
		Stage31Activity again = next(l1);
		click(again, again.getString(R.string.stage31continue));
		// With open31l1 now stored, level 1's button starts the level.
		again.findViewById(R.id.button1).performClick();
		assertNext(Stage31l1Activity.class, shadowOf(again).getNextStartedActivity());
		// button8 stays locked because nothing ever sets a reached flag for it.
		again.findViewById(R.id.button8).performClick();
		assertEquals("This is locked.", ShadowToast.getTextOfLatestToast());
	}

	// ---- level 1 ----

	@Test
	public void level1RightRouteUnlocksLevel2() throws Exception {
		Stage31l1Activity l1 = Stage31Test.<Stage31l1Activity>level(1).get();
		Stage31l1View v = play(l1, Stage31l1View.class);
		// Drag the man to the right and hold until the city has scrolled into the maze.
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.265f * W, 0.685f * H);
		// Moves the finger from x = 212 to x = 480 on the same row and keeps it down while the
		// city scrolls.
		touchDirect(v, MotionEvent.ACTION_MOVE, 0.6f * W, 0.685f * H);
		// The maze is reached once the view reports level 1 and the man is back at x = 40; the 15
		// s limit allows for the scroll.
		await("maze 1", () -> field(v, "level") == 1 && field(v, "hX") == 40, 15000);
		// Lifting the finger ends the first drag before the maze is played.
		touchDirect(v, MotionEvent.ACTION_UP, 0.6f * W, 0.685f * H);

		// Into a block: the man bursts, goes back to the start and the drag freezes until UP.
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.075f * W, 0.5417f * H);
		// A jump to (200, 150) runs the man into a block.
		touchDirect(v, MotionEvent.ACTION_MOVE, 200, 150);
		// After the hit the man is reset to the start point (40, 220).
		await("reset after a hit", () -> field(v, "hX") == 40 && field(v, "hY") == 220, 2000);
		// This move arrives while the drag is frozen, so it must leave the man at (40, 220).
		touchDirect(v, MotionEvent.ACTION_MOVE, 0.05f * W, 0.7208f * H);
		assertEquals(40, field(v, "hX"), 0);
		assertEquals(220, field(v, "hY"), 0);
		// A failed run must not unlock level 2.
		assertFalse(prefs().getBoolean("open31l2", false));
		// ACTION_UP releases the freeze so the next drag is accepted.
		touchDirect(v, MotionEvent.ACTION_UP, 0, 0);

		// The second attempt follows the clear path: down at (60, 260), then along y = 346 to the
		// goal.
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.075f * W, 0.5417f * H);
		touchDirect(v, MotionEvent.ACTION_MOVE, 0.05f * W, 0.7208f * H);
		// A short pause between the two moves gives the loop time to process the first one.
		Thread.sleep(30);
		// Dragging to x = 770 reaches the goal; pressing the goal dialog's button then starts
		// level 2.
		touchDirect(v, MotionEvent.ACTION_MOVE, 0.9625f * W, 0.7208f * H);
		assertNext(Stage31l2Activity.class, goal(l1));
		assertTrue(prefs().getBoolean("open31l2", false));
		// The right route unlocks only level 2.
		assertFalse(prefs().getBoolean("open31l3", false));
	}

	@Test
	public void level1HiddenLeftRouteUnlocksLevel3() throws Exception {
		Stage31l1Activity l1 = Stage31Test.<Stage31l1Activity>level(1).get();
		Stage31l1View v = play(l1, Stage31l1View.class);
		// The drag starts at the same point as the right route, but this time it heads left.
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.265f * W, 0.685f * H);
		// Dragging left to x = 40 scrolls into the second maze instead of the first.
		touchDirect(v, MotionEvent.ACTION_MOVE, 0.05f * W, 0.685f * H);
		await("maze 2", () -> field(v, "level") == 2 && field(v, "hX") == 40, 15000);
		// Catch the falling man and slide him right through the gap between the last blocks
		// (a slow test thread may miss it: then he hits a block, restarts and is caught again).
		for (int tries = 0; field(v, "isGoal") == 0; tries++) {
			// Each pass of the loop is one attempt; the test fails after four missed gaps.
			assertTrue("missed the gap 4 times", tries < 4);
			// Lifting first drops any grip left from an earlier attempt.
			touchDirect(v, MotionEvent.ACTION_UP, 0, 0);
			// The press lands 36 pixels right of and 50 pixels below the man's stored position.
			touchDirect(v, MotionEvent.ACTION_DOWN, field(v, "hX") + 36, field(v, "hY") + 50);
			// Waits until the falling man is between y = 254.4 and y = 288, the height of the gap.
			await("the gap", () -> field(v, "hY") > 0.53f * H && field(v, "hY") < 0.6f * H, 15000);
			// Slides the man right at y = 288 toward x = 770.
			touchDirect(v, MotionEvent.ACTION_MOVE, 0.9625f * W, 0.6f * H);
			// Each attempt ends either with isGoal set or with the man reset to x = 40 after a
			// hit.
			await("goal or restart", () -> field(v, "isGoal") == 1 || field(v, "hX") == 40, 3000);
		}
		assertNext(Stage31l3Activity.class, goal(l1));
		assertTrue(prefs().getBoolean("open31l3", false));
		// The hidden route unlocks level 3 and leaves level 2 locked.
		assertFalse(prefs().getBoolean("open31l2", false));
	}

	// ---- levels 2 and 3 ----

	@Test
	public void level2PileOfTenUnlocksLevel4() throws Exception {
		Stage31l2Activity l2 = Stage31Test.<Stage31l2Activity>level(2).get();
		Stage31l2View v = play(l2, Stage31l2View.class);
		// Sweep the screen, bringing whatever is under the finger to the middle.
		for (float x = 0.05f; x < 1; x += 0.1f) {
			// Columns at x = 0.05 to 0.95 in steps of 0.1 and rows at y = 0.15 to 0.9 in steps of
			// 0.15 give 10 x 6 = 60 drags, each toward the centre (400, 240).
			for (float y = 0.15f; y < 0.95f; y += 0.15f) {
				// The finger presses at the grid point first.
				touchDirect(v, MotionEvent.ACTION_DOWN, x * W, y * H);
				// The move brings whatever was pressed to the centre of the screen.
				touchDirect(v, MotionEvent.ACTION_MOVE, 0.5f * W, 0.5f * H);
				// Lifting leaves nobody held, so the goal cannot fire during the sweep.
				touchDirect(v, MotionEvent.ACTION_UP, 0.5f * W, 0.5f * H);
			}
		}
		// The pause lets the loop run after the sweep, and idle() flushes any work it posted,
		// before checking that no goal has happened yet.
		Thread.sleep(50);
		idle();
		assertFalse("no goal while nobody is held", prefs().getBoolean("open31l4", false));
		// Holding the centre, where the sweep has gathered the pile, is what brings up the goal.
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.5f * W, 0.5f * H);
		assertNext(Stage31l4Activity.class, goal(l2));
		assertTrue(prefs().getBoolean("open31l4", false));
	}

	@Test
	public void level3ThreeZonesUnlockLevel4() throws Exception {
		Stage31l3Activity l3 = Stage31Test.<Stage31l3Activity>level(3).get();
		Stage31l3View v = play(l3, Stage31l3View.class);
		// Each touch is a single ACTION_DOWN; the comments name the zone it hits.
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.4f * W, 0.25f * H); // blue
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.79375f * W, 0.4271f * H); // red
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.88f * W, 0.25f * H); // a block outside every zone
		// 400 ms of loop time, then idle(), give a goal a chance to appear if two zones had been
		// enough.
		Thread.sleep(400);
		idle();
		assertFalse("two zones are not enough", prefs().getBoolean("open31l4", false));
		// The yellow zone makes three, which brings up the goal.
		touchDirect(v, MotionEvent.ACTION_DOWN, 0.89375f * W, 0.8333f * H); // yellow
		assertNext(Stage31l4Activity.class, goal(l3));
		assertTrue(prefs().getBoolean("open31l4", false));
	}

	// ---- level 4 ----

	@Test
	public void level4StoryEndUnlocksLevel6() throws Exception {
		Stage31l4Activity l4 = Stage31Test.<Stage31l4Activity>level(4).get();
		TextView page = l4.findViewById(R.id.pageText);
		// The story opens on page 1 of 9 with the first text.
		assertEquals("1/9", page.getText().toString());
		assertEquals(l4.getString(R.string.l4t0), ((TextView) l4.findViewById(R.id.stage31l4text)).getText().toString());
		// Eight presses of the right button step through pages 2 to 9.
		for (int i = 2; i <= 9; i++) {
			l4.findViewById(R.id.btnR).performClick();
			assertEquals(i + "/9", page.getText().toString());
		}
		assertFalse(prefs().getBoolean("open31l6", false));
		// One more press past page 9 stores open31l6 at once, before the goal dialog is handled.
		l4.findViewById(R.id.btnR).performClick();
		assertTrue(prefs().getBoolean("open31l6", false));
		assertNext(Stage31l6Activity.class, goal(l4));
		// The story end unlocks level 6 and leaves level 5 locked.
		assertFalse(prefs().getBoolean("open31l5", false));
	}

	@Test
	public void level4PagingBackMayUnlockLevel5() throws Exception {
		Stage31l4Activity l4 = Stage31Test.<Stage31l4Activity>level(4).get();
		TextView page = l4.findViewById(R.id.pageText);
		// Each pass presses left twice; the first press always shows 0/9, and the loop keeps going
		// only while open31l5 is unset, in which case the next pass expects page 1 again.
		for (int tries = 0; !prefs().getBoolean("open31l5", false); tries++) {
			// Up to 200 attempts are allowed, because the second press may or may not end in level
			// 5.
			assertTrue("no bad end in 200 tries", tries < 200);
			assertEquals("1/9", page.getText().toString());
			l4.findViewById(R.id.btnL).performClick();
			assertEquals("0/9", page.getText().toString());
			l4.findViewById(R.id.btnL).performClick();
		}
		assertNext(Stage31l5Activity.class, goal(l4));
		// This ending unlocks level 5 and leaves level 6 locked.
		assertFalse(prefs().getBoolean("open31l6", false));
	}

	// ---- levels 5 to 7 ----

	private static void tapBandLeadsToLevel7(int n) {
		// Levels 5 and 6 share this check; level(n) starts the level from the select screen.
		Activity a = level(n).get();
		// Confirms that level(n) stored the reached flag.
		assertTrue(prefs().getBoolean("open31l" + n, false));
		long t = SystemClock.uptimeMillis();
		// Taps at y = 48 and y = 432, above and below the middle band, are sent straight to the
		// activity's onTouchEvent as ACTION_UP.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0.5f * W, 0.1f * H, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0.5f * W, 0.9f * H, 0));
		assertNull("outside the band nothing happens", shadowOf(a).getNextStartedActivity());
		// A tap at the centre, y = 240, starts level 7 and finishes the current level.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0.5f * W, 0.5f * H, 0));
		assertNext(Stage31l7Activity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void level5TapInTheMiddleLeadsToLevel7() {
		// Runs the shared middle-band check for level 5.
		tapBandLeadsToLevel7(5);
	}

	@Test
	public void level6TapInTheMiddleLeadsToLevel7() {
		// Runs the shared middle-band check for level 6.
		tapBandLeadsToLevel7(6);
	}

	@Test
	public void level7ShowsTheContinueDialog() {
		Stage31l7Activity l7 = Stage31Test.<Stage31l7Activity>level(7).get();
		long t = SystemClock.uptimeMillis();
		// A tap at y = 408 is outside the band and shows no dialog.
		l7.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0.5f * W, 0.85f * H, 0));
		assertNull(latestShowing());
		// A tap at the centre opens the continue dialog instead of starting another screen.
		l7.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0.5f * W, 0.5f * H, 0));
		Dialog d = latestShowing();
		assertEquals(l7.getString(R.string.stage31continue), text(d, R.id.textView1));
		assertEquals(l7.getString(R.string.stage31continueText), text(d, R.id.hintTextView));
		d.findViewById(R.id.hint_dismiss).performClick();
		assertFalse(d.isShowing());
		// Dismissing the dialog starts nothing and leaves level 7 open.
		assertNull(shadowOf(l7).getNextStartedActivity());
		assertFalse(l7.isFinishing());
	}

	// ---- hints ----

	static final int[] HINT = {0, R.string.l1hint, R.string.l2hint, R.string.l3hint, R.string.l4hint,
			R.string.l5hint, R.string.l6hint, R.string.l7hint};
	/**
	 * HINT holds the free hint text and HINT_PLUS the bought hint text, both indexed by level
	 * number with slot 0 unused.
	 */
	static final int[] HINT_PLUS = {0, R.string.l1hintplus, R.string.l2hintplus, R.string.l3hintplus,
			R.string.l4hintplus, R.string.l5hintplus, R.string.l6hintplus, R.string.l7hintplus};

	@Test
	public void everyLevelHasItsFreeHint() {
		// Each pass starts level n, which stores its reached flag, then opens and closes that
		// level's free hint.
		for (int n = 1; n <= 7; n++) {
			Activity a = level(n).get();
			a.findViewById(R.id.hint_button).performClick();
			Dialog d = latestShowing();
			// The assertion message names the level so a failure shows which one broke.
			assertEquals("level " + n, a.getString(HINT[n]), text(d, R.id.hintTextView));
			d.findViewById(R.id.hint_dismiss).performClick();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void plusHintExplainsItselfUntilTickedAndCostsFivePointsOnce() {
		// Seven points are enough for one purchase at a price of 5, which gives the "7 to 2"
		// title.
		prefs().edit().putInt("boxedPoint", 7).commit();
		Stage31l1Activity l1 = Stage31Test.<Stage31l1Activity>level(1).get();
		// Unticked: the explanation leads to the price, and "no" charges nothing.
		l1.findViewById(R.id.hint_button2).performClick();
		// While isOpenHintPlus is unset, the second hint button first shows the explanation dialog
		// with its tick box.
		Dialog explain = latestShowing();
		assertNotNull(explain.findViewById(R.id.checkBox));
		explain.findViewById(R.id.hintExplainOk).performClick();
		Dialog price = latestShowing();
		// The price dialog shows the balance before and after the charge.
		assertEquals("Boxed Point: 7 to 2", text(price, R.id.hintplus_title));
		price.findViewById(R.id.hintplus_no).performClick();
		// Declining leaves both the points and the tick state unchanged.
		assertEquals(7, prefs().getInt("boxedPoint", 0));
		assertFalse(prefs().getBoolean("isOpenHintPlus", false));

		// It shows again; ticked, it is gone for good.
		l1.findViewById(R.id.hint_button2).performClick();
		// The same explanation dialog object is shown again.
		assertEquals(explain, latestShowing());
		explain.findViewById(R.id.checkBox).performClick();
		explain.findViewById(R.id.hintExplainOk).performClick();
		// The ticked box is saved as isOpenHintPlus when OK is pressed.
		assertTrue(prefs().getBoolean("isOpenHintPlus", false));
		latestShowing().findViewById(R.id.hintplus_ok).performClick();
		// Buying costs 5, so 7 becomes 2, and isOpenl1 records that level 1's hint has been
		// bought.
		assertEquals(2, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("isOpenl1", false));
		Dialog plus = latestShowing();
		// The bought hint shows level 1's hint-plus text.
		assertEquals(l1.getString(R.string.l1hintplus), text(plus, R.id.hintplus_textline));
		plus.findViewById(R.id.hint_ok).performClick();

		// Bought once, it stays free.
		l1.findViewById(R.id.hint_button2).performClick();
		// Once isOpenl1 is set, the button reopens the same hint dialog with no further charge.
		assertEquals(plus, latestShowing());
		assertEquals(2, prefs().getInt("boxedPoint", 0));
	}

	@Test
	public void plusHintIsSoldInEveryLevel() {
		// 35 points pay for all seven hints at 5 each, and isOpenHintPlus skips the explanation
		// dialog.
		prefs().edit().putInt("boxedPoint", 35).putBoolean("isOpenHintPlus", true).commit();
		for (int n = 1; n <= 7; n++) {
			Activity a = level(n).get();
			a.findViewById(R.id.hint_button2).performClick();
			// The balance drops by 5 per level, so level 1 goes from 35 to 30 and level 7 from 5
			// to 0.
			int before = 35 - 5 * (n - 1);
			Dialog price = latestShowing();
			assertEquals("Boxed Point: " + before + " to " + (before - 5), text(price, R.id.hintplus_title));
			price.findViewById(R.id.hintplus_ok).performClick();
			assertEquals(before - 5, prefs().getInt("boxedPoint", 0));
			// Each purchase stores its own isOpenl<n> flag.
			assertTrue(prefs().getBoolean("isOpenl" + n, false));
			assertEquals("level " + n, a.getString(HINT_PLUS[n]), text(latestShowing(), R.id.hintplus_textline));
		}
	}

	@Test
	public void shortOfPointsLeadsToTheOfferListAndEarnedPointsBuyTheHint() {
		// Four points are one short of the price, so the hint button shows the dialog for too few
		// points.
		prefs().edit().putInt("boxedPoint", 4).putBoolean("isOpenHintPlus", true).commit();
		ActivityController<Stage31l2Activity> c = level(2);
		Stage31l2Activity l2 = c.get();
		l2.findViewById(R.id.hint_button2).performClick();
		Dialog none = latestShowing();
		// The reward button closes that dialog and opens a choice dialog.
		none.findViewById(R.id.rewardBtn).performClick();
		assertFalse(none.isShowing());
		latestShowing().findViewById(R.id.rewardChooseOk).performClick();
		// The OK button in the choice dialog starts the offer wall; its data is compared with the
		// intent the Metaps library builds.
		Intent offers = shadowOf(l2).getNextStartedActivity();
		assertEquals(net.metaps.sdk.MetapsFactory.getIntent(l2).getData(), offers.getData());
		// Opening the offer wall costs nothing.
		assertEquals(4, prefs().getInt("boxedPoint", 0));

		// The offer wall pays through the receiver, and the screen is back in front.
		User.getInstance().retrieve(5, null);
		// The 5 points credited through User.retrieve raise the balance from 4 to 9, and a dialog
		// announces the amount.
		assertEquals(9, prefs().getInt("boxedPoint", 0));
		assertEquals("Get 5 Boxed Points!", text(latestShowing(), R.id.pointTextView));
		latestShowing().findViewById(R.id.hint_dismiss).performClick();
		// Pausing and resuming the activity stands for the level coming back to the front after
		// the offer wall.
		c.pause().resume();
		l2.findViewById(R.id.hint_button2).performClick();
		Dialog price = latestShowing();
		// With 9 points the purchase now goes through, leaving 4.
		assertEquals("Boxed Point: 9 to 4", text(price, R.id.hintplus_title));
		price.findViewById(R.id.hintplus_ok).performClick();
		assertEquals(4, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("isOpenl2", false));
	}
}
