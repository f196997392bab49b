/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Licence): the content of a
 * licence record.
 */
package frontoffice.Database.Licence;

public class LicenceObject {

	private final int foTypeID;

	private LicenceObject(int foTypeID) {
		this.foTypeID = foTypeID;
	}

	public int getFOTypeID() {
		return foTypeID;
	}
}
