/*
 * Stands in for the FrontOffice database library (frontoffice.Database): the system parameters
 * (key and value).
 */
package frontoffice.Database;

import java.rmi.RemoteException;
import java.sql.SQLException;
public class SysPara extends DBObject {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	private SysPara(DBFactory factory, String key) {
		super(factory);
		this.key = key;
	}

	@Override
	protected String uniqueKey() {
		return key;
	}

	private static SysPara find(DBFactory factory, String key) {
		return factory.getStore().first(SysPara.class, factory, p -> key.equals(p.key), null);
	}

	public static void setValue(DBFactory factory, String key, boolean value) throws RemoteException, DBException, SQLException {
		SysPara p = find(factory, key);
		if (p == null) p = new SysPara(factory, key);
		p.value = String.valueOf(value);
		p.store();
	}

	/** False when the key was never set. */
	public static boolean getBooleanValue(DBFactory factory, String key) throws RemoteException, DBException, SQLException {
		SysPara p = find(factory, key);
		return p != null && Boolean.parseBoolean(p.value);
	}
}
