/*
 * Stands in for the E-Box database library (ebox.EBDatabase): opens a database. No server is
 * contacted: the database is the folder <work folder>/EBDatabase/<database> (work folder:
 * <user.home>/ComServerData, or C:\ProgramData\ComServerData where that folder exists); a database
 * that is not there cannot be opened.
 */
package ebox.EBDatabase;

import java.io.File;

public class Factory {

	static File getWorkFolder() {
		String workPath = "C:" + File.separator + "ProgramData";
		if (!new File(workPath).exists()) workPath = System.getProperty("user.home");
		return new File(workPath, "ComServerData");
	}

	public static DBFactory getFactory(String server, String application, String database, String user,
			String password) throws DBException {
		File folder = new File(new File(getWorkFolder(), "EBDatabase"), database == null ? "" : database);
		if (database == null || database.length() == 0 || !folder.isDirectory()) {
			throw new DBException("Keine Verbindung zur Datenbank " + database + " auf " + server + " (" + application + ")");
		}
		return new DBFactory(folder);
	}
}
