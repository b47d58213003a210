/*
 * Host callback that reports whether padding values are given in pixels.
 */
package internal;

public interface KonyWidgetHost {
	boolean isPaddingInPixels();
}
