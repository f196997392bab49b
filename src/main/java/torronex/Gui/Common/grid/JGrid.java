/*
 * Builds a header-less, read-only table whose cells can be merged and styled one by one.
 * getCellRect gives a span's first cell the union of all its cells and every other cell of the
 * span zero size; JGridUI paints each cell at that rectangle and skips the empty ones, and
 * prepareRenderer applies the cell's style before each paint. Both models are read live, so spans
 * and styles added later take effect on the next paint.
 */
package torronex.Gui.Common.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A grid of rows x columns cells without a table header: the header rows are cells too, cells can
 * be joined (span model) and styled one by one (style model). Not editable.
 */
public class JGrid extends JTable {

  private static final long serialVersionUID = 1L;
  /**
   * Read for every rendered cell; empty until setCellStyle is called.
   */
  DefaultStyleModel styleModel = new DefaultStyleModel();
  DefaultSpanModel spanModel = new DefaultSpanModel();

  public JGrid(int rows, int columns) {
    super(new DefaultTableModel(rows, columns));
    // No header row; header text goes into ordinary cells instead.
    setTableHeader(null);
    // Columns keep their set widths instead of stretching to the viewport.
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setCellSelectionEnabled(true);
  }

  /** Draws each cell in its own rectangle, so that a span is drawn as one cell. */
  @Override
  public void updateUI() {
    // Swing calls updateUI again when the look and feel changes, so the span painting is installed
    // again each time.
    setUI(new JGridUI());
  }

  public DefaultStyleModel getStyleModel() {
    return styleModel;
  }

  public DefaultSpanModel getSpanModel() {
    return spanModel;
  }

  public void setColumnWidth(int column, int width) {
    // With auto resize off, the preferred width is the width the column gets.
    getColumnModel().getColumn(column).setPreferredWidth(width);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  /** The whole grid, so that a scroll pane shows all of it where there is room. */
  @Override
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  /**
   * A span's first cell covers the whole span; the other cells of the span have no area and are
   * not drawn.
   */
  @Override
  public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
    // The null check covers calls made while JTable's constructor runs, before the field
    // initializers have set spanModel.
    CellSpan span = spanModel == null ? null : spanModel.getSpanOver(row, column);
    if (span == null) {
      return super.getCellRect(row, column, includeSpacing);
    }
    Rectangle r = super.getCellRect(span.getRow(), span.getColumn(), includeSpacing);
    // Covered cells keep their own position but get zero size, which JGridUI takes as "do not
    // paint".
    if (row != span.getRow() || column != span.getColumn()) {
      Rectangle c = super.getCellRect(row, column, includeSpacing);
      return new Rectangle(c.x, c.y, 0, 0);
    }
    // Union of every cell of the span: a 2×2 span of 50×20 cells yields a 100×40 rectangle at the
    // first cell's origin.
    for (int i = 0; i < span.getRowSpan(); i++) {
      for (int k = 0; k < span.getColumnSpan(); k++) {
        r = r.union(super.getCellRect(span.getRow() + i, span.getColumn() + k, includeSpacing));
      }
    }
    return r;
  }

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    // The renderer component is shared by many cells, so alignment and background are set on every
    // call to keep one cell's style from leaking into the next.
    Component c = super.prepareRenderer(renderer, row, column);
    CellStyle style = styleModel.getCellStyle(row, column);
    if (c instanceof JLabel) {
      JLabel l = (JLabel) c;
      l.setHorizontalAlignment(style != null ? style.getHorizontalAlignment() : SwingConstants.LEADING);
      l.setVerticalAlignment(style != null ? style.getVerticalAlignment() : SwingConstants.CENTER);
    }
    // Selected cells keep the selection background that super.prepareRenderer set.
    if (!isCellSelected(row, column)) {
      c.setBackground(style != null && style.getBackgroundColor() != null ? style.getBackgroundColor()
          : getBackground());
    }
    return c;
  }
}

/**
 * Paints the cells of a JGrid one by one at getCellRect, with the grid lines at their right and
 * bottom edge; the covered cells of a span have no area and are skipped.
 */
class JGridUI extends BasicTableUI {

  /**
   * Visits every cell, even those outside the clip, and asks getCellRect for its area, so the cost
   * grows with rows times columns.
   */
  @Override
  public void paint(Graphics g, JComponent c) {
    Rectangle clip = g.getClipBounds();
    for (int row = 0; row < table.getRowCount(); row++) {
      for (int column = 0; column < table.getColumnCount(); column++) {
        Rectangle r = table.getCellRect(row, column, true);
        if (r.width == 0 || r.height == 0 || (clip != null && !r.intersects(clip))) {
          continue;
        }
        Component comp = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        // The component gets one pixel less each way, so the grid lines drawn next land on the
        // cell's last pixel column and row.
        rendererPane.paintComponent(g, comp, table, r.x, r.y, r.width - 1, r.height - 1, true);
        g.setColor(table.getGridColor());
        g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
        g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
      }
    }
    // Releases the renderer components added to the renderer pane while painting.
    rendererPane.removeAll();
  }
}
