/*
 * Combo box of fixed baud rates from 300 to 115200; the constructor selects an entry by index, and
 * select chooses one by rate.
 */
package torronex.Gui.Common;

import javax.swing.JComboBox;

/**
 * Selection of a baud rate.
 */
public class SelectBaud extends JComboBox<Integer> {

  private static final long serialVersionUID = 1L;
  static final int[] BAUDS = {300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

  /**
   * @param index the entry selected at first (5 = 9600 baud)
   */
  public SelectBaud(int index) {
    super();
    for (int b : BAUDS) {
      addItem(b);
    }
    // An index outside 0..9 is ignored.
    if (index >= 0 && index < BAUDS.length) {
      setSelectedIndex(index);
    }
  }

  /**
   * Selects the given rate; a rate not in the list leaves the selection as it is.
   */
  public void select(int baud) {
    for (int i = 0; i < BAUDS.length; i++) {
      if (BAUDS[i] == baud) {
        setSelectedIndex(i);
      }
    }
  }

  public int getSelected() {
    Object o = getSelectedItem();
    // Returns 0 when nothing is selected; 0 is not one of the listed rates.
    return o == null ? 0 : ( (Integer) o).intValue();
  }
}
