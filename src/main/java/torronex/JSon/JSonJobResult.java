/*
 * Holds the outcome of one request job and renders it as the JSON-like text sent back to the
 * client. A job sets the error code and, as needed, headers, addresses, values and device identity
 * through the setters. getjSonText then picks one of three shapes depending on which lists are
 * set. Lists are joined with commas and no trailing separator, and each value is wrapped in
 * braces, so callers must supply value strings that are already formatted key/value fragments.
 */
package torronex.JSon;

import java.util.ArrayList;

public class JSonJobResult {
	/**
	 * Error codes that getErrorText can name; errorCode starts at 0, which matches neither
	 * constant.
	 */
	public static final int ERROR_CONNECTION_FAILED = 1;
	public static final int ERROR_DEVICE_NOT_FOUND = 2;

	String jSonText = null;
	int errorCode = 0;
	String deviceName = null;
	long deviceID = 0;
	public ArrayList<String> headers = null;
	public ArrayList<Integer> addresses = null;
	public ArrayList<String> values = null;

	/**
	 * Picks the shape by which lists are non-null. With addresses set, it writes the full form:
	 * device name, id, header, addresses and values. With only headers set, it writes header and
	 * values. Otherwise it writes just the error code. The first two forms read values, so
	 * setValues must have been called as well. The result overwrites jSonText, so text stored with
	 * setjSonText is replaced on every call.
	 */
	public String getjSonText() {
		if (addresses != null) {
			jSonText = "{" + "\"errorcode\":" + getErrorCode() + ",\r\n" + "\"devicename\":\"" + JSonParser.esc(getDeviceName()) + "\"" + ",\r\n" + "\"deviceid\":" + getDeviceID() + ",\r\n" + "\"header\":[" + getHeaders() + "]," + "\r\n"
					+ "\"addresses\":[" + getAddresses() + "]," + "\r\n" + "\"values\":[" + "\r\n" + getValues() + "\r\n]}";
		}
		else {
			if (headers != null) {
				jSonText = "{" + "\"errorcode\":" + getErrorCode() + ",\r\n" + "\"header\":[" + getHeaders() + "]," + "\r\n" + "\"values\":[" + "\r\n" + getValues() + "\r\n]}";
			}
			else {
				jSonText = "{" + "\"errorcode\":" + getErrorCode() + "\r\n}";
			}
		}
		return jSonText;
	}

	public void setjSonText(String jSonText) {
		this.jSonText = jSonText;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setValues(ArrayList<String> list) {
		values = list;
	}

	/**
	 * Wraps each entry in braces; all but the last get a comma, e.g. [a, b] gives
	 * "{a},\r\n{b}\r\n". An empty list gives an empty string.
	 */
	public String getValues() {
		String ret = "";
		int i = 0;
		for (String v : values) {
			i++;
			if (i < values.size()) {
				ret += "{" + v + "},\r\n";
			}
			else {
				ret += "{" + v + "}\r\n";
			}
		}
		return ret;
	}

	public void setHeaders(ArrayList<String> list) {
		headers = list;
	}

	/**
	 * Copies the array into a new list, so later changes to the array do not reach headers.
	 */
	public void setHeaders(String[] list) {
		headers = new ArrayList<String>();
		for (String s : list) {
			headers.add(s);
		}
	}

	/**
	 * Entries are joined with commas and written as given, so string headers must already carry
	 * their quotes.
	 */
	public String getHeaders() {
		String ret = "";
		int i = 0;
		for (String v : headers) {
			i++;
			if (i < headers.size()) {
				ret += v + ",";
			}
			else {
				ret += v;
			}
		}
		return ret;
	}

	public void setAddresses(ArrayList<Integer> list) {
		addresses = list;
	}

	public void setAddresses(Integer[] list) {
		addresses = new ArrayList<Integer>();
		for (Integer s : list) {
			addresses.add(s);
		}
	}

	/**
	 * Joins the integers with commas, e.g. [3, 7] gives "3,7".
	 */
	public String getAddresses() {
		String ret = "";
		int i = 0;
		for (Integer v : addresses) {
			i++;
			if (i < addresses.size()) {
				ret += v + ",";
			}
			else {
				ret += v;
			}
		}
		return ret;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(long deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * Any other code, including 0, falls back to "unknown error".
	 */
	public static String getErrorText(int errorCode) {
		String ret = "unknown error";
		switch (errorCode) {
			case ERROR_CONNECTION_FAILED:
			ret = "connection failed";
			break;
			case ERROR_DEVICE_NOT_FOUND:
			ret = "device not found";
			break;
			default:
			break;
		}
		return ret;
	}

}
