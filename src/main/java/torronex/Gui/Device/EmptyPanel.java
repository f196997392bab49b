/*
 * Blank panel that adds no components or behaviour of its own to a plain JPanel.
 */
package torronex.Gui.Device;

import javax.swing.JPanel;

/**
 * Shown on the right of the address tree while neither an address nor a device is selected.
 */
public class EmptyPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  public EmptyPanel() {
    super();
  }
}
