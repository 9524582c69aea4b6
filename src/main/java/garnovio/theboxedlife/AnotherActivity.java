/*
 * Screen listing stages 1 to 30 plus secret stages X1, X2 and X3, with click handlers that launch
 * each stage's activity. onCreate binds every hint and clear label and hides them. On each resume,
 * onResume first starts the reward SDK and shows how many Boxed Points are still needed for X3. It
 * then rebuilds the reward dialog and reveals the hints and clear marks that are always public or
 * recorded as cleared or opened. Last, it opens one extra hint for every 16 hours elapsed since
 * first launch. Label visibility doubles as state: an INVISIBLE hint counts as unopened, and
 * opened hints are saved in "TheBoxedLifeResults", the store that AddPoint credits.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import net.metaps.sdk.MetapsFactory;

public class AnotherActivity extends Activity {
	/**
	 * 31 slots so a stage number indexes its labels directly; every loop runs from 1 to 30.
	 */
	private final int STAGENUM = 31;//index 0 is unused
	private TextView[] hintText 	= new TextView[STAGENUM];
	private TextView[] clearText 	= new TextView[STAGENUM];
	
	//X 1,2
	private TextView hintTextX1;
	private TextView clearTextX1;
	private TextView hintTextX2;
	private TextView clearTextX2;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private final String TAG = "Another Activity";
	private User user;
	
	private Button rewardBtn;
	private Dialog rewardChooseDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_another);
		
		this.user = User.getInstance();
        this.user.setContext(this);
		
		pref	= getSharedPreferences("TheBoxedLifeResults", Activity.MODE_PRIVATE);
		editor	= pref.edit();
		
		// Detached placeholder so slot 0 is not null; it is never shown or read by the loops.
		this.hintText[0] 	= new TextView(this);
		this.hintText[1]	= ((TextView) findViewById(R.id.stageHint1));
		this.hintText[2]	= ((TextView) findViewById(R.id.stageHint2));
		this.hintText[3]	= ((TextView) findViewById(R.id.stageHint3));
		this.hintText[4]	= ((TextView) findViewById(R.id.stageHint4));
		this.hintText[5]	= ((TextView) findViewById(R.id.stageHint5));
		this.hintText[6]	= ((TextView) findViewById(R.id.stageHint6));
		this.hintText[7]	= ((TextView) findViewById(R.id.stageHint7));
		this.hintText[8]	= ((TextView) findViewById(R.id.stageHint8));
		this.hintText[9]	= ((TextView) findViewById(R.id.stageHint9));
		this.hintText[10]	= ((TextView) findViewById(R.id.stageHint10));
		this.hintText[11]	= ((TextView) findViewById(R.id.stageHint11));
		this.hintText[12]	= ((TextView) findViewById(R.id.stageHint12));
		this.hintText[13]	= ((TextView) findViewById(R.id.stageHint13));
		this.hintText[14]	= ((TextView) findViewById(R.id.stageHint14));
		this.hintText[15]	= ((TextView) findViewById(R.id.stageHint15));
		this.hintText[16]	= ((TextView) findViewById(R.id.stageHint16));
		this.hintText[17]	= ((TextView) findViewById(R.id.stageHint17));
		this.hintText[18]	= ((TextView) findViewById(R.id.stageHint18));
		this.hintText[19]	= ((TextView) findViewById(R.id.stageHint19));
		this.hintText[20]	= ((TextView) findViewById(R.id.stageHint20));
		this.hintText[21]	= ((TextView) findViewById(R.id.stageHint21));
		this.hintText[22]	= ((TextView) findViewById(R.id.stageHint22));
		this.hintText[23]	= ((TextView) findViewById(R.id.stageHint23));
		this.hintText[24]	= ((TextView) findViewById(R.id.stageHint24));
		this.hintText[25]	= ((TextView) findViewById(R.id.stageHint25));
		this.hintText[26]	= ((TextView) findViewById(R.id.stageHint26));
		this.hintText[27]	= ((TextView) findViewById(R.id.stageHint27));
		this.hintText[28]	= ((TextView) findViewById(R.id.stageHint28));
		this.hintText[29]	= ((TextView) findViewById(R.id.stageHint29));
		this.hintText[30]	= ((TextView) findViewById(R.id.stageHint30));
		
		this.clearText[0]	= new TextView(this);
		this.clearText[1]	= ((TextView) findViewById(R.id.stageClear1));
		this.clearText[2]	= ((TextView) findViewById(R.id.stageClear2));
		this.clearText[3]	= ((TextView) findViewById(R.id.stageClear3));
		this.clearText[4]	= ((TextView) findViewById(R.id.stageClear4));
		this.clearText[5]	= ((TextView) findViewById(R.id.stageClear5));
		this.clearText[6]	= ((TextView) findViewById(R.id.stageClear6));
		this.clearText[7]	= ((TextView) findViewById(R.id.stageClear7));
		this.clearText[8]	= ((TextView) findViewById(R.id.stageClear8));
		this.clearText[9]	= ((TextView) findViewById(R.id.stageClear9));
		this.clearText[10]	= ((TextView) findViewById(R.id.stageClear10));
		this.clearText[11]	= ((TextView) findViewById(R.id.stageClear11));
		this.clearText[12]	= ((TextView) findViewById(R.id.stageClear12));
		this.clearText[13]	= ((TextView) findViewById(R.id.stageClear13));
		this.clearText[14]	= ((TextView) findViewById(R.id.stageClear14));
		this.clearText[15]	= ((TextView) findViewById(R.id.stageClear15));
		this.clearText[16]	= ((TextView) findViewById(R.id.stageClear16));
		this.clearText[17]	= ((TextView) findViewById(R.id.stageClear17));
		this.clearText[18]	= ((TextView) findViewById(R.id.stageClear18));
		this.clearText[19]	= ((TextView) findViewById(R.id.stageClear19));
		this.clearText[20]	= ((TextView) findViewById(R.id.stageClear20));
		this.clearText[21]	= ((TextView) findViewById(R.id.stageClear21));
		this.clearText[22]	= ((TextView) findViewById(R.id.stageClear22));
		this.clearText[23]	= ((TextView) findViewById(R.id.stageClear23));
		this.clearText[24]	= ((TextView) findViewById(R.id.stageClear24));
		this.clearText[25]	= ((TextView) findViewById(R.id.stageClear25));
		this.clearText[26]	= ((TextView) findViewById(R.id.stageClear26));
		this.clearText[27]	= ((TextView) findViewById(R.id.stageClear27));
		this.clearText[28]	= ((TextView) findViewById(R.id.stageClear28));
		this.clearText[29]	= ((TextView) findViewById(R.id.stageClear29));
		this.clearText[30]	= ((TextView) findViewById(R.id.stageClear30));
		
		// Starting every label hidden is what lets openNext treat INVISIBLE as "hint not yet
		// opened".
		for(int i=1;i<STAGENUM; i++){
			this.hintText[i].setVisibility(View.INVISIBLE);
			this.clearText[i].setVisibility(View.INVISIBLE);
		}
		
		this.hintTextX1		= ((TextView) findViewById(R.id.stageHintX1));
		this.clearTextX1	= ((TextView) findViewById(R.id.stageClearX1));
		this.hintTextX2		= ((TextView) findViewById(R.id.stageHintX2));
		this.clearTextX2	= ((TextView) findViewById(R.id.stageClearX2));
		this.hintTextX1.setVisibility(View.INVISIBLE);
		this.clearTextX1.setVisibility(View.INVISIBLE);
		this.hintTextX2.setVisibility(View.INVISIBLE);
		this.clearTextX2.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume(){
		super.onResume();

		//x3 stage
		Button stageX3Btn = (Button) findViewById(R.id.goStageX3Btn);
		// Hidden on every resume and shown again only when the point total below reaches 200.
		stageX3Btn.setVisibility(View.GONE);
		
		//ads
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    try {
	    	
	    	// Any exception from these SDK calls is logged and shown in a centered long toast, so
	    	// the rest of onResume still runs.
	    	MetapsFactory.startReward(this, this.user,
					telephonyManager.getDeviceId(), "ANOTHER", true, 30000L);
			MetapsFactory.confirmOfferResultAll();
			
	    } catch(Exception e){
	    	Log.e("WatchDog", String.valueOf(e.getMessage()));
	    	Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
	    
	    //check point
	    int point = pref.getInt("boxedPoint", 0);
	    Log.v(TAG, "boxedPoint = " + point);
	    
	    TextView needText = (TextView) findViewById(R.id.needMoreText);
	    TextView sentenceText = (TextView) findViewById(R.id.anotherSentence);
	    // Example: 150 points shows "Need more than 50 Boxed Points."; at 200 or more the X3
	    // button appears.
	    if(point < 200){
	    	if(Locale.JAPAN.equals(Locale.getDefault())){
	    		needText.setText("窮屈さがあと" + (200-point) + "足りません。");
	    	} else{
	    		needText.setText("Need more than "+ (200-point) +" Boxed Points.");
	    	}
	    } else{
	    	stageX3Btn.setVisibility(View.VISIBLE);
	    	if(Locale.JAPAN.equals(Locale.getDefault())){
	    		needText.setText("十分に窮屈です。（窮屈さ" + point + "）");
	    		sentenceText.setText("隠しステージ３が遊べるようになりました。");
	    	} else{
	    		needText.setText("You have enough Boxed Points :" + point);
	    		sentenceText.setText("Secret Stage 3 is now unlocked!");
	    	}
	    }
	    
	  //Dialog
        rewardChooseDialog = new Dialog(this, R.style.dialog_notitle);
        rewardChooseDialog.setContentView(R.layout.dialog_reward_choose);
        rewardChooseDialog.findViewById(R.id.rewardChooseDismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardChooseDialog.dismiss();
			}
		});
        rewardChooseDialog.findViewById(R.id.rewardChooseOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice flag is committed before the reward wall opens in metapsReward().
				editor.putBoolean("isChooseRewardAnother", true);
				editor.commit();
				//このアプリの場合。。。。リワード見せるだけ
				metapsReward();
				rewardChooseDialog.dismiss();
			}
		});
        //Reward Button
        rewardBtn = (Button) findViewById(R.id.rewardBtn);
        rewardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardChooseDialog.show();
			}
		});
	    
	    
	    // hint系のチェック
	    //Always Activity
	    this.hintText[13].setVisibility(View.VISIBLE);
	    this.hintText[14].setVisibility(View.VISIBLE);
	    this.hintText[25].setVisibility(View.VISIBLE);
	    this.clearText[13].setVisibility(View.VISIBLE);
	    this.clearText[14].setVisibility(View.VISIBLE);
	    this.clearText[25].setVisibility(View.VISIBLE);
	    this.hintTextX1.setVisibility(View.VISIBLE);
	    this.hintTextX2.setVisibility(View.VISIBLE);
	    
	    //最初から公開
	    this.hintText[1].setVisibility(View.VISIBLE);
	    this.hintText[2].setVisibility(View.VISIBLE);
	    this.hintText[11].setVisibility(View.VISIBLE);
	    
	    //Activityクリア済み
	    for(int i=1; i<STAGENUM; i++){
		    // The second-clear flag that AddPoint.goal() writes reveals both the clear mark and
		    // the hint for that stage.
		    if(this.pref.getBoolean("result2nd"+i, false)){//2ndクリアしているなら
		    	this.clearText[i].setVisibility(View.VISIBLE);//クリア印
		    	this.hintText[i].setVisibility(View.VISIBLE);
		    }
	    }
	    
	    //Hint開放済み
	    for(int i=1; i<STAGENUM; i++){
	    	// Flags written by openNext, so hints opened on earlier visits reappear after onCreate
	    	// hid them all.
	    	if(this.pref.getBoolean("result2ndHintOpen"+i, false)){//ヒントが開放されたステージ
	    		this.hintText[i].setVisibility(View.VISIBLE);//ヒントを見せる
	    	}
	    }
	    
	    //隠しステージX1 クリア
	    if(this.pref.getBoolean("result2nd91", false))
	    	this.clearTextX1.setVisibility(View.VISIBLE);
	    
	    //隠しステージX2 クリア
	    if(this.pref.getBoolean("result2nd92", false))
	    	this.clearTextX2.setVisibility(View.VISIBLE);

	    //ヒント開放タイム 16時間につき1ヒント 
	    long time = System.currentTimeMillis();
	    // 0 means no first launch has been recorded yet.
	    long firstTime = this.pref.getLong("firstTime", 0);
	    Log.v(this.TAG, "time = " + time);
	    Log.v(this.TAG, "firstTime = " + firstTime);
	    
	    // Stored as time minus 1000 so the saved value is non-zero and this branch runs only once;
	    // on that run the elapsed time is 1000 ms and unit is 0.
	    if(0 == firstTime){
	    	firstTime = time - 1000;
	    	this.editor.putLong("firstTime", firstTime);
	    	this.editor.commit();
		}
	    
	    // 3600000 × 16 = 57,600,000 ms, i.e. 16 hours. Example: 40 hours elapsed is 144,000,000
	    // ms, so dif is 28,800,000 (8 h) and unit below is (144,000,000 − 28,800,000) / 57,600,000
	    // = 2.
	    long dif 		 = (time-firstTime) % (3600000L * 16L);//16時間単位で端数をカット
	    int  unit 		 = (int)((time-firstTime-dif) / (3600000L * 16L));//16時間が何回経過したか
	    Log.v(this.TAG, "time-firstTime = " + (time-firstTime));
	    Log.v(this.TAG, "in hour = " + (time-firstTime)/(3600000));
	    Log.v(this.TAG, "unit = " + unit);
	    
	    int  prevUnit = this.pref.getInt("prevUnit", 0);
	    Log.v(this.TAG, "prevUnit = " + prevUnit);
	    
	    // Runs only when unit has grown, e.g. prevUnit 1 and unit 3 open two hints and store 3. If
	    // the clock moves back, unit is smaller and nothing changes. This step comes after the
	    // reveal loops above, so openNext skips hints already shown rather than spending a unit on
	    // them.
	    if(prevUnit!=unit && prevUnit<unit){//ユニット数が変化したときだけ
	    	openHint(unit-prevUnit);
	    	Log.v(this.TAG, "openHint " + (unit-prevUnit));
	    	
	    	this.editor.putInt("prevUnit", unit);
	    	this.editor.commit();
	    }
	}
	
	/**
	 * Calls openNext once per elapsed unit; zero or a negative count opens nothing.
	 */
	private void openHint(int unit){
		for(int i=unit; i>0; i--){
			openNext();
		}
	}
	
	private void openNext(){//決められた順でヒントを1つ開放
		// A fixed release order of 24 stages. Each call opens and saves the first hint in this
		// order that is still INVISIBLE. Once all are visible, a call changes nothing.
		int[] order = {4, 9, 7, 3, 15, 6, 16, 10, 18, 5, 19, 8, 23, 17, 22, 12, 24, 20, 26, 27, 21, 28, 29, 30};
		int i;
		//closed in Activity, then open
		for(i=0; i<order.length; i++){
			if(View.INVISIBLE == this.hintText[order[i]].getVisibility()){//まだ見えていないところを空ける
				this.hintText[order[i]].setVisibility(View.VISIBLE);
				
				//設定保存
				this.editor.putBoolean("result2ndHintOpen"+order[i], true);
				this.editor.commit();
				break;
			}
		}
	}	
	
	//stage1
	public void stage1Intent(View view) {
		Intent intent = new Intent(this, Stage1Activity.class);
		startActivity(intent);
	}
	
	//stage2
	public void stage2Intent(View view) {
		Intent intent = new Intent(this, Stage2Activity.class);
		startActivity(intent);
	}
	
	//stage3
	public void stage3Intent(View view) {
		Intent intent = new Intent(this, Stage3Activity.class);
		startActivity(intent);
	}
	
	//stage4
	public void stage4Intent(View view) {
		// Commits "isClickStage" as true before launching; the stage 5, 6, 15, 25 and 29 launchers
		// do the same.
		this.editor.putBoolean("isClickStage", true);
		this.editor.commit();
		Intent intent = new Intent(this, Stage4Activity.class);
		startActivity(intent);
	}
	
	//stage5
	public void stage5Intent(View view) {
		this.editor.putBoolean("isClickStage", true);
		this.editor.commit();
		Intent intent = new Intent(this, Stage5Activity.class);
		startActivity(intent);
	}
	
	//stage6
	public void stage6Intent(View view) {
		this.editor.putBoolean("isClickStage", true);
		this.editor.commit();
		Intent intent = new Intent(this, Stage6Activity.class);
		startActivity(intent);
	}
	
	//stage7
	public void stage7Intent(View view) {
		Intent intent = new Intent(this, Stage7Activity.class);
		startActivity(intent);
	}
	
	//stage8
	public void stage8Intent(View view) {
		Intent intent = new Intent(this, Stage8Activity.class);
		startActivity(intent);
	}
	
	//stage9
	public void stage9Intent(View view) {
		Intent intent = new Intent(this, Stage9Activity.class);
		startActivity(intent);
	}
	
	//stage10
	public void stage10Intent(View view) {
		Intent intent = new Intent(this, Stage10Activity.class);
		startActivity(intent);
	}
	
	//stage11
	public void stage11Intent(View view) {
		Intent intent = new Intent(this, Stage11Activity.class);
		startActivity(intent);
	}
	
	//stage12
	public void stage12Intent(View view) {
		Intent intent = new Intent(this, Stage12Activity.class);
		startActivity(intent);
	}
	
	//stage13
	public void stage13Intent(View view) {
		Intent intent = new Intent(this, Stage13Activity.class);
		startActivity(intent);
	}
	
	//stage14
	public void stage14Intent(View view) {
		Intent intent = new Intent(this, Stage14Activity.class);
		startActivity(intent);
	}
	
	//stage15
	public void stage15Intent(View view) {
		this.editor.putBoolean("isClickStage", true);
		this.editor.commit();
		Intent intent = new Intent(this, Stage15Activity.class);
		startActivity(intent);
	}
		
	//stage16
	public void stage16Intent(View view) {
		// Stage 16 has no activity of its own; it starts TheBoxedLifeActivity with the "isStage16"
		// extra.
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		intent.putExtra("isStage16", true);
		startActivity(intent);
	}
		
	//stage17
	public void stage17Intent(View view) {
		Intent intent = new Intent(this, Stage17Activity.class);
		startActivity(intent);
	}
		
	//stage18
	public void stage18Intent(View view) {
		Intent intent = new Intent(this, Stage18Activity.class);
		startActivity(intent);
	}
			
	//stage19
	public void stage19Intent(View view) {
		Intent intent = new Intent(this, Stage19Activity.class);
		// Stages 19, 20 and 21 share Stage19Activity and are told apart by the "stage" extra 0, 1
		// and 2.
		intent.putExtra("stage", 0);
		startActivity(intent);
	}
			
	//stage20
	public void stage20Intent(View view) {
		Intent intent = new Intent(this, Stage19Activity.class);
		intent.putExtra("stage", 1);
		startActivity(intent);
	}
				
	//stage21
	public void stage21Intent(View view) {
		Intent intent = new Intent(this, Stage19Activity.class);
		intent.putExtra("stage", 2);
		startActivity(intent);
	}
	
	//stage22
	public void stage22Intent(View view) {
		Intent intent = new Intent(this, Stage22Activity.class);
		startActivity(intent);
	}
	
	//stage23
	public void stage23Intent(View view) {
		Intent intent = new Intent(this, Stage23Activity.class);
		startActivity(intent);
	}
	
	//stage24
	public void stage24Intent(View view) {
		//home mode
	    moveTaskToBack(true);
		//into app
		Intent intent = new Intent(this, Stage24Activity.class);
		// Together with moveTaskToBack above, the flags below start Stage24Activity in a separate
		// new task, and finish() then closes this screen.
		intent.putExtra("fromApp", true);//this flag for not only start from app and wakeup
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);
		finish();
	}
	
	//stage25
	public void stage25Intent(View view) {
		this.editor.putBoolean("isClickStage", true);
		this.editor.commit();
		Intent intent = new Intent(this, Stage25Activity.class);
		startActivity(intent);
	}
	
	//stage26
	public void stage26Intent(View view) {
		//into app
		Intent intent = new Intent(this, Stage26Activity.class);
		startActivity(intent);
	}
	
	//stage27
	public void stage27Intent(View view) {
		//into app
		Intent intent = new Intent(this, Stage27Activity.class);
		startActivity(intent);
	}
	
	//stage28
	public void stage28Intent(View view) {
		//into app
		Intent intent = new Intent(this, Stage28Activity.class);
		startActivity(intent);
	}
	
	//stage29
	public void stage29Intent(View view) {
		this.editor.putBoolean("isClickStage", true);
		this.editor.commit();
		//into app
		Intent intent = new Intent(this, Stage29Activity.class);
		startActivity(intent);
	}
	
	//stage30
	public void stage30Intent(View view) {
		//into app
		Intent intent = new Intent(this, Stage30Activity.class);
		startActivity(intent);
	}
	
	public void stageX1Intent(View v) {
		// X1 opens only when "openX1" is set; nothing shown here writes it.
		if(this.pref.getBoolean("openX1", false)){
			Intent intent = new Intent(this, StageX1Activity.class);
			startActivity(intent);
		} else{
			if(Locale.JAPAN.equals(Locale.getDefault())){
				Toast.makeText(this, "ロックされています", Toast.LENGTH_SHORT).show();
			} else{
				Toast.makeText(this, "This stage is locked.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void stageX2Intent(View v) {
		if(this.pref.getBoolean("openX2", false)){
			Intent intent = new Intent(this, StageX2Activity.class);
			startActivity(intent);
		} else{
			if(Locale.JAPAN.equals(Locale.getDefault())){
				Toast.makeText(this, "ロックされています", Toast.LENGTH_SHORT).show();
			} else{
				Toast.makeText(this, "This stage is locked.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void stageX3Intent(View v) {
		// X3 opens either from the saved flag or from a total of 200 or more. The latter also
		// saves "openX3", so the stage stays unlocked whatever the later total is.
		if(this.pref.getBoolean("openX3", false)){
			Intent intent = new Intent(this, StageX3Activity.class);
			startActivity(intent);
		} else if(this.pref.getInt("boxedPoint", 0) >= 200){
			this.editor.putBoolean("openX3", true);
			this.editor.commit();
			
			Intent intent = new Intent(this, StageX3Activity.class);
			startActivity(intent);
		} else{
			if(Locale.JAPAN.equals(Locale.getDefault())){
				Toast.makeText(this, "ロックされています", Toast.LENGTH_SHORT).show();
			} else{
				Toast.makeText(this, "This stage is locked.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    public void metapsReward(){		/* メタップスのWall画面に移動させる */
		try {
			// A failure to get or start the reward-wall intent is only logged; the user sees no
			// message.
			Intent intent = MetapsFactory.getIntent(this);
			startActivity(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("MainActivity", "metaps Reward failed.. at StartReward");
		}
    }
}
