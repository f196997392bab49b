/*
 * Stands in for the FrontOffice database library (frontoffice.Util): conversion of bytes.
 */
package frontoffice.Util;

public class BitTool {

	/** The bytes of a hex text such as "0A 2B 43"; blanks between the bytes are ignored. */
	public static byte[] getBytesFromHex(String hex) {
		String h = hex.replaceAll("\\s", "");
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
