/*
 * Splits one text into name and telephone by scanning back from its end.
 */
package torronex;

/**
 * Name and telephone number of a device from one Excel cell ("Name 0421 123456"): the
 * telephone is the trailing run of digits, blanks, '/', '-' and '+', without blanks.
 */
class ExDevice {

  String name = "";
  String telefon = "";

  ExDevice(String text) {
    String t = text == null ? "" : text.trim();
    int i = t.length();
    // Example: 'Lager 0421-12 34' stops at 'r', giving name 'Lager' and telefon '0421-1234'; null
    // gives two empty strings.
    while (i > 0 && "0123456789 /-+".indexOf(t.charAt(i - 1)) >= 0) {
      i--;
    }
    name = t.substring(0, i).trim();
    telefon = t.substring(i).replace(" ", "").trim();
  }
}
