/*
 * Checks the title activity from GameHost's startTitle: its flipper and three stage buttons are
 * visible, and the stage 26 button leads to a Stage26Activity whose hint button shows.
 */
package garnovio.theboxedlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;

public class TitleScreenTest extends GameHost {

	@Test
	public void launcherShowsTheStageList() {
		TheBoxedLifeActivity title = startTitle();
		ViewFlipper flipper = title.findViewById(R.id.flipper);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		// isShown is true only when the view and every ancestor are visible, so these also cover
		// the flipper's current page.
		assertTrue(title.findViewById(R.id.imageButton1).isShown());
		assertTrue(title.findViewById(R.id.imageButton31).isShown());
		assertTrue(title.findViewById(R.id.imageButtonX3).isShown());
	}

	@Test
	public void stageButtonsOpenTheirStages() {
		TheBoxedLifeActivity title = startTitle();
		Stage26Activity stage26 = open(title, R.id.imageButton26);
		assertTrue(stage26.findViewById(R.id.hint_button).isShown());
	}
}
