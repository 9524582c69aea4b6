/*
 * Shows a localized "manage applications" list of 45 identical rows, each with the app icon and a
 * blank label, through IconTextArrayAdapter. Tapping any row opens Stage24ManageApp.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Stage24Manage extends Activity{

	ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Locale.JAPAN.equals(Locale.getDefault())){
			setTitle("アプリケーションの管理");
		}else{
			setTitle("Manage applications");
		}
		
		setContentView(R.layout.stage24manage);

		lv = (ListView) findViewById(R.id.appListView);

		List<IconTextArrayItem> appList=new ArrayList<IconTextArrayItem>();

		// The rows are placeholders; the click handler ignores position and id, so every row leads
		// to the same screen.
		for(int i=0;i<45;i++) {
			appList.add(new IconTextArrayItem(R.drawable.icon, " "));
		}

		ListAdapter adapter=new IconTextArrayAdapter(this,R.layout.stage24manage_list,appList);

		//アダプタを設定
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getApplicationContext(), Stage24ManageApp.class);
				startActivity(intent);

			}	
		});
	}

}
