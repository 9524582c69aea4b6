package garnovio.theboxedlife;

/** One row of an IconTextArrayAdapter: an icon and its label. */
public class IconTextArrayItem {
	private final int iconResource;
	private final String text;

	public IconTextArrayItem(int iconResource, String text) {
		this.iconResource = iconResource;
		this.text = text;
	}

	public int getIconResource() {
		return iconResource;
	}

	public String getText() {
		return text;
	}
}
