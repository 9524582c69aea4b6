/*
 * Provides the screen opened from the Stage24Manage list, where virusUp, shaped as a layout click
 * handler, vibrates, shows a toast and stores stage24_2nd as true in the shared preference file.
 * Stage24Activity logs that flag on resume and clears it on a launch from the app.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

public class Stage24ManageApp extends Activity{
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
  private Vibrator vibrator;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);
		setContentView(R.layout.stage24manage_app);
		
	    //SharedPreferencesObject
	    pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
	    editor = pref.edit();
	    
	    //vibrator
	    vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    
	}
	
	/**
	 * Sets the flag on every call; repeated presses just rewrite true.
	 */
	public void virusUp(View v) {
		vibrator.vibrate(100);
		Toast.makeText(this, R.string.virus_2nd_up, Toast.LENGTH_SHORT).show();
		
        editor.putBoolean("stage24_2nd", true);
        editor.commit();
	}


}
