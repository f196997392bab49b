/*
 * A single row with a text label in the centre and an "Ein" checkbox on the right, whose state is
 * set with setOn and read with isOn.
 */
package torronex.Gui.Device.OptoLog;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One switchable row of OnOffPanel: a label and an on/off box.
 */
public class OnOffRowPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  JLabel jLabel = new JLabel();
  JCheckBox jCBOn = new JCheckBox("Ein");

  public OnOffRowPanel() {
    setLayout(new BorderLayout());
    add(jLabel, BorderLayout.CENTER);
    add(jCBOn, BorderLayout.EAST);
  }

  /**
   * Sets only the label text; the checkbox is left as it is.
   */
  public void setLable(String text) {
    jLabel.setText(text);
  }

  public void setOn(boolean on) {
    jCBOn.setSelected(on);
  }

  public boolean isOn() {
    return jCBOn.isSelected();
  }
}
