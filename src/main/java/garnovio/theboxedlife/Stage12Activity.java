/*
 * Runs stage 12. On every resume it shows an alert styled as a crash notice, in Japanese or
 * English by locale, whose button returns to the top screen. The goal button marks the stage
 * cleared and opens the goal dialog. The point is awarded only when that dialog is closed with the
 * back key. An ad button opens a locale-dependent web page. The background bitmap is decoded in
 * onResume and recycled in onStop, and "result12" is saved in onPause.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

public class Stage12Activity extends Activity{
	private AddPoint addpoint;
	private Button backBtn;
	private LinearLayout myLayout;
	private Button goalBtn;
	private Button adBtn;
	private Dialog goalDialog;
	private boolean isGoal = false;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
    AlertDialog alertDialog;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルを消す
		setContentView(R.layout.stage12);
		
		addpoint = new AddPoint(this, 12);		
		
	    //共有オブジェクトの取得
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();
		myLayout = (LinearLayout) findViewById(R.id.topLayout);
	    

		//「戻る」ボタン
		backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backIntent();
			}
		});

		//アラートの作成
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // アラートタイトル
        alertDialogBuilder.setTitle("Sorry!");
        // アイコンのセット
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        //アラートのメッセージ
        if (Locale.JAPAN.equals(Locale.getDefault())) {
           alertDialogBuilder.setMessage("予期せぬエラーにより、動作を停止しました。");
           alertDialogBuilder.setPositiveButton("強制終了", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
        	   // OK ボタン選択時の挙動
               backIntent();
          }
        
       });
        }else{
            alertDialogBuilder.setMessage("This stage has stopped unexpectedly.");
            alertDialogBuilder.setPositiveButton("Force close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
         	   // OK ボタン選択時の挙動
                backIntent();
           }
         
        });
        	
        }
        // Cancelable, so back or an outside tap closes the alert and stays in the stage instead of
        // going to the top screen.
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
		
		
		//ゴールボタン
		goalBtn = (Button) findViewById(R.id.buttonGoal);
		// The listener reads the goalDialog field, which is assigned further down; that works
		// because clicks only arrive after onCreate returns.
		goalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//ダイヤログ表示
				isGoal = true;
				goalDialog.show();
			}
		});		

		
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
				stage13Intent();
				}
			});
		// Back on the goal dialog dismisses it and awards the point; returning true consumes the
		// key, so it never reaches the activity's onKeyDown, which would finish the stage.
		goalDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		          boolean ret = false;
		          if (keyCode == KeyEvent.KEYCODE_BACK) { //戻るボタンが押された場合
		        	  	dialog.dismiss();
		        	  	addpoint.goal();
		                ret = true;
		          }
		          return ret;
			}
		});
		//広告のクリックボタン
		adBtn = (Button) findViewById(R.id.adButton);
		adBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		// The same locale test as the alert picks the Japanese or English page, which opens
		// through an ACTION_VIEW intent.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
					Uri uri = Uri.parse("http://ads.example/ja");
		    		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    		startActivity(i);
				}else{
					Uri uri = Uri.parse("http://ads.example/en");
		    		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    		startActivity(i);
				}
			}
		});	
		
	}
	
	
	protected void onResume() {
		super.onResume();
		// Shown on every resume, including the return from the ad page.
		alertDialog.show();
		
		//背景画像をアタッチする
		Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.stage12_bg);
		// A new bitmap is decoded on each resume because onStop recycles the previous one.
		Drawable draw_bg= new BitmapDrawable(bmp_bg);
		myLayout.setBackgroundDrawable(draw_bg);
		
	}
	
	protected void onPause() {
		super.onPause();
		// Saves only if the goal button was pressed, then clears the flag so the next pause does
		// not write again.
		if(isGoal) {
			editor.putBoolean("result12", true);
			editor.commit();
			isGoal = false;
		}
	}
	
    @Override
    protected void onStop() {
      super.onStop();
      
      // The cast relies on the background being the BitmapDrawable set in onResume; recycling
      // frees its pixels while the stage is hidden.
      Drawable toRecycle = myLayout.getBackground();
      if (toRecycle != null) {
          // 背景のビットマップを解放する
          ((BitmapDrawable)toRecycle).getBitmap().recycle();
          Log.d("Stage12", "recycle done");
      }
      
      // Releases the AddPoint created in onCreate once the stage stops being visible.
      addpoint.release();
    }
	protected void onDestroy() {
		super.onDestroy();

	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean ret;
        switch (keyCode) {
        // Back finishes the stage directly; false marks the key as unhandled after the finish.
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
	 
	 
		//インテントの処理（戻る）
		public void backIntent() {
			Intent intent = new Intent(this,
					TheBoxedLifeActivity.class);
			startActivity(intent);
			finish();
		}
		
		// インテントの処理（次のステージへ）
		public void stage13Intent() {
			// Opens stage 13 and finishes this one so back does not return here.
			Intent intent = new Intent(this,
					Stage13Activity.class);
			startActivity(intent);
			finish();
		}
		
}
