/*
 * Stands in for the FrontOffice database library (frontoffice.Database.json): a JSON object; the
 * work is done by org.json.
 */
package frontoffice.Database.json;

public class JSONObject {

	final org.json.JSONObject o;

	JSONObject(org.json.JSONObject o) {
		this.o = o;
	}

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(JSONTokener tokener) {
		this(new org.json.JSONObject(tokener.t));
	}

	public String getString(String key) {
		return o.getString(key);
	}

	public int getInt(String key) {
		return o.getInt(key);
	}

	public long getLong(String key) {
		return o.getLong(key);
	}

	public double getDouble(String key) {
		return o.getDouble(key);
	}

	public JSONArray getJSONArray(String key) {
		return new JSONArray(o.getJSONArray(key));
	}

	public JSONObject put(String key, String value) {
		o.put(key, value);
		return this;
	}

	public JSONObject put(String key, int value) {
		o.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return o.toString();
	}
}
