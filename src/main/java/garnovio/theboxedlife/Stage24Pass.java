/*
 * Provides a code-entry screen opened from Stage24Activity's notification. Each of nine letter
 * buttons adds a digit from 1 to 9 to the int pass, filling places from units upward up to four
 * digits. parsePass splits pass back into digits and shows the matching letters in four TextViews.
 * onDelete compares pass with two fixed values: one stores stage24_boxed and relaunches
 * Stage24Activity in a new task, the other calls AddPoint.goal(), and any other value shows a
 * refusal toast. onX stores isIME, and pass is cleared on each resume.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class Stage24Pass extends Activity {
	
	//instance
	private TextView tv1,tv2,tv3,tv4;
	
	/**
	 * Digits split out of pass by parsePass; one holds the first key pressed, four the fourth.
	 */
	private int one=0;
	private int two=0;
	private int three=0;
	private int four=0;
	
	private AddPoint addpoint;

	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Vibrator vibrator;
	
	/**
	 * Entered sequence as a number, with the first key in the units place, for example T then H
	 * gives 21.
	 */
	private int pass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage24pass);
		
		// Created with stage 24 and released in onStop.
		addpoint = new AddPoint(this, 24);

		if(Locale.JAPAN.equals(Locale.getDefault())){
			setTitle("窮屈ウイルス定義ファイル");
		}else{
			setTitle("Boxed virus definition file");	
		}	
		
	    pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
	    editor = pref.edit();
	    vibrator =  (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    
	    //使い終わったのでクリア
	    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // Clears every notification of the app, including the one that opened this screen.
	    manager.cancelAll();
		
		pass=0;
		
		tv1=(TextView)findViewById(R.id.stage24passText1);
		tv1.setText(" ");
		tv2=(TextView)findViewById(R.id.stage24passText2);
		tv2.setText(" ");
		tv3=(TextView)findViewById(R.id.stage24passText3);
		tv3.setText(" ");
		tv4=(TextView)findViewById(R.id.stage24passText4);
		tv4.setText(" ");
	}
	
	public void onDelete(View v) {
		//バイブ
	    vibrator.vibrate(100);	
	    
	    // Checked in order; only these two exact four-digit values do anything besides the toast.
	    if(pass==5712){
	        editor.putBoolean("stage24_boxed", true);
	        editor.commit();
	        
	        Toast.makeText(getApplicationContext(),R.string.virus_boxed, Toast.LENGTH_LONG).show();
	        
			// Sends the current task to the back, then starts Stage24Activity with fromApp false
			// so its reset block is skipped and stage24_boxed survives.
			moveTaskToBack(true); 
		    Intent intent = new Intent(this, Stage24Activity.class);
		    intent.putExtra("fromApp", false);
		    intent.setAction("android.intent.action.VIEW");
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);	
			startActivity(intent);	
	    }else if(pass==8588){
	    	addpoint.goal();
	    }else{
	        Toast.makeText(getApplicationContext(),R.string.virus_boxed_no, Toast.LENGTH_SHORT).show();

	    }

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Entry restarts at zero on every return, but the TextViews keep their old letters until
		// the next key press.
		pass=0;
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	    addpoint.release();

	}
	
	/**
	 * Places digit 1 at the next free place; the magnitude tells how many digits exist, since
	 * digits are never 0. Presses give 1, 11, 111, 1111, and a fifth press starts over at 1.
	 */
	public void onT(View v) {
		if(pass==0){
			pass=1;
		}else if(pass<10){
			pass+=10;
		}else if(pass<100){
			pass+=100;
		}else if(pass<1000){
			pass+=1000;
		}else{
			pass=1;
		}
		
		parsePass(pass);

	}
	
	/**
	 * Same scheme with digit 2; onE through onF below use digits 3 to 9 in the order of the
	 * letters in setText1.
	 */
	public void onH(View v) {
		if(pass==0){
			pass=2;
		}else if(pass<10){
			pass+=20;
		}else if(pass<100){
			pass+=200;
		}else if(pass<1000){
			pass+=2000;
		}else{
			pass=2;
		}
		
		parsePass(pass);

	}
	
	public void onE(View v) {
		if(pass==0){
			pass=3;
		}else if(pass<10){
			pass+=30;
		}else if(pass<100){
			pass+=300;
		}else if(pass<1000){
			pass+=3000;
		}else{
			pass=3;
		}
		
		parsePass(pass);

	}

	public void onB(View v) {
		if(pass==0){
			pass=4;
		}else if(pass<10){
			pass+=40;
		}else if(pass<100){
			pass+=400;
		}else if(pass<1000){
			pass+=4000;
		}else{
			pass=4;
		}
		
		parsePass(pass);

	}
	
	public void onO(View v) {
		if(pass==0){
			pass=5;
		}else if(pass<10){
			pass+=50;
		}else if(pass<100){
			pass+=500;
		}else if(pass<1000){
			pass+=5000;
		}else{
			pass=5;
		}
		
		parsePass(pass);

	}
	
	public void onD(View v) {
		if(pass==0){
			pass=6;
		}else if(pass<10){
			pass+=60;
		}else if(pass<100){
			pass+=600;
		}else if(pass<1000){
			pass+=6000;
		}else{
			pass=6;
		}
		
		parsePass(pass);

	}
	
	public void onL(View v) {
		if(pass==0){
			pass=7;
		}else if(pass<10){
			pass+=70;
		}else if(pass<100){
			pass+=700;
		}else if(pass<1000){
			pass+=7000;
		}else{
			pass=7;
		}
		
		parsePass(pass);

	}
	
	public void onI(View v) {
		if(pass==0){
			pass=8;
		}else if(pass<10){
			pass+=80;
		}else if(pass<100){
			pass+=800;
		}else if(pass<1000){
			pass+=8000;
		}else{
			pass=8;
		}
		
		parsePass(pass);

	}
	
	public void onF(View v) {
		if(pass==0){
			pass=9;
		}else if(pass<10){
			pass+=90;
		}else if(pass<100){
			pass+=900;
		}else if(pass<1000){
			pass+=9000;
		}else{
			pass=9;
		}
		
		parsePass(pass);

	}	
	
	 /**
	  * The local pass shadows the field, so the entered value is not changed. Digits are taken
	  * lowest first, and once the rest reaches 0 the higher digits are set to 0, which shows as
	  * blank. Example: 321 gives one=1, two=2, three=3, four=0.
	  */
	 public void parsePass(int ps){
		 int pass=ps;

		 one=pass%10;
		 pass=(pass-one)/10;
		 if(pass>0){
		     two=pass%10;
			 pass=(pass-two)/10;	 
		 }else{
			 two=0;
		 }
		 if(pass>0){
		     three=pass%10;
			 pass=(pass-three)/10;	 
		 }else{
			 three=0;
		 }
		 if(pass>0){
		     four=pass%10;
			 pass=(pass-four)/10;	 
		 }else{
			 four=0;
		 }
		 
		 setText1(one);
		 setText2(two);
		 setText3(three);
		 setText4(four);
		 
		 

	 }
	 
	/**
	 * Maps 1 to 9 onto the same letters as the onT to onF handlers; 0 and any other value show a
	 * blank. setText2 to setText4 repeat this for the other views.
	 */
	public void setText1(int num) {
	       switch(num) {
	       case 1:
	    	   tv1.setText("T");
	           break;
	       case 2:
	    	   tv1.setText("H");
	           break;
	       case 3:
	    	   tv1.setText("E");
	           break;
	       case 4:
	    	   tv1.setText("B");
	           break;
	       case 5:
	    	   tv1.setText("O");
	           break;
	       case 6:
	    	   tv1.setText("D");
	           break;
	       case 7:
	    	   tv1.setText("L");
	           break;
	       case 8:
	    	   tv1.setText("I");
	           break;
	       case 9:
	    	   tv1.setText("F");
	           break;
	       default:
	    	   tv1.setText(" ");
	           break;
	       }
	}

	public void setText2(int num) {
	       switch(num) {
	       case 1:
	    	   tv2.setText("T");
	           break;
	       case 2:
	    	   tv2.setText("H");
	           break;
	       case 3:
	    	   tv2.setText("E");
	           break;
	       case 4:
	    	   tv2.setText("B");
	           break;
	       case 5:
	    	   tv2.setText("O");
	           break;
	       case 6:
	    	   tv2.setText("D");
	           break;
	       case 7:
	    	   tv2.setText("L");
	           break;
	       case 8:
	    	   tv2.setText("I");
	           break;
	       case 9:
	    	   tv2.setText("F");
	           break;
	       default:
	    	   tv2.setText(" ");
	           break;
	       }
	}
	
	public void setText3(int num) {
	       switch(num) {
	       case 1:
	    	   tv3.setText("T");
	           break;
	       case 2:
	    	   tv3.setText("H");
	           break;
	       case 3:
	    	   tv3.setText("E");
	           break;
	       case 4:
	    	   tv3.setText("B");
	           break;
	       case 5:
	    	   tv3.setText("O");
	           break;
	       case 6:
	    	   tv3.setText("D");
	           break;
	       case 7:
	    	   tv3.setText("L");
	           break;
	       case 8:
	    	   tv3.setText("I");
	           break;
	       case 9:
	    	   tv3.setText("F");
	           break;
	       default:
	    	   tv3.setText(" ");
	           break;
	       }
	}
	
	public void setText4(int num) {
	       switch(num) {
	       case 1:
	    	   tv4.setText("T");
	           break;
	       case 2:
	    	   tv4.setText("H");
	           break;
	       case 3:
	    	   tv4.setText("E");
	           break;
	       case 4:
	    	   tv4.setText("B");
	           break;
	       case 5:
	    	   tv4.setText("O");
	           break;
	       case 6:
	    	   tv4.setText("D");
	           break;
	       case 7:
	    	   tv4.setText("L");
	           break;
	       case 8:
	    	   tv4.setText("I");
	           break;
	       case 9:
	    	   tv4.setText("F");
	           break;
	       default:
	    	   tv4.setText(" ");
	           break;
	       }
	}
	 
	/**
	 * Stores isIME as true, which Stage24Activity logs on resume and clears on a launch from the
	 * app.
	 */
	public void onX(View v) {
		vibrator.vibrate(100);
		
        editor.putBoolean("isIME", true);
        editor.commit();
        
        Toast.makeText(getApplicationContext(), R.string.virus_ime_up, Toast.LENGTH_LONG).show();

	}

}
