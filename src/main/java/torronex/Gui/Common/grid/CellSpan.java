/*
 * Describes a rectangular block of grid cells by its top-left cell and its size, and tests whether
 * a cell lies inside it.
 */
package torronex.Gui.Common.grid;

/**
 * A block of grid cells shown as one: from (row, column), rowSpan rows and columnSpan columns.
 */
public class CellSpan {

  int row = 0;
  int column = 0;
  int rowSpan = 1;
  int columnSpan = 1;

  public CellSpan(int row, int column, int rowSpan, int columnSpan) {
    this.row = row;
    this.column = column;
    this.rowSpan = rowSpan;
    this.columnSpan = columnSpan;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public int getRowSpan() {
    return rowSpan;
  }

  public int getColumnSpan() {
    return columnSpan;
  }

  public boolean contains(int r, int c) {
    // Bounds are half-open: span (2, 1, 2, 3) covers rows 2–3 and columns 1–3, so (3, 3) is inside
    // and (4, 1) is not.
    return r >= row && r < row + rowSpan && c >= column && c < column + columnSpan;
  }
}
