/*
 * Plays stages 19, 20 and 21 inside Stage19Activity by giving its Stage19View a Screen as its
 * surface holder and steering the player with orientation events. openStage enters a stage and
 * finds the view, moveTo places the player by setting the static start offsets, play starts the
 * loop, and tilt sends pitch and roll. Tests that need steering during a run set screen.pilot,
 * which the comments describe as running between two ticks of the game's thread. Outcomes are
 * awaited with waitFor because the loop runs off the main thread. reset and stopLoop bracket each
 * test so static state and a running loop do not carry into the next test.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Stages 19-21: tilt mazes played through the orientation sensor and the real 10 ms game loop. */
public class Stage19To21Test extends GameHost {

	/**
	 * Given to the view as its holder; its pilot and off fields are how the test reaches into the
	 * running loop.
	 */
	private final Screen screen = new Screen();
	private ActivityController<Stage19Activity> controller;
	private Stage19Activity stage;
	private Stage19View view;
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private ShadowSensorManager sensors;

	@Before
	public void reset() {
		// Axis direction, axis swap and the floor-5 step count are static on the view, so each
		// test restores them.
		Stage19View.diX = 1;
		Stage19View.diY = 1;
		Stage19View.swap = false;
		Stage19View.count = 0;
		// Preset so the notice checked in fixNoticeShowsOnlyOnce does not appear in the other
		// tests.
		prefs().edit().clear().putBoolean("update_stage19_2", true).commit();
	}

	@After
	public void stopLoop() throws InterruptedException {
		// After off is set, sleeping 60 ms gives the game thread, which ticks every 10 ms, time to
		// notice it before the next test starts.
		screen.off = true;
		Thread.sleep(60);
	}

	/** From the title screen's stage button into Stage19Activity, with the maze on screen. */
	private void openStage(int buttonId) {
		controller = stage(buttonId);
		stage = controller.get();
		sensors = shadowOf((SensorManager) stage.getSystemService(Context.SENSOR_SERVICE));
		// Depth-first search of the window's view tree.
		view = find((ViewGroup) stage.getWindow().getDecorView());
	}

	private static Stage19View find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Returns the first Stage19View found, checking each child before descending into it,
			// or null if there is none.
			if (child instanceof Stage19View) return (Stage19View) child;
			if (child instanceof ViewGroup) {
				Stage19View found = find((ViewGroup) child);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Hands the view a working surface, which starts its game loop and music. */
	private void play() throws Exception {
		// The holder field is replaced before surfaceCreated so the loop uses the test's Screen.
		ReflectionHelpers.setField(view, "holder", screen);
		// A first reading of pitch 0 and roll 15 is in place before the loop starts, and the tests
		// tip from there.
		tilt(0, 15);
		view.surfaceCreated(screen);
	}

	private void tilt(float pitch, float roll) {
		// Orientation values are azimuth, pitch and roll in that order, and azimuth is always sent
		// as 0 here.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] {0, pitch, roll}).build());
	}

	/**
	 * Player position in world units, computed as hX less startX, divided by unit.
	 */
	private static float wx() { return (Stage19View.hX - Stage19View.startX) / Stage19View.unit; }

	private static float wy() { return (Stage19View.hY - Stage19View.startY) / Stage19View.unit; }

	/** Puts the player at rest on world point (x, y), in units (the game's warps do the same). */
	private void moveTo(float x, float y) throws Exception {
		// mDx and mDy are zeroed so the player starts still.
		ReflectionHelpers.setField(view, "mDx", 0f);
		ReflectionHelpers.setField(view, "mDy", 0f);
		// This is the inverse of wx and wy. With unit 20 and hX 400, x=2.5 sets startX to 350, and
		// wx reads back (400-350)/20 = 2.5.
		Stage19View.startX = Stage19View.hX - Stage19View.unit * x;
		Stage19View.startY = Stage19View.hY - Stage19View.unit * y;
	}

	private static boolean shown(int viewId) {
		Dialog d = latestShowing();
		// False when no dialog is showing or when the latest dialog lacks that view.
		return d != null && d.findViewById(viewId) != null;
	}

	/** The goal dialog shows, and pausing the stage stores its result. */
	private void assertCleared(String key) throws Exception {
		waitFor(() -> shown(R.id.next_stage), 8000);
		// The result is not yet stored while the goal dialog shows; it is expected only after
		// pause.
		assertFalse(prefs().getBoolean(key, false));
		controller.pause();
		assertTrue(prefs().getBoolean(key, false));
	}

	private void awaitBonusPaid(String key) throws Exception {
		waitFor(() -> shown(R.id.pointTextView), 8000);
		assertBonusPaid(key);
	}

	@Test
	public void stage19ClearRollingIntoTheGoalFromItsPocket() throws Exception {
		openStage(R.id.imageButton19);
		moveTo(37.5f, 72.5f); // the pocket beside the goal tile, past the wall gap
		play();
		tilt(10, 15); // tip left
		assertCleared("result19");
		ShadowDialog.getLatestDialog().findViewById(R.id.next_stage).performClick();
		// From stage 19, next_stage is expected to start stage 22.
		assertEquals(Stage22Activity.class.getName(), startedClass(stage));
	}

	@Test
	public void stage19BonusOnASecondVisit() throws Exception {
		prefs().edit().putBoolean("result19", true).commit();
		openStage(R.id.imageButton19);
		moveTo(42.5f, 22.5f); // above the bonus tile
		play();
		tilt(0, 25); // tip forward
		awaitBonusPaid("result2nd19");
	}

	@Test
	public void stage19BonusBeforeTheFirstClearPaysNothing() throws Exception {
		openStage(R.id.imageButton19);
		moveTo(42.5f, 22.5f);
		play();
		tilt(0, 25);
		// Waits until the player is past y 26, beyond the bonus tile at 22.5. Then 100 ms and a
		// looper run give any posted dialog the chance to appear.
		waitFor(() -> wy() > 26, 5000);
		Thread.sleep(100);
		idle();
		assertFalse(shown(R.id.pointTextView));
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		assertFalse(prefs().getBoolean("result2nd19", false));
	}

	@Test
	public void stage20ClearPassingTheGateSlowlyAndLyingDown() throws Exception {
		openStage(R.id.imageButton20);
		assertEquals(stage.getString(R.string.stage20name),
				((TextView) stage.findViewById(R.id.stage19tv)).getText().toString());
		moveTo(2.5f, 116f); // in the corridor above the gate, where warp 2 lands
		// Face down (pitch 180) and barely tipped forward: a slow pass, then a quicker roll to warp 3.
		screen.pilot = () -> tilt(180, wy() < 121.5f ? 16.5f : 19.5f);
		play();
		assertCleared("result20");
	}

	@Test
	public void stage20QuickPassSendsWarp3AwayFromTheGoal() throws Exception {
		openStage(R.id.imageButton20);
		moveTo(2.5f, 110f);
		screen.pilot = () -> tilt(180, 19.9f); // lying down, but not slow through the gate
		play();
		waitFor(() -> wy() < 50, 8000); // warp 3 drops the player on tile (11,0)
		// After the warp, x must be within 1 unit of 57.5.
		assertEquals(57.5f, wx(), 1f);
		Thread.sleep(100);
		idle();
		assertFalse(shown(R.id.next_stage));
	}

	@Test
	public void stage20BonusRushingThroughTheGateAndBack() throws Exception {
		prefs().edit().putBoolean("result20", true).commit();
		openStage(R.id.imageButton20);
		moveTo(2.5f, 110f);
		boolean[] through = {false};
		screen.pilot = () -> {
			// through latches once y passes 121.3, so the tilt stays reversed even when the player
			// moves back above that line.
			if (wy() > 121.3f) through[0] = true;
			tilt(0, through[0] ? -90 : 90); // full tilt down, then full tilt back up
		};
		play();
		awaitBonusPaid("result2nd20");
	}

	@Test
	public void stage21ClearRollingDownOntoTheGoal() throws Exception {
		openStage(R.id.imageButton21);
		moveTo(2.5f, 246f);
		play();
		tilt(0, 30);
		assertCleared("result21");
	}

	@Test
	public void stage21BonusFromTheSideBelowTheGoal() throws Exception {
		prefs().edit().putBoolean("result21", true).commit();
		openStage(R.id.imageButton21);
		moveTo(5.5f, 257.5f);
		play();
		// Pitch 20 with roll 15 tips the player left from (5.5, 257.5) onto the bonus.
		tilt(20, 15);
		awaitBonusPaid("result2nd21");
	}

	@Test
	public void stage21ThreeStepsOnFloor5SwitchTheLayoutAndOpenTheWayDown() throws Exception {
		openStage(R.id.imageButton21);
		moveTo(2f, 21.5f);
		int[] seen = {0};
		screen.pilot = () -> {
			// The pilot acts only when count changes. After the first and second steps it puts the
			// player back above floor 5, and after the third it lets the player roll on.
			if (Stage19View.count != seen[0]) {
				seen[0] = Stage19View.count;
				if (seen[0] < 3) {
					try {
						moveTo(2f, 21.5f); // roll back up above floor 5
					} catch (Exception e) {
						// The checked exception from moveTo is wrapped so it can leave the lambda.
						throw new AssertionError(e);
					}
				}
			}
			tilt(0, 25);
		};
		play();
		waitFor(() -> seen[0] == 3, 5000); // the frame that saw count 3 comes after the layout switch
		// After the switch, the first wall is expected at (0, -5) and the first floor at x -0.1.
		assertEquals(0f, Stage19View.wall[0].x, 0f);
		assertEquals(-5f, Stage19View.wall[0].y, 0f);
		assertEquals(-0.1f, Stage19View.floor[0].x, 0f);
		assertCleared("result21"); // straight down through the new gaps onto the moved goal
	}

	@Test
	public void hintsShowEachStagesTexts() {
		openStage(R.id.imageButton19);
		stage.findViewById(R.id.hint_button).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		TextView text = hint.findViewById(R.id.hintTextView);
		assertTrue(hint.isShowing());
		assertEquals(stage.getString(R.string.stage19_hint), text.getText().toString());
		hint.findViewById(R.id.hint_dismiss).performClick();
		assertFalse(hint.isShowing());
		// The second hint button reuses the same hintTextView, so the text read again is expected
		// to be hint2.
		stage.findViewById(R.id.hint_button2).performClick();
		assertEquals(stage.getString(R.string.stage19_hint2), text.getText().toString());
	}

	@Test
	public void reverseAxesTurnsTheTiltAround() throws Exception {
		openStage(R.id.imageButton19);
		TextView button1 = stage.findViewById(R.id.button1);
		// Each press of button1 steps through Default, X, Y, XY and back to Default, and each step
		// is announced by a toast.
		assertEquals("Default", button1.getText().toString());
		button1.performClick();
		assertEquals("Reverse X axis", ShadowToast.getTextOfLatestToast());
		assertEquals("X", button1.getText().toString());
		play();
		tilt(10, 15); // tipping left now rolls right
		// With the X axis reversed, tipping left must carry the player past x 3.2.
		waitFor(() -> wx() > 3.2f, 3000);
		button1.performClick();
		assertEquals("Y", button1.getText().toString());
		button1.performClick();
		assertEquals("XY", button1.getText().toString());
		button1.performClick();
		assertEquals("Default", ShadowToast.getTextOfLatestToast());
		// A full cycle restores both direction factors to 1.
		assertEquals(1, Stage19View.diX);
		assertEquals(1, Stage19View.diY);
	}

	@Test
	public void swapAxesMakesPitchRollUpAndDown() throws Exception {
		openStage(R.id.imageButton19);
		TextView button2 = stage.findViewById(R.id.button2);
		button2.performClick();
		assertEquals("Swap X/Y axis", ShadowToast.getTextOfLatestToast());
		assertEquals("Y / X", button2.getText().toString());
		play();
		tilt(10, 15);
		// With the axes swapped, the pitch moves the player up to below y 1.8, while x stays at
		// 2.5.
		waitFor(() -> wy() < 1.8f, 3000);
		assertEquals(2.5f, wx(), 0.01f);
		button2.performClick();
		// Switching back marks the setting as the default in the toast.
		assertEquals("Swap X/Y axis\u3000[default]", ShadowToast.getTextOfLatestToast());
		assertEquals("X / Y", button2.getText().toString());
	}

	@Test
	public void menuPutsThePlayerBackOnTheStart() throws Exception {
		openStage(R.id.imageButton21);
		moveTo(2f, 21.5f);
		boolean[] pressed = {false};
		screen.pilot = () -> { // between two ticks of the game's thread
			if (Stage19View.count == 1 && !pressed[0]) { // one step on floor 5 moved the player far away
				ReflectionHelpers.setField(view, "mDx", 0f); // ... where he comes to rest
				ReflectionHelpers.setField(view, "mDy", 0f);
				stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
				pressed[0] = true;
			}
			tilt(0, pressed[0] ? 15 : 25);
		};
		play();
		waitFor(() -> pressed[0], 5000);
		// Menu is expected to reset the step count and return the player to about (2.5, 2.5).
		assertEquals(0, Stage19View.count);
		assertEquals(2.5f, wx(), 0.5f);
		assertEquals(2.5f, wy(), 0.5f);
	}

	@Test
	public void leavingTheStageUnregistersTheOrientationListener() {
		openStage(R.id.imageButton19);
		// At least one listener is registered while the stage is open, and destroy must leave
		// none.
		assertFalse(sensors.getListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void fixNoticeShowsOnlyOnce() {
		// Clearing every preference, including the one preset in reset, lets the notice show.
		prefs().edit().clear().commit();
		openStage(R.id.imageButton19);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice);
		assertTrue(notice.isShowing());
		assertEquals("Fix info", shadowOf(notice).getTitle().toString());
		// The flag is written when the notice shows, before it is dismissed.
		assertTrue(prefs().getBoolean("update_stage19_2", false));
		notice.cancel();
		// Resetting the shadow forgets the old dialog, so any later result from
		// getLatestAlertDialog must be a new dialog.
		ShadowAlertDialog.reset();
		controller.pause().resume();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
