/*
 * Hosts stage 23, whose game state lives in Stage23View's static fields; this activity loads and
 * saves that state around the lifecycle. onResume zeroes the score, loads hiscore23 and restores
 * isGoal from result23. onPause saves the high score and any clear, then sets the view back to its
 * begin and game-over state with debug off. The menu key toggles debug mode.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class Stage23Activity extends Activity {
	private Button backBtn;
	private SharedPreferences pref;  
	private SharedPreferences.Editor editor;
	
    /**
     * Static handle to the ad container, hidden as soon as it is found.
     */
    public static LinearLayout adLayout23;
 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title //ActionBarを消す
		
		setContentView(R.layout.stage23);
		
        adLayout23 = (LinearLayout)findViewById(R.id.AdLayout23);
        adLayout23.setVisibility(View.GONE);

		pref = getSharedPreferences("TheBoxedLifeResults",Activity.MODE_PRIVATE);  
    	editor = pref.edit();
    	
    	backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		backIntent();
        	}
		});

    }
    
    protected void onResume() {
        super.onResume();
        
        //Activityを復帰した時のセッティング 
        Stage23View.score = 0;
        // isGoal is only ever set true here and never cleared, so a stored clear keeps it true on
        // every later resume.
        Stage23View.hiscore = pref.getInt("hiscore23", 0);
        if(pref.getBoolean("result23", false)){
        			Stage23View.isGoal = true;
        }
   } 
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // The high score is saved on every pause, whether or not it changed.
        editor.putInt("hiscore23", Stage23View.hiscore);
        editor.commit();
        
        if(Stage23View.isGoal){
        	editor.putBoolean("result23", true);
        	editor.commit();
        }
        
        // Because of these resets, a resumed game starts from the begin and game-over state
        // instead of continuing.
        Stage23View.isDebug = false;
        Stage23View.isBegin = true;
        Stage23View.isGameover = true;
    }
    
    // アクティビティが終了するときに呼び出される
    @Override
    protected void onStop() {
        super.onStop();
        Stage23View.addpoint.release();
    }
    
    // アクティビティが破棄されるときに呼び出される
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

    	// The first menu press turns debug on; the next one zeroes the score, ends the game and
    	// turns debug off. The event is consumed either way.
    	if( event.getAction() == KeyEvent.ACTION_UP ){
            switch( event.getKeyCode() ){
                case KeyEvent.KEYCODE_MENU:
                	if(Stage23View.isDebug){
                		Stage23View.score = 0;
                		Stage23View.isDebug = false;
                		Stage23View.isGameover = true;
                	}
                	else Stage23View.isDebug = true;
                	
                	return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
    
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes this stage, and returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        
            return false;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
	}
   
    /**
     * Starts the title activity on top; finish is not called, so this stage stays below it.
     */
    public void backIntent() {
    	Intent it = new Intent(this,TheBoxedLifeActivity.class);
    	startActivity(it);
    }
}
