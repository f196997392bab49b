/*
 * File chooser filter that passes every folder, so the user can still navigate, and files whose
 * name ends in .fof in any letter case.
 */
package torronex.Gui.Common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and (*.fof) files in the file chooser.
 */
public class FOFFileFilter extends FileFilter {

  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    String name = f.getName().toLowerCase();
    return name.endsWith(".fof");
  }

  @Override
  public String getDescription() {
    return "FrontOffice-Datei (*.fof)";
  }
}
