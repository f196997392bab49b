/*
 * File chooser filter that passes all folders and files ending in .xls, .txt or .csv; the name is
 * compared in lower case, so .CSV passes too.
 */
package torronex.Gui.Common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the export files (Excel or text) in the file chooser.
 */
public class RTFileFilter extends FileFilter {

  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    String name = f.getName().toLowerCase();
    return name.endsWith(".xls") || name.endsWith(".txt") || name.endsWith(".csv");
  }

  @Override
  public String getDescription() {
    return "Export-Datei (*.xls, *.txt, *.csv)";
  }
}
