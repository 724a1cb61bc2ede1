// Replacement (stubs/) for ZBar's Java binding, whose native libraries do not load here.
package net.sourceforge.zbar;

/** A camera image; ImageScanner reads its data as a Y800 plane, width * height grey bytes. */
public class Image {
	final int width;
	final int height;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
