/*
 * Stands in for the FrontOffice database library (frontoffice.Database.json): the reader of JSON
 * text; the work is done by org.json.
 */
package frontoffice.Database.json;

import java.io.InputStream;

public class JSONTokener {

	final org.json.JSONTokener t;

	public JSONTokener(String text) {
		t = new org.json.JSONTokener(text);
	}

	public JSONTokener(InputStream in) {
		t = new org.json.JSONTokener(in);
	}

	/** The next value: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL. */
	public Object nextValue() {
		Object v = t.nextValue();
		if (v instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) v);
		if (v instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) v);
		return v;
	}
}
