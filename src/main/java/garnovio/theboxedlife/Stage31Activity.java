/*
 * Shows the level-select screen for stage 31 and sends each tap to the right level. onCreate wires
 * the eight layout buttons, the flip animations and a dialog once. onResume restarts looping music
 * and reads each level's "open31l<n>" flag from the TheBoxedLifeResults preferences to pick an
 * open or locked background and click action. Taps go through levelIntent, which starts the level
 * activity for levels 1 to 7 and shows the dialog for level 8. ContinueIntent and the back key
 * share the isFlip flag, so the back key first undoes a flip before returning to the title.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Locale;

public class Stage31Activity extends Activity {	
	
	
	
	private MediaPlayer myBGM;
	
	
	//ボタンの数
	// ※従来のレベル数+1 ※一階層目は１がないため
	private final int NUMLEVEL = 9;
	
	
	//ボタン配列宣言
	private Button[] btn = new Button[NUMLEVEL];
	
	
	//"人生で躓けるところなんてこれくらいしかない。"用ダイアログ
	private Dialog continueDialog;
	
	//flip
	private ViewFlipper flip;
	private Animation leftOutAnimation, rightInAnimation,leftin,rightout;
	/**
	 * True while the flipper shows the view reached through ContinueIntent. onKeyDown reads it to
	 * decide whether back flips back or leaves for the title. It starts false as a field default.
	 */
	private boolean isFlip;
	
	
	//現在のアクティビティ
	private Activity me;
	
	
	//preferences
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stage31);
        
        
        me = this;
        
        //preferences reading
        pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
        editor = pref.edit();
        
        
        
        
        
        
        
        
        
        flip = (ViewFlipper) this.findViewById(R.id.stage31flip);
        
        
        // This holds left_out31 and is used as the in-animation in ContinueIntent.
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out31);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in31);
        
        leftin = AnimationUtils.loadAnimation(this, R.anim.left_in);
        rightout = AnimationUtils.loadAnimation(this, R.anim.right_out);
        
        
        
        //ボタン初期化
        btn[0] = new Button(this);
        //レベルボタン割り当て
        btn[1] = (Button)this.findViewById(R.id.button1);
        btn[2] = (Button)this.findViewById(R.id.button2);
        btn[3] = (Button)this.findViewById(R.id.button3);
        btn[4] = (Button)this.findViewById(R.id.button4);
        btn[5] = (Button)this.findViewById(R.id.button5);
        btn[6] = (Button)this.findViewById(R.id.button6);
        btn[7] = (Button)this.findViewById(R.id.button7);
        btn[8] = (Button)this.findViewById(R.id.button8);
        
      //"人生で躓けるところなんてこれくらいしかない。"用ダイアログ
        continueDialog = new Dialog(this, R.style.dialog_notitle);
        //背景を暗くしない
        continueDialog.getWindow().setFlags(0,
        							WindowManager.LayoutParams.FLAG_DIM_BEHIND);    			
        continueDialog.setContentView(R.layout.dialog_hint);

        //Textview生成
    	TextView hintTextTitle = (TextView)continueDialog.findViewById(R.id.textView1);
    	TextView hintText = (TextView)continueDialog.findViewById(R.id.hintTextView);
    	// The dialog reuses the dialog_hint layout, so its title and body are replaced here with
    	// the stage 31 continue strings.
    	hintTextTitle.setText(R.string.stage31continue2);
    	hintText.setText(R.string.stage31continueText);
        //setOnClickListener
        continueDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
        		new View.OnClickListener(){
        			public void onClick(View v){
        				continueDialog.dismiss();
        			
        			}
        		}
        	);
        
        
        
    }
    @Override
    protected void onResume(){
        super.onResume();
        //ＢＧＭの設定
        myBGM = MediaPlayer.create(this, R.raw.gold30);
        //ループの設定
        myBGM.setLooping(true);
        //再生
        myBGM.start();
      //ボタンの色設定
        for(int i=1; i<NUMLEVEL; i++){
        	// Locks are re-read on every resume, so a level unlocked elsewhere shows as open when
        	// the player returns. A missing key counts as locked.
        	Boolean isOpenLevel = pref.getBoolean("open31l" + i, false);
        	if(isOpenLevel){
        		btn[i].setBackgroundResource(R.drawable.stage31_button_bg);
        		// Copying i into a final local gives each listener its own fixed level number for
        		// the anonymous class to capture.
        		final int level = i;
        		btn[i].setOnClickListener(new View.OnClickListener() {
        		      @Override
        		      public void onClick(View v) {
        		        // クリック処理
        		    	levelIntent(level);
        		        
        		      }
        		    });
        	}else{
        		btn[i].setBackgroundResource(R.drawable.stage31_button_bg_lock);
        		btn[i].setOnClickListener(new View.OnClickListener() {
        		      @Override
        		      public void onClick(View v) {
        		        // クリック処理
        		    	if(Locale.JAPAN.equals(Locale.getDefault())){
        					Toast.makeText(me, "ロックされています", Toast.LENGTH_SHORT).show();
        				}else{
        					Toast.makeText(me, "This is locked.", Toast.LENGTH_SHORT).show();
        				}
        		      }
        		    });
        	}
        }
        
        
    }
	//各レベル画面に遷移
    public void levelIntent(int level){
    	// This activity is not finished here, so it stays under the level. Any other value, which
    	// from the button loop can only be 8, shows continueDialog.
    	switch(level){
    	case 1:
    		Intent intent1 = new Intent(this, Stage31l1Activity.class);
            startActivity(intent1);
    		break;
    	case 2:
    		Intent intent2 = new Intent(this, Stage31l2Activity.class);
            startActivity(intent2);
    		break;
    	case 3:
    		Intent intent3 = new Intent(this, Stage31l3Activity.class);
            startActivity(intent3);
    		break;
    	case 4:
    		Intent intent4 = new Intent(this, Stage31l4Activity.class);
            startActivity(intent4);
    		break;
    	case 5:
    		Intent intent5 = new Intent(this, Stage31l5Activity.class);
            startActivity(intent5);
    		break;
    	case 6:
    		Intent intent6 = new Intent(this, Stage31l6Activity.class);
            startActivity(intent6);
    		break;
    	case 7:
    		Intent intent7 = new Intent(this, Stage31l7Activity.class);
            startActivity(intent7);
    		break;
    	default:
    		//"人生で躓けるところなんてこれくらいしかない。"用ダイアログ
    		continueDialog.show();
    		break;
    	}
    }
     
    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the create in onResume. myBGM must not be used again until the next
        // onResume replaces it.
        myBGM.release();
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
    }
     
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
        switch (keyCode) {
    	// Back is consumed in both branches: super is not called, and false is returned.
    	case KeyEvent.KEYCODE_BACK: 
    		if(isFlip){
    			isFlip = false;
    	        flip.setInAnimation(leftin);
    	        flip.setOutAnimation(rightout);
    	        // Flipping back uses the left_in/right_out pair instead of the pair that
    	        // ContinueIntent set.
    	        flip.showNext();
    		}else{
    			//タイトルに遷移
    			backIntent();
    		}
            return ret;
        }
        ret = super.onKeyDown(keyCode, event);
        return ret;
    }
    
    
    /**
     * Activity遷移
     */
    //タイトルに遷移
    public void backIntent(){
    	Intent intent = new Intent(this, TheBoxedLifeActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Button押下
     */
    public void NextIntent(View v){
    	// Opens level 1 directly, without reading the open31l1 flag that onResume checks for the
    	// level 1 button.
    	Intent intent = new Intent(this, Stage31l1Activity.class);
        startActivity(intent);
    }
    public void ContinueIntent(View v){
    	// Setting isFlip first lets the next back press undo this flip instead of leaving the
    	// screen.
    	isFlip = true;
    	flip.setInAnimation(leftOutAnimation);
        flip.setOutAnimation(rightInAnimation);
    	flip.showNext();
    }
}
