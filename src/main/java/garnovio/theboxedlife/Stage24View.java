package garnovio.theboxedlife;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Stage 24's fake phone home screen, drawn from the statics that Stage24Activity's menu changes:
 * the wallpaper (isWallpaper), imgCount app icons of imgTypeCount kinds, and the Mona virus,
 * which stays until it is tapped ("stage24_mona" in the results file). A tap elsewhere makes
 * Mona tweet (isTweet) and turns her to her next picture. Stage24Activity keeps a detached
 * instance of its own; invalidating it redraws the one on screen.
 */
public class Stage24View extends View {
	public static int imgCount = 0;
	public static int imgTypeCount = 0;
	public static int isTweet = 0;
	public static boolean isWallpaper = false;

	private static final int COLUMNS = 10;

	/** The instance on screen (from layout stage24), which an invalidate() of any instance redraws. */
	private static Stage24View shown;

	private SharedPreferences pref;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap[] items;
	private Bitmap[] mona;
	private Bitmap colorbar, menuHome;

	public Stage24View(Context context) {
		super(context);
		pref = context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
	}

	public Stage24View(Context context, AttributeSet attrs) {
		super(context, attrs);
		pref = context.getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		setFocusable(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		shown = this;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (shown == this) shown = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		if (shown != null && shown != this) shown.invalidate();
	}

	private void loadBitmaps() {
		if (items != null) return;
		items = new Bitmap[15];
		for (int i = 0; i < 15; i++) {
			int id = getResources().getIdentifier("stage24item" + (i + 1), "drawable", getContext().getPackageName());
			items[i] = BitmapFactory.decodeResource(getResources(), id);
		}
		mona = new Bitmap[5];
		for (int i = 0; i < 5; i++) {
			int id = getResources().getIdentifier("stage24_mona" + (i + 1), "drawable", getContext().getPackageName());
			mona[i] = BitmapFactory.decodeResource(getResources(), id);
		}
		colorbar = BitmapFactory.decodeResource(getResources(), R.drawable.stage24colorbar);
		menuHome = BitmapFactory.decodeResource(getResources(), R.drawable.stage24_menu_home);
	}

	private boolean isMonaHere() {
		return !pref.getBoolean("stage24_mona", false);
	}

	/** Where the Mona virus sits: the 8th column of the third icon row. */
	private RectF monaRect() {
		float cell = getWidth() / (float) COLUMNS;
		float top = barHeight() + cell * 2;
		return new RectF(cell * 7, top, cell * 8, top + cell * 1.3f);
	}

	private float barHeight() {
		return getHeight() / 20f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		loadBitmaps();
		int w = getWidth();
		int h = getHeight();
		float bar = barHeight();
		float cell = w / (float) COLUMNS;

		// wallpaper
		canvas.drawColor(Color.BLACK);
		if (isWallpaper) {
			paint.setColor(Color.rgb(40, 90, 160));
			canvas.drawRect(0, 0, w, h, paint);
			paint.setColor(Color.rgb(90, 150, 210));
			canvas.drawCircle(w * 0.5f, h * 0.55f, h * 0.3f, paint);
		}
		canvas.drawBitmap(colorbar, null, new RectF(0, 0, w, bar), null);

		// app icons: each add brings three more kinds, up to all fifteen
		imgTypeCount = Math.min(15, (imgCount + 49) / 50 * 3);
		float dock = h - cell;
		for (int i = 0; i < imgCount; i++) {
			float x = (i % COLUMNS) * cell;
			float y = bar + (i / COLUMNS) * cell;
			if (y + cell > dock) break;
			Bitmap b = items[i % Math.max(1, imgTypeCount)];
			canvas.drawBitmap(b, null, new RectF(x + cell * 0.1f, y + cell * 0.1f, x + cell * 0.9f, y + cell * 0.9f), null);
		}
		canvas.drawBitmap(menuHome, null, new RectF(0, dock, w, h), null);

		// the Mona virus and her tweet
		if (isMonaHere()) {
			RectF r = monaRect();
			canvas.drawBitmap(mona[isTweet % 5], null, r, null);
			if (isTweet > 0) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(cell / 4);
				canvas.drawText(getResources().getString(R.string.stage24virus3), r.left - cell * 2, r.top - cell * 0.2f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) return true;
		if (isMonaHere() && monaRect().contains(event.getX(), event.getY())) {
			pref.edit().putBoolean("stage24_mona", true).commit();
			Toast.makeText(getContext(), R.string.virus_mona, Toast.LENGTH_SHORT).show();
		} else {
			isTweet++;
		}
		invalidate();
		return true;
	}
}
