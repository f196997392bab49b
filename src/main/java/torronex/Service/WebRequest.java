/*
 * Parses a request line field by field. Each semicolon-separated field is split at its first '=',
 * the name is matched ignoring case, and the value is converted to that field's type. Unknown
 * names are ignored, and fields that are absent keep 0 or false.
 */
package torronex.Service;

import torronex.Tools.MyTokenizer;

/**
 * Eine Anfrage an den DataServer: eine Zeile aus Feldern name=wert, durch ';' getrennt, z.B.
 * "type=1;id=1291578001231;from=1356994800000;till=1357081200000". Zeiten in Millisekunden.
 * type: 1 Gerätedaten lesen, 2 Geräteliste, 3 Ende, 4 Relais setzen, 5 Relais lesen,
 * 10/11 Quellgruppe ein/aus, 12 Quellgruppe lesen, 99 Test, 9999 Dienst neu starten.
 */
public class WebRequest {
  int type = 0;
  long id = 0;
  long from = 0;
  long till = 0;
  int dataType = 0;
  int channelToMark = 0;
  long dbUserID = 0;
  int relaisIndex = 0;
  boolean relaisValue = false;

  /**
   * line must not be null, because trim is called on it directly.
   */
  public WebRequest(String line) {
    MyTokenizer t = new MyTokenizer(line.trim(), ";");
    for (String field : t.values()) {
      int pos = field.indexOf('=');
      // Fields without '=' or with nothing before it are skipped, for example "abc" or "=5".
      if (pos <= 0) continue;
      String name = field.substring(0, pos).trim().toLowerCase();
      // Splitting at the first '=' keeps any further '=' characters as part of the value.
      String value = field.substring(pos + 1).trim();
      // A value that is not a number throws NumberFormatException out of the constructor. A
      // repeated name overwrites the earlier value. relaisvalue is true only for "1" or "true" in
      // any case.
      if (name.equals("type")) type = Integer.parseInt(value);
      else if (name.equals("id")) id = Long.parseLong(value);
      else if (name.equals("from")) from = Long.parseLong(value);
      else if (name.equals("till")) till = Long.parseLong(value);
      else if (name.equals("datatype")) dataType = Integer.parseInt(value);
      else if (name.equals("channeltomark")) channelToMark = Integer.parseInt(value);
      else if (name.equals("userid")) dbUserID = Long.parseLong(value);
      else if (name.equals("relaisindex")) relaisIndex = Integer.parseInt(value);
      else if (name.equals("relaisvalue")) relaisValue = value.equals("1") || value.equalsIgnoreCase("true");
    }
  }

  public int getType() {
    return type;
  }

  public long getID() {
    return id;
  }

  public long getFrom() {
    return from;
  }

  public long getTill() {
    return till;
  }

  public int getDataType() {
    return dataType;
  }

  public int getChannelToMark() {
    return channelToMark;
  }

  public long getDBUserID() {
    return dbUserID;
  }

  public int getRelaisIndex() {
    return relaisIndex;
  }

  public boolean getRelaisValue() {
    return relaisValue;
  }
}
