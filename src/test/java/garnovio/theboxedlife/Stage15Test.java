/*
 * Plays stage 15 with a scripted microphone and an injected accelerometer, and checks the lamp
 * puzzle, the goal button, the Menu bonus and the hint. stage15 installs an audio source that
 * stays silent until clap sets the loud flag, adds the accelerometer, then sets the stage up.
 * tapLamp and pressButton tap fixed fractions of an 800x480 screen. The tests read the lamps and
 * the goal flag from the static fields Stage15View.status and Stage15View.isGoal.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class Stage15Test extends Stages11To18Host {

	// ---- stage 15 ----

	private static final float W = 800, H = 480;
	/** Tap points of lamps 0..8 as fractions of the 800x480 screen. */
	private static final float[][] LAMP = {{.1644f, .3563f}, {.0606f, .5771f}, {.2269f, .6958f},
			{.4769f, .2938f}, {.4269f, .5021f}, {.4519f, .7625f}, {.7056f, .3438f}, {.7644f, .6146f},
			{.6569f, .7896f}};

	/**
	 * Set by clap and consumed inside the audio source. It is atomic because the source is read
	 * from the thread that pulls audio.
	 */
	private final AtomicBoolean loud = new AtomicBoolean();
	private Sensor accelerometer;

	/** Stage 15 on a device with a microphone (quiet until {@link #clap}) and an accelerometer. */
	private ActivityController<Stage15Activity> stage15() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// getAndSet clears the flag, so one clap yields exactly one loud buffer with every
				// sample at 20000.
				boolean now = loud.getAndSet(false);
				Arrays.fill(data, offset, offset + size, now ? (short) 20000 : 0);
				if (!now) {
					try {
						// Quiet reads sleep 5 ms so a reader that keeps polling does not spin.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				// Returning the full size tells the caller that every requested sample was filled.
				return size;
			}
		});
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registered before setup so the sensor is in the manager's list when the stage looks for
		// it.
		shadowOf(sensors()).addSensor(accelerometer);
		ActivityController<Stage15Activity> c = fromTitle(R.id.imageButton15);
		return c.setup();
	}

	@After
	public void quietMicrophone() {
		// The audio source is set through a static call on the shadow, so clearing it keeps this
		// test's script out of later tests.
		ShadowAudioRecord.clearSource();
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static void tapLamp(View v, int i) {
		// Lamp 0 lands at about (131.5, 171.0), from 0.1644×800 and 0.3563×480.
		tap(v, LAMP[i][0] * W, LAMP[i][1] * H);
	}

	private static void pressButton(View v) {
		// The button is tapped at 95% of the width and 30% of the height, which is (760, 144).
		tap(v, .95f * W, .30f * H);
	}

	private static boolean[] lit(int... lamps) {
		// Nine entries, one per lamp, so lit() with no arguments means all lamps off.
		boolean[] b = new boolean[9];
		for (int i : lamps) b[i] = true;
		return b;
	}

	/** One loud burst into the microphone, then the lamps' move on the main thread. */
	private void clap() throws InterruptedException {
		boolean[] before = Stage15View.status.clone();
		loud.set(true);
		// Polls up to 500 times at 10 ms, about 5 s, and runs the main looper each time. It stops
		// as soon as the lamps differ from their state before the clap.
		for (int i = 0; i < 500 && Arrays.equals(before, Stage15View.status); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private void shake() {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0f, 0f, 30f}).build());
		idle();
	}

	@Test
	public void stage15LampsSoundShakeThenButtonClears() throws Exception {
		ActivityController<Stage15Activity> c = stage15();
		Stage15View v = find(c.get(), Stage15View.class);
		tapLamp(v, 0);
		tapLamp(v, 3);
		// Tapping lamps 0 and 3 is expected to leave lamps 0, 3 and 6 lit.
		assertArrayEquals(lit(0, 3, 6), Stage15View.status);
		clap();
		// The clap moves each lit lamp up one index, so 0, 3 and 6 become 1, 4 and 7.
		assertArrayEquals(lit(1, 4, 7), Stage15View.status);
		shake();
		assertTrue(Stage15View.isGoal);
		pressButton(v);
		assertGoalShown();
		c.pause();
		assertTrue(stored("result15"));
	}

	@Test
	public void stage15MenuGivesTheBonus() {
		seed("result15");
		ActivityController<Stage15Activity> c = stage15();
		Stage15View v = find(c.get(), Stage15View.class);
		tapLamp(v, 0);
		tapLamp(v, 3);
		shake();
		assertTrue(Stage15View.isGoal);
		assertTrue(c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		// Menu at the goal is expected to turn every lamp off and pay 10 points.
		assertArrayEquals(lit(), Stage15View.status);
		assertEquals(10, points());
		assertTrue(stored("result2nd15"));
		c.pause();
	}

	@Test
	public void stage15MenuJudgesTheLampsItLeaves() {
		seed("result15");
		ActivityController<Stage15Activity> c = stage15();
		Stage15View v = find(c.get(), Stage15View.class);
		tapLamp(v, 7);
		tapLamp(v, 8);
		// Only lamp 8 lit: flipping 0..7 passes through all lit, but the Menu leaves 8 off.
		assertTrue(c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertArrayEquals(lit(0, 1, 2, 3, 4, 5, 6, 7), Stage15View.status);
		// Passing through the all-lit state does not count, so no goal, points or bonus key
		// follow.
		assertFalse(Stage15View.isGoal);
		assertEquals(0, points());
		assertFalse(stored("result2nd15"));
		c.pause();
	}

	@Test
	public void stage15ButtonBeforeTheGoalOrATapAfterItUndoes() {
		ActivityController<Stage15Activity> c = stage15();
		Stage15View v = find(c.get(), Stage15View.class);
		tapLamp(v, 0);
		tapLamp(v, 3);
		pressButton(v);
		// Pressing the button before the goal resets the lamps to lamp 6 alone. The second press,
		// after a tap has undone the goal, is expected to do the same.
		assertArrayEquals(lit(6), Stage15View.status);
		tapLamp(v, 1);
		tapLamp(v, 4);
		tapLamp(v, 7);
		shake();
		assertTrue(Stage15View.isGoal);
		tapLamp(v, 2);
		assertFalse(Stage15View.isGoal);
		pressButton(v);
		assertArrayEquals(lit(6), Stage15View.status);
		c.pause();
		assertFalse(stored("result15"));
	}

	@Test
	public void stage15Hint() {
		ActivityController<Stage15Activity> c = stage15();
		assertHint(c.get(), R.string.stage15_hint);
		c.pause();
	}
}
