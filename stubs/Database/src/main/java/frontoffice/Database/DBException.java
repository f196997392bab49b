/*
 * Stands in for the FrontOffice database library (frontoffice.Database): the error of a database
 * call; UNIQUE marks a second object with the same key.
 */
package frontoffice.Database;

public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int UNIQUE = 1;
	public static final int NO_CONNECTION = 2;

	private final int id;

	public DBException(int id, String message) {
		super(message);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
