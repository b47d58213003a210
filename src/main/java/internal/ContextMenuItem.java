/*
 * Immutable context menu entry: a key that identifies it, the title shown, and whether it appears.
 */
package internal;

public class ContextMenuItem {
	private final String key;
	private final String title;
	private final boolean visible;

	public ContextMenuItem(String key, String title, boolean visible) {
		this.key = key;
		this.title = title;
		this.visible = visible;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}
}
