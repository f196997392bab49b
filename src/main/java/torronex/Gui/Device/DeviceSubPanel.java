/*
 * Base of the device tabs. It keeps the frame, main panel and device handed in, and gives empty
 * defaults for every hook, so a tab overrides only what it needs. It also holds the flag by which
 * DeviceInputPanel decides whether a tab's init, setActive and setInActive may be called.
 */
package torronex.Gui.Device;

import torronex.Device.Common.BasicDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import javax.swing.JPanel;


/**
 * One tab of a device beside the "Gerät" tab. The constructor builds no components:
 * initComponents builds them (the UpdateThread calls it once the tabs are placed), init fills
 * them from the device, save writes them back into the device, removeListener undoes what
 * initComponents registered.
 */
public abstract class DeviceSubPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  protected MainFrame frame = null;
  protected BasicMainPanel panel = null;
  protected BasicDevice device = null;
  /** set once initComponents has run (UpdateThread) */
  boolean initComponentsDone = false;

  public DeviceSubPanel() {
    super();
  }

  public DeviceSubPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device) {
    this();
    this.frame = frame;
    this.panel = panel;
    this.device = device;
  }

  /**
   * The title of the tab.
   */
  public String getPanelName() {
    return "";
  }

  /**
   * Builds the components of the tab.
   */
  public void initComponents() {
  }

  /**
   * Fills the components from the device.
   */
  public void init() {
  }

  /**
   * Writes the edited values into the device (the device itself is saved by the caller).
   */
  public void save() {
  }

  /**
   * Enables the controls again after a device operation has ended.
   */
  public void setActive() {
  }

  /**
   * Disables the controls while a device operation runs.
   */
  public void setInActive() {
  }

  /**
   * Removes the listeners this tab registered at the device.
   */
  public void removeListener() {
  }

  public void dataChanged(Object source, int type) {
  }

  /**
   * The tab has been selected.
   */
  public void panelGetFocus() {
  }

  /**
   * Another tab has been selected.
   */
  public void panelLostFocus() {
  }

  /**
   * True once initComponents has been run by the UpdateThread.
   */
  public boolean hasInitComponents() {
    return initComponentsDone;
  }

  void setInitComponentsDone(boolean done) {
    initComponentsDone = done;
  }

  /**
   * The number in the field (a decimal comma is read as a point); 0 when the text is no number.
   */
  public double getDouble(MyTextField field) {
    try {
      return Double.parseDouble(field.getText().trim().replace(',', '.'));
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }
}
