/*
 * Three calls with no return value; what active and inactive mean is left to each implementing
 * panel.
 */
package torronex.Gui.Common;

/**
 * The main panel that holds the device tabs. A sub panel switches it inactive while a device
 * operation runs and active again when the operation has ended.
 */
public interface BasicMainPanel {

  public void setActive();

  public void setInActive();

  public void init();
}
