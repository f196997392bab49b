/*
 * Loads the address book once into a shared static list and looks entries up by postal code and
 * street. Each non-blank line becomes one entry through the constructor, which splits it on
 * semicolons; list caches the result until reload clears it, and find walks the cached list. list
 * and reload are synchronized on the class, but find iterates the list it got without holding that
 * lock.
 */
package torronex.Gui.Device;

import torronex.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The ProEnergy address book adressbuch.txt (in the program folder, written by the
 * TelephoneCreator): one line per site, PLZ;Ort;Strasse;HausNr;RufNummer.
 */
public class AddressData {

  static ArrayList<AddressData> list = null;
  String plz = "";
  String ort = "";
  String strasse = "";
  String hausNr = "";
  String rufNummer = "";

  public AddressData(String line) {
    // The -1 limit keeps trailing empty fields; a line with fewer than five fields leaves the
    // missing ones as empty strings, never null.
    String[] s = line.split(";", -1);
    if (s.length > 0) plz = s[0].trim();
    if (s.length > 1) ort = s[1].trim();
    if (s.length > 2) strasse = s[2].trim();
    if (s.length > 3) hausNr = s[3].trim();
    if (s.length > 4) rufNummer = s[4].trim();
  }

  public static File getFile() {
    // A relative path, so it is resolved against the current working directory.
    return new File("adressbuch.txt");
  }

  /**
   * The entries, read on the first call; an absent file gives an empty list.
   */
  public static synchronized ArrayList<AddressData> list() {
    if (list == null) {
      list = new ArrayList<AddressData>();
      File file = getFile();
      if (file.exists()) {
        try {
          BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
          String line = null;
          while ( (line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
              list.add(new AddressData(line));
            }
          }
          reader.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      Debug.println("AddressData: " + list.size());
    }
    return list;
  }

  /**
   * Reads the file again on the next call of list.
   */
  public static synchronized void reload() {
    list = null;
  }

  /**
   * The entry with this postal code whose street and house number make the given street text
   * (spaces and case are ignored); null if there is none.
   */
  public static AddressData find(String plz, String street) {
    String s = norm(street);
    for (AddressData d : list()) {
      // Street and house number are joined without a separator before normalising: stored
      // Hauptstr. and 12 become hauptstr.12, which matches the query Hauptstr. 12; plz must not be
      // null, since it is trimmed here.
      if (d.plz.equals(plz.trim()) && norm(d.strasse + d.hausNr).equals(s)) {
        return d;
      }
    }
    return null;
  }

  static String norm(String s) {
    return s == null ? "" : s.replaceAll("\\s", "").toLowerCase();
  }

  public String getPlz() {
    return plz;
  }

  public String getOrt() {
    return ort;
  }

  public String getStrasse() {
    return strasse;
  }

  public String getHausNr() {
    return hausNr;
  }

  public String getRufNummer() {
    return rufNummer;
  }
}
