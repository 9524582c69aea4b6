package garnovio.theboxedlife;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: builds the launcher activity in its host and writes a picture of the title screen
 * to target/title.png. Run it with: mvn -B test -Dtest=TitleScreenShot
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleScreenShot extends GameHost {

	@Test
	public void writeTitleScreen() throws Exception {
		View screen = startTitle().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/title.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
