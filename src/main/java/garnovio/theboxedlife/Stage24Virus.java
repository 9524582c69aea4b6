/*
 * Reads four saved flags from the shared results store and picks the stage layout from them. The
 * cleared layout is used when the first and third flags are true and the second and fourth are
 * false; any other mix gives the diagnosis layout with an ad and four status lines. While the
 * stage is not cleared, onResume refreshes which status lines show. In the cleared layout the end
 * button records result24 and opens a dialog whose button returns to TheBoxedLifeActivity.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import jp.co.cyberagent.AMoAdView;

public class Stage24Virus extends Activity {

	//クリアしているかどうかのフラグ
	private boolean isGoal;
	
	private Button endBtn;
	
	//汚染状況のテキスト
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	
	//クリア時表示ダイアログ
	public Dialog goalDialog;
	
	//保存データ
	public SharedPreferences pref;
	public SharedPreferences.Editor editor;
	
	//バイブ
	private Vibrator vibrator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same preferences file the stage activities share; the editor is kept in a field so
		// the end button's listener can commit result24 later.
		pref = getSharedPreferences("TheBoxedLifeResults" ,Activity.MODE_PRIVATE);
		editor = pref.edit();
		
		//ウイルススキャンの結果を格納
		boolean virus1 = pref.getBoolean("stage24_mona", false);
		boolean virus2 = pref.getBoolean("stage24_2nd", false);
		boolean virus3 = pref.getBoolean("stage24_boxed", false);
		boolean virus4 = pref.getBoolean("isIME", false);
		
		// The match must be exact: mona=true, 2nd=false, boxed=true, isIME=false picks the cleared
		// layout, but the same values with isIME=true fall to the diagnosis layout. isGoal is
		// decided only here, so a later flag change never switches layouts until the activity is
		// created again.
		if(virus1 == true && virus2 ==false && virus3 ==true && virus4 ==false){
			setContentView(R.layout.stage24virus_ok);
			isGoal = true;
		} else {
			setContentView(R.layout.stage24virus);
		}
		
		//ロケールによりタイトル変更
		if(Locale.JAPAN.equals(Locale.getDefault())) {
			setTitle("ウイルスチェック");
		} else {
			setTitle("Virus diagnosis");
		}
		
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		// Each layout holds different views: the ad and text lines exist only in the diagnosis
		// layout and the end button only in the cleared one, so each branch looks up just its own
		// views.
		if(!isGoal){
			//ゴールしていなければAd表示
			AMoAdView adview = (AMoAdView)findViewById(R.id.amoAdView);
			adview.setSid("YOUR_AMOAD_SID");
			adview.requestFreshAd();
			tv1 = (TextView)findViewById(R.id.stage24virusText1);
			tv2 = (TextView)findViewById(R.id.stage24virusText2);
			tv3 = (TextView)findViewById(R.id.stage24virusText3);
			tv4 = (TextView)findViewById(R.id.stage24virusText4);
		} else { 
			endBtn =(Button)findViewById(R.id.stage24virusEndBtn);
			endBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					// goalDialog is assigned further down in onCreate, which finishes before any
					// click can reach this listener; the result is committed before the dialog
					// opens.
					editor.putBoolean("result24",true);
					editor.commit();
					goalDialog.show();
				}
			});

			//クリアしたときのダイアログ
			goalDialog = new Dialog(Stage24Virus.this,R.style.dialog_notitle);
			goalDialog.setContentView(R.layout.dialog_hint);
			TextView hintTextTitle = (TextView)goalDialog.findViewById(R.id.textView1);
			TextView hintText = (TextView)goalDialog.findViewById(R.id.hintTextView);
			hintTextTitle.setText("STAGE CLEAR!");
			hintText.setText(R.string.stage24_clear);

			goalDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v){
							goalDialog.dismiss();

							// Returns to the main screen and finishes this stage so it drops off
							// the back stack.
							Intent intent = new Intent(getApplicationContext(),TheBoxedLifeActivity.class);
							startActivity(intent);
							finish();
						}

					});
		
		}	
}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Skipped once cleared, because tv1 to tv4 were never looked up in the cleared layout and
		// are still null.
		if(!isGoal){
			boolean virus1 = pref.getBoolean("stage24_mona", false);
			boolean virus2 = pref.getBoolean("stage24_2nd", false);
			boolean virus3 = pref.getBoolean("stage24_boxed", false);
			boolean virus4 = pref.getBoolean("isIME", false);
			
			Log.v("Stage24", "Mona  "+virus1);
			Log.v("Stage24", "Pict  "+virus2);
			Log.v("Stage24", "Boxed  "+virus3);
			Log.v("Stage24", "IME  "+virus4);
			
			// Each line shows only when its flag differs from the goal pattern: tv1 when mona is
			// false, tv2 when 2nd is true, tv3 when boxed is false, tv4 when isIME is true. With
			// mona=true and the rest false, only tv3 is visible.
			if(virus1 == true){
				tv1.setVisibility(View.GONE);
			} else {
				tv1.setVisibility(View.VISIBLE);
			}
			
			if(virus2 == false){
				tv2.setVisibility(View.GONE);
			} else {
				tv2.setVisibility(View.VISIBLE);
			}
			
			if(virus3 == false){
				tv3.setVisibility(View.VISIBLE);
			} else {
				tv3.setVisibility(View.GONE);
			}
			
			if(virus4 == false){
				tv4.setVisibility(View.GONE);
			} else {
				tv4.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
}
