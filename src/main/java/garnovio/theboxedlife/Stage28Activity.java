/*
 * Runs a question sequence in a ViewFlipper with random endings. answer handles four buttons:
 * advancing a page, jumping to the last page with the chosen ending, opening Stage28Send, or
 * starting over with a new ending. Seen endings are marked in the static isLast array. Once all
 * ten are marked, goal is called on the AddPoint, and if result28 is already stored, a dialog
 * offers a web page of comments.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

public class Stage28Activity extends Activity {

	private final static int NUMOFLAST = 10;
	private int questionIndex;
	private int last;
	private ViewFlipper flip;
	private TextView lastText;
	private int[] lastId = new int[NUMOFLAST];
	/**
	 * Static, so seen endings carry over when this activity is left and re-created within the same
	 * process, but nothing writes them to storage.
	 */
	public static boolean[] isLast = new boolean[NUMOFLAST];
	private Dialog gowebDialog;
	private AddPoint addpoint;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stage28);
		addpoint = new AddPoint(this,28);
		
		pref = getSharedPreferences("TheBoxedLifeResults", Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putBoolean("isClickAOY",true);
        editor.commit();

		questionIndex = 0;
		// Math.random() is below 1, so the cast gives 0 through 9, a valid index into lastId and
		// isLast.
		last = (int)(Math.random()*NUMOFLAST);
		lastText = (TextView)findViewById(R.id.lastText);
		// getIdentifier finds each ending string by name and returns 0 if no resource has that
		// name.
		lastId[0] = getResources().getIdentifier("stage28_4t_0", "string", getPackageName());
		lastId[1] = getResources().getIdentifier("stage28_4t_1", "string", getPackageName());
		lastId[2] = getResources().getIdentifier("stage28_4t_2", "string", getPackageName());
		lastId[3] = getResources().getIdentifier("stage28_4t_3", "string", getPackageName());
		lastId[4] = getResources().getIdentifier("stage28_4t_4", "string", getPackageName());
		lastId[5] = getResources().getIdentifier("stage28_4t_5", "string", getPackageName());
		lastId[6] = getResources().getIdentifier("stage28_4t_6", "string", getPackageName());
		lastId[7] = getResources().getIdentifier("stage28_4t_7", "string", getPackageName());
		lastId[8] = getResources().getIdentifier("stage28_4t_8", "string", getPackageName());
		lastId[9] = getResources().getIdentifier("stage28_4t_9", "string", getPackageName());
		
		flip = (ViewFlipper)findViewById(R.id.stage28flip);
		
		gowebDialog = new Dialog(this,
				R.style.dialog_transparent_01);

		gowebDialog.setContentView(R.layout.dialog_top_hint);
		TextView text = (TextView) gowebDialog.findViewById(R.id.gowebText);
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			text.setText("\u307f\u3093\u306a\u306e\u610f\u898b\u3092\u898b\u3066\u307f\u307e\u3059\u304b\uff1f");
		} else {
			text.setText("Do you want to see users' ideas?");
		}
		gowebDialog.findViewById(R.id.goweb).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gowebDialog.dismiss();
						Uri uri = Uri
								.parse("http://stagegame.example/sp/stage28_all_comments.html");
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});
		gowebDialog.findViewById(R.id.no_dismiss).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gowebDialog.dismiss();
					}
				});
	}
	
    @Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Bound to the answer buttons by view id; questionIndex follows the flipper's page so a2 knows
	 * how far to jump.
	 */
	public void answer(View v){
		switch(v.getId()){
		case R.id.a1:
			flip.showNext();
			questionIndex++;
			break;

		case R.id.a2:
			// Skip ahead to the last page
			int startIndex = questionIndex;
			// Advances until questionIndex reaches 4; for example, from page 1 the loop runs three
			// times.
			for(int i=0;i<4-startIndex;i++){
				flip.showNext();
				questionIndex++;
			}
			lastText.setText(lastId[last]);
			// Marks the shown ending as seen before checking whether all ten are.
			isLast[last] = true;
			
			boolean isAnotherGoal= true;
			for(int i=0;i<NUMOFLAST;i++){
				if(!isLast[i]){
					isAnotherGoal = false;
				}
			}
			// isLast is never cleared, so once every entry is true this branch runs again on each
			// later a2 press.
			if(isAnotherGoal){
				if(pref.getBoolean("result28", false)){
				    gowebDialog.show();
				}
				addpoint.goal();
			}
			break;
			
		case R.id.a3:
			Intent intent = new Intent(this,Stage28Send.class);
			startActivity(intent);
			break;
			
		case R.id.a4:
			// questionIndex goes back to 0 with this step, so the flipper is expected to wrap from
			// the last page to the first.
			flip.showNext();
			questionIndex = 0;
			int count = 0;
			// Draws again while the pick is already seen, giving up after 101 draws and keeping
			// the last pick; once all ten are seen, the 101 draws always run.
			do{
				last = (int)(Math.random()*NUMOFLAST);
				count++;
			}while(count<=100 && isLast[last]==true);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity
	    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
	        finish();
	        return false;
	    }else {
	        // Other keys get the default handling
	        return super.onKeyDown(keyCode, event);
	     }
	}

	/**
	 * Opens the title screen explicitly and then finishes, unlike the back key, which only
	 * finishes.
	 */
	public void backIntent(){
		Intent intent = new Intent(this, TheBoxedLifeActivity.class);
		startActivity(intent);
		finish();
	}
}
