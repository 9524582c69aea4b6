/*
 * Runs stage 1, whose clear comes from DragView's static isGoal and is saved as result1 on pause.
 * A DragView built on the application context is kept for its sound calls: sound starts on resume
 * and restart, stops on pause and stop, and is released on destroy. The layout background bitmap
 * is decoded on every resume and recycled on every stop, so each visible period gets its own
 * bitmap.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class Stage1Activity extends Activity {
	private Activity me;
	private DragView myView;
	private Button backBtn;
	private Button hintBtn;
	private Button howtoBtn;
	private LinearLayout myLayout;
	private SharedPreferences pref;  
	private SharedPreferences.Editor editor;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title //ActionBarを消す
		
		setContentView(R.layout.stage1);
		me = this;
		
		myLayout = (LinearLayout) findViewById(R.id.topLayout);
		
		pref = getSharedPreferences("TheBoxedLifeResults",Activity.MODE_PRIVATE);  
    	editor = pref.edit();
    	
    	// Built on the application context and kept only in this field; the activity calls only
    	// its sound methods.
    	myView = new DragView(getApplicationContext());
    	
    	backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The back button only finishes, returning to whatever activity lies below rather
        		// than starting a new title screen.
        		finish();
        	}
		});
        
      //Initialize
        final Dialog hintDialog = new Dialog(me,R.style.dialog_transparent_01);
        hintDialog.setContentView(R.layout.dialog_hint);
        hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  hintDialog.dismiss();
            }
        });
        hintBtn = (Button) findViewById(R.id.hint_button);
        hintBtn.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		hintDialog.show();
        	}
		});
        
        //Initialize
        final Dialog howtoDialog = new Dialog(me,R.style.dialog_transparent_01);
        howtoDialog.setContentView(R.layout.dialog_howto);
        howtoDialog.findViewById(R.id.howto_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	howtoDialog.dismiss();
            }
        });
        howtoBtn = (Button) findViewById(R.id.howto_button);
        howtoBtn.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		howtoDialog.show();
        	}
		});
    }

    protected void onResume() {
        super.onResume();
        
        myView.startSound();
        
        // A fresh bitmap is needed on each resume because onStop recycles the previous one.
        Bitmap bmp_bg = BitmapFactory.decodeResource(getResources(),R.drawable.stage1_bg);
        Drawable draw_bg = new BitmapDrawable(bmp_bg);
        myLayout.setBackgroundDrawable(draw_bg);
    } 
    
    protected void onRestart() {
        super.onRestart();
		myView.startSound();
    }
    
    @Override
    protected void onPause() {
        super.onPause();

		myView.stopSound();
        
        // A value of 1 means cleared. After saving, it becomes -1 so the same clear is not written
        // again on a later pause.
        if(DragView.isGoal == 1){
        	editor.putBoolean("result1", true);
        	editor.commit();
        	DragView.isGoal = -1;
        }
     }
    
    // アクティビティが終了するときに呼び出される
    @Override
    protected void onStop() {
        super.onStop();
        
        myView.stopSound();
        
        // The cast relies on the background being the BitmapDrawable set in onResume. Recycling
        // frees its pixels while the stage is not visible.
        Drawable toRecycle = myLayout.getBackground();
        if (toRecycle != null) {
        	((BitmapDrawable) toRecycle).getBitmap().recycle();
        	Log.d("Stage1","recycle done");
        }
    }
    
    // アクティビティが破棄されるときに呼び出される
    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Sound is released only here, since pause and stop just halt it and a restart calls
		// startSound again.
		myView.releaseSound();
        DragView.addpoint.release();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes the stage, and returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	
            return false;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
	}
    
    public void backIntent() {
    	Intent it = new Intent(this,TheBoxedLifeActivity.class);
    	startActivity(it);
        finish();
    }
}
