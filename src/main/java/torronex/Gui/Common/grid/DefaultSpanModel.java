/*
 * Keeps spans in insertion order and finds the one covering a cell by scanning them all.
 */
package torronex.Gui.Common.grid;

import java.util.ArrayList;

/**
 * The cell spans of a grid.
 */
public class DefaultSpanModel {

  ArrayList<CellSpan> spans = new ArrayList<CellSpan>();

  public void addSpan(CellSpan span) {
    spans.add(span);
  }

  /** The span that covers the cell, or null. */
  public CellSpan getSpanOver(int row, int column) {
    for (CellSpan s : spans) {
      // Where spans overlap, the one added first wins.
      if (s.contains(row, column)) {
        return s;
      }
    }
    return null;
  }
}
