/*
 * Stands in for the FrontOffice database library (frontoffice.Database): the base of every stored
 * object. store() inserts or updates it in the database of its factory (a new object gets its id
 * there), reload() reads it again, forceDelete() deletes it.
 */
package frontoffice.Database;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;

public class DBObject implements Serializable {

	private static final long serialVersionUID = 1L;

	long id = 0;
	protected transient DBFactory factory = null;
	private transient byte[] snapshot = null;
	private transient boolean deleted = false;
	transient DBObjectList<?> owner = null;

	protected DBObject(DBFactory factory) {
		this.factory = factory;
	}

	public long getid() {
		return id;
	}

	public long getID() {
		return id;
	}

	public DBFactory getDBFactory() {
		return factory;
	}

	/** The key that must be unique among the stored objects of this class, or null. */
	protected String uniqueKey() {
		return null;
	}

	/** Called before the object is written: resolves the ids of the objects it refers to. */
	protected void beforeStore() throws RemoteException, DBException, SQLException {
	}

	/** Called after the object was written: stores the objects that waited for its id. */
	protected void afterStore() throws RemoteException, DBException, SQLException {
	}

	/** The id of a referred object, or the id kept when the object is not at hand or not stored. */
	protected static long ref(DBObject o, long id) {
		return (o != null && o.id > 0) ? o.id : id;
	}

	public void store() throws RemoteException, DBException, SQLException {
		if (factory == null) throw new DBException(DBException.NO_CONNECTION, "no database");
		beforeStore();
		factory.getStore().put(this);
		snapshot = DBStore.serialize(this);
		deleted = false;
		afterStore();
	}

	/** Reads the stored values again; an object that is no longer stored becomes invalid. */
	public void reload() throws RemoteException, DBException, SQLException {
		if (factory == null || id == 0) return;
		DBObject o = factory.getStore().get(getClass(), factory, id);
		if (o == null) {
			deleted = true;
			return;
		}
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
				f.setAccessible(true);
				try {
					f.set(this, f.get(o));
				} catch (IllegalAccessException e) {
					throw new SQLException(e);
				}
			}
		}
		snapshot = o.snapshot;
		reloaded();
	}

	/** Called after reload(): drops what was read through the old values. */
	protected void reloaded() {
	}

	/** True when the object is stored in the database. */
	public boolean exists() {
		return factory != null && id > 0 && factory.getStore().get(getClass(), factory, id) != null;
	}

	/** Deletes the object from the database and from the list it was read with. */
	public void forceDelete() throws RemoteException, DBException, SQLException {
		if (factory != null) factory.getStore().remove(this);
		deleted = true;
		if (owner != null) {
			owner.remove(this);
			owner = null;
		}
	}

	/** True when the object was changed since it was read or stored (a new object always is). */
	public boolean isDirty() {
		try {
			return snapshot == null || !Arrays.equals(snapshot, DBStore.serialize(this));
		} catch (Exception e) {
			return true;
		}
	}

	/** False once the object was deleted or its database was closed. */
	public boolean isValid() {
		return !deleted && factory != null && factory.isValid();
	}

	/** A copy of this object as it is now, with the same id and factory. */
	protected DBObject duplicate() {
		return copy(factory);
	}

	/** Takes the id of o (0 when o is null), so that store() replaces o. */
	protected void takeID(DBObject o) {
		id = o == null ? 0 : o.id;
	}

	DBObject copy() {
		try {
			byte[] b = DBStore.serialize(this);
			DBObject o = (DBObject) new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
			o.snapshot = b;
			return o;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	DBObject copy(DBFactory factory) {
		DBObject o = copy();
		o.factory = factory;
		return o;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o == null || o.getClass() != getClass() || id == 0) return false;
		return ((DBObject) o).id == id;
	}

	@Override
	public int hashCode() {
		return id == 0 ? System.identityHashCode(this) : Long.hashCode(id) * 31 + getClass().getName().hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
