/*
 * Runs a tilt stage that serves stages 19, 20 and 21, chosen by the "stage" intent extra (0, 1 or
 * 2), while the playfield lives in Stage19View, whose static fields are the state both classes
 * share. onStart clears the goal flags and the move count, then hands the stage number to
 * Stage19View.stageInit. onPause turns whichever isGoal entries are set into the result19,
 * result20 or result21 preferences. Two buttons reverse (diX, diY) or swap the tilt axes, and
 * because those settings are static, onResume redraws the button labels from them.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class Stage19Activity extends Activity {
	private Button backBtn;
	private Button hintBtn;
	private Button hintBtn2;
	private SharedPreferences pref;  
	private SharedPreferences.Editor editor;
	private TextView btn1Text;
	private TextView btn2Text;
	private Vibrator vibrator;
	/**
	 * Stage index read from the intent in onStart: 0, 1 or 2 for stages 19, 20 and 21, or -1 when
	 * the extra is absent; the hint buttons read it at click time.
	 */
	private int mStage;
 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage19);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The preferences file shared with the other stages; here it holds the result flags and
		// the one-time notice flag.
		pref = getSharedPreferences("TheBoxedLifeResults",Activity.MODE_PRIVATE);  
    	editor = pref.edit();
    	
    	btn1Text = (TextView) findViewById(R.id.button1);
    	btn2Text = (TextView) findViewById(R.id.button2);
    	vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    	backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		backIntent();
        	}
		});
        
        //Initialize
        final Dialog hintDialog = new Dialog(this,R.style.dialog_transparent_01);
        hintDialog.setContentView(R.layout.dialog_hint);
        hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  hintDialog.dismiss();
            }
        });
        final TextView hintText = (TextView) hintDialog.findViewById(R.id.hintTextView);
        hintBtn = (Button) findViewById(R.id.hint_button);
        hintBtn.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The one dialog is reused, so its text is set before each show; any mStage other
        		// than 0 or 1, including -1, falls through to stage 21's hint.
        		if(mStage == 0)hintText.setText(R.string.stage19_hint);
        		else if(mStage == 1)hintText.setText(R.string.stage20_hint);
        		else hintText.setText(R.string.stage21_hint);
        		
        		hintDialog.show();
        	}
		});
        
        hintBtn2 = (Button) findViewById(R.id.hint_button2);
        hintBtn2.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Same choice as the first hint button, but using each stage's second hint.
        		if(mStage == 0)hintText.setText(R.string.stage19_hint2);
        		else if(mStage == 1)hintText.setText(R.string.stage20_hint2);
        		else hintText.setText(R.string.stage21_hint2);
        		
        		hintDialog.show();
        	}
		});
    }
    
    protected void onResume() {
        super.onResume();

        // Rebuilds the label reverseXY would have set from the current signs: (1,1) Default,
        // (-1,1) X, (1,-1) Y, any other pair XY.
        if((Stage19View.diX==1)&&(Stage19View.diY==1))
        	btn1Text.setText("Default");
        else if((Stage19View.diX==-1)&&(Stage19View.diY==1))
        	btn1Text.setText("X");
        else if((Stage19View.diX==1)&&(Stage19View.diY==-1))
        	btn1Text.setText("Y");
        else
        	btn1Text.setText("XY");

        if(Stage19View.swap)
        	btn2Text.setText("Y / X");
        else
        	btn2Text.setText("X / Y");
        
        // The flag is committed before the dialog is shown, so the notice appears only on the
        // first resume where the flag is unset, however the dialog is then closed.
        boolean update1 = pref.getBoolean("update_stage19_2", false);
        if (!update1) {
        	editor.putBoolean("update_stage19_2", true);
        	editor.commit();

	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	        
	        //テキスト設定
	        if(Locale.JAPAN.equals(Locale.getDefault())){
	        	alertDialogBuilder.setTitle("修正情報");
	        	alertDialogBuilder.setMessage("端末を傾けた時の移動方向を、右下のボタンで設定できるようにしました。\n（加速度センサーの向きが他と異なる端末のための設定です。）");
	        }else{
	        	alertDialogBuilder.setTitle("Fix info");
	        	alertDialogBuilder.setMessage("To reverse or swap X/Y axis, tap the buttons at the bottom right.\n(Setting for the device with the different orientation of the acceleration sensor.)");
	        }
	        
	        // Add the buttons
	        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		   	  public void onClick(DialogInterface dialog, int which) {
	        }
	        });
	        alertDialogBuilder.setCancelable(true);
	
	        AlertDialog alertDialog = alertDialogBuilder.create();
	        alertDialog.show();
        }
   } 
    
    @Override
    protected void onStart() {
        super.onStart();
        // These values are static in Stage19View and outlive this activity, so they are cleared
        // before each start.
        for(int i =0;i < 3;i++)
        Stage19View.isGoal[i] = false;
        
        Stage19View.count = 0;
        // Must be read before stageInit, which receives it.
        mStage = getIntent().getIntExtra("stage",-1);
        Stage19View.stageInit(mStage, this);
        // Stage 0 keeps the name from the layout; only stages 20 and 21 overwrite it.
        if(mStage == 1){
        	TextView name = (TextView)findViewById(R.id.stage19tv);
        	name.setText(R.string.stage20name);
        }
        else if(mStage == 2){
        	TextView name = (TextView)findViewById(R.id.stage19tv);
        	name.setText(R.string.stage21name);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Each flag is cleared after its result is saved, so a later pause does not write the same
        // clear again.
        if(Stage19View.isGoal[0]){
        	editor.putBoolean("result19", true);
        	editor.commit();
        	Stage19View.isGoal[0] = false;
        }
        if(Stage19View.isGoal[1]){
        	editor.putBoolean("result20", true);
        	editor.commit();
        	Stage19View.isGoal[1] = false;
        }
        if(Stage19View.isGoal[2]){
        	editor.putBoolean("result21", true);
        	editor.commit();
        	Stage19View.isGoal[2] = false;
        }
    }
    
    // アクティビティが終了するときに呼び出される
    @Override
    protected void onStop() {
        super.onStop();
        Stage19View.addpoint.release();
    } 
    
    // アクティビティが破棄されるときに呼び出される
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

    	// On menu key release, the start position goes back to the screen centre minus half of a
    	// 5-unit block, and the count is zeroed. For example, dW 720 and unit 40 give startX 360 -
    	// 100 = 260. Returning true keeps the key from being handled further.
    	if( event.getAction() == KeyEvent.ACTION_UP ){
            switch( event.getKeyCode() ){
                case KeyEvent.KEYCODE_MENU:
                	Stage19View.startX = Stage19View.dW*50/100-Stage19View.unit*5/2;
                	Stage19View.startY = Stage19View.dH*50/100-Stage19View.unit*5/2;
                	Stage19View.count = 0;
                	return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
	
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back only finishes this stage, and returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        
            return false;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
	}
   
    /**
     * Opens the title activity, then finishes this stage so it does not stay underneath.
     */
    public void backIntent() {
    	Intent it = new Intent(this,TheBoxedLifeActivity.class);
    	startActivity(it);
        finish();
    }
    
    /**
     * Cycles the axis signs (1,1) Default -> (-1,1) X -> (1,-1) Y -> (-1,-1) XY -> (1,1); any pair
     * outside the first three resets to Default. Each step vibrates for 50 ms, shows a toast and
     * sets the label that onResume would also derive. The (View) signature is the shape a layout
     * onClick attribute requires.
     */
    public void reverseXY(View v){
    	vibrator.vibrate(50);
    	
    	if((Stage19View.diX == 1)&&(Stage19View.diY == 1)){
    		Stage19View.diX = -1;
    		if(Locale.JAPAN.equals(Locale.getDefault())){
	        	Toast t = Toast.makeText(this, "X軸反転",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		else{
    			Toast t = Toast.makeText(this, "Reverse X axis", Toast.LENGTH_SHORT);
    			t.show();
    		}
    		
    		btn1Text.setText("X");
    	}
    	else if((Stage19View.diX == -1)&&(Stage19View.diY == 1)){
    		Stage19View.diX = 1;
    		Stage19View.diY = -1;
    		if(Locale.JAPAN.equals(Locale.getDefault())){
	        	Toast t = Toast.makeText(this, "Y軸反転",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		else{
    			Toast t = Toast.makeText(this, "Reverse Y axis", Toast.LENGTH_SHORT);
    			t.show();
    		}
    		
    		btn1Text.setText("Y");
    	}
    	else if((Stage19View.diX == 1)&&(Stage19View.diY == -1)){
    		Stage19View.diX = -1;
    		if(Locale.JAPAN.equals(Locale.getDefault())){
	        	Toast t = Toast.makeText(this, "X軸Y軸反転",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		else{
    			Toast t = Toast.makeText(this, "Reverse X/Y axis", Toast.LENGTH_SHORT);
    			t.show();
    		}
    		
    		btn1Text.setText("XY");
    	}
    	else{
    		Stage19View.diX = 1;
    		Stage19View.diY = 1;
    		if(Locale.JAPAN.equals(Locale.getDefault())){
	        	Toast t = Toast.makeText(this, "デフォルト",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		else{
    			Toast t = Toast.makeText(this, "Default", Toast.LENGTH_SHORT);
    			t.show();
    		}
    		
    		btn1Text.setText("Default");
    	}
    }
    
    /**
     * Toggles Stage19View.swap: false is the default X / Y order, and true exchanges the axes. The
     * label matches the one onResume shows.
     */
    public void swapXY(View v){
    	vibrator.vibrate(50);
    	
    	if(Stage19View.swap){
    		Stage19View.swap = false;
    		if(Locale.JAPAN.equals(Locale.getDefault())){
    			Toast t = Toast.makeText(this, "X軸Y軸交換 [デフォルト]",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		else{
    			Toast t = Toast.makeText(this, "Swap X/Y axis　[default]",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		
    		btn2Text.setText("X / Y");
    	}
    	else{
    		Stage19View.swap = true;
    		if(Locale.JAPAN.equals(Locale.getDefault())){
	        	Toast t = Toast.makeText(this, "X軸Y軸交換",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		else{
    			Toast t = Toast.makeText(this, "Swap X/Y axis",Toast.LENGTH_SHORT); 
				t.show();
    		}
    		btn2Text.setText("Y / X");
    	}
    }
}
