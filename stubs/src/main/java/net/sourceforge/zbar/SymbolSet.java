// Replacement (stubs/) for ZBar's Java binding, whose native libraries do not load here.
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/** The symbols found by the last ImageScanner.scanImage call. */
public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = symbols;
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
