/*
 * Stands in for the FrontOffice database library (frontoffice.Database): the factory of the test
 * programs.
 */
package frontoffice.Database;

public class TestFactory {

	/** The factory of the last settings given to DBCallCenter, else one on this machine. */
	public static DBFactory getFactory() {
		DBFactory f = DBCallCenter.reload();
		return f != null ? f : getFactory("localhost");
	}

	public static DBFactory getFactory(String server) {
		return DBCallCenter.getCenter(server, "", "", "").getDefault();
	}
}
