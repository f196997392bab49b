/*
 * Base class for job test classes that need the database. startDatabase switches Main to the
 * FrontOffice server type, points ServicePara at the local database with fixed credentials and
 * resets DBHandler, checking that it came up active. The inherited @AfterAll resets the handler
 * and sets the program type back to 0.
 */
package torronex.job.MBus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.DBHandler;
import torronex.Gui.Service.ServicePara;
import torronex.Main;

import org.junit.jupiter.api.AfterAll;

/**
 * What the job tests that store into the database share: the program runs as a FrontOffice
 * server with the database stand-in on this machine, and later tests find both unset again.
 */
public abstract class DBJobFixture {

	/** Call from the test's @BeforeAll, after user.home is set. */
	protected static void startDatabase() throws Exception {
		setProgramType(Main.COMSERVER_FO);
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
		// The reset follows the parameter changes, and the assert fails the class early if the
		// handler is not active.
		DBHandler.reset();
		assertTrue(DBHandler.getDefault().isActive());
	}

	@AfterAll
	protected static void release() throws Exception {
		// The handler is reset before the type is cleared, leaving type 0 for later test classes.
		DBHandler.reset();
		setProgramType(0);
	}

	/**
	 * The program type (server flavour) that Main.getType() gives; a FrontOffice server uses
	 * the database.
	 */
	static void setProgramType(int type) throws Exception {
		// The static field type is written by reflection, so its name here must match the field in
		// Main.
		java.lang.reflect.Field f = Main.class.getDeclaredField("type");
		f.setAccessible(true);
		f.setInt(null, type);
	}
}
