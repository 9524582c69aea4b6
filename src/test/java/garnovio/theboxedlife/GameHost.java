package garnovio.theboxedlife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's host under Robolectric: an 800x480 landscape screen, media info for every sound,
 * and the way a player goes from the title screen into a stage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class GameHost {

	@Before
	public void setUpHost() {
		// Hour-long sounds: a looping one-second track would pile up restarts over a long idleFor.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TheBoxedLifeResults", 0);
	}

	/** The launcher activity, started and resumed. */
	protected static TheBoxedLifeActivity startTitle() {
		return Robolectric.buildActivity(TheBoxedLifeActivity.class).setup().get();
	}

	/** Clicks the view with this id and starts the activity that the click asked for. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		idle();
		return (T) next(from);
	}

	/** Builds and resumes the activity that this one asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return (T) Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
