/*
 * Shows a text label with a small state lamp on the right, which setOn switches between "Ein" on
 * green and "Aus" on grey, and remembers the last state for isOn.
 */
package torronex.Gui.Device.OptoLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One indicator row of StatusPanel: a label and a lamp (green = on, grey = off).
 */
public class StatusRowPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  JLabel jLabel = new JLabel();
  JLabel jLState = new JLabel("Aus");
  boolean on = false;

  public StatusRowPanel() {
    setLayout(new BorderLayout());
    // The label must be opaque, otherwise its background colour is not painted.
    jLState.setOpaque(true);
    jLState.setPreferredSize(new Dimension(40, 16));
    // Starts grey and "Aus", matching on = false.
    jLState.setBackground(Color.LIGHT_GRAY);
    add(jLabel, BorderLayout.CENTER);
    add(jLState, BorderLayout.EAST);
  }

  public void setLable(String text) {
    jLabel.setText(text);
  }

  public void setOn(boolean on) {
    this.on = on;
    jLState.setText(on ? "Ein" : "Aus");
    jLState.setBackground(on ? Color.GREEN : Color.LIGHT_GRAY);
  }

  public boolean isOn() {
    return on;
  }
}
