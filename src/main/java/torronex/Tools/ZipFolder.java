/*
 * Rewrites a zip archive with one entry added or replaced. Every other entry of the existing
 * archive is copied into a temporary file beside it, the new entry is appended last, and the
 * temporary file then takes the archive's place. Calls through the shared instance are serialized,
 * so two writers never build the same temporary file at once.
 */
package torronex.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Adds entries to zip archives (raw device data collected per year). An entry of the same name
 * is replaced, the other entries stay.
 */
public class ZipFolder {

  static ZipFolder zipFolder = null;

  /**
   * Lazily creates the shared instance; synchronized so that concurrent first calls get the same
   * object.
   */
  public static synchronized ZipFolder getDefault() {
    if (zipFolder == null) {
      zipFolder = new ZipFolder();
    }
    return zipFolder;
  }

  public synchronized boolean zipFile(String entryName, byte[] data, File zip) {
    boolean ret = false;
    try {
      if (zip.getParentFile() != null && !zip.getParentFile().exists()) {
        zip.getParentFile().mkdirs();
      }
      // The new archive is built beside the old one, so the old archive stays intact until the new
      // one is complete.
      File temp = new File(zip.getAbsolutePath() + ".tmp");
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
      byte[] buffer = new byte[4096];
      if (zip.exists()) {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        ZipEntry e = null;
        while ((e = in.getNextEntry()) != null) {
          // Entries named entryName are skipped so the new data replaces them; copied entries get
          // fresh headers that keep only the name.
          if (!e.getName().equals(entryName)) {
            out.putNextEntry(new ZipEntry(e.getName()));
            int read = 0;
            while ((read = in.read(buffer)) > 0) {
              out.write(buffer, 0, read);
            }
            out.closeEntry();
          }
        }
        in.close();
      }
      out.putNextEntry(new ZipEntry(entryName));
      out.write(data);
      out.closeEntry();
      out.close();
      // The old archive is deleted first because File.renameTo may fail when the target exists;
      // the outcome of the rename is the return value.
      zip.delete();
      ret = temp.renameTo(zip);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }
}
