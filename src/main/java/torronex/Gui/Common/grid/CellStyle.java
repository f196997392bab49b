/*
 * Read by JGrid.prepareRenderer for every cell it draws; a style whose colour getter returns null
 * leaves the grid's background in place.
 */
package torronex.Gui.Common.grid;

import java.awt.Color;

/**
 * How a grid cell is drawn: alignment (SwingConstants) and background colour (null = the grid's).
 */
public interface CellStyle {

  int getHorizontalAlignment();

  void setHorizontalAlignment(int alignment);

  int getVerticalAlignment();

  void setVerticalAlignment(int alignment);

  Color getBackgroundColor();

  void setBackgroundColor(Color color);
}
