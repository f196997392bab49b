/*
 * Stands in for the FrontOffice database library (frontoffice.Database.AddressBook): a member of a
 * source group.
 */
package frontoffice.Database.AddressBook;

import frontoffice.Database.DBObject;

public class SourceObject extends DBObject {

	private static final long serialVersionUID = 1L;

	private long groupID;
	private long addressDataSourceID;

	SourceObject(SourceGroup group, AddressDataSource source) {
		super(group.getDBFactory());
		groupID = group.getid();
		addressDataSourceID = source.getid();
	}

	long groupID() {
		return groupID;
	}

	public AddressDataSource getAddressDataSource() {
		return factory.getStore().get(AddressDataSource.class, factory, addressDataSourceID);
	}
}
