/*
 * Parses readout lines of the form prefix:code(value)(timestamp) into VLData rows kept in an
 * internal list, while date and time lines are remembered so getTime can combine them. A static
 * table shared by all instances maps two-digit uppercase hex strings to their values and is built
 * on first lookup.
 */
package torronex.Device.ABB;

import torronex.Tools.Toolbox;
import torronex.VLData;

import java.util.ArrayList;
import java.util.HashMap;

public class VLLineParser
{
  ArrayList<VLData> dataList = new ArrayList();
  String dateString = null;
  String timeString = null;

  public long getTime()
  {
    long ret = 0L;

    // Returns 0 until a date line has been seen; a time line on its own is ignored.
    if ((this.dateString != null) && (this.timeString != null))
      ret = Toolbox.getUTC(this.dateString + this.timeString, "yyMMddHHmmss");
    else if (this.dateString != null)
      ret = Toolbox.getUTC(this.dateString, "yyMMdd");
    return ret;
  }

  // Expected line form: <prefix>:<obis>(<value>)[(<timestamp>)]
  public void addData(String line) {
    if (line.indexOf(")") > 0) {
      int pos1 = 0; int pos2 = 0;
      long time = 0L;
      String obis = null;
      String text = null;
      double value = 0.0D;
      int phaseState = 0;

      VLData row = null;
      try
      {
        // With no colon, indexOf gives -1, so pos1 becomes 0 and the code is read from the start
        // of the line.
        pos1 = line.indexOf(":", pos2) + 1;
        pos2 = line.indexOf("(", pos1);
        if (pos2 > 0)
        {
          obis = line.substring(pos1, pos2);

          pos1 = pos2 + 1;
          pos2 = line.indexOf(")", pos1);
          text = line.substring(pos1, pos2);
          // Codes are matched by substring in this order, so the first match wins; every branch
          // still adds a row, even date and time lines.
          if (obis.indexOf("C.70") >= 0)
          {
            phaseState = Integer.parseInt(text);
          } else if (obis.indexOf("0.9.1") >= 0)
          {
            this.dateString = text;
          } else if (obis.indexOf("0.9.2") >= 0)
          {
            this.timeString = text;
          } else if (obis.indexOf("0.1.2") >= 0)
          {
            time = Toolbox.getUTC(text, "yyMMddHHmm");
          } else if (!obis.startsWith("0.")) {
            try
            {
              // a value may carry its unit, e.g. "001234.5*kWh"
              value = Double.parseDouble(text.indexOf('*') > 0 ? text.substring(0, text.indexOf('*')) : text); } catch (NumberFormatException Ex) {
              value = 0.0D;
            }
            // The second bracket holds the reading's timestamp, and text is overwritten with it,
            // so the row stores the timestamp text rather than the value text.
            pos1 = line.indexOf("(", pos2);
            if (pos1 >= 0)
            {
              pos2 = line.indexOf(")", pos1);
              text = line.substring(pos1 + 1, pos2);

              time = Toolbox.getUTC(text, "yyMMddHHmm");
            }
          }
          row = new VLData(time, obis, value, text, phaseState);
          data().add(row);
        }
      } catch (Exception ex) {
        System.err.println("Line:" + line);
        ex.printStackTrace();
      }
    }
  }
  public ArrayList<VLData> data() {
    return this.dataList; }

  public static HashMap<String, Integer> hex = null;

  public void initHex() {
    hex = new HashMap();
    for (int i = 0; i < 256; i++) {
      if (i < 16)
        hex.put("0" + Integer.toHexString(i).toUpperCase(), Integer.valueOf(i));
      else
        hex.put(Integer.toHexString(i).toUpperCase(), Integer.valueOf(i));
    }
  }

  public int getHexValue(String value) {
    int i;
    if (hex == null)
      initHex();
    // A single digit is padded with "0", so "A" maps to 10; a missing two-character key such as
    // lowercase "ff" is logged and returns 0.
    if (value.length() == 1)
    {
      return hex.get("0" + value).intValue();
    }
    i = 0;
    try {
      i = hex.get(value).intValue();
    } catch (Exception ex) {
      System.err.println("value:" + value);
    }
    return i;
  }

  public void finalize() throws Throwable
  {
    super.finalize();
    hex = null;
  }
}
