/*
 * Exports the timer-program table as text. writeFile writes the column names, then each row,
 * joining the cells with ';' and ending each line with CR LF.
 */
package torronex.Gui.Device.EABox;

import torronex.Gui.Common.SaveableJTable;

import java.io.FileWriter;

/**
 * Table of the timer programs; writeFile exports it as a ';'-separated file that
 * ProgramFileReader reads back (header line, then one program per line).
 */
public class TimerTable extends SaveableJTable {

  private static final long serialVersionUID = 1L;

  public TimerTable() {
    super();
  }

  public TimerTable(boolean withPopup) {
    super(withPopup);
  }

  public void writeFile(String fileName) {
    // the platform's encoding, as ProgramFileReader reads the file
    FileWriter f = null;
    try {
      f = new FileWriter(fileName);
      for (int c = 0; c < getColumnCount(); c++) {
        if (c > 0) f.write(";");
        f.write(getColumnName(c));
      }
      f.write("\r\n");
      for (int r = 0; r < getRowCount(); r++) {
        for (int c = 0; c < getColumnCount(); c++) {
          if (c > 0) f.write(";");
          Object o = getValueAt(r, c);
          // A null cell becomes an empty field, so a row with the values 1 and null is written as
          // "1;".
          f.write(o == null ? "" : o.toString());
        }
        f.write("\r\n");
      }
    }
    catch (Exception e) {
      // An open or write error is printed and not rethrown, and the finally block still closes a
      // file that was opened.
      e.printStackTrace();
    }
    finally {
      try {
        if (f != null) f.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
