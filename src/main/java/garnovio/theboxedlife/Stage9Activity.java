/*
 * Runs stage 9. It shows the stage9 layout with a background bitmap that is decoded on each resume
 * and recycled on each stop, and it wires a back button to the stage select. The game itself is in
 * Stage9View, whose static isGoal, addpoint and mySoundPool this activity reads and releases. On
 * pause, an isGoal of 1 is saved as result9 in the TheBoxedLifeResults preferences and then set to
 * -1.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class Stage9Activity extends Activity{
	private Button backBtn;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private LinearLayout myLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//全画面表示であるタイトルバーをなくすコード

		setContentView(R.layout.stage9);

		myLayout = (LinearLayout) findViewById(R.id.topLayout);
		
		pref = getSharedPreferences("TheBoxedLifeResults",MODE_PRIVATE);
		editor=pref.edit();

		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backIntent();
			}
		});
		
	}
	@Override
	protected void onResume(){
		super.onResume();

		// Decoded again on every resume because onStop recycles the previous bitmap, and
		// setBackgroundDrawable installs the new one.
		Bitmap bmp_bg=BitmapFactory.decodeResource(getResources(), R.drawable.stage9_bg);
		Drawable draw_bg = new BitmapDrawable(bmp_bg);

		myLayout.setBackgroundDrawable(draw_bg);


	}
	@Override
	protected void onPause(){
		super.onPause();
		// Only the value 1 is saved; writing -1 afterwards stops a later pause from saving again.
		if(Stage9View.isGoal==1){
			editor.putBoolean("result9", true);
			editor.commit();
			Stage9View.isGoal=-1;
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
		//背景画像のビットマップを解放する
		Drawable toRecycle = myLayout.getBackground();
		if (toRecycle != null) {
			((BitmapDrawable) toRecycle).getBitmap().recycle();
			Log.d("Stage9", "recycle done");
		}
		
		// Called on every stop, not only when leaving the stage.
		Stage9View.addpoint.release();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Released only when the activity is destroyed, after the last stop.
		Stage9View.mySoundPool.release();
	}

	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back finishes without opening the stage select, unlike backIntent, and returns false
		// instead of passing the key on.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	public void backIntent(){
		//ステージセレクトに遷移させるためのIntent
		Intent intent=new Intent(this,TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}

}
