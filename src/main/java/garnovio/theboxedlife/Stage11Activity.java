/*
 * Runs stage 11 as a plain activity with three toggle buttons and a goal button. Pressing goal
 * always turns the background black, marks the stage cleared and shows the goal dialog, but calls
 * addpoint.goal() only when all three toggles are checked. Background music is created in onResume
 * and released in onPause, and each resume also restores the white background. onPause saves
 * "result11" if goal was pressed, and onStop releases the AddPoint.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Stage11Activity extends Activity{
	private AddPoint addpoint;
	private MediaPlayer myBGM;
	private Button backBtn;
	private Button hintBtn;
	private Dialog goalDialog;
	private Button goalBtn;
	private LinearLayout myLayout;
    private ToggleButton tb1;
    private ToggleButton tb2;
    private ToggleButton tb3;
	private boolean isGoal = false;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
    private Activity me;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルを消す
		setContentView(R.layout.stage11);
		
		addpoint = new AddPoint(this, 11);		
		
        // トグルボタンの取得
        tb1 = (ToggleButton) findViewById(R.id.stage11btn1);
        tb2 = (ToggleButton) findViewById(R.id.stage11btn2);
        tb3 = (ToggleButton) findViewById(R.id.stage11btn3);
        
		me = this;    
		myLayout = (LinearLayout) findViewById(R.id.topLayout);
		
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();
		// Writes "isClickAOY" as true each time this stage is created, in the same file as the
		// stage results.
		editor.putBoolean("isClickAOY", true);
		editor.commit();
		
		//「トップへ戻る」ボタン
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backIntent();
			}
		});
		
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
				}
			});
		final TextView hintText = (TextView) hintDialog.findViewById(R.id.hintTextView);
		
		// Hintボタン
		hintBtn = (Button) findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintText.setText(R.string.stage11_hint);
				hintDialog.show();
			}
		});
		
		// Built once in onCreate; both buttons dismiss it and then leave this stage, either for
		// the top screen or for stage 12, finishing this activity.
		goalDialog = new Dialog(this, R.style.dialog_notitle);
		goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND); //背景を暗くしない
		goalDialog.setContentView(R.layout.dialog_goal_n);
		goalDialog.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalDialog.dismiss();
				backIntent();
				}
			});
		goalDialog.findViewById(R.id.next_stage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goalDialog.dismiss();
				stage12Intent();
				}
			});
        
		goalBtn = (Button) findViewById(R.id.goalButton);
		goalBtn.setOnClickListener(new View.OnClickListener() {		

		
			@Override
			public void onClick(View v) {
			    //背景を黒にする
				myLayout.setBackgroundColor(Color.parseColor("#000000"));
				// Set whatever the toggles show, so result11 is saved on any goal press; only the
				// addpoint.goal() call depends on the toggles.
				isGoal = true;
				goalDialog.show();
				
				//すべてのトグルボタンが押されたときに成功にする
				if (tb1.isChecked() && tb2.isChecked() && tb3.isChecked()) {
					addpoint.goal();
				}
			}
		});
	}
	
	
	protected void onResume() {
		super.onResume();
		// A fresh player on each resume, paired with the release in onPause, so only one player
		// exists at a time.
		myBGM = MediaPlayer.create(this, R.raw.gold01);
		myBGM.setLooping(true);
		myBGM.start();
		// Undoes the black background set by the goal button when the stage comes back to the
		// front.
		myLayout.setBackgroundColor(Color.parseColor("#ffffff"));
	}
	
	protected void onPause() {
		super.onPause();
		myBGM.release();
		// The flag is cleared after the commit, so the result is written once per goal press.
		if(isGoal) {
			editor.putBoolean("result11", true);
			editor.commit();
			isGoal = false;
		}
	}
	
    @Override
    protected void onStop() {
      super.onStop();
      addpoint.release();
    }
	protected void onDestroy() {
		super.onDestroy();

	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean ret;
        switch (keyCode) {
        // Back finishes this stage without opening the top screen; false marks the key as
        // unhandled.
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
			Intent intent = new Intent(this,
					TheBoxedLifeActivity.class);
			startActivity(intent);
			finish();
		}
		
		// インテントの処理（次のステージへ）
		public void stage12Intent() {
			// Finishing after the start keeps stage 11 off the back stack when moving on.
			Intent intent = new Intent(this,
					Stage12Activity.class);
			startActivity(intent);
			finish();
		}
		
}
