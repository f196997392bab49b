/*
 * Stands in for the E-Box database library (ebox.EBDatabase): a connection to a database; its
 * tables are data files in the database folder (Anlagen.txt: PLZ;Ort;Strasse;HausNr;RufNummer per
 * line).
 */
package ebox.EBDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ebox.EBDatabase.Communication.Anlagen;

public class DBFactory {

	private final File folder;

	DBFactory(File folder) {
		this.folder = folder;
	}

	/** The rows of the table Anlagen (plants); none when the table is empty or absent. */
	public ArrayList<Anlagen> anlagen() throws DBException {
		ArrayList<Anlagen> l = new ArrayList<Anlagen>();
		File f = new File(folder, "Anlagen.txt");
		if (!f.exists()) return l;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().length() == 0) continue;
				String[] c = line.split(";", -1);
				l.add(new Anlagen(c.length > 0 ? c[0] : "", c.length > 1 ? c[1] : "", c.length > 2 ? c[2] : "",
						c.length > 3 ? c[3] : "", c.length > 4 ? c[4] : ""));
			}
		} catch (Exception e) {
			throw new DBException("Anlagen: " + e.getMessage());
		}
		return l;
	}
}
