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
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class Stage11To14Test extends Stages11To18Host {

	// ---- stage 11 ----

	@Test
	public void stage11GoalButtonClears() {
		ActivityController<Stage11Activity> c = fromTitle(R.id.imageButton11);
		Stage11Activity s = c.setup().get();
		s.findViewById(R.id.goalButton).performClick();
		assertGoalShown();
		assertEquals(Color.BLACK, ((ColorDrawable) s.findViewById(R.id.topLayout).getBackground()).getColor());
		c.pause();
		assertTrue(stored("result11"));
		assertEquals(0, points());
	}

	@Test
	public void stage11AllThreeTogglesGiveTheBonus() {
		seed("result11");
		Stage11Activity s = play(R.id.imageButton11);
		for (int id : new int[] {R.id.stage11btn1, R.id.stage11btn2, R.id.stage11btn3}) {
			s.findViewById(id).performClick();
		}
		s.findViewById(R.id.goalButton).performClick();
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
		assertEquals(0, points());
		s.findViewById(R.id.stage11btn3).performClick();
		s.findViewById(R.id.goalButton).performClick();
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(s.isFinishing());
		assertEquals(TheBoxedLifeActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		c.pause();
		assertFalse(stored("result12"));

		seed("result12");
		Stage12Activity again = play(R.id.imageButton12);
		closeFakeError();
		again.findViewById(R.id.buttonGoal).performClick();
		assertGoalShown().findViewById(R.id.next_stage).performClick();
		assertEquals(Stage13Activity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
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
		assertEquals("http://ads.example/en", view.getDataString());
		c.pause().stop().restart().start().resume();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
