package garnovio.theboxedlife;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

/**
 * Stage 24's fake phone settings: a list of entries (layout stage24setting). Notices
 * (stage24setting12) switches "isNotice", which lets the menu's notifications item post the
 * virus definition file; Security (stage24setting10) opens the virus check, Stage24Virus.
 * The back key goes from a page to the list, and from the list back to the home screen.
 */
public class Stage24Setting extends Activity {

	private SharedPreferences pref;
	private boolean onPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.preferences);
		pref = getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
		showList();
	}

	private void showList() {
		setContentView(R.layout.stage24setting);
		onPage = false;
	}

	/** android:onClick of the list's Notices entry. */
	public void openNotices(View v) {
		setContentView(R.layout.stage24setting12);
		onPage = true;
		final CheckBox box = (CheckBox) findViewById(R.id.stage24setting12checkbox);
		box.setChecked(pref.getBoolean("isNotice", false));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pref.edit().putBoolean("isNotice", isChecked).commit();
				if (isChecked) {
					Toast.makeText(Stage24Setting.this, R.string.virus_notice, Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.stage24setting12layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				box.toggle();
			}
		});
	}

	/** android:onClick of the list's Security entry. */
	public void openSecurity(View v) {
		setContentView(R.layout.stage24setting10);
		onPage = true;
		findViewById(R.id.stage24setting10layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Stage24Setting.this, Stage24Virus.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && onPage) {
			showList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
