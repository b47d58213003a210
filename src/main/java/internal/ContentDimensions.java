package internal;

/**
 * The unconstrained content size that a widget measures for the app.
 */
public class ContentDimensions {
	/**
	 * Both values stay zero until setDimensions is called.
	 */
	private int width;
	private int height;

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
