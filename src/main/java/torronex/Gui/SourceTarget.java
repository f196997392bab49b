/*
 * Holds two strings set by the constructor and read through getters. Neither is checked, so either
 * may be null.
 */
package torronex.Gui;

/**
 * One file of an update: its path on the update server and its path below the update folder.
 */
public class SourceTarget {

  String source = null;
  String target = null;

  public SourceTarget(String source, String target) {
    this.source = source;
    this.target = target;
  }

  public String getSource() {
    return source;
  }

  public String getTarget() {
    return target;
  }
}
