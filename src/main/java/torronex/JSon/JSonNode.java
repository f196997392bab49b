/*
 * Builds a tree from a JSON fragment by cutting text apart instead of using a full parser. The
 * constructor separates an optional name from the content at the first colon outside quotes.
 * parse() then strips the outer brackets and cuts the content into parts at the positions
 * JSonParser.getNextEnd returns. Plain parts become strings in contentList, with quotes removed
 * and escapes undone; object parts become child nodes. The typed getters parse those strings only
 * when they are called.
 */
package torronex.JSon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Ein Knoten einer JSon-Antwort, aus einem Teil "name":inhalt gebaut, wie ihn JSonParser an den
 * Kommas außerhalb von Klammern abtrennt. Der Inhalt ist ein einzelner Wert, eine Liste [a,b,...]
 * oder ein Objekt {...}; Objekte einer Liste werden zu Kindknoten.
 */
public class JSonNode {
	JSonNode parent = null;
	String name = "";
	String content = "";
	ArrayList<String> contentList = new ArrayList<String>();
	ArrayList<JSonNode> childList = new ArrayList<JSonNode>();

	public JSonNode(JSonNode parent, String text) {
		this.parent = parent;
		String t = text.trim();
		// ein Objekt ohne Namen (Element einer Liste)
		if (t.startsWith("{")) {
			content = t;
		}
		else {
			// Example: for "id":[1,2] nameEnd returns 4, so the name is the text before it with
			// its quotes removed by JSonParser.removeQuotes, and the content is [1,2].
			int pos = nameEnd(t);
			// A result of 0 would mean an empty name; it is handled like no name, and the whole
			// text stays content.
			if (pos > 0) {
				name = JSonParser.removeQuotes(t.substring(0, pos).trim());
				content = t.substring(pos + 1).trim();
			}
			else {
				content = t;
			}
		}
		parse();
	}

	/** Position des Doppelpunkts hinter dem Namen, -1 wenn der Teil keinen Namen hat */
	private static int nameEnd(String t) {
		boolean quote = false;
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c == '"') quote = !quote;
			// A bracket before any colon means the part starts with a value such as a list, so it
			// has no name. Colons inside quotes are skipped, because quote flips at every double
			// quote.
			if (!quote && (c == '[' || c == '{')) return -1;
			if (!quote && c == ':') return i;
		}
		return -1;
	}

	private void parse() {
		String myText = content;
		boolean isList = myText.startsWith("[");
		boolean isObject = myText.startsWith("{");
		if (isList || isObject) {
			myText = JSonParser.removeFirstAndLastBracket(myText);
		}
		int pos = 0;
		// The loop ends when the text is used up or when getNextEnd returns 0 or less. Each pass
		// takes one part and drops it together with the separator at pos.
		while (myText.length() > 0 && (pos = JSonParser.getNextEnd(myText)) > 0) {
			String part = myText.substring(0, pos).trim();
			// Inside an object every part is a name:value pair and becomes a child. In a list only
			// object elements become children and all other elements are kept as strings, so a
			// list such as [1,{...}] fills both lists.
			if (isObject || part.startsWith("{")) {
				childList.add(new JSonNode(this, part));
			}
			else {
				contentList.add(JSonParser.unesc(JSonParser.removeQuotes(part)));
			}
			// When the part reached the end of the text there is nothing after the separator
			// position, so the loop stops instead of cutting past the end.
			if (myText.length() > pos + 1) {
				myText = myText.substring(pos + 1);
			}
			else {
				break;
			}
		}
	}

	public String getName() {
		return name;
	}

	public JSonNode getParent() {
		return parent;
	}

	public ArrayList<JSonNode> childs() {
		return childList;
	}

	/** Der Kindknoten mit diesem Namen, auch aus den Objekten einer Liste */
	public JSonNode getNode(String name) {
		for (JSonNode n : childList) {
			if (n.getName().equalsIgnoreCase(name)) return n;
		}
		for (JSonNode n : childList) {
			if (n.getName().length() == 0) {
				JSonNode ret = n.getNode(name);
				if (ret != null) return ret;
			}
		}
		return null;
	}

	public int getContentSize() {
		return contentList.size();
	}

	public ArrayList<String> getContentList() {
		return contentList;
	}

	/**
	 * Throws NumberFormatException at the first entry that is not an integer, for example a quoted
	 * text or 1.5.
	 */
	public ArrayList<Integer> getContentListInteger() {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (String s : contentList) {
			ret.add(Integer.parseInt(s.trim()));
		}
		return ret;
	}

	public String getContentString(int i) {
		return contentList.get(i);
	}

	/**
	 * An index out of range throws IndexOutOfBoundsException; surrounding spaces are trimmed
	 * before the number is parsed.
	 */
	public int getContentInt(int i) {
		return Integer.parseInt(contentList.get(i).trim());
	}

	public long getContentLong(int i) {
		return Long.parseLong(contentList.get(i).trim());
	}

	public double getContentDouble(int i) {
		return Double.parseDouble(contentList.get(i).trim());
	}

	/** Zeit im Format yyyy-MM-dd-HH-mm, wie JSonGetProfileJob und JSonGetCurrentJob sie schreiben */
	public long getContentDate(int i) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm").parse(contentList.get(i).trim()).getTime();
	}
}
