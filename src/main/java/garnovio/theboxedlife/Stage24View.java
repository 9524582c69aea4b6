package garnovio.theboxedlife;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// TODO(issue 9): draw the fake phone's home screen and remove the Mona virus on a tap.
public class Stage24View extends View {
	public static int imgCount = 0;
	public static int imgTypeCount = 0;
	public static int isTweet = 0;
	public static boolean isWallpaper = false;

	public Stage24View(Context context) {
		super(context);
	}

	public Stage24View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
