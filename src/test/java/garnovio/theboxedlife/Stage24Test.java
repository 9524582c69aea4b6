/*
 * Robolectric tests that play stage 24 through its home view, options menu, settings,
 * notification, pass screen and virus check, and assert the preference flags and the static
 * counters of Stage24View that each step leaves behind. The helpers chain into one path: settings
 * opens the settings screen from the menu, noticesOn switches notices on there, notification
 * follows the posted notification's saved intent into the pass screen, type enters a code on it,
 * and virusCheck opens the check screen. The static fields of Stage24View outlive a single test,
 * so they are zeroed before each one.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Stage24Test extends GameHost {

	@Before
	public void resetStatics() {
		// These counters are static, so without this reset a value left by an earlier test in the
		// same JVM would leak into the next test's assertions.
		Stage24View.imgCount = 0;
		Stage24View.imgTypeCount = 0;
		Stage24View.isTweet = 0;
		Stage24View.isWallpaper = false;
	}

	private static Stage24Activity stage24() {
		return open(startTitle(), R.id.imageButton24);
	}

	private static Stage24View home(Stage24Activity a) {
		// The home view is the first child of topLayout; the cast fails if the layout ever puts
		// another view first.
		return (Stage24View) ((LinearLayout) a.findViewById(R.id.topLayout)).getChildAt(0);
	}

	private static void menu(Activity a, int itemId) {
		// The shadow routes the click to the activity's option handler, and idle then runs
		// whatever that handler posted before the caller asserts.
		shadowOf(a).clickMenuItem(itemId);
		idle();
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share one down time, and the up is stamped 50 ms later, so the view sees a
		// single short press at one point.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The Mona virus sits in the 8th of ten columns, third icon row, below the status bar. */
	private static void tapMona(Stage24View v) {
		// Worked example for an 800x480 view: cell is 80, so x = 600 (the middle of column index
		// 7), and y = 24 for the status bar plus 200 for the middle of row index 2, giving 224.
		float cell = v.getWidth() / 10f;
		tap(v, cell * 7.5f, v.getHeight() / 20f + cell * 2.5f);
	}

	/**
	 * Index i here matches index i of the letter string in type, so 'O' at index 4 presses
	 * Button07 and 'X' at index 9 presses Button12.
	 */
	private static final int[] KEYS = {R.id.Button03, R.id.Button04, R.id.Button05, R.id.Button06, R.id.Button07,
			R.id.Button08, R.id.Button09, R.id.Button10, R.id.Button11, R.id.Button12};

	/** Presses the pass screen's letter keys (T H E B O D L I F X), then Delete. */
	private static void type(Stage24Pass pass, String letters) {
		// A letter outside the ten gives indexOf -1, and the array lookup then throws instead of
		// pressing a key.
		for (char c : letters.toCharArray()) pass.findViewById(KEYS["THEBODLIFX".indexOf(c)]).performClick();
		pass.findViewById(R.id.Button13).performClick();
		idle();
	}

	private static Stage24Setting settings(Stage24Activity a) {
		menu(a, R.id.item6preferences);
		// The cast assumes the preferences item starts Stage24Setting; any other screen fails
		// here.
		return (Stage24Setting) next(a);
	}

	private static void noticesOn(Stage24Activity a) {
		Stage24Setting s = settings(a);
		// These two clicks, in this order, are what noticesSwitchedOnInSettings proves set
		// isNotice.
		s.findViewById(R.id.TextView01).performClick();
		s.findViewById(R.id.stage24setting12layout).performClick();
	}

	/** Taps the posted notification and opens what it points at. */
	private static Stage24Pass notification(Stage24Activity a) {
		menu(a, R.id.item5notifications);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification is taken; its PendingIntent's saved Intent is used to
		// build the pass screen directly instead of sending the intent.
		Intent it = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(Stage24Pass.class, it).setup().get();
	}

	private static Stage24Virus virusCheck(Stage24Activity a) {
		Stage24Setting s = settings(a);
		s.findViewById(R.id.TextView02).performClick();
		s.findViewById(R.id.stage24setting10layout).performClick();
		return (Stage24Virus) next(s);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void freshStartResetsTheFlags() {
		// All five flags are written true and later read with a default of true, so each
		// assertFalse passes only if the stage stored false, not if it merely removed the key.
		prefs().edit().putBoolean("stage24_mona", true).putBoolean("stage24_2nd", true).putBoolean("stage24_boxed", true)
				.putBoolean("isIME", true).putBoolean("isNotice", true).commit();
		Stage24View.imgCount = 200;
		Stage24View.isTweet = 3;
		Stage24View.isWallpaper = true;
		stage24();
		for (String k : new String[] {"stage24_mona", "stage24_2nd", "stage24_boxed", "isIME", "isNotice"})
			assertFalse(k, prefs().getBoolean(k, true));
		assertEquals(0, Stage24View.imgCount);
		assertEquals(0, Stage24View.isTweet);
		assertFalse(Stage24View.isWallpaper);
	}

	@Test
	public void optionsMenuChangesTheHomeScreen() {
		Stage24Activity a = stage24();
		Stage24View v = home(a);
		Canvas c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		shadowOf(v).clearWasInvalidated();
		// The invalidation flag was cleared just before, so wasInvalidated proves the adds
		// requested a redraw; six adds from a fresh start reach 249.
		for (int i = 0; i < 6; i++) menu(a, R.id.item1add);
		assertTrue(shadowOf(v).wasInvalidated());
		assertEquals(249, Stage24View.imgCount);
		menu(a, R.id.item3gallery);
		assertTrue(Stage24View.isWallpaper);
		// imgTypeCount is read only after a draw, because drawing is what updates it here: 15 with
		// the wallpaper set, 0 after the search reset.
		v.draw(c);
		assertEquals(15, Stage24View.imgTypeCount);
		menu(a, R.id.item4search);
		assertEquals(0, Stage24View.imgCount);
		assertFalse(Stage24View.isWallpaper);
		v.draw(c);
		assertEquals(0, Stage24View.imgTypeCount);
		menu(a, R.id.item2manage);
		Stage24Manage manage = (Stage24Manage) next(a);
		assertEquals(45, ((ListView) manage.findViewById(R.id.appListView)).getAdapter().getCount());
	}

	@Test
	public void tappingTheMonaVirusRemovesIt() {
		Stage24Activity a = stage24();
		Stage24View v = home(a);
		assertTrue(v.getWidth() > 0);
		// A tap near the bottom-left corner sets isTweet to 1 and must not count as removing the
		// Mona virus.
		tap(v, 10, v.getHeight() - 10);
		assertEquals(1, Stage24View.isTweet);
		assertFalse(prefs().getBoolean("stage24_mona", false));
		tapMona(v);
		assertTrue(prefs().getBoolean("stage24_mona", false));
		assertEquals(text(R.string.virus_mona), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticesSwitchedOnInSettings() {
		Stage24Activity a = stage24();
		menu(a, R.id.item5notifications);
		// Before notices are on, the notifications item only shows this toast, so there is nothing
		// to open yet.
		assertEquals("There is no notification.", ShadowToast.getTextOfLatestToast());
		noticesOn(a);
		assertTrue(prefs().getBoolean("isNotice", false));
		assertEquals(text(R.string.virus_notice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationOpensThePassScreenAndTheCodeInstallsTheVaccine() {
		Stage24Activity a = stage24();
		noticesOn(a);
		Stage24Pass pass = notification(a);
		// HTLE is rejected with a toast and leaves the vaccine flag unset; HTLO on the same screen
		// is accepted.
		type(pass, "HTLE");
		assertEquals(text(R.string.virus_boxed_no), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("stage24_boxed", false));
		type(pass, "HTLO");
		assertEquals("H", ((TextView) pass.findViewById(R.id.stage24passText1)).getText().toString());
		assertEquals("O", ((TextView) pass.findViewById(R.id.stage24passText4)).getText().toString());
		assertTrue(prefs().getBoolean("stage24_boxed", false));
		Intent back = shadowOf(pass).getNextStartedActivity();
		assertEquals(Stage24Activity.class.getName(), back.getComponent().getClassName());
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(back.getBooleanExtra("fromApp", true));
	}

	@Test
	public void trapsMarkInfections() {
		Stage24Activity a = stage24();
		noticesOn(a);
		// Button12 is the 'X' key, which sets the isIME flag instead of entering a code.
		notification(a).findViewById(R.id.Button12).performClick();
		assertTrue(prefs().getBoolean("isIME", false));
		assertEquals(text(R.string.virus_ime_up), ShadowToast.getTextOfLatestToast());
		menu(a, R.id.item2manage);
		Stage24Manage manage = (Stage24Manage) next(a);
		ListView lv = manage.findViewById(R.id.appListView);
		// The view, position and id are all 3, so the item at index 3 of the app list is opened.
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		Stage24ManageApp app = (Stage24ManageApp) next(manage);
		app.findViewById(R.id.Button01).performClick();
		assertTrue(prefs().getBoolean("stage24_2nd", false));
	}

	@Test
	public void virusCheckClearsTheStageOnceMonaAndBoxedAreFixed() {
		Stage24Activity a = stage24();
		// The stage clears only once Mona is removed and HTLO has set the boxed flag; the check
		// screen's end button then writes result24.
		tapMona(home(a));
		noticesOn(a);
		type(notification(a), "HTLO");
		Stage24Virus check = virusCheck(a);
		check.findViewById(R.id.stage24virusEndBtn).performClick();
		assertTrue(prefs().getBoolean("result24", false));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("STAGE CLEAR!", ((TextView) d.findViewById(R.id.textView1)).getText().toString());
		d.findViewById(R.id.hint_dismiss).performClick();
		assertEquals(TheBoxedLifeActivity.class.getName(), startedClass(check));
	}

	@Test
	public void virusCheckListsWhatRemains() {
		Stage24Activity a = stage24();
		tapMona(home(a));
		noticesOn(a);
		Stage24Pass pass = notification(a);
		// With Mona removed and the X key pressed instead of a code, the first two lines of the
		// check are hidden, the last two are shown, and the stage stays uncleared.
		pass.findViewById(R.id.Button12).performClick();
		Stage24Virus check = virusCheck(a);
		assertNotNull(check.findViewById(R.id.amoAdView));
		assertEquals(View.GONE, check.findViewById(R.id.stage24virusText1).getVisibility());
		assertEquals(View.GONE, check.findViewById(R.id.stage24virusText2).getVisibility());
		assertEquals(View.VISIBLE, check.findViewById(R.id.stage24virusText3).getVisibility());
		assertEquals(View.VISIBLE, check.findViewById(R.id.stage24virusText4).getVisibility());
		assertFalse(prefs().getBoolean("result24", false));
	}

	@Test
	public void bonusCodeAfterTheClear() {
		prefs().edit().putBoolean("result24", true).commit();
		Stage24Activity a = stage24();
		noticesOn(a);
		// IIOI is accepted only after result24 is set, paying 10 points and setting the
		// second-clear flag.
		type(notification(a), "IIOI");
		assertEquals(10, prefs().getInt("boxedPoint", 0));
		assertTrue(prefs().getBoolean("result2nd24", false));
	}
}
