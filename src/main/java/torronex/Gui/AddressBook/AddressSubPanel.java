/*
 * Base for extra address tabs with an empty name and a save that does nothing until a subclass
 * overrides them.
 */
package torronex.Gui.AddressBook;

import javax.swing.JPanel;

/**
 * One tab of an address beside the address tab.
 */
public class AddressSubPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  public AddressSubPanel() {
    super();
  }

  public String getPanelName() {
    return "";
  }

  /**
   * Writes the edited values into the address.
   */
  public void save() {
  }
}
