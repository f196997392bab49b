/*
 * Swing file-chooser filter. It accepts folders and any file whose name ends in .csv in any letter
 * case, and it gives the label shown in the chooser's type list.
 */
package torronex.Tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for CSV files (folders stay visible).
 */
public class CSVFileFilter extends FileFilter {

  @Override
  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
  }

  @Override
  public String getDescription() {
    return "CSV (*.csv)";
  }
}
