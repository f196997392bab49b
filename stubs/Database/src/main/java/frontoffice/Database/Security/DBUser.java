/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Security): a user of the
 * database.
 */
package frontoffice.Database.Security;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;

public class DBUser extends DBObject {

	private static final long serialVersionUID = 1L;

	private DBUser(DBFactory factory) {
		super(factory);
	}

	/** The stored user with this id, or null. */
	public static DBUser get(DBFactory factory, long id) {
		return factory.getStore().get(DBUser.class, factory, id);
	}
}
