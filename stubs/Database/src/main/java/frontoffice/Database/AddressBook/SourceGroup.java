/*
 * Stands in for the FrontOffice database library (frontoffice.Database.AddressBook): a group of
 * sources (channels) of the address book, which may hold sub groups.
 */
package frontoffice.Database.AddressBook;

import java.util.Comparator;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;

public class SourceGroup extends DBObject {

	private static final long serialVersionUID = 1L;

	private long parentID;
	private String name;

	public SourceGroup(DBFactory factory) {
		super(factory);
	}

	public static SourceGroup get(DBFactory factory, long id) {
		return factory.getStore().get(SourceGroup.class, factory, id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** A new member of this (stored) group for a stored data source. */
	public SourceObject createSourceObject(AddressDataSource source) {
		return new SourceObject(this, source);
	}

	/** The sources of this group itself. */
	public DBObjectList<SourceObject> sourceObjects() {
		return factory.getStore().select(SourceObject.class, factory, o -> getid() > 0 && o.groupID() == getid(),
				Comparator.comparingLong(SourceObject::getid));
	}

	/** The sources of this group and of all its sub groups. */
	public DBObjectList<DBObject> allSubObjects() {
		DBObjectList<DBObject> l = new DBObjectList<DBObject>();
		l.addAll(sourceObjects());
		for (SourceGroup g : factory.getStore().select(SourceGroup.class, factory,
				g -> getid() > 0 && g.parentID == getid(), null)) {
			l.addAll(g.allSubObjects());
		}
		return l;
	}
}
