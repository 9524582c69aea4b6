package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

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
		ShadowAudioRecord.setSource(mic);
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	private ActivityController<?> running;

	@After
	public void stopStage() {
		if (running != null) running.pause().stop().destroy(); // ends SoundSwitch threads and loops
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

	private <T extends Activity> ActivityController<T> run(int button) {
		ActivityController<T> c = play(button);
		running = c;
		return c;
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void assertGoal(int clearText) {
		Dialog d = shownDialog();
		assertTrue("goal dialog shown", d != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(clearText),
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

	// ---- Stage 5: the microphone, as AudioRecord reads it ----

	/** A microphone: quiet at {@code quiet} unless a burst of loud reads is pending. */
	static final class Mic implements ShadowAudioRecord.AudioRecordSource {
		volatile short quiet = 300;
		volatile short loudLevel = Short.MAX_VALUE;
		final AtomicInteger loudReads = new AtomicInteger();

		@Override
		public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return 0;
			}
			short v = loudReads.getAndUpdate(k -> Math.max(0, k - 1)) > 0 ? loudLevel : quiet;
			for (int i = 0; i < n; i++) buf[off + i] = (short) (i % 2 == 0 ? v : -v);
			return n;
		}
	}

	final Mic mic = new Mic();
	SensorManager sensors;
	Sensor accelerometer;

	static int punches(Stage5Activity a) {
		return (Integer) field(a, "punch");
	}

	/** One loud burst (several loud reads) after a quiet moment; waits for the punch to land. */
	void shout(Stage5Activity a) throws InterruptedException {
		int before = punches(a);
		Thread.sleep(40);
		mic.loudReads.set(4);
		long end = System.currentTimeMillis() + 3000;
		while (punches(a) == before && System.currentTimeMillis() < end) Thread.sleep(10);
		while (mic.loudReads.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(5);
		assertEquals("one punch per burst", before + 1, punches(a));
		Thread.sleep(40);
		idle();
	}

	@Test
	public void stage5TenLoudSoundsClear() throws Exception {
		ActivityController<Stage5Activity> c = run(R.id.imageButton5);
		for (int i = 0; i < 10; i++) shout(c.get());
		assertEquals(10, punches(c.get()));
		assertGoal(R.string.stage5_clear);
		c.pause();
		assertTrue(prefs().getBoolean("result5", false));
	}

	@Test
	public void stage5SoundSwitchThresholdOnePunchPerBurst() throws Exception {
		ActivityController<Stage5Activity> c = run(R.id.imageButton5);
		mic.quiet = 9999;             // just below SoundSwitch's threshold
		Thread.sleep(300);
		assertEquals(0, punches(c.get()));
		mic.loudLevel = 10000;        // at the threshold, for 20 reads in a row
		mic.loudReads.set(20);
		Thread.sleep(600);
		assertEquals(1, punches(c.get()));
		mic.quiet = 300;
		Thread.sleep(100);
		assertEquals(1, punches(c.get()));
		assertEquals(null, shownDialog());
	}

	@Test
	public void stage5HintAfterFivePunchesPays() throws Exception {
		storeClear(5);
		ActivityController<Stage5Activity> c = run(R.id.imageButton5);
		for (int i = 0; i < 4; i++) shout(c.get());
		c.get().findViewById(R.id.hint_button).performClick();
		assertFalse(prefs().contains("boxedPoint"));
		shout(c.get());
		c.get().findViewById(R.id.hint_button).performClick();
		assertPaid(5);
	}

	@Test
	public void stage5HintAndHowTo() {
		Stage5Activity a = this.<Stage5Activity>run(R.id.imageButton5).get();
		assertHint(a, R.string.stage5_hint);
		a.findViewById(R.id.howto_button).performClick();
		Dialog d = shownDialog();
		assertEquals(a.getString(R.string.howto5), ((TextView) d.findViewById(R.id.howtoTextView)).getText().toString());
		d.findViewById(R.id.howto_dismiss).performClick();
		assertFalse(d.isShowing());
	}

	// ---- Stage 6: the password, then the accelerometer ----

	static void enterPassword(Dialog pass, String text) {
		((EditText) pass.findViewById(R.id.editText1)).setText(text);
		pass.findViewById(R.id.submit).performClick();
	}

	void accelerate(float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0f, 0f, z})
				.setTimestamp(System.nanoTime()).build());
	}

	static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void stage6PasswordUnlocksOnlyWhenRight() {
		Stage6Activity a = this.<Stage6Activity>run(R.id.imageButton6).get();
		Dialog pass = shownDialog();
		enterPassword(pass, "1234");
		assertEquals("", ((EditText) pass.findViewById(R.id.editText1)).getText().toString());
		assertEquals("Not a valid password.", ShadowToast.getTextOfLatestToast());
		assertTrue(pass.isShowing());
		assertFalse(prefs().getBoolean("open6", false));
		enterPassword(pass, "6373");
		assertFalse(pass.isShowing());
		assertTrue(prefs().getBoolean("open6", false));
		assertTrue(Stage6View.isPass);
	}

	@Test
	public void stage6ShakeClearsOncePerShake() {
		ActivityController<Stage6Activity> c = run(R.id.imageButton6);
		Dialog pass = shownDialog();
		accelerate(40f);              // locked: a shake does nothing
		assertTrue(pass == ShadowDialog.getLatestDialog());
		enterPassword(pass, "6373");
		wait(1100);                   // past that shake's 1 s gap
		accelerate(SensorManager.GRAVITY_EARTH + 3f);   // a tilt, not a shake
		assertEquals(null, shownDialog());
		accelerate(SensorManager.GRAVITY_EARTH + 20f);  // the shake's first swing
		assertGoal(R.string.stage6_clear);
		Dialog goal = shownDialog();
		goal.dismiss();
		for (int i = 0; i < 4; i++) {                  // the rest of the same shake
			wait(150);
			accelerate(i % 2 == 0 ? -12f : SensorManager.GRAVITY_EARTH + 20f);
		}
		assertFalse(goal.isShowing());
		c.pause();
		assertTrue(prefs().getBoolean("result6", false));
	}

	@Test
	public void stage6SixteenQuickTapsPay() {
		storeClear(6);
		Stage6Activity a = this.<Stage6Activity>run(R.id.imageButton6).get();
		shownDialog().findViewById(R.id.dismiss).performClick();
		Stage6View v = view(a, Stage6View.class);
		for (int i = 0; i < 15; i++) touch(v, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		assertFalse(prefs().contains("boxedPoint"));
		touch(v, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		assertPaid(6);
	}

	@Test
	public void stage6HintChangesAfterUnlock() {
		Stage6Activity a = this.<Stage6Activity>run(R.id.imageButton6).get();
		Dialog pass = shownDialog();
		pass.findViewById(R.id.dismiss).performClick();
		assertHint(a, R.string.stage6_hint);
		a.findViewById(R.id.hint_button).performClick();
		shownDialog().findViewById(R.id.hint_dismiss).performClick();
		enterPassword(pass, "6373");
		assertHint(a, R.string.stage6_hint_2);
	}

	// ---- Stage 7 ----

	@Test
	public void stage7FlickPastTheBandToTheCornerClears() {
		ActivityController<Stage7Activity> c = play(R.id.imageButton7);
		Stage7View v = view(c.get(), Stage7View.class);
		touch(v, MotionEvent.ACTION_DOWN, 0.20f, 0.60f);
		touch(v, MotionEvent.ACTION_MOVE, 0.95f, 0.20f);
		assertGoal(R.string.stage7_clear);
		c.pause();
		assertTrue(prefs().getBoolean("result7", false));
	}

	@Test
	public void stage7StoppingJustPastTheBandPays() {
		storeClear(7);
		Stage7View v = view(play(R.id.imageButton7).get(), Stage7View.class);
		touch(v, MotionEvent.ACTION_DOWN, 0.20f, 0.60f);
		touch(v, MotionEvent.ACTION_MOVE, 0.73f, 0.60f);
		assertPaid(7);
	}

	@Test
	public void stage7TouchingTheBandIsGameOverAndRetryRestarts() {
		ActivityController<Stage7Activity> c = play(R.id.imageButton7);
		Stage7View v = view(c.get(), Stage7View.class);
		touch(v, MotionEvent.ACTION_DOWN, 0.20f, 0.60f);
		touch(v, MotionEvent.ACTION_MOVE, 0.60f, 0.60f);
		v.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
		Dialog over = shownDialog();
		assertTrue(over != null && over.findViewById(R.id.gameover_dismiss) != null);
		touch(v, MotionEvent.ACTION_MOVE, 0.95f, 0.20f);   // no moving while over
		assertTrue(over == ShadowDialog.getLatestDialog());
		touch(v, MotionEvent.ACTION_UP, 0.95f, 0.20f);
		over.findViewById(R.id.gameover_dismiss).performClick();
		assertFalse(over.isShowing());
		touch(v, MotionEvent.ACTION_DOWN, 0.20f, 0.60f);   // the figure is back at the start
		touch(v, MotionEvent.ACTION_MOVE, 0.95f, 0.20f);
		assertGoal(R.string.stage7_clear);
		c.pause();
		assertTrue(prefs().getBoolean("result7", false));
	}

	@Test
	public void stage7Hint() {
		assertHint(play(R.id.imageButton7).get(), R.string.stage7_hint);
	}
}
