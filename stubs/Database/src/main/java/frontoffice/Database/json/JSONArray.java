/*
 * Stands in for the FrontOffice database library (frontoffice.Database.json): a JSON array; the
 * work is done by org.json.
 */
package frontoffice.Database.json;

public class JSONArray {

	private final org.json.JSONArray a;

	JSONArray(org.json.JSONArray a) {
		this.a = a;
	}

	public int length() {
		return a.length();
	}

	public JSONObject getJSONObject(int index) {
		return new JSONObject(a.getJSONObject(index));
	}

	public double getDouble(int index) {
		return a.getDouble(index);
	}

	@Override
	public String toString() {
		return a.toString();
	}
}
