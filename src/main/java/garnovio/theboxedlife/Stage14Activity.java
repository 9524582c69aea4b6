/*
 * Runs a stage that is cleared by darkening the light sensor and then tapping one particular fish.
 * The activity listens to the first light sensor found. While the reading is below 50 it paints
 * the background black and sets the static Stage14View.isDark, which the view's touch handler
 * needs before it accepts the tap and sets Stage14View.isGoal. onPause saves a clear as result14
 * in the shared results preferences and resets both static flags. On a device without a light
 * sensor the goal flag is set at once and an alert says the stage clears on leaving. A Stage14View
 * made with the single-argument constructor is kept only to play, pause and release the looping
 * music.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.AMoAdView;

public class Stage14Activity extends Activity implements SensorEventListener{
	private Button backBtn;
	private Button hintBtn;
	private Activity me;
	AlertDialog alertDialog;
	//結果表現用
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	//センサの定義
	private LinearLayout myLayout;
	private Stage14View myView;
	private SensorManager mSensorManager;
	/**
	 * Set only when a listener was registered, so onPause unregisters only in that case.
	 */
	private boolean sensorOK = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage14);
		me = this;
		
		AMoAdView adview = 
				(AMoAdView)findViewById(R.id.amoAdView);
		adview.setSid("YOUR_AMOAD_SID");
		// Configures the ad view and requests an ad once, when the activity is created.
		adview.requestFreshAd();
		
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		myLayout = (LinearLayout)Stage14Activity.this.findViewById(R.id.topLayout);
		
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		editor = pref.edit();
		
		// The single-argument constructor creates and starts the looping music straight away; this
		// instance is not added to any layout here.
		myView = new Stage14View(this.getApplicationContext());
		
		backBtn = (Button)findViewById(R.id.back_button);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				backIntent();
			}
		});
	
		final Dialog hintDialog = new Dialog(this, R.style.dialog_transparent_01);
		hintDialog.setContentView(R.layout.dialog_hint);
		hintDialog.findViewById(R.id.hint_dismiss).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				hintDialog.dismiss();
			}
		});
		final TextView hintText = (TextView)hintDialog.findViewById(R.id.hintTextView);
		hintBtn = (Button)findViewById(R.id.hint_button);
		hintBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				hintText.setText(R.string.stage14_hint);
				hintDialog.show();
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume restarts the music and sets the background to white until the first sensor
		// reading arrives.
		myView.startSound();
		myLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		
		List<Sensor> sensors;
    	sensors = mSensorManager.getSensorList(Sensor.TYPE_LIGHT);
    	// センサー対応端末かどうかを見てみる
    	if(sensors.size() < 1){
    		Stage14View.isGoal = true;
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
    		//言語で分ける
    		if (Locale.JAPAN.equals(Locale.getDefault())){
    			alertDialogBuilder.setTitle("未対応の端末");
	    		alertDialogBuilder.setMessage("お使いの端末がセンサーに対応していないため、" +
	    				"このステージは遊ぶことができません。\n" +
	    				"メイン画面に戻ると自動的にクリアとなります。");
	    		// The OK listener is empty, so pressing it only closes the alert.
	    		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    			}
	    		});
    		}else{
    			alertDialogBuilder.setTitle("Not supported device");
	    		alertDialogBuilder.setMessage("Since your device doesn't have the sensor, you can't play this stage." +
	    				"\nThis stage will be automatically cleared when you go back to the title.");
	    		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    			}
	    		});
    		}
    		alertDialogBuilder.setCancelable(true);
    		alertDialog = alertDialogBuilder.create();
    		alertDialog.show();    		
	    }else{
	    	sensorOK = true;
	    	// Registers only the first light sensor, at the fastest rate; readings arrive in
	    	// onSensorChanged.
	    	mSensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
	    }

	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// onResume runs after onRestart as well, so start is requested twice on the way back.
		myView.startSound();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
     
        myView.stopSound();
        
        if(sensorOK){
        	mSensorManager.unregisterListener(this);
            Log.d("sensor", "Unregister OK");
        }
          
        // The flags are static and outlive this activity, so they are reset here; otherwise a
        // later visit could start already cleared or already dark.
        if(Stage14View.isGoal){
	    	editor.putBoolean("result14", true);
	    	editor.commit();
	    	Stage14View.isGoal = false;
	    }
        if(Stage14View.isDark){
		   Stage14View.isDark = false;
		}    
        
    }
	@Override
	protected void onStop(){
		super.onStop();
		myView.stopSound();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Releases the player; no sound method may be called on myView after this.
		myView.releaseSound();
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * values[0] is ambient light in lux. For example, 30 turns the screen black and sets isDark,
	 * while 120 turns it white and clears isDark.
	 */
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_LIGHT){
			float v = event.values[0];
			Log.d("value", "" + v);
			if(v<50){
				myLayout.setBackgroundColor(Color.parseColor("#000000"));
				Stage14View.isDark = true;
			}else{
				myLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				Stage14View.isDark = false;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch(keyCode){
		// Back only finishes this activity, without starting the title screen.
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	
	/**
	 * Starts the title screen and finishes this stage.
	 */
	public void backIntent(){
		Intent intent =
				new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}

}
