/*
 * Stands in for the FrontOffice database library (frontoffice.Database.AddressBook): a member of a
 * source group.
 */
package frontoffice.Database.AddressBook;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;

public class SourceObject extends DBObject {

	private static final long serialVersionUID = 1L;

	private long groupID;
	private long addressDataSourceID;

	private SourceObject(DBFactory factory) {
		super(factory);
	}

	long groupID() {
		return groupID;
	}

	public AddressDataSource getAddressDataSource() {
		return factory.getStore().get(AddressDataSource.class, factory, addressDataSourceID);
	}
}
