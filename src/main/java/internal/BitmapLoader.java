package internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapLoader {
	/**
	 * Decodes the image file that the Uri's path names, filling the options' out-fields; null when
	 * there is none or it cannot be decoded.
	 */
	public static Bitmap loadBitmap(Uri uri, BitmapFactory.Options options) {
		// A null Uri, or one with no path such as an opaque Uri, gives null without any decoding.
		String path = uri == null ? null : uri.getPath();
		return path == null ? null : BitmapFactory.decodeFile(path, options);
	}
}
