/*
 * Fills a combo box with the port controls returned by Serial.list() and shows each one by
 * getName() instead of its toString(). The boolean constructor calls the no-arg one first, so both
 * kinds of box get the name renderer, and getSelected returns the chosen control already cast.
 */
package torronex.Gui.Common;

import torronex.IPortControl;
import torronex.Serial;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Selection of one of the serial ports of this computer.
 */
public class SelectPort extends JComboBox<IPortControl> {

  private static final long serialVersionUID = 1L;

  /**
   * An empty selection; the filled one is built with SelectPort(true).
   */
  public SelectPort() {
    super();
    setRenderer(new DefaultListCellRenderer() {
      private static final long serialVersionUID = 1L;

      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                    boolean isSelected, boolean cellHasFocus) {
        // Values that are not IPortControl, such as the null of an empty selection, reach the
        // default renderer unchanged.
        Object text = value instanceof IPortControl ? ( (IPortControl) value).getName() : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
  }

  public SelectPort(boolean fill) {
    this();
    if (fill) {
      try {
        for (IPortControl p : Serial.list()) {
          addItem(p);
        }
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  public IPortControl getSelected() {
    return (IPortControl) getSelectedItem();
  }
}
