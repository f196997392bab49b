/*
 * Single accessor through which a tab hands its table to the main frame.
 */
package torronex.Gui.Common;

/**
 * A tab that shows a table; the main frame saves, copies and prints it.
 */
public interface IHasTable {

  public SaveableJTable getSaveableJTable();
}
