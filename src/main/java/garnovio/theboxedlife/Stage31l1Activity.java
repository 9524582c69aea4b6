/*
 * Runs level 1 of stage 31 with a plain hint and a "+hint" that costs 5 boxed points, stored in
 * the TheBoxedLifeResults preferences. onCreate builds all the dialogs once and chains them. The
 * second hint button checks the isOpenl1 purchase flag, then the isOpenHintPlus flag set through
 * the explanation checkbox, then the point balance, to pick the dialog to show. With too few
 * points the chain leads to the reward-choice dialog and metapsReward, which opens the Metaps
 * reward screen. onResume registers the reward offer with MetapsFactory and refreshes the purchase
 * dialog's title from the current balance.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import net.metaps.sdk.MetapsFactory;

public class Stage31l1Activity extends Activity {	
	
	
	
	//preferences
		private SharedPreferences pref;
		private SharedPreferences.Editor editor;
		
		
	    //metaps
	    private User user;
	    

		//+ヒント購入ダイアログのタイトル
		private TextView titleText;
		/**
		 * The balance read in onResume, used only to build the purchase dialog's title.
		 */
		private int pt;
		
		//初期化
		private Button backBtn;
		private Button hintBtn;
		
		
		
		
		//logCat用
		private static final String LOG = "Stage31l1";
		
		private LinearLayout myLayout;
		
		
		
	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.stage31l1);
	        
	        //レイアウト初期化
	        myLayout = (LinearLayout)findViewById(R.id.topLayout);
	        
	        //preferences reading
	        pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
	        editor = pref.edit();
	        
	        
		    //metaps
		    user = User.getInstance();
		    user.setContext(this);
	        
	        
	      //backボタン配置
		    backBtn = (Button)findViewById(R.id.back_button);
		    //backBtnイベントリスナー
		    backBtn.setOnClickListener(new View.OnClickListener(){
		    	public void onClick(View v){
		    		//ステージ選択画面に遷移
		    		Stage31Intent();
		    	}
		    });
	        
		    
		    //ヒントボタン配置
		    final Dialog hintDialog = new Dialog(this,R.style.dialog_transparent_01);
		    hintDialog.setContentView(R.layout.dialog_hint);
		    //setOnClickListener
		    hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				hintDialog.dismiss();
		    			
		    			}
		    		}
		    	);
		        
			//Textview生成
	    	final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);
	        
		    hintBtn = (Button)findViewById(R.id.hint_button);
		    hintBtn.setOnClickListener(new View.OnClickListener(){
		    	public void onClick(View v){
		    		//処理
		    		hintText.setText(R.string.l1hint);
		    		
		    		//ダイアログ表示
		    		hintDialog.show();
		    	}
		    });
		    
		    
		    
		    //ヒント+配置
		    final Dialog hintDialog2 = new Dialog(this,R.style.dialog_transparent_01);
		    hintDialog2.setContentView(R.layout.dialog_hintplus);
		    hintDialog2.findViewById(R.id.hint_ok).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				hintDialog2.dismiss();
		    			
		    			}
		    		}
		    	);
				//Textview生成
		    final TextView hintText2 = (TextView)hintDialog2.findViewById(R.id.hintplus_textline);
		    // The +hint text is set once here. Afterwards hintDialog2 is only shown.
		    hintText2.setText(R.string.l1hintplus);
		    
		    
		    
		    
		    
		    //+ヒント購入ダイアログ
		    final Dialog hintPlusPointDialog = new Dialog(this, R.style.dialog_notitle);
		    hintPlusPointDialog.setContentView(R.layout.dialog_hintplus_point);
		    // Kept in a field because onResume, not onCreate, fills in the before-and-after point
		    // counts.
		    titleText = (TextView)hintPlusPointDialog.findViewById(R.id.hintplus_title);
		    //setOnClickListener
		    hintPlusPointDialog.findViewById(R.id.hintplus_no).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				hintPlusPointDialog.dismiss();
		    			
		    			}
		    		}
		    	);
		    
		    hintPlusPointDialog.findViewById(R.id.hintplus_ok).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				// The balance is read at tap time. isOpenl1 is set so later taps show
		    				// the +hint directly, and 5 points are subtracted (12 becomes 7). Both
		    				// writes go out in one commit. Both places that show this dialog do so
		    				// only when the balance is 5 or more.
		    				int boxedPoint = pref.getInt("boxedPoint", 0); 
		    				
		    				//ステージオープン (ヒントプラス適用可)
		    				editor.putBoolean("isOpenl1", true);
		    				//ポイント５引く
		    				boxedPoint-=5;
		    				editor.putInt("boxedPoint", boxedPoint);
		    				editor.commit();
		    				hintPlusPointDialog.dismiss();
		    				//hintPlus表示
		    		    	hintDialog2.show();
		    			}
		    		}
		    	);
		    
		    
		    

		    final Dialog rewardChooseDialog = new Dialog(this, R.style.dialog_notitle);
		    rewardChooseDialog.setContentView(R.layout.dialog_reward_choose);
		    rewardChooseDialog.findViewById(R.id.rewardChooseDismiss).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				rewardChooseDialog.dismiss();
		    			
		    			}
		    		}
		    	);
		    rewardChooseDialog.findViewById(R.id.rewardChooseOk).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				
		    	        	
		    				// metapsReward catches and logs its own failures, so the dialog closes
		    				// whether or not the reward screen opens.
		    				metapsReward();
		    				rewardChooseDialog.dismiss();
		    			
		    			}
		    		}
		    	);
		    
		    
				
		    
		    
		    
		    
		    
		    final Dialog hintPlusPointNoneDialog = new Dialog(this, R.style.dialog_transparent_01);
		    hintPlusPointNoneDialog.setContentView(R.layout.dialog_hintplus_pointnone);
		    
		
		    
		    hintPlusPointNoneDialog.findViewById(R.id.rewardDismiss).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				hintPlusPointNoneDialog.dismiss();
		    			
		    			}
		    		}
		    	);
		    hintPlusPointNoneDialog.findViewById(R.id.rewardBtn).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				// This button is the only route to rewardChooseDialog, which leads
		    				// from the low-balance notice to the reward screen.
		    				rewardChooseDialog.show();
		    				hintPlusPointNoneDialog.dismiss();
		    			
		    			}
		    		}
		    	);
		    
		    
		    
		    
		    //hintPlus説明ダイアログ
		    final Dialog hintPlusExplainDialog = new Dialog(this);
		    hintPlusExplainDialog.setContentView(R.layout.dialog_hintplus_explain);
		    // Uses the same exact Locale.JAPAN test as the rest of the code, so other locales get
		    // the English title.
		    if(Locale.JAPAN.equals(Locale.getDefault())){
		    	hintPlusExplainDialog.setTitle("＋ヒントとは");
			}else{
				hintPlusExplainDialog.setTitle("What is +Hint?");
			}
		    
		    final CheckBox checkBox = (CheckBox)hintPlusExplainDialog.findViewById(R.id.checkBox);
		    // The box starts unticked. Ticking it before OK stores isOpenHintPlus, so later taps
		    // skip this explanation.
		    checkBox.setChecked(false);
		    hintPlusExplainDialog.findViewById(R.id.hintExplainOk).setOnClickListener(
		    		new View.OnClickListener(){
		    			public void onClick(View v){
		    				
		    				if(checkBox.isChecked()){
		    					editor.putBoolean("isOpenHintPlus", true);
		    					editor.commit();
		    				}
		    				hintPlusExplainDialog.dismiss();
		    				// The same balance test as the hint button follows the explanation.
		    				// With 4 points the first tap leads to the low-balance notice; with 5
		    				// or more it leads to the purchase dialog.
		    				if(pref.getInt("boxedPoint", 0)<5){	
		    					hintPlusPointNoneDialog.show();
		    				}else{
		    					hintPlusPointDialog.show();
		    				}
		    			}
		    		}
		    	);
		    
		    
		    
		    
		    Button hintBtn2 = (Button)findViewById(R.id.hint_button2);
		    hintBtn2.setOnClickListener(new View.OnClickListener(){
		    	public void onClick(View v){
		    		//処理
		    		
		    		//ステージ用アンロックされてるプラスヒント
		    		if(pref.getBoolean("isOpenl1", false)){
		    			
		    			//ダイアログ表示
			    		hintDialog2.show();    
		    			
		    		//＋ヒントチェック＆アンロック
		    		}else if(pref.getBoolean("isOpenHintPlus", false)){
			    		
			    		//ボックスポイントが足りていない場合
			    		if(pref.getInt("boxedPoint", 0)<5){    			
			    			//ポイント獲得ダイアログ表示
			    			hintPlusPointNoneDialog.show();
			    		}else{
			    			//ステージ問題用hintPlus購入
			    			//ダイアログ表示
			    			hintPlusPointDialog.show();
			    		}
		    			
		    		//アンロックされていない場合
		    		}else{
		    			
		    			//＋ヒント説明ダイアログ表示
		    			hintPlusExplainDialog.show();
		    			
		    		}
		    	}
		    });
	        
	        
	        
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
	    @Override
	    protected void onResume(){
	        super.onResume();
	    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    	long REWARD_POINT = 30000;
	        try {
	        	// An exception from the device ID lookup, startReward or confirmOfferResultAll
	        	// lands in the catch. It logs the message and shows it in a centered long toast,
	        	// and the title update below still runs.
	        	String deviceID = manager.getDeviceId();
	        	// リワード型の広告を利用できるようにします
	        	MetapsFactory.startReward(this, user, deviceID, "STAGE31", true, REWARD_POINT);
	        	MetapsFactory.confirmOfferResultAll();
	            
	        } catch (Exception e) {
	            Log.e("WatchDog", String.valueOf(((Exception) e).getMessage()));
	            Toast toast = Toast.makeText(this, ((Exception) e).getMessage(),Toast.LENGTH_LONG);  
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	        }
	        
	    	
	        
	    	
	        
	    	Log.v(LOG,"boxedPoint = " + pref.getInt("boxedPoint", 0));
	    	// Recomputed on each resume, so coming back from the reward screen refreshes the
	    	// title. With 12 points it reads "Boxed Point: 12 to 7".
	    	pt = pref.getInt("boxedPoint", 0);
	    	if(Locale.JAPAN.equals(Locale.getDefault())){
	    		titleText.setText("窮屈さ：" + pt + " → " + (pt-5));
			}else{
				titleText.setText("Boxed Point: " + pt + " to " + (pt-5));
	    	}
	        
	        
	        
	        
	    }
	    
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean ret = false;
	        switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK: 
	    			// Back only finishes, returning to whatever started this activity. The key is
	    			// consumed and false is returned.
	    			finish();
	            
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
	    //ステージ選択画面に遷移
	    public void Stage31Intent(){
	    	Intent intent = new Intent(this, Stage31Activity.class);
	        startActivity(intent);
	        finish();
	    }
	    /**
	     * Button押下
	     */
	    public void NextIntent(View v){
	    	// Closes the level without starting another activity.
	    	finish();
	    	
	    }
	    
	        /**
	         * metapsReward
	         */
	        public void metapsReward() {
	        	try{
	        		// The reward screen's intent comes from MetapsFactory.getIntent(this). A
	        		// failure there or in startActivity is logged and not rethrown.
	        		Intent intent = MetapsFactory.getIntent(this);
	        		startActivity(intent);
	        	}catch(Exception e){
	        		e.printStackTrace();
	        		Log.e("MainActivity", "metaps Reward failed.. at StartReward");
	        	}
	        }
	    
	    
		
	    
}
