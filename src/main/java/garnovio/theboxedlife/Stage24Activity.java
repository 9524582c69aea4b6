/*
 * Runs the stage-24 screen, whose menu changes static fields on Stage24View and reads flags in the
 * "TheBoxedLifeResults" preference file that the Stage24ManageApp and Stage24Pass screens also
 * write. A launch with the "fromApp" extra set to true resets those static fields and clears five
 * preference flags. Later launches without it keep the earlier progress. The menu raises the image
 * count, toggles wallpaper mode, resets the view, posts a notification that opens Stage24Pass, or
 * opens the manage and settings screens. The back key returns to TheBoxedLifeActivity.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;

//--------------------------------------------//
//stage24Activity
//--------------------------------------------//
public class Stage24Activity extends Activity{
	
	//instance
	private SharedPreferences pref;
	/**
	 * Single editor kept for the activity's lifetime; each batch of put calls only takes effect at
	 * commit().
	 */
	private SharedPreferences.Editor editor;
	
	private LinearLayout myLayout;
	private Stage24View myView;

	//Ui-thread handler
	private Handler mHandler = new Handler();
	
	//create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage24);
		
		myLayout=(LinearLayout)findViewById(R.id.topLayout);

		// The same file name is opened by Stage24ManageApp and Stage24Pass, so flags they set are
		// visible here.
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();
		
	    myView = new Stage24View(getApplicationContext());
	    
		Intent intent=getIntent();
		
		// Defaults to false when the extra is absent, so only an explicit true triggers the reset
		// below; Stage24Pass relaunches with false to keep its new flag.
		boolean fromApp = intent.getBooleanExtra("fromApp", false);

		// The Stage24View fields are static and survive this activity, so a fresh start from the
		// app has to zero them by hand.
		if(fromApp){
			//gloabl instance
			Stage24View.imgCount= 0;
			Stage24View.imgTypeCount= 0; 
			Stage24View.isTweet= 0;
			Stage24View.isWallpaper=false;
			
			editor.putBoolean("stage24_mona", false);
			editor.putBoolean("stage24_2nd", false);
			editor.putBoolean("stage24_boxed", false);
			editor.putBoolean("isIME", false);
			editor.putBoolean("isNotice", false);
		
			// commit() writes synchronously; its boolean result is not checked.
			editor.commit();
		}
		
		Log.v("Stage24","fromApp "+fromApp);
		
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Logs the current flags on each return to the screen, for example after Stage24ManageApp
		// or Stage24Pass has set one.
		Log.v("Stage24","virus_Mona  "+pref.getBoolean("stage24_mona", false));
		Log.v("Stage24","virus_PICT  "+pref.getBoolean("stage24_2nd", false));
		Log.v("Stage24","virus_Boxed  "+pref.getBoolean("stage24_boxed", false));
		Log.v("Stage24","virus_IME  "+pref.getBoolean("isIME", false));	
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.stage24_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.item1add:
			// Each press adds 50, capped at 249: from 0 the presses give 50, 100, 150, 200, then
			// 250 is clamped to 249.
			Stage24View.imgCount+=50;
			if(Stage24View.imgCount>249) Stage24View.imgCount=249;
			
		    // The redraw is posted through the handler so it runs on the UI thread after the
		    // static change.
		    mHandler.post(new Runnable() {
				public void run() {
					myLayout.invalidate();
					myView.invalidate();
				}
			});

			break;
			

		case R.id.item2manage:			
			Intent intent2 = new Intent(this, Stage24Manage.class);
			startActivity(intent2);
			break;
			
		case R.id.item3gallery:
			if(Stage24View.isWallpaper){
				Stage24View.isWallpaper=false;
			}else{
				Stage24View.isWallpaper=true;
			}
			
			mHandler.post(new Runnable() {
				public void run() {
					myLayout.invalidate();
					myView.invalidate();
				}
			});
			
			break;
			
		// Resets the counts and wallpaper mode but leaves isTweet and the stored preference flags
		// untouched.
		case R.id.item4search:			
			//gloabl instance
			Stage24View.imgCount=0;
			Stage24View.imgTypeCount=0; 
			Stage24View.isWallpaper=false;
			
		    mHandler.post(new Runnable() {
				public void run() {
					myLayout.invalidate();
					myView.invalidate();
				}
			});
			
			break;

			
		case R.id.item5notifications:
			// A notification is posted only when isNotice is true in the preferences; otherwise a
			// toast says there is none.
			boolean isNotice=pref.getBoolean("isNotice", false);
			
			if(isNotice){
				// Locale.JAPAN equals only the ja_JP locale, so other Japanese locales get the
				// English text.
				if(Locale.JAPAN.equals(Locale.getDefault())){
					NotificationManager manager5 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification n5 = new Notification(R.drawable.icon, "ユーザー補助情報を受信しました", System.currentTimeMillis());
					
					Intent intent5 = new Intent(this, Stage24Pass.class);
					// Tapping the notification opens Stage24Pass, which cancels it.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent5, 0);
					
					n5.setLatestEventInfo(getApplicationContext(), "窮屈な人生", "ウイルス定義ファイルを受信しました", pendingIntent);
					// Using a fixed id means repeated presses replace the same notification
					// instead of adding new ones.
					manager5.notify(R.string.app_name, n5);
				}else{
					NotificationManager manager5 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification n5 = new Notification(R.drawable.icon, "Received user help info", System.currentTimeMillis());
					
					Intent intent5 = new Intent(this, Stage24Pass.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent5, 0);
					
					n5.setLatestEventInfo(getApplicationContext(),  "The Boxed Life", "Received virus definition file", pendingIntent);
					manager5.notify(R.string.app_name, n5);
				}
				
			}else{
				if(Locale.JAPAN.equals(Locale.getDefault())){
					Toast.makeText(this, "通知はありません。", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "There is no notification.", Toast.LENGTH_SHORT).show();
				}
			}

			break;
			
			
		case R.id.item6preferences:
			Intent intent6 = new Intent(this, Stage24Setting.class);
			startActivity(intent6);
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//関数キーで戻る
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The back key is routed to backIntent() instead of the default handling, and false is
		// returned for it.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backIntent();
			break;
		default:
			ret = super.onKeyDown(keyCode, msg);
			break;
		}
		return ret;
	}
	
	//back to TheBoxedLifeActivity
	public void backIntent(){
		// finish() after the start keeps this screen off the back stack, so it is rebuilt on the
		// next entry.
		Intent backintent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(backintent);
		finish();
	}

}
