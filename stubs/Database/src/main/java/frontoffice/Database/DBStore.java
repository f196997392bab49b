/*
 * Stands in for the FrontOffice database library (frontoffice.Database): the database itself. No
 * server is contacted; the objects live in memory and every change is appended to one journal file
 * under the program's work folder (<user.home>/ComServerData, or C:\ProgramData\ComServerData
 * where that folder exists), so that one program sees what another stored.
 */
package frontoffice.Database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public final class DBStore {

	private static final Map<File, DBStore> stores = new HashMap<File, DBStore>();

	private final File file;
	private final Map<Class<?>, TreeMap<Long, DBObject>> tables = new HashMap<Class<?>, TreeMap<Long, DBObject>>();
	private final Map<Class<?>, Map<String, Long>> keys = new HashMap<Class<?>, Map<String, Long>>();
	private long lastID = 0;
	private long offset = 0;

	private DBStore(File file) {
		this.file = file;
	}

	/**
	 * The work folder as the program computes it: C:\ProgramData\ComServerData where C:\ProgramData
	 * exists, else <user.home>/ComServerData.
	 */
	static File getWorkFolder() {
		String workPath = "C:" + File.separator + "ProgramData";
		if (!new File(workPath).exists()) workPath = System.getProperty("user.home");
		return new File(workPath, "ComServerData");
	}

	/** The database of the current work folder. */
	public static synchronized DBStore get() {
		File f = new File(new File(getWorkFolder(), "FrontOffice"), "frontoffice.db");
		DBStore s = stores.get(f);
		if (s == null) {
			s = new DBStore(f);
			stores.put(f, s);
		}
		return s;
	}

	private RandomAccessFile open() throws Exception {
		File dir = file.getParentFile();
		if (!dir.exists()) dir.mkdirs();
		return new RandomAccessFile(file, "rw");
	}

	/** Reads what other programs appended since the last read. */
	private void readNew(RandomAccessFile raf) throws Exception {
		long len = raf.length();
		if (len < offset) forget(); // the file was replaced: read it again from the start
		while (offset + 4 <= len) {
			raf.seek(offset);
			int n = raf.readInt();
			if (offset + 4 + n > len) break;
			byte[] b = new byte[n];
			raf.readFully(b);
			Object[] rec = (Object[]) new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
			if ("D".equals(rec[0])) {
				drop(Class.forName((String) rec[1]), (Long) rec[2]);
			} else {
				apply((DBObject) rec[1]);
			}
			offset += 4 + n;
		}
	}

	/** Drops what was read, when the file was removed or replaced. */
	private void forget() {
		tables.clear();
		keys.clear();
		lastID = 0;
		offset = 0;
	}

	private synchronized void sync() {
		if (!file.exists()) {
			forget();
			return;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			if (raf.length() != offset) readNew(raf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TreeMap<Long, DBObject> table(Class<?> c) {
		TreeMap<Long, DBObject> t = tables.get(c);
		if (t == null) {
			t = new TreeMap<Long, DBObject>();
			tables.put(c, t);
		}
		return t;
	}

	private Map<String, Long> keys(Class<?> c) {
		Map<String, Long> k = keys.get(c);
		if (k == null) {
			k = new HashMap<String, Long>();
			keys.put(c, k);
		}
		return k;
	}

	private void apply(DBObject o) {
		if (o.id > lastID) lastID = o.id;
		DBObject old = table(o.getClass()).put(o.id, o);
		if (old != null && old.uniqueKey() != null) keys(o.getClass()).remove(old.uniqueKey());
		if (o.uniqueKey() != null) keys(o.getClass()).put(o.uniqueKey(), o.id);
	}

	private void drop(Class<?> c, long id) {
		DBObject old = table(c).remove(id);
		if (old != null && old.uniqueKey() != null) keys(c).remove(old.uniqueKey());
	}

	static byte[] serialize(Object o) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bo);
			out.writeObject(o);
			out.close();
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void append(RandomAccessFile raf, Object[] rec) throws Exception {
		byte[] b = serialize(rec);
		ByteBuffer buf = ByteBuffer.allocate(4 + b.length);
		buf.putInt(b.length).put(b).flip();
		raf.getChannel().write(buf, raf.length());
		offset = raf.length();
	}

	/** Inserts or updates the object; a new object gets the next id. */
	synchronized void put(DBObject o) throws DBException, SQLException {
		boolean isNew = o.id == 0;
		try (RandomAccessFile raf = open(); FileLock lock = raf.getChannel().lock()) {
			readNew(raf);
			String key = o.uniqueKey();
			if (key != null) {
				Long other = keys(o.getClass()).get(key);
				if (other != null && other != o.id) {
					throw new DBException(DBException.UNIQUE,
							"unique constraint violated: " + o.getClass().getSimpleName() + " " + key);
				}
			}
			if (isNew) o.id = lastID + 1;
			DBObject copy = o.copy();
			append(raf, new Object[] { "P", copy });
			apply(copy);
		} catch (DBException e) {
			throw e;
		} catch (Exception e) {
			if (isNew) o.id = 0;
			throw new SQLException("cannot write " + file + ": " + e, e);
		}
	}

	/** Deletes the object with the id of o. */
	synchronized void remove(DBObject o) throws SQLException {
		if (o.id == 0) return;
		try (RandomAccessFile raf = open(); FileLock lock = raf.getChannel().lock()) {
			readNew(raf);
			append(raf, new Object[] { "D", o.getClass().getName(), o.id });
			drop(o.getClass(), o.id);
		} catch (Exception e) {
			throw new SQLException("cannot write " + file + ": " + e, e);
		}
	}

	/** A copy of the stored object of class c with this id, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends DBObject> T get(Class<T> c, DBFactory factory, long id) {
		sync();
		DBObject o = table(c).get(id);
		return o == null ? null : (T) o.copy(factory);
	}

	@SuppressWarnings("unchecked")
	private <T extends DBObject> ArrayList<T> matches(Class<T> c, Predicate<T> match, Comparator<T> order) {
		sync();
		ArrayList<T> found = new ArrayList<T>();
		for (DBObject o : table(c).values()) {
			if (match == null || match.test((T) o)) found.add((T) o);
		}
		if (order != null) found.sort(order);
		return found;
	}

	/** Copies of the stored objects of class c that match, ordered by order (or by id). */
	@SuppressWarnings("unchecked")
	public synchronized <T extends DBObject> DBObjectList<T> select(Class<T> c, DBFactory factory,
			Predicate<T> match, Comparator<T> order) {
		DBObjectList<T> ret = new DBObjectList<T>();
		for (T o : matches(c, match, order)) {
			T copy = (T) o.copy(factory);
			copy.owner = ret;
			ret.add(copy);
		}
		return ret;
	}

	/** A copy of the first match in the given order, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends DBObject> T first(Class<T> c, DBFactory factory, Predicate<T> match,
			Comparator<T> order) {
		ArrayList<T> l = matches(c, match, order);
		return l.isEmpty() ? null : (T) l.get(0).copy(factory);
	}
}
