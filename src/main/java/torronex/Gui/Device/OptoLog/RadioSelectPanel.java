/*
 * Builds one radio button per label in a ButtonGroup, so at most one is selected. The selected
 * button's index is mapped to the value at the same index. setValue and getValue walk the arrays
 * in index order.
 */
package torronex.Gui.Device.OptoLog;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * A titled group of radio buttons, one per value; getValue gives the value of the selected one.
 */
public class RadioSelectPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * Empty arrays for the no-arg constructor, where getValue returns 0 and setValue does nothing.
   */
  JRadioButton[] buttons = new JRadioButton[0];
  int[] values = new int[0];
  ButtonGroup group = new ButtonGroup();

  public RadioSelectPanel() {
  }

  public RadioSelectPanel(String title, String[] labels, int[] values) {
    this(title, labels, values, 1);
  }

  public RadioSelectPanel(String title, String[] labels, int[] values, int columns) {
    // labels and values are matched by index and need the same length, since setValue indexes
    // buttons by the values' positions and getValue indexes values by the buttons' positions.
    this.values = values;
    setBorder(new TitledBorder(title));
    // Zero rows lets GridLayout add rows as needed for the given columns; example: 5 buttons in 2
    // columns fill 3 rows.
    setLayout(new GridLayout(0, columns));
    buttons = new JRadioButton[labels.length];
    for (int i = 0; i < labels.length; i++) {
      buttons[i] = new JRadioButton(labels[i]);
      group.add(buttons[i]);
      add(buttons[i]);
    }
  }

  /** Selects the button of the value; a value not offered leaves the selection as it was. */
  public void setValue(int value) {
    for (int i = 0; i < values.length; i++) {
      // When a value is listed twice, each match is selected in turn and the group keeps the last
      // one.
      if (values[i] == value) {
        buttons[i].setSelected(true);
      }
    }
  }

  /** The value of the selected button, 0 when none is selected. */
  public int getValue() {
    for (int i = 0; i < buttons.length; i++) {
      if (buttons[i].isSelected()) {
        return values[i];
      }
    }
    return 0;
  }
}
