/*
 * Hosts the stage 29 screen, with back and hint buttons and a Stage29View whose sound methods
 * follow the activity lifecycle. onResume starts sound and decodes a fresh background bitmap,
 * onStop stops sound, recycles that bitmap and releases the static addpoint, and onDestroy
 * releases the view's sounds and the static sound pool. Each resume installs a new bitmap and each
 * stop recycles it, so the two steps must stay paired.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.TextView;

public class Stage29Activity extends Activity {
    
    private LinearLayout myLayout;
    private Stage29View myView;
    private Button backBtn;
    private Button hintBtn;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //タイトルバー非表示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.stage29);
        
        myLayout = (LinearLayout) findViewById(R.id.topLayout);
        
        // Built in onCreate so that onResume, which always follows it, can call startSound on an
        // existing instance.
        myView = new Stage29View(this);
        backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backIntent();                   
                }
            }
        );
        // Built once per activity; its text is set on each hint click just before it is shown.
        final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
        hintDialog.setContentView(R.layout.dialog_hint);
        hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                }
            }
        );
        final TextView hintText = (TextView) hintDialog.findViewById(R.id.hintTextView);
        hintBtn = (Button) findViewById(R.id.hint_button);
        hintBtn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintText.setText(R.string.stage29_hint);
                    hintDialog.show();
                }
            }
        );
   }
    @Override
    protected void onResume() {
        super.onResume();
        myView.startSound();
        // A new bitmap is decoded on every resume because onStop recycles the previous one, and
        // drawing a recycled bitmap fails.
        Bitmap bmp_bg  = BitmapFactory.decodeResource(getResources(), R.drawable.stage29_bg);   
        Drawable draw_bg = new BitmapDrawable(bmp_bg);
        myLayout.setBackgroundDrawable(draw_bg);
        
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart and onResume follow onRestart, so after a restart startSound runs here and again
        // in onResume.
        myView.startSound();
    }
    @Override
    protected void onPause() {
        super.onPause();
        myView.stopSound();
    }
    @Override
    protected void onStop() {
        super.onStop();
        myView.stopSound();
        Drawable toRecycle = myLayout.getBackground();
        // The null check covers a layout with no background; the cast relies on onResume having
        // installed a BitmapDrawable.
        if (toRecycle != null)
        {
            ((BitmapDrawable)toRecycle).getBitmap().recycle();
            Log.d("Stage29", "recycle done");
        }   
        Stage29View.addpoint.release();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myView.releaseSound();
        // The static pool is released after the instance's sounds, on destroy rather than on stop.
        Stage29View.mySoundPool29.release();
        
    }    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            this.finish();
            result = false;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        
        return result;
    }
    /**
     * Opens the title screen and finishes this stage so it is not kept on the back stack.
     */
    public void backIntent() {
        Intent backIntent = new Intent(this, TheBoxedLifeActivity.class);
        startActivity(backIntent);
        finish();
    }
}
