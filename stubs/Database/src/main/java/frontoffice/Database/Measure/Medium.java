/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Measure): a medium (what a
 * channel measures) of the catalogue in the data file mediums.txt (type;name;unit;power unit;can
 * sum).
 */
package frontoffice.Database.Measure;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;

public class Medium {

	private static ArrayList<Medium> catalogue = null;

	private final int type;
	private final String name;
	private final String unit;
	private final String powerUnit;
	private final boolean canSum;

	private Medium(int type, String name, String unit, String powerUnit, boolean canSum) {
		this.type = type;
		this.name = name;
		this.unit = unit;
		this.powerUnit = powerUnit;
		this.canSum = canSum;
	}

	private static synchronized ArrayList<Medium> catalogue() {
		if (catalogue == null) {
			ArrayList<Medium> l = new ArrayList<Medium>();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					Medium.class.getResourceAsStream("mediums.txt"), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#")) continue;
					String[] f = line.split(";", -1);
					l.add(new Medium(Integer.parseInt(f[0].trim()), f[1], f[2], f[3].length() == 0 ? null : f[3],
							Boolean.parseBoolean(f[4].trim())));
				}
			} catch (Exception e) {
				throw new IllegalStateException("mediums.txt", e);
			}
			catalogue = l;
		}
		return catalogue;
	}

	/** The medium of this type, or null. */
	public static Medium get(DBFactory factory, int type) {
		for (Medium m : catalogue()) {
			if (m.type == type) return m;
		}
		return null;
	}

	public static DBObjectList<Medium> list(DBFactory factory) {
		DBObjectList<Medium> l = new DBObjectList<Medium>();
		l.addAll(catalogue());
		return l;
	}

	public int getType() { return type; }
	public String getName() { return name; }
	public String getUnit() { return unit; }
	public String getPowerUnit() { return powerUnit; }
	public boolean canSum() { return canSum; }

	@Override
	public String toString() {
		return name;
	}
}
