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

public class Stage15To18Test extends Stages11To18Host {

	// ---- stage 15 ----

	private static final float W = 800, H = 480;
	/** Tap points of lamps 0..8 as fractions of the 800x480 screen. */
	private static final float[][] LAMP = {{.1644f, .3563f}, {.0606f, .5771f}, {.2269f, .6958f},
			{.4769f, .2938f}, {.4269f, .5021f}, {.4519f, .7625f}, {.7056f, .3438f}, {.7644f, .6146f},
			{.6569f, .7896f}};

	private final AtomicBoolean loud = new AtomicBoolean();
	private Sensor accelerometer;

	/** Stage 15 on a device with a microphone (quiet until {@link #clap}) and an accelerometer. */
	private ActivityController<Stage15Activity> stage15() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				boolean now = loud.getAndSet(false);
				Arrays.fill(data, offset, offset + size, now ? (short) 20000 : 0);
				if (!now) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return size;
			}
		});
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
		ActivityController<Stage15Activity> c = fromTitle(R.id.imageButton15);
		return c.setup();
	}

	@After
	public void quietMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static void tapLamp(View v, int i) {
		tap(v, LAMP[i][0] * W, LAMP[i][1] * H);
	}

	private static void pressButton(View v) {
		tap(v, .95f * W, .30f * H);
	}

	private static boolean[] lit(int... lamps) {
		boolean[] b = new boolean[9];
		for (int i : lamps) b[i] = true;
		return b;
	}

	/** One loud burst into the microphone, then the lamps' move on the main thread. */
	private void clap() throws InterruptedException {
		boolean[] before = Stage15View.status.clone();
		loud.set(true);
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
		assertArrayEquals(lit(0, 3, 6), Stage15View.status);
		clap();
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
		tapLamp(v, 7);
		tapLamp(v, 8);
		assertTrue(c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertEquals(10, points());
		assertTrue(stored("result2nd15"));
		c.pause();
	}

	@Test
	public void stage15ButtonBeforeTheGoalOrATapAfterItUndoes() {
		ActivityController<Stage15Activity> c = stage15();
		Stage15View v = find(c.get(), Stage15View.class);
		tapLamp(v, 0);
		tapLamp(v, 3);
		pressButton(v);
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

	// ---- stage 17 ----

	@Test
	public void stage17FromAReplayedStage2WalksToTheGoal() {
		TheBoxedLifeActivity title = startTitle();
		// The intent Stage2View sends when a cleared stage 2 is replayed to the top right.
		Intent fromStage2 = new Intent(title, Stage17Activity.class).putExtra("isCleared", true);
		ActivityController<Stage17Activity> c = build(fromStage2);
		c.setup();
		idleFor(8_500);
		assertTrue(Stage17View.isGoal);
		assertEquals(c.get().getString(R.string.stage17_clear),
				((TextView) assertGoalShown().findViewById(R.id.goalTextView)).getText().toString());
		c.pause();
		assertTrue(stored("result17"));
	}

	@Test
	public void stage17FromTheTitleNeverWalks() {
		ActivityController<Stage17Activity> c = fromTitle(R.id.imageButton17);
		c.setup();
		float x = Stage17View.imageX;
		idleFor(10_000);
		assertEquals(x, Stage17View.imageX, 0f);
		c.pause();
		assertFalse(stored("result17"));
	}

	@Test
	public void stage17TwentyMenuPressesGiveTheBonus() {
		seed("result17");
		Stage17Activity s = play(R.id.imageButton17);
		for (int i = 0; i < 19; i++) {
			s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		}
		assertEquals(0, points());
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(10, points());
		assertTrue(stored("result2nd17"));
	}

	@Test
	public void stage17Hint() {
		assertHint(Stages11To18Host.<Stage17Activity>play(R.id.imageButton17), R.string.stage17_hint);
	}

	// ---- stage 18 ----

	/** The 28 drags that open the way: from cell (column, row) to cell (column, row). */
	private static final int[][] SOLUTION = {{5, 2, 5, 3}, {5, 0, 5, 1}, {3, 1, 1, 1}, {4, 2, 4, 0},
			{2, 3, 3, 3}, {0, 0, 1, 0}, {0, 1, 0, 0}, {1, 2, 0, 2}, {2, 4, 2, 2}, {0, 4, 3, 4},
			{2, 2, 2, 4}, {0, 3, 1, 3}, {0, 2, 1, 2}, {0, 0, 0, 4}, {1, 1, 0, 1}, {1, 3, 0, 3},
			{1, 2, 0, 2}, {2, 4, 2, 1}, {3, 5, 1, 5}, {3, 3, 2, 3}, {3, 4, 1, 4}, {4, 0, 4, 3},
			{1, 0, 3, 0}, {2, 1, 2, 0}, {0, 2, 3, 2}, {2, 0, 2, 1}, {3, 0, 0, 0}, {5, 1, 5, 0}};

	private static float cellX(float c) {
		return 225 + 70 * c;
	}

	private static float cellY(float r) {
		return 37.5f + 65 * r;
	}

	private static void drag(View v, float x0, float y0, float x1, float y1, boolean release) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		if (release) touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Solves the puzzle and drags the man (row 2) out past the right edge. */
	private static void solve(Stage18View v) {
		for (int[] d : SOLUTION) drag(v, cellX(d[0]), cellY(d[1]), cellX(d[2]), cellY(d[3]), true);
		drag(v, cellX(3), cellY(2), .99f * W, cellY(2), false);
	}

	@Test
	public void stage18SlidingBlocksClear() {
		ActivityController<Stage18Activity> c = fromTitle(R.id.imageButton18);
		c.setup();
		solve(find(c.get(), Stage18View.class));
		assertTrue(Stage18View.isGoal);
		assertEquals(c.get().getString(R.string.stage18_clear),
				((TextView) assertGoalShown().findViewById(R.id.goalTextView)).getText().toString());
		assertEquals(0, points());
		c.pause();
		assertTrue(stored("result18"));
	}

	@Test
	public void stage18SolvingAgainGivesTheBonus() {
		seed("result18");
		solve(find(play(R.id.imageButton18), Stage18View.class));
		assertEquals(10, points());
		assertTrue(stored("result2nd18"));
	}

	@Test
	public void stage18BlockedManStaysAndPulledOutBlocksPayNothing() {
		seed("result18");
		Stage18View v = find(play(R.id.imageButton18), Stage18View.class);
		drag(v, cellX(1), cellY(2), .99f * W, cellY(2), true);
		assertFalse(Stage18View.isGoal);
		// Blocks 1 and 3 can be dragged off the board to the left.
		drag(v, cellX(5), cellY(2), .10f * W, cellY(2), true);
		drag(v, cellX(4), cellY(3), .10f * W, cellY(3), true);
		drag(v, cellX(2), cellY(2), .99f * W, cellY(2), false);
		assertTrue(Stage18View.isGoal);
		assertEquals(v.getContext().getString(R.string.stage18_clear2),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.goalTextView)).getText().toString());
		assertEquals(0, points());
	}

	@Test
	public void stage18Hint() {
		assertHint(Stages11To18Host.<Stage18Activity>play(R.id.imageButton18), R.string.stage18_hint);
	}
}
