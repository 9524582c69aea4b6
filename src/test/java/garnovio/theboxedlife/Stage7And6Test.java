package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Stages 7 and 6, each opened from its button on the title screen (800x480). */
public class Stage7And6Test extends GameHost {

	@Before
	public void resetStatics() {
		Stage7View.isGoal = -1;
		Stage6View.isPass = false;
		Stage6View.isGoal = false;
		Stage6View.isCrack = false;
		Stage6View.isEnd = false;
		// Keep invalidate() from moving the clock by 15 ms frames.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
	}

	// ---------------------------------------------------------------- helpers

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
		assertEquals(Stage8Activity.class.getName(), startedClass(c.get()));
	}

	@Test
	public void stage7BonusStripAfterClear() throws Exception {
		prefs().edit().putBoolean("result7", true).commit();
		ActivityController<Stage7Activity> c = stage(R.id.imageButton7);
		Stage7View view = find(c.get(), Stage7View.class);
		touch(view, MotionEvent.ACTION_DOWN, 160, 288);
		touch(view, MotionEvent.ACTION_MOVE, 585, 288);
		Dialog point = assertBonusPaid("result2nd7");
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
		assertHint(a, R.string.stage7_hint);
	}

	// ---------------------------------------------------------------- stage 6

	private Sensor accelerometer;

	/** Gives the device an accelerometer, then opens stage 6 from the title screen. */
	private ActivityController<Stage6Activity> stage6() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		return stage(R.id.imageButton6);
	}

	/** One accelerometer reading: x (m/s^2) besides gravity on z, at the sensor's time in ms. */
	private void reading(float force, long ms) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {force, 0, SensorManager.GRAVITY_EARTH})
				.setTimestamp(ms * 1000000L).build());
	}

	/** Types into the password dialog and presses its OK button. */
	private static void password(Dialog pass, String text) {
		((EditText) pass.findViewById(R.id.editText1)).setText(text);
		pass.findViewById(R.id.submit).performClick();
		idle();
	}

	private static int timesShown(Dialog d) {
		int n = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown == d) n++;
		return n;
	}

	@Test
	public void stage6PasswordUnlocks() throws Exception {
		ActivityController<Stage6Activity> c = stage6();
		Dialog pass = showing(R.id.submit);
		assertNotNull(pass);
		password(pass, "1234");
		assertEquals("", ((EditText) pass.findViewById(R.id.editText1)).getText().toString());
		assertEquals("Not a valid password.", ShadowToast.getTextOfLatestToast());
		assertTrue(pass.isShowing());
		assertFalse(prefs().getBoolean("open6", false));
		password(pass, Stage6Activity.PASSWORD);
		assertFalse(pass.isShowing());
		assertTrue(Stage6View.isPass);
		assertTrue(prefs().getBoolean("open6", false));
		// The next visit remembers it.
		c.pause().stop().destroy();
		assertFalse(Stage6View.isPass);
		stage(R.id.imageButton6);
		assertNull(showing(R.id.submit));
		assertTrue(Stage6View.isPass);
	}

	@Test
	public void stage6ShakeClears() throws Exception {
		ActivityController<Stage6Activity> c = stage6();
		password(showing(R.id.submit), "6373");
		reading(30, 1000);
		idleFor(7560); // the phone buzzes 7.56 s before the wall cracks
		Dialog goal = showing(R.id.goalTextView);
		assertNotNull(goal);
		assertEquals(c.get().getString(R.string.stage6_clear), text(goal, R.id.goalTextView));
		assertTrue(Stage6View.isCrack);
		c.pause();
		assertTrue(prefs().getBoolean("result6", false));
		goal.findViewById(R.id.next_stage).performClick();
		assertEquals(Stage7Activity.class.getName(), startedClass(c.get()));
	}

	@Test
	public void stage6OneShakeForReadingsWithinASecond() throws Exception {
		ActivityController<Stage6Activity> c = stage6();
		// Locked: a shake does nothing.
		reading(30, 0);
		assertNull(showing(R.id.goalTextView));
		ShadowSystemClock.advanceBy(Duration.ofMillis(2000)); // typing the password
		password(showing(R.id.submit), "6373");
		reading(30, 2000);
		idleFor(7560);
		Dialog goal = showing(R.id.goalTextView);
		assertEquals(1, timesShown(goal));
		// Readings of the same shake (sensor time 40 ms later and on) belong to the shake already
		// felt.
		reading(30, 2040);
		reading(26, 2900);
		reading(1, 3200);
		idleFor(7560);
		assertEquals(1, timesShown(goal));
		// A strong reading a second after the shake's start is a new shake.
		reading(30, 3100);
		idleFor(7560);
		assertEquals(2, timesShown(goal));
		c.pause();
	}

	@Test
	public void stage6ScreenAnswersWhileThePhoneBuzzes() throws Exception {
		stage6();
		password(showing(R.id.submit), "6373");
		long t = System.currentTimeMillis();
		reading(30, 1000);
		assertTrue("the shake holds the main thread", System.currentTimeMillis() - t < 3000);
		assertNull(showing(R.id.goalTextView));
		idleFor(7560);
		assertNotNull(showing(R.id.goalTextView));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws as a device does: a recycled bitmap throws
	public void stage6LeftWithHomeAndReturnedDrawsAndPays() throws Exception {
		prefs().edit().putBoolean("result6", true).putBoolean("open6", true).commit();
		ActivityController<Stage6Activity> c = stage6();
		c.pause().stop().restart().resume();
		Stage6View view = find(c.get(), Stage6View.class);
		frame(view);
		taps(view, 16);
		assertBonusPaid("result2nd6");
	}

	private static void taps(View v, int n) {
		for (int i = 0; i < n; i++) {
			touch(v, MotionEvent.ACTION_DOWN, 400, 240);
			touch(v, MotionEvent.ACTION_UP, 400, 240);
		}
	}

	@Test
	public void stage6SixteenTapsInTwoSecondsBonus() throws Exception {
		prefs().edit().putBoolean("result6", true).putBoolean("open6", true).commit();
		ActivityController<Stage6Activity> c = stage6();
		Stage6View view = find(c.get(), Stage6View.class);
		// Sixteen taps with a pause of over 2 s in the middle are too slow.
		taps(view, 8);
		Thread.sleep(2100);
		ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
		taps(view, 8);
		assertNull(showing(R.id.pointTextView));
		// Eight more: the last sixteen came within 2 s.
		taps(view, 8);
		assertBonusPaid("result2nd6");
	}

	@Test
	public void stage6HintBeforeAndAfterUnlock() throws Exception {
		Stage6Activity a = stage6().get();
		Dialog pass = showing(R.id.submit);
		assertHint(a, R.string.stage6_hint);
		password(pass, "6373");
		a.findViewById(R.id.hint_button).performClick();
		assertEquals(a.getString(R.string.stage6_hint_2), text(showing(R.id.hintTextView), R.id.hintTextView));
	}
}
