package torronex.JSon;

import torronex.Debug;

import java.util.ArrayList;

public class JSonParser {
	String text = null;
	ArrayList<JSonNode> parentList = new ArrayList<JSonNode>();

	public JSonParser(String text) {
		this.text = text;
		// A Content-Length header marks a full HTTP message. The body begins at the first blank
		// line, so the text is cut there and trimmed.
		if (text.toLowerCase().indexOf("content-length") >= 0) {
			int start = text.indexOf("\r\n\r\n");
			this.text = text.substring(start).trim();
		}
		parse();
	}

	/**
	 * Appends to parentList, so each further call adds the same nodes again.
	 */
	public void parse() {
		int pos = 0;
		String part = null;
		String myText = removeFirstAndLastBracket(text);
		// getNextEnd gives the next top-level comma, or the remaining length when no comma is
		// left. A result of 0 (empty text or a leading comma) stops the loop. For example,
		// a:1,b:[2,3] yields the pieces a:1 and b:[2,3].
		while ((pos = getNextEnd(myText)) > 0) {
			part = myText.substring(0, pos).trim();
			parentList.add(new JSonNode(null, part));
			// Skips the comma; when the piece reached the end of the text, nothing remains and the
			// loop ends.
			if (myText.length() > pos + 1) {
				myText = myText.substring(pos + 1);
			}
			else {
				break;
			}
		}
	}

	/**
	 * Returns the first node whose name matches, ignoring case, or null if none does.
	 */
	public JSonNode getNode(String name) {
		JSonNode ret = null;
		for (JSonNode p : parentList) {
			if (p.getName().equalsIgnoreCase(name)) {
				ret = p;
				break;
			}
		}
		return ret;
	}

	/**
	 * Entfernt alle Klammern am Anfang und Ende
	 * 
	 * @param t
	 *            mit Klammern
	 * @return t ohne Klammern
	 */
	public synchronized static String removeBrackets(String t) {
		String myText = t;
		// Brackets and braces may be mixed and repeated, e.g. "[{x}]" becomes "x".
		while (myText.startsWith("[") || myText.startsWith("{")) {
			myText = myText.substring(1);
		}
		while (myText.endsWith("]") || myText.endsWith("}")) {
			myText = myText.substring(0, myText.length() - 1);
		}
		return myText;
	}

	/**
	 * Entfernt eine öffnende und schließende Klammer
	 * 
	 * @param t
	 *            mit Klammern
	 * @return t ohne Klammern
	 */
	public synchronized static String removeFirstAndLastBracket(String t) {
		String myText = t;
		// Each end is checked separately, so the two characters need not match, e.g. "{x]" becomes
		// "x".
		if (myText.startsWith("[") || myText.startsWith("{")) {
			myText = myText.substring(1);
		}
		if (myText.endsWith("]") || myText.endsWith("}")) {
			myText = myText.substring(0, myText.length() - 1);
		}
		return myText;
	}

	/**
	 * Entfernt alle Quotes( ", ' ) am Anfang und Ende
	 * 
	 * @param t
	 *            mit Quotes
	 * @return t ohne Quotes
	 */
	public synchronized static String removeQuotes(String t) {
		String myText = t;
		while (myText.startsWith("\"") || myText.startsWith("'")) {
			myText = myText.substring(1);
		}
		while (myText.endsWith("\"") || myText.endsWith("'")) {
			myText = myText.substring(0, myText.length() - 1);
		}
		return myText;
	}

	/**
	 * Ermittelt die Position des nächsten Separators. Gibt die Textlänge zurück, falls kein Separator gefunden wurde.
	 * 
	 * @param t
	 * @return Position des nächsten Separators oder Textlänge
	 */
	public synchronized static int getNextEnd(String t) {
		int ret = find(t);
		// Empty text keeps the -1 from find.
		if (ret < 0 && t.length() > 0) ret = t.length();
		return ret;
	}

	/**
	 * Ermittelt die Position des nächsten Separators( Komma nicht in Klammern ). Überlesen von [ ]
	 * 
	 * @param t
	 * @return Position des nächsten Separators
	 */
	public synchronized static int findAlt(String t) {
		// Only square brackets raise the nesting level here, so unlike find, a comma inside braces
		// counts as a separator.
		int ret = -1;
		char c = 0;
		int lock = 0;
		for (int i = 0; i < t.length(); i++) {
			c = t.charAt(i);
			if (c == '[') lock++;
			if (c == ']') lock--;
			if (lock == 0 && c == ',') {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Ermittelt die Position des nächsten Separators( Komma nicht in Klammern ). Überlesen von [ ] und { }
	 * 
	 * @param t
	 * @return Position des nächsten Separators
	 */
	public synchronized static int find(String t) {
		int ret = -1;
		char c = 0;
		int lock = 0;
		for (int i = 0; i < t.length(); i++) {
			c = t.charAt(i);
			// lock counts open brackets and braces, and a comma only counts at level 0, e.g.
			// "{a,b},c" gives 5. Quotes are not tracked, which is why text values are passed
			// through esc.
			if (c == '[' || c == '{') lock++;
			if (c == ']' || c == '}') lock--;
			if (lock == 0 && c == ',') {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * ASCII escaped alle Sonderzeichen( >127, ",  )
	 * 
	 * @param text
	 * @return text escaped
	 */
	public synchronized static String esc(String text) {
		String ret = "";
		try {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c > 127 || c == ',' || c == '"') {
					String u = Integer.toHexString((int) c);
					ret += "\\u" + "0000".substring(u.length()) + u;
				}
				else {
					ret += c;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * HTML escaped alle Sonderzeichen( >127, ",  ) als numerische Entities
	 * 
	 * @param text
	 * @return text escaped
	 */
	public synchronized static String escHTML(String text) {
		String ret = "";
		try {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// Uses the decimal code instead, e.g. ',' becomes &#44;.
				if (c > 127 || c == ',' || c == '"') {
					String u = (int) c + "";
					ret += "&#" + u + ";";
				}
				else {
					ret += c;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * ASCII unescaped alle Sonderzeichen( >127, ",  wobei statt unescaped ",  string bleiben )
	 * 
	 * @param text
	 * @return text unescaped mit \, \"
	 */
	public synchronized static String unesc(String text) {
		String ret = text;
		try {
			String u = null;
			int i = ret.indexOf("\\u");
			char c = 0;
			while (i >= 0) {
				u = ret.substring(i, i + 6);
				c = (char) Integer.parseInt(u.substring(2), 16);
				ret = ret.replaceAll("\\" + u, c + "");
				i = ret.indexOf("\\u");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Manual check: parses a sample list response, prints its error code, and round-trips a string
	 * with non-ASCII characters and a comma through esc and unesc.
	 */
	public static void main(String[] args) {
		Debug.init();
		String jSon1 = "{" + "\"errorcode\":5" + ",\"header\":[\"TimeStamp\",\"Gas\",\"Aussentemperatur\"]" + "," + "\"values\":[" + "{\"time\":\"2012-06-28-08-30\",\"value\":[2816518.0,21.51]}" + ","
				+ "{\"time\":\"2012-06-29-08-00\",\"value\":[2816535.0,23.37]}" + "," + "{\"time\":\"2012-06-29-08-15\",\"value\":[2816535.0,23.35]}" + "]" + "}";
		String jSon2 = "{" + "\"errorcode\":0" + ",\"header\":[\"DeviceName\",\"DeviceID\"]" + "," + "\"values\":[" + "{\"value\":\"Heizungskeller\",\"id\":1340872702882}" + "," + "{\"value\":\"MSL3 AD08 Debug\",\"id\":1340114706809}"
				+ "," + "{\"value\":\"MSL3 Basic IP\",\"id\":1291578001231}" + "," + "{\"value\":\"Station 5\\u002c5a\",\"id\":1333532640918}" + "]" + "}";

		try {
			JSonParser parser = new JSonParser(jSon2);
			int errorCode = parser.getNode("errorcode").getContentInt(0);
			System.out.println("ErrorCode:" + errorCode);
			String test = "aäöü,ß";
			System.out.println(esc(test) + " ->" + unesc(esc(test)));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
