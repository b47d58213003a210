/*
 * Callback that receives the ContextMenuItem chosen from a context menu.
 */
package internal;

public interface ContextMenuListener {
	void onItemClick(ContextMenuItem item);
}
