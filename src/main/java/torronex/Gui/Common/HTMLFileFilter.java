/*
 * File chooser filter that passes all folders, so navigation still works, and files ending in .htm
 * or .html; the name is lowered first, so case does not matter.
 */
package torronex.Gui.Common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and (*.htm, *.html) files in the file chooser.
 */
public class HTMLFileFilter extends FileFilter {

  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    String name = f.getName().toLowerCase();
    return name.endsWith(".htm") || name.endsWith(".html");
  }

  @Override
  public String getDescription() {
    return "HTML-Datei (*.htm, *.html)";
  }
}
