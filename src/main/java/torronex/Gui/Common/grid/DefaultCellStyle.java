/*
 * Mutable style whose setters only store values; JGrid reads them each time the cell is rendered,
 * so a change shows on the next repaint without registering the style again.
 */
package torronex.Gui.Common.grid;

import java.awt.Color;

import javax.swing.SwingConstants;

/**
 * Cell style with leading/centred alignment and the grid's background until set.
 */
public class DefaultCellStyle implements CellStyle {

  int horizontalAlignment = SwingConstants.LEADING;
  int verticalAlignment = SwingConstants.CENTER;
  /**
   * Stays null until set, and JGrid checks for null before using it.
   */
  Color backgroundColor = null;

  public int getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment(int alignment) {
    horizontalAlignment = alignment;
  }

  public int getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment(int alignment) {
    verticalAlignment = alignment;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color color) {
    backgroundColor = color;
  }
}
