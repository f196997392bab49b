/*
 * Collects rows of text cells and renders them as semicolon-separated lines in which each column
 * is padded with spaces to the widest value seen in it, header included. The column count is fixed
 * by the header; add records widths, while data and lines apply them.
 */
package torronex;

import java.util.ArrayList;

public class TextTable {

	public TextTable(String[] header) {
		length = header.length;

		this.header = new String[length];
		// Widths start at the header lengths, so a column is never narrower than its title.
		this.max = new int[length];

		for (int i = 0; i < max.length; i++) {
			max[i] = header[i].length();

		}

		System.arraycopy(header, 0, this.header, 0, length);

	}

	String[] header = null;
	ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
	int[] max = new int[255];
	int length = 0;

	public static void main(String args[]) {

		String[] header1 = { "Wert1", "Wert2" };

		TextTable texttable = new TextTable(header1);

		try {
			texttable.add("A", "B");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Rows may have fewer cells than the header but not more; null cells become empty strings.
	 */
	public void add(String... data1) throws Exception {
		if (data1.length <= length) {
			ArrayList<String> row = new ArrayList<String>();

			for (int i = 0; i < data1.length; i++) {

				row.add(nvl(data1[i]).trim());
				if (nvl(data1[i]).length() > max[i]) {
					max[i] = nvl(data1[i]).length();
				}
			}
			list.add(row);
		} else {

			throw new Exception("Length:" + length);
		}
	}

	public String nvl(String s) {
		if (s == null) {
			return "";
		} else {
			return s;
		}

	}

	public ArrayList<String> header() {
		ArrayList<String> l = new ArrayList<String>();

		String s = null;
		for (int i = 0; i < header.length; i++) {
			s = fill(header[i], max[i]);
			l.add(s);
		}

		return l;

	}

	public String headerLine() {
		String ret = "";
		int i = 0;
		for (String s : header()) {
			i++;
			if (i < length) {
				ret += s + ";";
			} else {
				ret += s;
			}
		}

		return ret;

	}

	/**
	 * Replaces the stored rows with padded copies; since fill trims before padding, calling it
	 * again gives the same result.
	 */
	public ArrayList<ArrayList<String>> data() {
		ArrayList<ArrayList<String>> temp = new ArrayList<ArrayList<String>>(list);
		list.clear();

		ArrayList<String> r = null;

		for (ArrayList<String> row : temp) {
			int i = 0;
			r = new ArrayList<String>();

			for (String s : row) {
				s = fill(s, max[i]);
				r.add(s);
				i++;
			}
			list.add(r);
		}

		return list;

	}

	public ArrayList<String> lines() {
		ArrayList<String> line = new ArrayList<String>();
		String l = null;

		for (ArrayList<String> row : data()) {
			int i = 0;
			l = "";

			for (String s : row) {
				i++;
				// A short row has no last-column cell, so every one of its cells gets a separator:
				// with three columns the row A, B becomes "A;B;".
				if (i < length) {

					l += s + ";";
				} else {
					l += s;
				}
			}
			line.add(l);
		}

		return line;

	}

	/**
	 * Text already at or beyond l is returned trimmed but not shortened.
	 */
	public String fill(String s, int l) {
		String temp = s;
		if (temp == null) {
			temp = "";
		}
		temp = temp.trim();
		for (int i = temp.length(); i < l; i++) {
			temp += " ";
		}

		return temp;
	}
}
