/*
 * Parses the target of an HTTP GET line into a function name and a map of query parameters. The
 * text is expected to start with one leading character, normally a slash, and anything after the
 * first space, such as the protocol, is dropped. Parameter names are lowercased both when stored
 * and when looked up, so access ignores case while values keep theirs. JSonServer builds one
 * instance per request and dispatches on getFunction.
 */
package torronex.JSon;

import torronex.Debug;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.HashMap;

public class JSonRequest {
	// /getprofile?deviceid=2816562&from=2012-06-28-10-30&to=2012-06-29-13-15&interval=900
	// /getprofile?deviceid=2816562&from=1340802600000&to=1307136000&interval=900
	// /getcurrent?deviceid=2816562&interval=900
	public static final String FUNCTION_LIST_DEVICES = "listdevices";
	public static final String FUNCTION_GET_PROFILE = "getprofile";
	public static final String FUNCTION_GET_CURRENT = "getcurrent";
	String request = null;
	HashMap<String, String> map = new HashMap<String, String>();
	String function = null;

	public JSonRequest(String request) {
		this.request = request;
		Debug.p("Request>" + request);
		int i = request.indexOf("?");
		if (i >= 0) {
			// The function is the text between the first character and '?'; the original request
			// stays in the field while the local copy is narrowed to the query.
			function = request.substring(1, i);
			request = request.substring(i + 1).trim();
			i = request.indexOf(" ");
			if (i > 0) {
				request = request.substring(0, i).trim();
			}
			MyTokenizer m = new MyTokenizer(request, "&");
			MyTokenizer mt = null;
			for (String token : m.values()) {
				mt = new MyTokenizer(token, "=");
				// Only tokens that split into a name and a value are stored; a repeated name keeps
				// its last value.
				if (mt.values().size() > 1) {
					map.put(mt.get(0).toLowerCase(), mt.get(1));
				}
			}
		}
		else {
			i = request.indexOf(" ");
			if (i > 0) {
				request = request.substring(0, i).trim();
			}
			function = request.substring(1);
		}
	}

	public void showPara() {
		System.out.println("Function=>" + function);
		for (String p : paraNames()) {
			System.out.println(p + "=" + getPara(p));
		}
	}

	public ArrayList<String> paraNames() {
		ArrayList<String> list = new ArrayList<String>(map.keySet());
		return list;
	}

	public String getPara(String name) {
		String ret = map.get(name.toLowerCase());
		return ret;
	}

	/**
	 * A missing parameter gives 0; an unparseable value prints the exception and also gives 0.
	 */
	public long getParaLong(String name) {
		String p = map.get(name.toLowerCase());
		long ret = 0;
		if (p != null) {
			try {
				ret = Long.parseLong(p);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Accepts a plain number, used as is, or a time in the yyyy-MM-dd-HH-mm pattern converted by
	 * Toolbox.getUTC; a missing parameter gives 0.
	 */
	public long getParaTime(String name) {
		String p = map.get(name.toLowerCase());
		long ret = 0;
		if (p != null) {
			try {
				ret = Long.parseLong(p);
			}
			catch (Exception e) {
				ret = Toolbox.getUTC(p, "yyyy-MM-dd-HH-mm");
			}
		}
		Debug.println("Ret:" + ret);
		return ret;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}
}
