/*
 * Maps each (row, column) pair to one long key; setting a style on the same cell again replaces
 * the earlier one.
 */
package torronex.Gui.Common.grid;

import java.util.HashMap;

/**
 * The styles of single grid cells; cells without one are drawn plain.
 */
public class DefaultStyleModel {

  HashMap<Long, CellStyle> styles = new HashMap<Long, CellStyle>();

  static Long key(int row, int column) {
    // The row fills the high 32 bits and the column the low 32, so (1, 2) gives 4294967298; the
    // mask keeps a negative column's sign bits out of the row part.
    return Long.valueOf(((long) row << 32) | (column & 0xFFFFFFFFL));
  }

  public void setCellStyle(CellStyle style, int row, int column) {
    styles.put(key(row, column), style);
  }

  public CellStyle getCellStyle(int row, int column) {
    return styles.get(key(row, column));
  }
}
