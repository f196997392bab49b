/*
 * Parses one semicolon-separated record into fields in fixed order: anlID, plz, ort, strasse,
 * hausNr, telefon, psp, energy. Each value is trimmed and has one surrounding quote stripped, and
 * fields missing at the end stay null. The constructor never sets region or ok.
 */
package torronex;

import java.util.StringTokenizer;

class FileAddress {

	public String anlID = null;
	public String plz = null;
	public String ort = null;
	public String strasse = null;
	public String hausNr = null;
	public String region = null;
	public String telefon = null;
	public String psp = null;
	public String energy = null;

	public boolean ok = false;
	public String text = null;
	
	public FileAddress(String text) {
		// StringTokenizer skips empty tokens, so "-" fills empty fields to keep later fields in
		// place, including an empty first field and runs of empty fields.
		this.text = text.replaceFirst("^ ?;", "-;").replaceAll("; ?(?=;)", ";-");
		// Filled empty fields arrive as "-", not null, while trailing empty fields such as the one
		// after "a;b;" are not filled and stay null.
		StringTokenizer s = new StringTokenizer(this.text, ";");
		if (s.hasMoreTokens()) anlID     = remove(s.nextToken().trim());
		if (s.hasMoreTokens()) plz       = remove(s.nextToken().trim());
		if (s.hasMoreTokens()) ort       = remove(s.nextToken().trim());
		if (s.hasMoreTokens()) strasse   = remove(s.nextToken().trim());
		if (s.hasMoreTokens()) hausNr    = remove(s.nextToken().trim());
		if (s.hasMoreTokens()) 
		{
			// Spaces, slashes, tabs and backslashes are removed, and a leading 0 is added if
			// absent, so "441 / 123" becomes "0441123" and a filled empty field "-" becomes "0-".
			telefon   = remove(s.nextToken().trim().replaceAll(" ", "").replaceAll("/", "").replaceAll("\t", "").replaceAll("\\\\", ""));
			if (!telefon.startsWith("0"))
				telefon = "0" + telefon;
		}
		if (s.hasMoreTokens()) psp       = remove(s.nextToken().trim());
		if (s.hasMoreTokens()) energy    = remove(s.nextToken().trim());
	}
	
	/**
	 * Strips at most one leading and one trailing double quote and then trims, so "\"Main St \""
	 * gives "Main St"; null passes through unchanged.
	 */
	public String remove(String text) {
		String ret = text;
		if (ret != null) {
			if (ret.startsWith("\"")) ret = ret.substring(1);
			if (ret.endsWith("\"")) ret = ret.substring(0, ret.length() - 1);
			ret = ret.trim();
		}
		return ret;
	}
}
