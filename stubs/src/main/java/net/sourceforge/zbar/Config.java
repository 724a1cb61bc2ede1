// Replacement (stubs/) for ZBar's Java binding, whose native libraries do not load here.
package net.sourceforge.zbar;

/** The scanner settings that callers pass to ImageScanner.setConfig. */
public class Config {
	/** Scan every n-th pixel column along each row; 0 turns row scanning off. */
	public static final int X_DENSITY = 256;
	/** Scan every n-th pixel row along each column; 0 turns column scanning off. */
	public static final int Y_DENSITY = 257;
}
