/*
 * Stands in for the FrontOffice database library (frontoffice.Database): the entry that builds a
 * factory from the database settings (host, instance, user, password) and builds it again with the
 * last ones.
 */
package frontoffice.Database;

public class DBCallCenter {

	private static DBCallCenter last = null;

	private final String host;
	private final String instance;
	private final String user;
	private final String password;
	private DBFactory factory = null;

	private DBCallCenter(String host, String instance, String user, String password) {
		this.host = host;
		this.instance = instance;
		this.user = user;
		this.password = password;
	}

	public static synchronized DBCallCenter getCenter(String host, String instance, String user, String password) {
		last = new DBCallCenter(host, instance, user, password);
		return last;
	}

	/** The factory of these settings; a closed one is replaced by a new connection. */
	public synchronized DBFactory getDefault() {
		if (factory == null || !factory.isValid()) {
			factory = new DBFactory(host, instance, user);
		}
		return factory;
	}

	/** Connects again with the settings of the last getCenter; null when there were none. */
	public static synchronized DBFactory reload() {
		if (last == null) return null;
		last = new DBCallCenter(last.host, last.instance, last.user, last.password);
		return last.getDefault();
	}
}
