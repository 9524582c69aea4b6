package garnovio.theboxedlife;

import android.app.Activity;

// TODO(issue 9): the settings list with its notices and security pages.
public class Stage24Setting extends Activity {
}
