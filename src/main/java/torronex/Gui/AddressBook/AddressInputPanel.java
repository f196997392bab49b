/*
 * Abstract base for the main tab of an address editor: subclasses lay out the fields and implement
 * save and getAddressName.
 */
package torronex.Gui.AddressBook;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The address tab: edits the fields of an address; subPanels lists its further tabs.
 */
public abstract class AddressInputPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * Starts empty; subPanels returns this very list, not a copy.
   */
  protected ArrayList<AddressSubPanel> subPanels = new ArrayList<AddressSubPanel>();

  public AddressInputPanel() {
    super();
  }

  /**
   * Writes the fields into the address (the caller saves the address).
   */
  public abstract void save();

  /**
   * The name in the field, which may not be saved yet.
   */
  public abstract String getAddressName();

  public ArrayList<AddressSubPanel> subPanels() {
    return subPanels;
  }
}
