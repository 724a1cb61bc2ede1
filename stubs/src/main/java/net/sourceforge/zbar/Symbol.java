// Replacement (stubs/) for ZBar's Java binding, whose native libraries do not load here.
package net.sourceforge.zbar;

/** One decoded symbol: its text and ZBar's code for its type. */
public class Symbol {
	private final String data;
	private final int type;

	Symbol(String data, int type) {
		this.data = data;
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public int getType() {
		return type;
	}
}
