/*
 * Hosts stage 10's layout with a back-to-top button and a hint dialog, and drives Stage10View
 * through its static fields. onResume clears Stage10View.isStop and onPause sets it. onPause also
 * records the clear as "result10" whenever Stage10View.isGoal is set, then resets that flag.
 * onStop releases Stage10View's AddPoint and onDestroy releases its sound pool.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Stage10Activity extends Activity{

	private Button backBtn;
	private Button hintBtn;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルを消す
		setContentView(R.layout.stage10);
		// Every stage shown writes to this preferences file, each under its own "resultN" key.
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();
		
		//「トップへ戻る」ボタン
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backIntent();
			}
		});
		
		// Built once and reused; each hint press sets the text again before showing the dialog.
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
				}
			});
		final TextView hintText = (TextView) hintDialog.findViewById(R.id.hintTextView);
		

		//Hintボタン
		hintBtn = (Button) findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintText.setText(R.string.stage10_hint);
				hintDialog.show();
			}
		});	
	}
	
	protected void onResume() {
		super.onResume();
		Stage10View.isStop = false;
	}
	
	protected void onPause() {
		super.onPause();
		Stage10View.isStop = true;
		// Resetting isGoal after the commit means a later pause without a new clear writes
		// nothing.
		if(Stage10View.isGoal != false) {
			editor.putBoolean("result10", true);
			editor.commit();
			Stage10View.isGoal = false;
		}
	}
    @Override
    protected void onStop() {
      super.onStop();
      //AddPointクラスのリレースメソッドを実行
      Stage10View.addpoint.release();
    }
    protected void onDestroy() {
    	super.onDestroy();
    	Stage10View.mySoundPool10.release(); //SoundPoolの解放
    }
	
	 @Override
	 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
          boolean ret;
          switch (keyCode) {
          // Back finishes without opening the top screen; returning false reports the key as
          // unhandled after the finish.
          case KeyEvent.KEYCODE_BACK: //戻るボタンが押された場合
        	  finish(); //このアクティビティを終了
              ret = false;
              break;
          default:
              ret = super.onKeyDown(keyCode, event);
              break;
          }
          return ret;
      }
	 
		//インテントの処理（トップへ戻る）
		public void backIntent() {
			// Starts the top screen, then finishes so this stage leaves the back stack.
			Intent intent = new Intent(this,
					TheBoxedLifeActivity.class);
			startActivity(intent);
			finish();
		}    

}
