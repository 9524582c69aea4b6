package garnovio.theboxedlife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps for the stage 11-18 tests: stages opened from the title with their controller. */
public abstract class Stages11To18Host extends GameHost {

	@Before
	public void resetStageStatics() {
		Stage14View.isGoal = false;
		Stage14View.isDark = false;
		Stage15View.isGoal = false;
		Stage17View.isGoal = false;
		Stage17View.isCleared = false;
		Stage18View.isGoal = false;
	}

	/** Clicks the title's stage button; the started stage is returned unbuilt. */
	protected static <T extends Activity> ActivityController<T> fromTitle(int buttonId) {
		TheBoxedLifeActivity title = startTitle();
		title.findViewById(buttonId).performClick();
		idle();
		return build(shadowOf(title).getNextStartedActivity());
	}

	/** The stage behind the title's button, created and resumed. */
	protected static <T extends Activity> T play(int buttonId) {
		ActivityController<T> c = fromTitle(buttonId);
		return c.setup().get();
	}


	protected static void seed(String key) {
		prefs().edit().putBoolean(key, true).commit();
	}

	protected static boolean stored(String key) {
		return prefs().getBoolean(key, false);
	}

	protected static int points() {
		return prefs().getInt("boxedPoint", 0);
	}

	protected static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The goal dialog (dialog_goal or dialog_goal_n) is the one showing last. */
	protected static Dialog assertGoalShown() {
		Dialog goal = ShadowDialog.getLatestDialog();
		assertTrue(goal.isShowing());
		assertTrue(goal.findViewById(R.id.next_stage) != null);
		return goal;
	}
}
