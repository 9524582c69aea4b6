/*
 * Tests for stages 29 and 30, where the player's inputs are touches placed at fractions of the
 * display, the local clock, and orientation sensor events. The clock is set by replacing the JVM
 * default time zone with one whose offset makes the local time the wanted hour and minute, so the
 * zone is saved before and restored after each test. Stage 29 is played by sliding the sofa aside
 * and pressing the button under it at a chosen time; stage 30 by holding and dragging blocks while
 * orientation events tilt the screen.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class Stage29And30Test extends GameHost {

	private TimeZone zone;

	@Before
	public void saveZone() {
		// clockAt changes the default zone for the whole JVM, so the original is kept here and put
		// back after the test.
		zone = TimeZone.getDefault();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	// ---- helpers: the player's inputs ----

	/** A touch at fractions of the display, sent to the game view. */
	static void touchAt(View v, int action, float fx, float fy) {
		// The fractions are scaled by the display size, so the same fractions hit the same spots
		// under other screen qualifiers.
		android.view.Display d = ((Activity) v.getContext()).getWindowManager().getDefaultDisplay();
		touch(v, action, fx * d.getWidth(), fy * d.getHeight());
	}

	static void tap(View v, float fx, float fy) {
		touchAt(v, MotionEvent.ACTION_DOWN, fx, fy);
		touchAt(v, MotionEvent.ACTION_UP, fx, fy);
	}

	static void drag(View v, float fx, float fy, float tx) {
		touchAt(v, MotionEvent.ACTION_DOWN, fx, fy);
		touchAt(v, MotionEvent.ACTION_MOVE, tx, fy);
		touchAt(v, MotionEvent.ACTION_UP, tx, fy);
	}


	/** Sets the device's local clock (the time zone Calendar reads) to hh:mm. */
	static void clockAt(int hour, int minute) {
		long day = 86_400_000L;
		long target = (hour * 60L + minute) * 60_000L;
		// Worked example: at 10:00 UTC into the day (36,000,000 ms) with target 12:05 (43,500,000
		// ms), the offset is +7,500,000 ms; for target 00:05 the raw result is 14h05, which is
		// over half a day and becomes -9h55.
		long off = Math.floorMod(target - Math.floorMod(System.currentTimeMillis(), day), day);
		if (off > day / 2) off -= day;
		TimeZone.setDefault(new SimpleTimeZone((int) off, "Fake"));
	}

	/** Slides the sofa off the hidden button, then presses the button at hh:mm. */
	static void pressHiddenButton(Stage29View v, int hour, int minute) {
		// The clock is set after the drag and just before the tap, so the time the press reads is
		// the one wanted.
		drag(v, 0.90f, 0.50f, 0.40f);
		clockAt(hour, minute);
		tap(v, 0.655f, 0.49f);
	}

	static String drawnText(View v) {
		// A fresh canvas each call means the shadow's history holds only this draw's texts, joined
		// with '|'.
		Canvas c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		v.draw(c);
		ShadowCanvas sc = Shadow.extract(c);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sc.getTextHistoryCount(); i++) sb.append(sc.getDrawnTextEvent(i).text).append('|');
		return sb.toString();
	}

	static void orient(View v, float pitch, float roll) {
		SensorManager sm = (SensorManager) v.getContext().getSystemService(Context.SENSOR_SERVICE);
		// The values are azimuth 0, then pitch, then roll; idleFor lets the view's loop react
		// before the caller asserts.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {0f, pitch, roll}).build());
		idleFor(40);
	}

	static Stage29View stage29() {
		return find(open(startTitle(), R.id.imageButton29), Stage29View.class);
	}

	static Stage30View stage30() {
		return find(open(startTitle(), R.id.imageButton30), Stage30View.class);
	}

	// ---- stage 29 ----

	@Test
	public void stage29HiddenButtonAtSnackTimeClears() {
		Stage29View v = stage29();
		// 12:05 clears in the default locale; the next test shows 15:05 is the time in the
		// Japanese locale.
		pressHiddenButton(v, 12, 5);
		idleFor(200);
		Dialog goal = ShadowDialog.getLatestDialog();
		assertTrue(goal.isShowing());
		assertTrue(text(goal, R.id.goalTextView).startsWith("It is 12:"));
		assertTrue(prefs().getBoolean("result29", false));
		assertTrue(shadowOf(Stage29View.mySoundPool29).wasResourcePlayed(R.raw.stage29));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage30Activity.class.getName(), startedClass((Activity) v.getContext()));
	}

	@Test
	@Config(qualifiers = "ja-rJP-w800dp-h480dp-land")
	public void stage29SnackTimeInJapanIsThreeOClock() {
		Stage29View v = stage29();
		pressHiddenButton(v, 15, 5);
		idleFor(200);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.goalTextView).startsWith("現在時刻、15時"));
		assertTrue(prefs().getBoolean("result29", false));
	}

	@Test
	public void stage29MidnightPressPaysBoxedPointsOnce() {
		// The midnight press pays only after result29 is set; a second press shows the
		// already-cleared text and leaves the points at 10.
		prefs().edit().putBoolean("result29", true).commit();
		Stage29View v = stage29();
		pressHiddenButton(v, 0, 5);
		Dialog point = ShadowDialog.getLatestDialog();
		assertTrue(point.isShowing());
		assertEquals("Get 10 Boxed Points!", text(point, R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd29", false));

		point.findViewById(R.id.hint_dismiss).performClick();
		tap(v, 0.655f, 0.49f);
		assertEquals("Already cleared.", text(ShadowDialog.getLatestDialog(), R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
	}

	@Test
	public void stage29MidnightPressBeforeTheClearPaysNothing() {
		Stage29View v = stage29();
		pressHiddenButton(v, 0, 5);
		idleFor(300);
		// Before the clear, a midnight press does nothing at all: no dialog, no points and no game
		// over.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		assertFalse(prefs().getBoolean("result2nd29", false));
		assertFalse(drawnText(v).contains("GAME OVER"));
	}

	@Test
	public void stage29WrongTimeIsGameOverAndRetryPutsTheSofaBack() {
		Stage29View v = stage29();
		pressHiddenButton(v, 6, 5);
		assertTrue(shadowOf(Stage29View.mySoundPool29).wasResourcePlayed(R.raw.stagex2_damage_1));
		idleFor(250);
		assertTrue(drawnText(v).contains("GAME OVER"));
		// Only a tap in the centre retries; this corner tap leaves the game over text.
		tap(v, 0.1f, 0.1f); // outside the retry area
		assertTrue(drawnText(v).contains("GAME OVER"));

		tap(v, 0.5f, 0.5f);
		assertFalse(drawnText(v).contains("GAME OVER"));
		// The sofa covers the button again: pressing there at snack time only grabs the sofa.
		clockAt(12, 5);
		// After the retry the sofa is back over the button, so this tap at snack time only grabs
		// the sofa.
		tap(v, 0.655f, 0.49f);
		idleFor(300);
		assertFalse(prefs().getBoolean("result29", false));
		pressHiddenButton(v, 12, 5);
		idleFor(200);
		assertTrue(prefs().getBoolean("result29", false));
	}

	// ---- stage 30 ----

	@Test
	public void stage30TiltPuzzleClears() {
		Stage30View v = stage30();
		// Left block: hold, tilt right side up, drag down, let go: it lies down.
		touchAt(v, MotionEvent.ACTION_DOWN, 0.10f, 0.45f);
		orient(v, 90, 0);
		touchAt(v, MotionEvent.ACTION_MOVE, 0.40f, 0.45f);
		touchAt(v, MotionEvent.ACTION_UP, 0.40f, 0.45f);
		// Right block, tilted the other way.
		touchAt(v, MotionEvent.ACTION_DOWN, 0.90f, 0.45f);
		orient(v, -90, 0);
		touchAt(v, MotionEvent.ACTION_MOVE, 0.60f, 0.45f);
		touchAt(v, MotionEvent.ACTION_UP, 0.60f, 0.45f);
		// Upside down lifts the middle piece; slide both blocks in under it.
		orient(v, 180, 0);
		drag(v, 0.10f, 0.45f, 0.40f);
		drag(v, 0.90f, 0.45f, 0.60f);
		orient(v, 0, 0);
		// With both blocks under the middle piece and the screen level, the stage is still not
		// cleared; the roll to -90 clears it.
		assertFalse(prefs().getBoolean("result30", false));
		orient(v, 0, -90);

		Dialog goal = ShadowDialog.getLatestDialog();
		assertTrue(goal.isShowing());
		assertEquals(v.getContext().getString(R.string.stage30_clear), text(goal, R.id.goalTextView));
		assertTrue(prefs().getBoolean("result30", false));
	}

	@Test
	public void stage30FourRollsBetweenFlipsPayBoxedPoints() {
		prefs().edit().putBoolean("result30", true).commit();
		Stage30View v = stage30();
		// A flip before any roll does not count; three roll and flip pairs follow, and the fourth
		// roll pays.
		orient(v, 180, 0); // a flip first is not counted
		for (int i = 0; i < 3; i++) {
			orient(v, 0, -90);
			orient(v, 180, 0);
		}
		assertEquals(0, prefs().getInt("boxedPoint", 0));
		orient(v, 0, -90); // the fourth roll
		assertEquals("Get 10 Boxed Points!", text(ShadowDialog.getLatestDialog(), R.id.pointTextView));
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd30", false));
	}

	@Test
	public void flippingWhileABlockIsInsideLeavesTheMiddleDown() {
		Stage30View v = stage30();
		touchAt(v, MotionEvent.ACTION_DOWN, 0.10f, 0.45f);
		orient(v, 90, 0);
		touchAt(v, MotionEvent.ACTION_MOVE, 0.40f, 0.45f);
		touchAt(v, MotionEvent.ACTION_UP, 0.40f, 0.45f);
		// Here the left block is slid inside before the upside-down flip, and the final roll
		// leaves the stage uncleared.
		drag(v, 0.10f, 0.45f, 0.40f); // slid inside before the flip
		touchAt(v, MotionEvent.ACTION_DOWN, 0.90f, 0.45f);
		orient(v, -90, 0);
		touchAt(v, MotionEvent.ACTION_MOVE, 0.60f, 0.45f);
		touchAt(v, MotionEvent.ACTION_UP, 0.60f, 0.45f);
		orient(v, 180, 0);
		drag(v, 0.90f, 0.45f, 0.60f);
		orient(v, 0, 0);
		orient(v, 0, -90);
		assertFalse(prefs().getBoolean("result30", false));
	}

	@Test
	public void leavingStage30StopsItsSensorAndTiltLoop() {
		ActivityController<Stage30Activity> c = openStage(startTitle(), R.id.imageButton30);
		Handler loop = ReflectionHelpers.getField(find(c.get(), Stage30View.class), "handler");
		SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		// One sensor listener is registered while the stage runs; after destroy there is none, and
		// the handler has no queued message with what equal to 0.
		assertEquals(1, shadowOf(sm).getListeners().size());
		c.pause().stop().destroy();
		idleFor(100);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		assertFalse(loop.hasMessages(0));
	}

	// ---- hints and back buttons ----

	@Test
	public void hintsAndBackButtonsOf29And30() {
		// Each pair is a stage's title button and the hint string its hint must show.
		int[][] stages = {{R.id.imageButton29, R.string.stage29_hint}, {R.id.imageButton30, R.string.stage30_hint}};
		for (int[] s : stages) {
			Activity stage = open(startTitle(), s[0]);
			assertHint(stage, s[1]);

			stage.findViewById(R.id.back_button).performClick();
			assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(stage));
			assertTrue(stage.isFinishing());
		}
	}
}
