/*
 * Stands in for the FrontOffice database library (frontoffice.Database.AddressBook): a data source
 * (a channel of a device) of the address book.
 */
package frontoffice.Database.AddressBook;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;

public class AddressDataSource extends DBObject {

	private static final long serialVersionUID = 1L;

	private long channelID;

	/** A data source of the address book for a stored channel. */
	public AddressDataSource(Channel channel) {
		super(channel.getDBFactory());
		channelID = channel.getid();
	}

	public Channel getChannel() {
		return factory.getStore().get(Channel.class, factory, channelID);
	}
}
