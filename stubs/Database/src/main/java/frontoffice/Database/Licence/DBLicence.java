/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Licence): the licence
 * record. This stand-in holds no licence: get() always answers that there is none, and nothing
 * makes one.
 */
package frontoffice.Database.Licence;

import frontoffice.Database.DBFactory;

public class DBLicence {

	private final LicenceObject licenceObject;

	private DBLicence(LicenceObject licenceObject) {
		this.licenceObject = licenceObject;
	}

	/** The licence stored in this database: there is none. */
	public static DBLicence get(DBFactory factory) {
		return null;
	}

	public LicenceObject getLicenceObject() {
		return licenceObject;
	}
}
