/*
 * Stands in for the FrontOffice database library (frontoffice.Database): a list of stored objects;
 * removeAll() deletes them all from the database.
 */
package frontoffice.Database;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBObjectList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/** Deletes every object of the list from the database and empties the list. */
	public void removeAll() throws RemoteException, DBException, SQLException {
		for (Object o : toArray()) {
			((DBObject) o).forceDelete();
		}
		clear();
	}
}
