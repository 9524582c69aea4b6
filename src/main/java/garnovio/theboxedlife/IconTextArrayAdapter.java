/*
 * Fills a list view's rows from IconTextArrayItem objects: the constructor keeps the row layout
 * and an inflater, and getView fills a reused or fresh row for each position.
 */
package garnovio.theboxedlife;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/** A list of rows from one row layout, each showing an item's icon (R.id.ImageView06) and text (R.id.TextView10). */
public class IconTextArrayAdapter extends ArrayAdapter<IconTextArrayItem> {
	private final int rowLayout;
	private final LayoutInflater inflater;

	public IconTextArrayAdapter(Context context, int rowLayout, List<IconTextArrayItem> items) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView skips inflating rows that scroll back into view; inflating with
		// attachToRoot false leaves adding the row to parent to the list itself.
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		IconTextArrayItem item = getItem(position);
		((ImageView) row.findViewById(R.id.ImageView06)).setImageResource(item.getIconResource());
		((TextView) row.findViewById(R.id.TextView10)).setText(item.getText());
		return row;
	}
}
