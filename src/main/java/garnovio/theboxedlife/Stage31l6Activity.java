/*
 * Runs one puzzle screen and its tiered hint flow, keeping all progress in the
 * "TheBoxedLifeResults" preferences. The first hint button shows a fixed hint. The second routes
 * the player by stored flags: to an explanation dialog until its checkbox is accepted, then to a
 * dialog that spends 5 boxedPoint, or, below 5 points, to a dialog leading to the reward screen.
 * Spending sets isOpenl6, so later presses show the extra hint for free. onResume marks the screen
 * visited, starts the reward session and refreshes the cost label. A tap released in the middle
 * band of the screen moves on to Stage31l7Activity.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import net.metaps.sdk.MetapsFactory;

public class Stage31l6Activity extends Activity {
	
	// for Save
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Point balance read at the last onResume; used only to build the cost label in titleText.
	 */
	private int pt; //BoxedPoint
	
	private Button backBtn;
	private Button hintBtn;
	public Dialog continueDialog;
	
	//displayWH
	private float dW;
	/**
	 * Screen height taken once in onCreate; onTouchEvent compares a release position against 20%
	 * and 80% of it.
	 */
	private float dH;
	WindowManager wm;
	Display disp;
	
	// TitleLayoutLink
	private TextView titleText;
		
	//メタップスリワード
	private User user;
	
	/**
	 * Tag for the verbose logs of release position and point balance.
	 */
	private static final String LOG = "Stage31l6";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stage31l6);
        
        // get WindowSizewithDisplay
        wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        disp = wm.getDefaultDisplay();
        dW = disp.getWidth();
        dH = disp.getHeight();
        
       	// The same file holds every key this screen touches: boxedPoint, isOpenHintPlus, isOpenl6
       	// and open31l6. One editor is kept and reused for each commit.
       	pref = getSharedPreferences("TheBoxedLifeResults", Activity.MODE_PRIVATE);
    	editor = pref.edit();
    	
    	//Metapsリワード
    	user = User.getInstance();
        // Context is bound here, and the same user object is passed to startReward in onResume.
        user.setContext(this);
        
        backBtn = (Button)findViewById(R.id.back_button);
        backBtn.setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		// Starts Stage31Activity and finishes this screen, so it is not left on the back
        		// stack.
        		Stage31Intent();
        	}
        });
        
        //hint
        final Dialog hintDialog = new Dialog(this,R.style.dialog_transparent_01);
        hintDialog.setContentView(R.layout.dialog_hint);
        hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		hintDialog.dismiss();
        	}
        });
        
        final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);
        hintBtn = (Button)findViewById(R.id.hint_button);
        hintBtn.setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		// The text is set on each click, not once, which keeps the hint correct even
        		// though the layout dialog_hint is shared with continueDialog.
        		hintText.setText(R.string.l6hint);
        		hintDialog.show();
        	}
        });
        
        //hintplus
        final Dialog hintDialog2 = new Dialog(this,R.style.dialog_transparent_01);
        hintDialog2.setContentView(R.layout.dialog_hintplus);
        hintDialog2.findViewById(R.id.hint_ok).setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		hintDialog2.dismiss();
        	}
        });
        
        final TextView hintText2 = (TextView)hintDialog2.findViewById(R.id.hintplus_textline);
        // Set once, because this dialog only ever shows this screen's extra hint.
        hintText2.setText(R.string.l6hintplus);
        
        // hintplus point
        final Dialog hintPlusPointDialog = new Dialog(this, R.style.dialog_notitle);
        hintPlusPointDialog.setContentView(R.layout.dialog_hintplus_point);
        // This label sits inside the point dialog, but onResume fills it, so it shows the balance
        // as of the last resume, not as of the tap.
        titleText = (TextView)hintPlusPointDialog.findViewById(R.id.hintplus_title);
        hintPlusPointDialog.findViewById(R.id.hintplus_no).setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v){
        		hintPlusPointDialog.dismiss();
        	}
        });
        hintPlusPointDialog.findViewById(R.id.hintplus_ok).setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v){
        		// The flag and the 5-point deduction go out in one commit before the hint opens,
        		// so a paid hint stays unlocked. Example: 12 points are stored as 7, and later
        		// presses of hintBtn2 go straight to hintDialog2.
        		editor.putBoolean("isOpenl6", true);
        		int boxedPoint = pref.getInt("boxedPoint", 0);
        		boxedPoint -= 5;
    			editor.putInt("boxedPoint", boxedPoint);
    			editor.commit();
        		hintPlusPointDialog.dismiss();
        		// open
        		hintDialog2.show();
        	}
        });
        
        //reward choose
        final Dialog rewardChooseDialog = new Dialog(this,R.style.dialog_notitle);
        rewardChooseDialog.setContentView(R.layout.dialog_reward_choose);
        rewardChooseDialog.findViewById(R.id.rewardChooseDismiss).setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		rewardChooseDialog.dismiss();
        	}
        });
        rewardChooseDialog.findViewById(R.id.rewardChooseOk).setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v){
        		// Opens the reward screen first, then closes the choice dialog behind it.
        		metapsReward();
        		rewardChooseDialog.dismiss();
        	}
        });
        
        // reward btn
        final Dialog hintPlusPointNoneDialog = new Dialog(this, R.style.dialog_transparent_01);
        hintPlusPointNoneDialog.setContentView(R.layout.dialog_hintplus_pointnone);
        hintPlusPointNoneDialog.findViewById(R.id.rewardDismiss).setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		hintPlusPointNoneDialog.dismiss();
        	}
        });
        hintPlusPointNoneDialog.findViewById(R.id.rewardBtn).setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// Only switches dialogs; nothing is launched until rewardChooseOk is pressed.
        		rewardChooseDialog.show();
        		hintPlusPointNoneDialog.dismiss();
        	}
        });
        
        // hintplus explain (until the checkbox is checked)
        final Dialog hintPlusExplainDialog = new Dialog(this);
        hintPlusExplainDialog.setContentView(R.layout.dialog_hintplus_explain);
        
        // Locale.equals needs both language and country to match, so only the ja_JP default gets
        // the Japanese title and every other locale gets English.
        if(Locale.JAPAN.equals(Locale.getDefault())){
        	hintPlusExplainDialog.setTitle("＋ヒントとは");
        }
        else{
        	hintPlusExplainDialog.setTitle("What is +Hint?");
        }
        
        final CheckBox checkBox = (CheckBox)hintPlusExplainDialog.findViewById(R.id.checkBox);
        // Starts unchecked. Pressing OK without checking still continues, but this explanation
        // appears again on the next press.
        checkBox.setChecked(false);
        hintPlusExplainDialog.findViewById(R.id.hintExplainOk).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if(checkBox.isChecked()){
    				editor.putBoolean("isOpenHintPlus", true);
    				editor.commit();
    			}
    			hintPlusExplainDialog.dismiss();
    			// The threshold equals the cost charged at hintplus_ok, so the spend dialog is
    			// offered only when the balance is at least 5. Example: 4 points lead to the
    			// reward dialog instead.
    			if(pref.getInt("boxedPoint", 0) < 5){
    				hintPlusPointNoneDialog.show();
    			}
    			else{
    				hintPlusPointDialog.show();
    			}
    		}
    	});
        
        Button hintBtn2 = (Button)findViewById(R.id.hint_button2);
        hintBtn2.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// see whether you've opened hintplus
        		if(pref.getBoolean("isOpenl6", false)){ // hintall opened.
        			hintDialog2.show();
        		}
        		else if(pref.getBoolean("isOpenHintPlus", false)){ // explanation already accepted
        			if(pref.getInt("boxedPoint", 0) < 5){
        				hintPlusPointNoneDialog.show();
        			}
        			else{
        				hintPlusPointDialog.show();
        			}
        		}
        		else{
                	hintPlusExplainDialog.show();
        		}
        	}
        });
        
        continueDialog = new Dialog(this, R.style.dialog_notitle);
        // Clearing FLAG_DIM_BEHIND (value 0 under that mask) leaves the screen behind this dialog
        // undimmed.
        continueDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Reuses the hint layout; its title and text are replaced with the continue strings below.
        continueDialog.setContentView(R.layout.dialog_hint);
        TextView continueTextTitle = (TextView)continueDialog.findViewById(R.id.textView1);
        TextView continueText = (TextView)continueDialog.findViewById(R.id.hintTextView);
        continueTextTitle.setText(R.string.stage31continue);
        continueText.setText(R.string.stage31continueText);
        continueDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new OnClickListener(){
        	
        	@Override
        	public void onClick(View v){
        		continueDialog.dismiss();
        	}
        });
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Written on every resume, so the visited flag is set even on a return from the reward
    	// screen.
    	editor.putBoolean("open31l6", true);
    	editor.commit();
    	
    	TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
    	try {
            // Any exception here, including one from getDeviceId, is caught below. The screen
            // still loads and shows the message in a long centered toast.
            MetapsFactory.startReward(this, user, manager.getDeviceId(), "STAGE31", true, 30000L);

            // インセンティブ広告で購入したアプリの支払い確定
            MetapsFactory.confirmOfferResultAll();
            
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so the log call itself
            // cannot fail on it.
            Log.e("WatchDog", String.valueOf(e.getMessage()));
            Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    	
    	Log.v(LOG, "boxedPoint = " + pref.getInt("boxedPoint", 0));
		// The label shows the balance now and after a spend. Example: pt 12 gives "Boxed Point: 12
		// to 7" in English.
		pt = pref.getInt("boxedPoint", 0);
		if(Locale.JAPAN.equals(Locale.getDefault())){
			titleText.setText("窮屈さ：" + pt + " → " + (pt - 5));
		}
		else{
			titleText.setText("Boxed Point: " + pt + " to " + (pt - 5));
		}
		
    }
    @Override
    protected void onPause() {
    	super.onPause();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    //when backkey tapped, 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 
    	boolean result = false;
 
    	// Back only finishes this activity, returning to whatever is beneath it, and reports
    	// false. Every other key goes to the default handling.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// when do your processing when you tap back key.
    		finish();
    		break;
    	default:
    		result = super.onKeyDown(keyCode, event);
    		break;
    	}
    	
    	return result;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	
        // Only a release acts. Example with dH 1000: a release at y 500 navigates, while y 150, y
        // 850 and exactly 200 or 800 do not, because the bounds are strict.
        switch(event.getAction()){
        
        case MotionEvent.ACTION_DOWN:
        	break;
        case MotionEvent.ACTION_UP:
        	float y = event.getY();
        	Log.v(LOG, "y = " + y);
        	Log.v(LOG, "dH = " + dH);
        	if(y > (dH * 0.2f) && y < (dH * 0.8f)){
        		NextIntent();
        	}
            break;
        }
        // The base result is returned whether or not navigation happened.
        return super.onTouchEvent(event);
    }
    
    //buttonTapped
    public void backIntent(){
		// Returns to the title activity and finishes this one.
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void Stage31Intent(){
		Intent intent = new Intent(this, Stage31Activity.class);
		startActivity(intent);
		finish();
	}
	
	public void NextIntent(){
		Intent intent = new Intent(this, Stage31l7Activity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The View parameter gives this the signature Android uses for XML onClick handlers. Unlike
	 * the no-argument overload, it only finishes and starts nothing.
	 */
	public void NextIntent(View v){
		finish();
	}
	
	/**
	 * Shows the dialog built at the end of onCreate; the View argument is not read.
	 */
	public void OpenContinue(View v){
		continueDialog.show();
    }
	
	public void metapsReward(){
		
		try{
			// Any failure is logged and swallowed, so the player stays on this screen.
			Intent intent = MetapsFactory.getIntent(this);
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("MainActivity", "metaps Reward failed.. at StartReward");
		}
	}
    
}
