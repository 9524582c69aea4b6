package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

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
}
