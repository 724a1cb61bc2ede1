// Replacement (stubs/) for ZBar's Java binding, whose native libraries do not load here.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Scans a Y800 image for barcodes. zxing core does the decoding; the symbols carry ZBar's own type
 * codes. Rows are scanned unless X_DENSITY is 0, and columns (the image turned a quarter) unless
 * Y_DENSITY is 0, so linear codes are read in either direction.
 */
public class ImageScanner {
	private static final Map<BarcodeFormat, Integer> TYPES = new EnumMap<>(BarcodeFormat.class);
	static {
		TYPES.put(BarcodeFormat.EAN_8, 8);
		TYPES.put(BarcodeFormat.UPC_E, 9);
		TYPES.put(BarcodeFormat.UPC_A, 12);
		TYPES.put(BarcodeFormat.EAN_13, 13);
		TYPES.put(BarcodeFormat.RSS_14, 34);
		TYPES.put(BarcodeFormat.CODE_39, 39);
		TYPES.put(BarcodeFormat.PDF_417, 57);
		TYPES.put(BarcodeFormat.QR_CODE, 64);
		TYPES.put(BarcodeFormat.CODE_93, 93);
		TYPES.put(BarcodeFormat.CODE_128, 128);
	}

	private final MultiFormatReader reader = new MultiFormatReader();
	private int xDensity = 1;
	private int yDensity = 1;
	private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, TYPES.keySet());
		reader.setHints(hints);
	}

	/** Keeps the densities; the symbology argument (0 for all) is not told apart. */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY) {
			xDensity = value;
		} else if (config == Config.Y_DENSITY) {
			yDensity = value;
		}
	}

	/** Returns how many symbols were found; getResults() gives them. */
	public int scanImage(Image image) {
		Result result = null;
		if (xDensity > 0) {
			result = read(image.data, image.width, image.height);
		}
		if (result == null && yDensity > 0) {
			byte[] turned = new byte[image.width * image.height];
			for (int y = 0; y < image.height; y++) {
				for (int x = 0; x < image.width; x++) {
					turned[x * image.height + image.height - 1 - y] = image.data[y * image.width + x];
				}
			}
			result = read(turned, image.height, image.width);
		}
		List<Symbol> symbols = new ArrayList<>();
		if (result != null) {
			symbols.add(new Symbol(result.getText(), TYPES.get(result.getBarcodeFormat())));
		}
		results = new SymbolSet(symbols);
		return symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}

	private Result read(byte[] plane, int width, int height) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(plane, width, height, 0, 0, width, height, false))));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
