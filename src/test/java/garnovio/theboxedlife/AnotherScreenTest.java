/*
 * Tests AnotherActivity, reached from the title's button1. It checks which hint and clear marks
 * show from the results file and the hint that opens every 16 hours counted from firstTime. It
 * also checks secret stage 3 gated by points, locked secret stages 1 and 2, each stage row's
 * launch, and the reward dialogs. Every test starts from a fresh title with recorded dialogs and
 * toasts cleared, and seeds or reads the results file through GameHost.prefs().
 */
package garnovio.theboxedlife;

import static garnovio.theboxedlife.TitleFeaturesTest.assertStartsStage;
import static garnovio.theboxedlife.TitleFeaturesTest.click;
import static garnovio.theboxedlife.TitleFeaturesTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.metaps.sdk.TapHistory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnotherScreenTest extends GameHost {

	/**
	 * 16 × 3,600,000 = 57,600,000 ms, the stretch after which one more hint opens.
	 */
	private static final long UNIT = 16L * 3600000L;

	private TheBoxedLifeActivity title;

	@Before
	public void fromTheTitle() {
		// Clears dialogs and toasts recorded by earlier tests, so showing() and
		// getTextOfLatestToast() see only this test's.
		ShadowDialog.reset();
		ShadowToast.reset();
		title = startTitle();
	}

	private AnotherActivity another() {
		// Each call clicks button1 again on the same title and builds a new AnotherActivity, so it
		// rereads whatever the test has just written to prefs.
		return open(title, R.id.button1);
	}

	private static int seen(AnotherActivity a, String name) {
		return a.findViewById(id(name)).getVisibility();
	}

	/** The row of a stage: the clickable line that holds its hint. */
	private static void row(AnotherActivity a, String stage) {
		((View) a.findViewById(id("stageHint" + stage)).getParent()).performClick();
	}

	@Test
	public void marksShowSecondClearsAndOpenedHints() {
		// firstTime set to now keeps the hour count at zero, so only the seeded keys show: a
		// second clear of stage 4 shows its hint and mark, an opened hint 9 shows without a mark,
		// and result2nd91 shows secret stage 1's mark.
		prefs().edit().putLong("firstTime", System.currentTimeMillis())
				.putBoolean("result2nd4", true).putBoolean("result2ndHintOpen9", true)
				.putBoolean("result2nd91", true).commit();
		AnotherActivity a = another();
		// These are expected visible whatever is seeded.
		for (String always : new String[] {"stageHint1", "stageHint2", "stageHint11", "stageHint13",
				"stageClear13", "stageClear14", "stageClear25", "stageHintX1", "stageHintX2"}) {
			assertEquals(always, View.VISIBLE, seen(a, always));
		}
		assertEquals(View.VISIBLE, seen(a, "stageHint4"));
		assertEquals(View.VISIBLE, seen(a, "stageClear4"));
		assertEquals(View.VISIBLE, seen(a, "stageHint9"));
		assertEquals(View.INVISIBLE, seen(a, "stageClear9"));
		assertEquals(View.VISIBLE, seen(a, "stageClearX1"));
		assertEquals(View.INVISIBLE, seen(a, "stageClearX2"));
		assertEquals(View.INVISIBLE, seen(a, "stageHint3"));
		assertEquals(a.getString(R.string.boxedHint4), ((TextView) a.findViewById(R.id.stageHint4)).getText().toString());
	}

	@Test
	public void oneMoreHintOpensEvery16Hours() {
		long before = System.currentTimeMillis();
		AnotherActivity a = another();
		long first = prefs().getLong("firstTime", 0);
		// The stored firstTime must lie at least a second before the check, yet no more than a
		// second before the visit began.
		assertTrue(first >= before - 1000 && first <= System.currentTimeMillis() - 1000);
		assertEquals(View.INVISIBLE, seen(a, "stageHint4"));

		// 32 hours later two hints open, in the game's order (4, then 9).
		prefs().edit().putLong("firstTime", System.currentTimeMillis() - 2 * UNIT - 1000).commit();
		a = another();
		assertEquals(View.VISIBLE, seen(a, "stageHint4"));
		assertEquals(View.VISIBLE, seen(a, "stageHint9"));
		assertEquals(View.INVISIBLE, seen(a, "stageHint7"));
		assertEquals(2, prefs().getInt("prevUnit", 0));
		assertTrue(prefs().getBoolean("result2ndHintOpen9", false));

		// The same count again opens nothing; a hint opened by a second clear is skipped.
		a = another();
		assertEquals(View.INVISIBLE, seen(a, "stageHint7"));
		// With stage 7 cleared twice, the third unit (32 h + 16 h + 1 s) passes over 7 to the next
		// hint, 3, and never sets result2ndHintOpen7.
		prefs().edit().putBoolean("result2nd7", true)
				.putLong("firstTime", System.currentTimeMillis() - 3 * UNIT - 1000).commit();
		a = another();
		assertEquals(View.VISIBLE, seen(a, "stageHint3"));
		assertEquals(View.INVISIBLE, seen(a, "stageHint15"));
		assertFalse(prefs().getBoolean("result2ndHintOpen7", false));
	}

	@Test
	public void secretStage3OpensAt200Points() {
		// 150 stored points; the message asks for 200 − 150 = 50 more.
		prefs().edit().putInt("boxedPoint", 150).commit();
		AnotherActivity a = another();
		assertEquals(View.GONE, a.findViewById(R.id.goStageX3Btn).getVisibility());
		assertEquals("Need more than 50 Boxed Points.",
				((TextView) a.findViewById(R.id.needMoreText)).getText().toString());

		// Credits 50 points as a finished offer would, giving 150 + 50 = 200, enough to show the
		// stage 3 button.
		User.getInstance().retrieve(50, new TapHistory("app1", "App", 200, null));
		a = another();
		assertEquals(View.VISIBLE, a.findViewById(R.id.goStageX3Btn).getVisibility());
		assertEquals("You have enough Boxed Points :200",
				((TextView) a.findViewById(R.id.needMoreText)).getText().toString());
		assertEquals("Secret Stage 3 is now unlocked!",
				((TextView) a.findViewById(R.id.anotherSentence)).getText().toString());
		a.findViewById(R.id.goStageX3Btn).performClick();
		assertTrue(prefs().getBoolean("openX3", false));
		assertEquals(StageX3Activity.class.getName(), startedClass(a));
	}

	@Test
	public void secretStages1And2AreLockedUntilOpened() {
		AnotherActivity a = another();
		row(a, "X1");
		assertEquals("This stage is locked.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		row(a, "X2");
		assertEquals("This stage is locked.", ShadowToast.getTextOfLatestToast());
		// While locked, a row shows the toast and starts nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// The same activity is reused after unlocking, so the rows read openX1 and openX2 when
		// clicked, not when the screen opens.
		prefs().edit().putBoolean("openX1", true).putBoolean("openX2", true).commit();
		row(a, "X1");
		assertEquals(StageX1Activity.class.getName(), startedClass(a));
		row(a, "X2");
		assertEquals(StageX2Activity.class.getName(), startedClass(a));
	}

	@Test
	public void stageRowsStartTheirStages() {
		AnotherActivity a = another();
		for (int n = 1; n <= 30; n++) {
			// Stage 24 is checked apart: its row also adds the fromApp extra and finishes this
			// screen.
			if (n == 24) continue;
			row(a, "" + n);
			assertStartsStage(n, shadowOf(a).getNextStartedActivity());
		}
		assertTrue(prefs().getBoolean("isClickStage", false));
		row(a, "24");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Stage24Activity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("fromApp", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void offerListOpensAndItsPointsArrive() {
		AnotherActivity a = another();
		a.findViewById(R.id.rewardBtn).performClick();
		// The chooser is found by its dismiss button; dismissing closes it without starting
		// anything.
		Dialog choose = showing(R.id.rewardChooseDismiss);
		click(choose, R.id.rewardChooseDismiss);
		assertFalse(choose.isShowing());
		a.findViewById(R.id.rewardBtn).performClick();
		choose = showing(R.id.rewardChooseOk);
		click(choose, R.id.rewardChooseOk);
		Intent offers = shadowOf(a).getNextStartedActivity();
		assertEquals("http://offers.example/", offers.getDataString());
		assertFalse(choose.isShowing());

		// No points were seeded, so a reward of 20 leaves exactly 20 stored and shows the point
		// dialog.
		User.getInstance().retrieve(20, new TapHistory("app2", "Other", 200, null));
		assertEquals(20, prefs().getInt("boxedPoint", 0));
		Dialog point = showing(R.id.pointTextView);
		assertEquals("Get 20 Boxed Points!", ((TextView) point.findViewById(R.id.pointTextView)).getText().toString());
	}
}
