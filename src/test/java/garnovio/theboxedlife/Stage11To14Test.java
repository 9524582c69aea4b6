/*
 * Drives stages 11, 12 and 14 from the title screen and checks each stage's clear, its bonus and
 * its hint. Each test enters a stage with fromTitle or play, acts on the stage's views, dialogs or
 * sensors, and reads the outcome back through stored and points. Results are checked after pause,
 * the point at which the tests expect them stored. Stage 12 tests first close the dialog shown on
 * resume with closeFakeError. Stage 14 tests register a light sensor and feed it one reading
 * before any fish is tapped.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class Stage11To14Test extends Stages11To18Host {

	// ---- stage 11 ----

	@Test
	public void stage11GoalButtonClears() {
		// The controller is kept so the test can drive pause itself and then check the stored
		// result.
		ActivityController<Stage11Activity> c = fromTitle(R.id.imageButton11);
		Stage11Activity s = c.setup().get();
		s.findViewById(R.id.goalButton).performClick();
		assertGoalShown();
		// A clear is expected to turn the top layout's background plain black.
		assertEquals(Color.BLACK, ((ColorDrawable) s.findViewById(R.id.topLayout).getBackground()).getColor());
		c.pause();
		assertTrue(stored("result11"));
		// A first clear is expected to pay no points.
		assertEquals(0, points());
	}

	@Test
	public void stage11AllThreeTogglesGiveTheBonus() {
		// The bonus tests start with result11 seeded, the same key a first clear stores.
		seed("result11");
		Stage11Activity s = play(R.id.imageButton11);
		for (int id : new int[] {R.id.stage11btn1, R.id.stage11btn2, R.id.stage11btn3}) {
			s.findViewById(id).performClick();
		}
		s.findViewById(R.id.goalButton).performClick();
		// All three toggles followed by the goal are expected to pay 10 points and mark
		// result2nd11.
		assertEquals(10, points());
		assertTrue(stored("result2nd11"));
	}

	@Test
	public void stage11BonusNeedsEveryToggleAndPaysOnce() {
		seed("result11");
		Stage11Activity s = play(R.id.imageButton11);
		s.findViewById(R.id.stage11btn1).performClick();
		s.findViewById(R.id.stage11btn2).performClick();
		s.findViewById(R.id.goalButton).performClick();
		// With only two of the three toggles on, the goal pays nothing.
		assertEquals(0, points());
		s.findViewById(R.id.stage11btn3).performClick();
		s.findViewById(R.id.goalButton).performClick();
		// The second goal press checks that the bonus is paid once, so points stay at 10 rather
		// than 20.
		s.findViewById(R.id.goalButton).performClick();
		assertEquals(10, points());
	}

	@Test
	public void stage11Hint() {
		assertHint(Stages11To18Host.<Stage11Activity>play(R.id.imageButton11), R.string.stage11_hint);
	}

	// ---- stage 12 ----

	/** The fake error shows on resume; Back closes it and the stage stays. */
	private static void closeFakeError() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(alert.isShowing());
	}

	@Test
	public void stage12GoalButtonAfterTheFakeErrorClears() {
		ActivityController<Stage12Activity> c = fromTitle(R.id.imageButton12);
		Stage12Activity s = c.setup().get();
		closeFakeError();
		s.findViewById(R.id.buttonGoal).performClick();
		assertGoalShown();
		c.pause();
		assertTrue(stored("result12"));
		assertEquals(0, points());
	}

	@Test
	public void stage12BackOnTheGoalDialogGivesTheBonus() {
		seed("result12");
		Stage12Activity s = play(R.id.imageButton12);
		closeFakeError();
		s.findViewById(R.id.buttonGoal).performClick();
		// Only a Back key-down is sent to the goal dialog, yet it is expected to close the dialog
		// and pay the 10-point bonus.
		Dialog goal = assertGoalShown();
		goal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(goal.isShowing());
		assertEquals(10, points());
		assertTrue(stored("result2nd12"));
	}

	@Test
	public void stage12ForceCloseStoresNothingAndDialogButtonsPayNothing() {
		ActivityController<Stage12Activity> c = fromTitle(R.id.imageButton12);
		Stage12Activity s = c.setup().get();
		// The positive button of the dialog shown on resume is pressed without closing the dialog
		// first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper runs before the checks so the finish and the started title activity are
		// visible.
		idle();
		assertTrue(s.isFinishing());
		assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(s));
		c.pause();
		// Leaving through that button is expected to store no result.
		assertFalse(stored("result12"));

		// In the second half, a seeded revisit that leaves through next_stage instead of Back is
		// expected to pay nothing.
		seed("result12");
		Stage12Activity again = play(R.id.imageButton12);
		closeFakeError();
		again.findViewById(R.id.buttonGoal).performClick();
		assertGoalShown().findViewById(R.id.next_stage).performClick();
		assertEquals(Stage13Activity.class.getName(), startedClass(again));
		assertEquals(0, points());
	}

	@Test
	public void stage12AdButtonOpensTheAdPageAndTheErrorReturns() {
		ActivityController<Stage12Activity> c = fromTitle(R.id.imageButton12);
		Stage12Activity s = c.setup().get();
		closeFakeError();
		s.findViewById(R.id.adButton).performClick();
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The expected data string is the English ad page address.
		assertEquals("http://ads.example/en", view.getDataString());
		// A full leave-and-return cycle, as after coming back from the ad page, should show the
		// dialog again.
		c.pause().stop().restart().start().resume();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// ---- stage 14 ----

	private Sensor light;

	/** Stage 14 on a device with a light sensor, reading this many lux. */
	private ActivityController<Stage14Activity> stage14WithLight(float lux) {
		// The sensor is added before fromTitle so it exists when the stage sets up. The reading is
		// sent after setup, once the stage's listener can receive it.
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(light);
		ActivityController<Stage14Activity> c = fromTitle(R.id.imageButton14);
		c.setup();
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {lux}).build());
		// 500 ms of posted work runs so the stage acts on the reading before the test looks.
		idleFor(500);
		return c;
	}

	/** Releases a tap on the special fish where it is now. */
	private static void tapSpecialFish(Stage14View v) {
		// Position and size are read from the view's private fields by reflection, so renaming
		// those fields breaks this helper.
		float x = ReflectionHelpers.getField(v, "imgBX"), y = ReflectionHelpers.getField(v, "imgBY");
		float fW = ReflectionHelpers.getField(v, "fW"), fH = ReflectionHelpers.getField(v, "fH");
		int dir = ReflectionHelpers.getField(v, "statusB");
		// An even statusB taps at x plus half of fW and y plus half of fH, and an odd one swaps
		// the two halves. With x=100, y=50, fW=60 and fH=40, an even value taps (130, 70) and an
		// odd one taps (120, 80).
		if (dir % 2 == 0) tap(v, x + fW / 2, y + fH / 2);
		else tap(v, x + fH / 2, y + fW / 2);
	}

	@Test
	public void stage14SpecialFishInTheDarkClears() {
		ActivityController<Stage14Activity> c = stage14WithLight(10f);
		Stage14Activity s = c.get();
		// 10 lux is expected to count as dark, which also turns the top layout black.
		assertTrue(Stage14View.isDark);
		assertEquals(Color.BLACK, ((ColorDrawable) s.findViewById(R.id.topLayout).getBackground()).getColor());
		tapSpecialFish(find(s, Stage14View.class));
		assertGoalShown();
		c.pause();
		assertTrue(stored("result14"));
	}

	@Test
	public void stage14FishCountsOnlyInTheDark() {
		// At 300 lux the same tap is expected neither to reach the goal nor to store a result.
		ActivityController<Stage14Activity> c = stage14WithLight(300f);
		tapSpecialFish(find(c.get(), Stage14View.class));
		assertFalse(Stage14View.isGoal);
		c.pause();
		assertFalse(stored("result14"));
	}

	@Test
	public void stage14WithoutALightSensorClearsOnLeaving() {
		ActivityController<Stage14Activity> c = fromTitle(R.id.imageButton14);
		c.setup();
		// With no light sensor added, a dialog shows at setup, and simply leaving is expected to
		// store result14.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		c.pause();
		assertTrue(stored("result14"));
	}

	@Test
	public void stage14FishStopWhenTheStageIsLeft() {
		ActivityController<Stage14Activity> c = stage14WithLight(300f);
		Stage14View v = find(c.get(), Stage14View.class);
		c.pause().stop().destroy();
		// The position is sampled after destroy, and 500 ms later it must be exactly the same.
		float x = ReflectionHelpers.getField(v, "imgBX"), y = ReflectionHelpers.getField(v, "imgBY");
		idleFor(500);
		assertEquals(x, (float) ReflectionHelpers.getField(v, "imgBX"), 0f);
		assertEquals(y, (float) ReflectionHelpers.getField(v, "imgBY"), 0f);
	}

	@Test
	public void stage14Hint() {
		assertHint(stage14WithLight(300f).get(), R.string.stage14_hint);
	}
}
