/*
 * Lists and filters directory entries and performs small file operations for the web-server update
 * tool. The listing methods wrap File.listFiles, so a path that is not a readable directory yields
 * null rather than an empty array. getDirs(path, part) and getLastModified build on the simpler
 * filters, and copy and delete report success as a boolean instead of throwing.
 */
package torronex.Gui.WebServer;

import torronex.Debug;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileList {
  public File[] getFiles(String path) {
    File path1 = new File(path);
    File[] list = path1.listFiles();
    return list;
  }
  /**
   * Keeps entries whose name ends with ext, compared case-sensitively, so ".gz" does not match
   * "A.GZ"; a directory with a matching suffix is kept too.
   */
  public File[] getFiles(String path, final String ext) {
    File path1 = new File(path);
    FileFilter filter = new FileFilter() {
      public boolean accept(File file) {
        if(file.getName().endsWith(ext))return true;
        return false;
      }
    };
    File[] list = path1.listFiles(filter);
    return list;
  }
  public File[] getDirs(String path) {
    File path1 = new File(path);
    FileFilter filter = new FileFilter() {
      public boolean accept(File file) {
        if(file.isDirectory())return true;
        return false;
      }
    };
    File[] list = path1.listFiles(filter);
    return list;
  }
  /**
   * Matches part against the whole path, not just the folder name, then copies the hits into an
   * array of exact length: five subfolders with two hits give a two-element array.
   */
  public File[] getDirs(String path, String part) {
    File[] files = getDirs(path), list;
    File[] tempList = new File[files.length];
    int index = 0;
    for(File f : files) {
      if(f.getPath().contains(part))tempList[index++] = f;
    }
    list = new File[index];
    for(int i = 0; i < index; i++)list[i] = tempList[i];
    return list;
  }
  /**
   * Returns the newest modification time among files ending in ext, or 0 when there are none or
   * the folder cannot be listed, so callers can compare two folders by this value.
   */
  public long getLastModified(String path, String ext) {
    long lastMod = 0;
    File[] fileList = getFiles(path, ext);
    if(fileList != null) {
      for(File f : fileList) {
        if(f.lastModified() > lastMod)lastMod = f.lastModified(); 
      }
    }
    Debug.println("lastmod " + lastMod);
    return lastMod;
  }
  /**
   * An existing output file counts as success and is left untouched. Otherwise the copy runs
   * character by character through FileReader and FileWriter, which use the platform default
   * charset.
   */
  public boolean copy(String input, String output) {
    try {
      int c;
      File inputFile = new File(input);
      if(!inputFile.exists())return false;
      File outputFile = new File(output);
      if(outputFile.exists())return true;
      FileReader in = new FileReader(inputFile);
      FileWriter out = new FileWriter(outputFile);
      while ((c = in.read()) != -1)out.write(c);
      in.close();
      out.close();
      return true;
    }
    catch(FileNotFoundException e) {
      e.printStackTrace();
      return false;
    }
    catch(IOException e) {
      e.printStackTrace();
      return false;
    }
  }
  /**
   * Returns true whether or not the file existed, and ignores the result of File.delete.
   */
  public boolean delete(String fileName) {
    File f = new File(fileName);
    if(!f.exists())return true;
    f.delete();
    return true;
  }
  /**
   * Prints each of the four listing variants for a fixed folder, then copies mimetype.ini to a.b
   * in the working directory.
   */
  public static void main(String[] args) {
    FileList list = new FileList();
    Debug.println("1.\r\n");
    for(File f : list.getFiles("N:\\Software\\")) {
      String filename = f.getName();
      Debug.println(filename + " " + f.length());
    }
    Debug.println("2.");
    for(File f : list.getFiles("N:\\Software\\", ".gz")) {
      String filename = f.getName();
      Debug.println(filename + " " + f.length());
    }
    Debug.println("3.");
    for(File f : list.getDirs("N:\\Software\\")) {
      String filename = f.getName();
      Debug.println(filename + " " + f.length());
    }
    Debug.println("4.");
    for(File f : list.getDirs("N:\\Software\\", "WebServer")) {
      String filename = f.getName();
      Debug.println(filename + " " + f.length());
    }
    list.copy("mimetype.ini", "a.b");
  }
}
